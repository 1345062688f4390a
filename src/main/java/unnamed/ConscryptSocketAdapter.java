package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.conscrypt.Conscrypt;

/**
 * ALPN on sockets of a bundled org.conscrypt provider, through its public API. PROVIDER is both
 * the factory and the adapter.
 */
public final class ConscryptSocketAdapter implements AlpnProvider, SocketAdapterProvider {
    public static final ConscryptSocketAdapter PROVIDER = new ConscryptSocketAdapter();

    @Override
    public final boolean isAvailable() {
        return ConscryptPlatform.conscryptAvailable;
    }

    @Override
    public final boolean isSupported(SSLSocket socket) {
        return Conscrypt.isConscrypt(socket);
    }

    @Override
    public final void configureProtocols(SSLSocket socket, String host, List protocols) {
        // Sockets of any other provider are left untouched.
        if (isSupported(socket)) {
            Conscrypt.setUseSessionTickets(socket, true);
            // Plain names here, not length-prefixed bytes, since this API takes a String array.
            Conscrypt.setApplicationProtocols(socket, (String[]) PlatformSupport.alpnProtocolNames(protocols).toArray(new String[0]));
        }
    }

    @Override
    public final String selectProtocol(SSLSocket socket) {
        return isSupported(socket) ? Conscrypt.getApplicationProtocol(socket) : null;
    }

    @Override
    public final boolean matchesSocket(SSLSocket socket) {
        // Availability is checked first, so Conscrypt.isConscrypt is never called when the library
        // is not available.
        return ConscryptPlatform.conscryptAvailable && Conscrypt.isConscrypt(socket);
    }

    @Override
    public final AlpnProvider buildAdapter(SSLSocket socket) {
        return this;
    }
}
