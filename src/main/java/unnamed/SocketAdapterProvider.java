/*
 * Lets a provider claim an SSLSocket and build an AlpnProvider for it.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

public interface SocketAdapterProvider {
    AlpnProvider buildAdapter(SSLSocket socket) throws NoSuchMethodException;

    boolean matchesSocket(SSLSocket socket);
}
