/*
 * A provider that never claims a socket, since matchesSocket returns false, yet builds a new
 * BcAlpnSupport for any socket passed to buildAdapter.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

public final class DefaultSocketAdapterProvider implements SocketAdapterProvider {
    public DefaultSocketAdapterProvider() {
    }

    @Override
    public final boolean matchesSocket(SSLSocket socket) {
        return false;
    }

    @Override
    public final AlpnProvider buildAdapter(SSLSocket socket) {
        return new BcAlpnSupport();
    }
}
