/*
 * Supplies TLS setup through the Conscrypt provider. It builds TLS contexts and socket factories
 * from that provider, takes the platform's default X509 trust manager and attaches a hostname
 * verifier to it, and sets or reads ALPN application protocols on Conscrypt sockets. The static
 * conscryptAvailable flag records once, at class load, whether Conscrypt's classes are present and
 * usable. configureTlsExtensions and getSelectedProtocol leave sockets that Conscrypt does not own
 * untouched.
 */
package unnamed;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.conscrypt.Conscrypt;

public final class ConscryptPlatform extends Platform {
    public static final boolean conscryptAvailable;
    public final Provider provider;

    public ConscryptPlatform() {
        // getClass() serves only as a null check and throws NullPointerException if the provider
        // is null; the same pattern recurs below.
        Provider p = Conscrypt.newProvider();
        p.getClass();
        provider = p;
    }

    @Override
    public final void configureTlsExtensions(SSLSocket sslSocket, final String str, final List list) {
        list.getClass();
        if (Conscrypt.isConscrypt(sslSocket)) {
            // Session tickets are enabled before the protocol list is set.
            Conscrypt.setUseSessionTickets(sslSocket, true);
            // HTTP_1_0 entries are dropped and the rest keep their order before being mapped to
            // protocolName strings; e.g. a list of [HTTP_1_0, X] advertises only X's name.
            List filteredList = new ArrayList();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object element = it.next();
                if ((Protocol) element != Protocol.HTTP_1_0) {
                    filteredList.add(element);
                }
            }
            List namesList = new ArrayList(CollectionUtils.sizeOrDefault(filteredList));
            Iterator it2 = filteredList.iterator();
            while (it2.hasNext()) {
                Object element = it2.next();
                Protocol tlsProtocol = (Protocol) element;
                namesList.add(tlsProtocol.protocolName);
            }
            Conscrypt.setApplicationProtocols(sslSocket, (String[]) namesList.toArray(new String[0]));
        }
    }

    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        if (Conscrypt.isConscrypt(sslSocket)) {
            return Conscrypt.getApplicationProtocol(sslSocket);
        }
        // Sockets from other providers report no protocol.
        return null;
    }

    @Override
    public final SSLContext createSslContext() throws NoSuchAlgorithmException {
        SSLContext protocolContext = SSLContext.getInstance("TLS", provider);
        protocolContext.getClass();
        return protocolContext;
    }

    @Override
    public final SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext sslContext = createSslContext();
            TrustManager[] managers = new TrustManager[]{trustManager};
            // Null key managers and a null random source make the context use its defaults, while
            // the given trust manager checks server certificates.
            sslContext.init(null, managers, null);
            SSLSocketFactory factory = sslContext.getSocketFactory();
            factory.getClass();
            return factory;
        } catch (Throwable undeclared$) {
            // Checked exceptions such as NoSuchAlgorithmException pass through unchanged without
            // being declared.
            throw rethrow$(undeclared$);
        }
    }

    @Override
    public final X509TrustManager platformTrustManager() {
        try {
            TrustManagerFactory mgrFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trust store.
            mgrFactory.init((KeyStore) null);
            TrustManager[] rawManagers = mgrFactory.getTrustManagers();
            rawManagers.getClass();
            // Only a single X509TrustManager is accepted. Zero managers, several managers or
            // another type raise IllegalStateException, which lists the array's contents.
            boolean validSize = rawManagers.length == 1;
            if (validSize && (rawManagers[0] instanceof X509TrustManager)) {
                TrustManager mgr = rawManagers[0];
                mgr.getClass();
                X509TrustManager manager = (X509TrustManager) mgr;
                Conscrypt.setHostnameVerifier(manager, DefaultHostnameVerifier.instance);
                return manager;
            } else {
                String list = Arrays.toString(rawManagers);
                list.getClass();
                String str = "Unexpected default trust managers: ".concat(list);
                throw new IllegalStateException(str.toString());
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static {
        boolean available;
        try {
            // Passing initialize=false only checks that the class exists, without running its
            // static initializer. A missing library lands in one of the two catches, which leave
            // the flag false.
            Class.forName("org.conscrypt.Conscrypt$Version", false, ConscryptUtil.class.getClassLoader());
            available = Conscrypt.isAvailable() && ConscryptUtil.isSupported();
        } catch (NoClassDefFoundError noClass) {
            available = false;
        } catch (ClassNotFoundException notFound) {
            available = false;
        }
        conscryptAvailable = available;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without a declaration.
     * The RuntimeException return type lets callers write "throw", so flow analysis ends there.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
