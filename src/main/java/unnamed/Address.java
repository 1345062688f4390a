package unnamed;

import java.net.Proxy;
import java.util.List;
import java.util.Objects;

import javax.net.SocketFactory;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Where and how a connection goes: host and port plus the socket, TLS and protocol settings.
 * sslSocketFactory is null for plain http. Equal addresses may share a pooled connection; the
 * cookie jar rides along for the codec and takes no part in equality.
 */
public final class Address {
    public final String host;
    public final int port;
    public final SocketFactory socketFactory;
    /**
     * This is null for plain http, which is why equals and hashCode use the null-tolerant Objects
     * methods for it.
     */
    public final SSLSocketFactory sslSocketFactory;
    public final HostnameVerifier hostnameVerifier;
    public final List protocols;
    public final List connectionSpecs;
    public final Proxy proxy;
    /**
     * This is left out of equals and hashCode, so addresses that differ only in cookie jar still
     * share pooled connections.
     */
    public final CookieStorage cookieJar;

    public Address(String host, int port, SocketFactory socketFactory, SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier, List protocols, List connectionSpecs, Proxy proxy, CookieStorage cookieJar) {
        this.host = host;
        this.port = port;
        this.socketFactory = socketFactory;
        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
        this.protocols = protocols;
        this.connectionSpecs = connectionSpecs;
        this.proxy = proxy;
        this.cookieJar = cookieJar;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Address)) {
            return false;
        }
        Address that = (Address) other;
        // The host, socketFactory, protocols, connectionSpecs and proxy must be non-null or this
        // throws. Each field compared here is also hashed in hashCode, so the two must change
        // together.
        return this.host.equals(that.host)
                && this.port == that.port
                && this.socketFactory.equals(that.socketFactory)
                && Objects.equals(this.sslSocketFactory, that.sslSocketFactory)
                && Objects.equals(this.hostnameVerifier, that.hostnameVerifier)
                && this.protocols.equals(that.protocols)
                && this.connectionSpecs.equals(that.connectionSpecs)
                && this.proxy.equals(that.proxy);
    }

    @Override
    public final int hashCode() {
        // The fields are combined as result = 31 * result + field, starting from 17, in the same
        // order as in equals.
        int result = 17;
        result = 31 * result + this.host.hashCode();
        result = 31 * result + this.port;
        result = 31 * result + this.socketFactory.hashCode();
        result = 31 * result + Objects.hashCode(this.sslSocketFactory);
        result = 31 * result + Objects.hashCode(this.hostnameVerifier);
        result = 31 * result + this.protocols.hashCode();
        result = 31 * result + this.connectionSpecs.hashCode();
        result = 31 * result + this.proxy.hashCode();
        return result;
    }
}
