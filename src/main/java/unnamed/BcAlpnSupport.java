/*
 * Adapts sockets from the Bouncy Castle JSSE provider to the AlpnProvider interface. Availability
 * comes from BcRuntime.available. Configuration writes ALPN names into the socket's parameters,
 * and selection reads back the protocol the handshake agreed on.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLSocket;

import org.bouncycastle.jsse.BCSSLParameters;
import org.bouncycastle.jsse.BCSSLSocket;

public final class BcAlpnSupport implements AlpnProvider {
    public static final DefaultSocketAdapterProvider DEFAULT = new DefaultSocketAdapterProvider();

    @Override // unnamed.AlpnProvider
    public final boolean isAvailable() {
        return BcRuntime.available;
    }

    @Override // unnamed.AlpnProvider
    public final boolean isSupported(SSLSocket sSLSocket) {
        return false;
    }

    @Override // unnamed.AlpnProvider
    public final void configureProtocols(SSLSocket sSLSocket, String str, List list) {
        if (isSupported(sSLSocket)) {
            BCSSLSocket bCSSLSocket = (BCSSLSocket) sSLSocket;
            BCSSLParameters parameters = bCSSLSocket.getParameters();
            Platform platform = Platform.instance;
            // alpnProtocolNames turns the given list into protocol names. The edited parameters
            // reach the socket only through the setParameters call that follows.
            parameters.setApplicationProtocols((String[]) PlatformSupport.alpnProtocolNames(list).toArray(new String[0]));
            bCSSLSocket.setParameters(parameters);
        }
    }

    @Override // unnamed.AlpnProvider
    public final String selectProtocol(SSLSocket sSLSocket) {
        String ssl = ((BCSSLSocket) sSLSocket).getApplicationProtocol();
        // Both null and an empty string mean no protocol was negotiated, and either one is
        // reported as null.
        if (ssl == null ? true : ssl.equals("")) {
            ssl = null;
        }
        return ssl;
    }
}
