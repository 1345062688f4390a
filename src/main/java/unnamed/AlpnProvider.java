/*
 * Contract for setting the application protocols a socket offers, reading back the chosen one, and
 * checking availability and per-socket support.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLSocket;

public interface AlpnProvider {
    void configureProtocols(SSLSocket socket, String host, List protocols) throws IOException, NoSuchMethodException;
    boolean isAvailable();
    boolean isSupported(SSLSocket socket);
    String selectProtocol(SSLSocket socket) throws NoSuchMethodException;
}
