package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

/**
 * A socket adapter made by its factory the first time a socket the factory accepts comes, and
 * kept for later sockets. Sockets the factory refuses get no ALPN.
 */
public final class ProviderAdapter implements AlpnProvider {
    public final SocketAdapterProvider factory;
    public AlpnProvider delegate;

    public ProviderAdapter(SocketAdapterProvider factory) {
        this.factory = factory;
    }

    @Override
    public final boolean isAvailable() {
        // Always true; whether a given socket is handled is decided by isSupported.
        return true;
    }

    @Override
    public final boolean isSupported(SSLSocket socket) {
        return this.factory.matchesSocket(socket);
    }

    @Override
    public final void configureProtocols(SSLSocket socket, String host, List protocols) throws IOException, NoSuchMethodException {
        AlpnProvider adapter = getDelegate(socket);
        // Null means the factory refused this socket and built nothing, so the socket gets no
        // ALPN.
        if (adapter != null) {
            adapter.configureProtocols(socket, host, protocols);
        }
    }

    @Override
    public final String selectProtocol(SSLSocket socket) throws NoSuchMethodException {
        AlpnProvider adapter = getDelegate(socket);
        return adapter != null ? adapter.selectProtocol(socket) : null;
    }

    public final synchronized AlpnProvider getDelegate(SSLSocket socket) throws NoSuchMethodException {
        // Synchronized so concurrent sockets build at most one adapter; once built it is returned
        // without asking the factory again.
        if (this.delegate == null && this.factory.matchesSocket(socket)) {
            this.delegate = this.factory.buildAdapter(socket);
        }
        return this.delegate;
    }
}
