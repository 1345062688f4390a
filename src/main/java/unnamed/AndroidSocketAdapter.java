/*
 * Handles ALPN on Android TLS sockets through the platform SSLSockets API. It reports whether a
 * socket is supported, reads back the negotiated application protocol, and sets the offered
 * protocol list with session tickets turned on. It counts as available only when PlatformSupport
 * reports Android and the SDK level is 29 or higher.
 */
package unnamed;

import android.net.ssl.SSLSockets;
import android.os.Build;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

public final class AndroidSocketAdapter implements AlpnProvider {
    @Override
    public final boolean isSupported(SSLSocket socket) {
        return SSLSockets.isSupportedSocket(socket);
    }

    @Override
    public final String selectProtocol(SSLSocket socket) {
        String result;
        result = socket.getApplicationProtocol();
        // An empty string means no protocol was negotiated, so it is reported as null, the same as
        // a missing value.
        if (result == null || result.equals("")) {
            result = null;
        }
        return result;
    }

    @Override
    public final boolean isAvailable() {
        return PlatformSupport.isAndroid() && Build.VERSION.SDK_INT >= 29;
    }

    @Override
    public final void configureProtocols(SSLSocket socket, String hostname, List prescribedProtocols) throws IOException {
        // A null list fails here with a NullPointerException before any socket setting is changed.
        prescribedProtocols.getClass();
        try {
            SSLSockets.setUseSessionTickets(socket, true);
            SSLParameters parameters = socket.getSSLParameters();
            Object[] protocols = PlatformSupport.alpnProtocolNames(prescribedProtocols).toArray(new String[0]);
            parameters.setApplicationProtocols((String[]) protocols);
            socket.setSSLParameters(parameters);
        } catch (IllegalArgumentException e) {
            throw new IOException("Android internal error", e);
        }
    }
}
