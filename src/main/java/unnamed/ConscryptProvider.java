package unnamed;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * Serves two roles picked by kind. Kind 0 (Class constructor) drives the OpenSSLSocketImpl of an
 * Android Conscrypt provider through reflection: session tickets, SNI host name and ALPN. Kind 1
 * (PROVIDER) is the factory for the sockets of the Play Services provider, whose package is
 * packageName; it builds a kind-0 adapter for the socket's OpenSSLSocketImpl class.
 */
public class ConscryptProvider implements AlpnProvider, SocketAdapterProvider {
    /**
     * Kind 1: sslSocketClass and all method fields are null, so only matchesSocket and
     * buildAdapter work on this instance.
     */
    public static final ConscryptProvider PROVIDER = new ConscryptProvider("com.google.android.gms.org.conscrypt");

    public final int kind;
    public final Class sslSocketClass;
    public final String packageName;
    public final Method setUseSessionTickets;
    public final Method setHostname;
    public final Method getAlpnSelectedProtocol;
    public final Method setAlpnProtocols;

    public ConscryptProvider(Class sslSocketClass) throws NoSuchMethodException {
        this.kind = 0;
        this.sslSocketClass = sslSocketClass;
        this.packageName = null;
        // getDeclaredMethod finds setUseSessionTickets only when it is declared on this very
        // class, public or not. The other three may be inherited but must be public. Any missing
        // method throws NoSuchMethodException.
        this.setUseSessionTickets = sslSocketClass.getDeclaredMethod("setUseSessionTickets", boolean.class);
        this.setHostname = sslSocketClass.getMethod("setHostname", String.class);
        this.getAlpnSelectedProtocol = sslSocketClass.getMethod("getAlpnSelectedProtocol");
        this.setAlpnProtocols = sslSocketClass.getMethod("setAlpnProtocols", byte[].class);
    }

    public ConscryptProvider(String packageName) {
        this.kind = 1;
        this.sslSocketClass = null;
        this.packageName = packageName;
        this.setUseSessionTickets = null;
        this.setHostname = null;
        this.getAlpnSelectedProtocol = null;
        this.setAlpnProtocols = null;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final boolean isSupported(SSLSocket socket) {
        return this.sslSocketClass.isInstance(socket);
    }

    /**
     * The host name is sent only when there is one; failures of the reflective calls surface as
     * AssertionError.
     */
    @Override
    public final void configureProtocols(SSLSocket socket, String host, List protocols) {
        if (!isSupported(socket)) {
            return;
        }
        try {
            this.setUseSessionTickets.invoke(socket, true);
            if (host != null) {
                this.setHostname.invoke(socket, host);
            }
            // The ALPN names go as one length-prefixed byte array.
            this.setAlpnProtocols.invoke(socket, (Object) PlatformSupport.concatLengthPrefixed(protocols));
        } catch (ReflectiveOperationException e) {
            // Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException,
            // so they become AssertionError too.
            throw new AssertionError(e);
        }
    }

    @Override
    public final String selectProtocol(SSLSocket socket) {
        if (!isSupported(socket)) {
            return null;
        }
        try {
            byte[] alpnResult = (byte[]) this.getAlpnSelectedProtocol.invoke(socket);
            // A null result from the socket gives null.
            return alpnResult != null ? new String(alpnResult, StandardCharsets.UTF_8) : null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Kind 1: a socket of a class in packageName.
     */
    @Override
    public final boolean matchesSocket(SSLSocket socket) {
        // The trailing dot keeps a package that merely starts with packageName from matching.
        return socket.getClass().getName().startsWith(this.packageName + ".");
    }

    /**
     * Kind 1: the adapter for the socket's nearest OpenSSLSocketImpl superclass.
     */
    @Override
    public final AlpnProvider buildAdapter(SSLSocket socket) throws NoSuchMethodException {
        Class possibleClass = socket.getClass();
        // Walks up from the socket's own class, so subclasses of OpenSSLSocketImpl are served as
        // well.
        while (possibleClass != null && !possibleClass.getName().equals(this.packageName + ".OpenSSLSocketImpl")) {
            possibleClass = possibleClass.getSuperclass();
        }
        if (possibleClass == null) {
            throw new AssertionError("No OpenSSLSocketImpl superclass of socket of type " + socket.getClass());
        }
        // Throws NoSuchMethodException if the class found lacks one of the four methods.
        return new ConscryptProvider(possibleClass);
    }
}
