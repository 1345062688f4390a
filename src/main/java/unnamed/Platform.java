package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * How TLS is done where the app runs. This base uses the JDK's default TLS and trust and no ALPN;
 * Android10Platform (Android 10 and later) and ConscryptPlatform refine it. instance is chosen
 * once.
 */
public class Platform {
    /**
     * Fixed at class load, so findPlatform and its Android.enable() call run only once.
     */
    public static final Platform instance = findPlatform();
    public static final Logger logger = Logger.getLogger(HttpClient.class.getName());

    /**
     * On Android the HTTP loggers go to logcat first. Android 10+ gets its own platform. Elsewhere
     * Conscrypt is used when it is installed as the preferred security provider (its trust
     * managers are then the default ones), else the JDK's TLS.
     */
    public static Platform findPlatform() {
        if (PlatformSupport.isAndroid()) {
            Android.enable();
            if (Android10Platform.IS_SUPPORTED) {
                return new Android10Platform();
            }
        }
        Provider[] providers = Security.getProviders();
        // Only the first provider counts: Conscrypt installed further down leaves the JDK platform
        // in use, and conscryptAvailable must also be true.
        if (providers.length > 0 && "Conscrypt".equals(providers[0].getName()) && ConscryptPlatform.conscryptAvailable) {
            return new ConscryptPlatform();
        }
        return new JdkPlatform();
    }

    /**
     * Level 5 is a warning, anything else information.
     */
    public static void log(String message, int level, Throwable thrown) {
        // Level 4 and any other value log as INFO.
        logger.log(level == 5 ? Level.WARNING : Level.INFO, message, thrown);
    }

    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) throws IOException, NoSuchMethodException {
    }

    /**
     * The protocol ALPN agreed on, or null.
     */
    public String getSelectedProtocol(SSLSocket sslSocket) throws NoSuchMethodException {
        return null;
    }

    public SSLContext createSslContext() throws NoSuchAlgorithmException {
        return SSLContext.getInstance("TLS");
    }

    /**
     * The default trust manager of the host: its trusted roots and checks.
     */
    public X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted roots.
            factory.init((KeyStore) null);
            TrustManager[] managers = factory.getTrustManagers();
            // Anything but exactly one X509TrustManager is refused rather than one being picked.
            if (managers.length != 1 || !(managers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers: " + Arrays.toString(managers));
            }
            return (X509TrustManager) managers[0];
        } catch (Throwable thrown) {
            // Checked exceptions leave as themselves, unwrapped and undeclared.
            throw sneakyThrow(thrown);
        }
    }

    public SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext context = createSslContext();
            // Only trust is set; null key managers and random source leave those to the provider's
            // defaults.
            context.init(null, new TrustManager[]{trustManager}, null);
            return context.getSocketFactory();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rebuilds a server's chain from its leaf up to a trusted root.
     */
    public ViewFactory createChainCleaner(X509TrustManager trustManager) {
        return new TrustChainBuilder(buildTrustRootIndex(trustManager));
    }

    public IssuerFinder buildTrustRootIndex(X509TrustManager trustManager) {
        return new IssuerIndex(trustManager.getAcceptedIssuers());
    }

    public boolean isCleartextTrafficPermitted(String hostname) {
        // This base allows cleartext for every host.
        return true;
    }

    public void connectSocket(Socket socket, InetSocketAddress address, int connectTimeout) throws IOException {
        // A connectTimeout of 0 waits without limit, as Socket.connect defines it.
        socket.connect(address, connectTimeout);
    }

    /**
     * A timeout with no time limit and no deadline: a call given it runs without a whole-call
     * limit, its socket reads and writes keeping their own timeouts.
     */
    public WatchdogTimeout createTimeout() {
        return new WatchdogTimeout();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the throwable is thrown unchanged; the return type only lets
        // callers write throw.
        throw (T) thrown;
    }
}
