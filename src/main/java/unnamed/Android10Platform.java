/*
 * Platform variant for Android API 29 and above that chooses a TLS extension adapter per socket.
 * The constructor keeps, from a fixed set of candidate adapters, only those reporting isAvailable.
 * configureTlsExtensions and getSelectedProtocol each walk that list and use the first adapter
 * whose isSupported accepts the socket. When none does, they quietly do nothing or return null.
 * Certificate chain cleaning uses the platform's X509TrustManagerExtensions when it accepts the
 * trust manager, and otherwise a TrustChainBuilder over the trust root index. Cleartext permission
 * is delegated to NetworkSecurityPolicy.
 */
package unnamed;

import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class Android10Platform extends Platform {
    public final ArrayList<AlpnProvider> adapters;
    /**
     * True only on Android with SDK 29 or later; the constructor repeats this test to decide
     * whether to create the platform socket adapter.
     */
    public static final boolean IS_SUPPORTED = PlatformSupport.isAndroid() && Build.VERSION.SDK_INT >= 29;

    public Android10Platform() {
        // When the check fails, the platform adapter slot is null.
        AndroidSocketAdapter androidSocketAdapter = PlatformSupport.isAndroid() && Build.VERSION.SDK_INT >= 29 ? new AndroidSocketAdapter() : null;
        ProviderAdapter conscryptProvider = new ProviderAdapter(ConscryptProvider.PROVIDER);
        ProviderAdapter jdk9Provider = new ProviderAdapter(ConscryptSocketAdapter.PROVIDER);
        ProviderAdapter bouncyCastleProvider = new ProviderAdapter(BcAlpnSupport.DEFAULT);
        ArrayList list = ArrayUtils.nonNullList(new AlpnProvider[]{androidSocketAdapter, conscryptProvider, jdk9Provider, bouncyCastleProvider});
        ArrayList arrayList = new ArrayList();
        int size = list.size();
        int i = 0;
        // only the adapters available on this device are kept
        while (i < size) {
            Object element = list.get(i);
            i++;
            AlpnProvider provider = (AlpnProvider) element;
            if (provider.isAvailable()) {
                arrayList.add(element);
            }
        }
        // Availability is checked once here and never re-checked by later calls.
        this.adapters = arrayList;
    }

    @Override
    public final ViewFactory createChainCleaner(X509TrustManager trustManager) {
        ChainCertCleaner cleaner;
        X509TrustManagerExtensions extensions = null;
        // X509TrustManagerExtensions rejects trust managers it cannot wrap with
        // IllegalArgumentException. Those fall back to a TrustChainBuilder built from the trust
        // root index.
        try {
            extensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException unused) {
        }
        // extensions is null only when the constructor above threw.
        if (extensions != null) {
            cleaner = new ChainCertCleaner(trustManager, extensions);
        } else {
            cleaner = null;
        }
        if (cleaner != null) {
            return cleaner;
        }
        return new TrustChainBuilder(buildTrustRootIndex(trustManager));
    }

    @Override
    public final void configureTlsExtensions(SSLSocket socket, String hostname, List protocols) throws IOException, NoSuchMethodException {
        Object match;
        // Adapters are tried in list order, and the first one whose isSupported accepts this
        // socket wins.
        Iterator<AlpnProvider> iterator = this.adapters.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            } else {
                match = iterator.next();
                if (((AlpnProvider) match).isSupported(socket)) {
                    break;
                }
            }
        }
        AlpnProvider alpnProvider = (AlpnProvider) match;
        // With no supporting adapter, the socket is left unconfigured and no exception is raised.
        if (alpnProvider == null) {
            return;
        }
        alpnProvider.configureProtocols(socket, hostname, protocols);
    }

    @Override
    public final String getSelectedProtocol(SSLSocket socket) throws NoSuchMethodException {
        Object match;
        // Repeats the lookup in configureTlsExtensions, so the negotiated protocol is read through
        // the first adapter that supports the socket.
        Iterator<AlpnProvider> iterator = this.adapters.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                match = null;
                break;
            }
            match = iterator.next();
            if (((AlpnProvider) match).isSupported(socket)) {
                break;
            }
        }
        AlpnProvider alpnProvider = (AlpnProvider) match;
        if (alpnProvider != null) {
            return alpnProvider.selectProtocol(socket);
        }
        return null;
    }

    @Override
    public final boolean isCleartextTrafficPermitted(String hostname) {
        // Decided per host by the platform network security policy.
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
