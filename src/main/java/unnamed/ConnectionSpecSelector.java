/*
 * Picks, for each connection attempt on an SSL socket, the next compatible connection spec from an
 * ordered list and sets the socket's enabled protocols and cipher suites from it. nextModeIndex
 * carries the position between calls, so repeated calls walk forward through the list.
 * isFallbackPossible tells the caller whether another call could still find a spec.
 */
package unnamed;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class ConnectionSpecSelector {
    /**
     * Index of the first spec the next call will try; it only grows.
     */
    public int nextModeIndex;
    public boolean isFallbackPossible;
    public boolean isFallback;
    public final List connectionSpecs;

    public ConnectionSpecSelector(List connectionSpecs) {
        this.connectionSpecs = connectionSpecs;
    }

    /**
     * Example with specs [A, B, C] where A is incompatible: the first call returns B, sets
     * nextModeIndex to 2 and isFallbackPossible to true. The second returns C, sets the index to 3
     * and the flag to false. A third call throws UnknownServiceException.
     */
    public final ConnectionSpec selectConnectionSpec(SSLSocket sSLSocket) throws UnknownServiceException {
        int i2 = this.nextModeIndex;
        List list = this.connectionSpecs;
        int size = list.size();
        ConnectionSpec connectionSpec3;
        while (true) {
            if (i2 >= size) {
                connectionSpec3 = null;
                break;
            }
            connectionSpec3 = (ConnectionSpec) list.get(i2);
            if (connectionSpec3.isCompatible(sSLSocket)) {
                this.nextModeIndex = i2 + 1;
                break;
            }
            i2++;
        }
        if (connectionSpec3 != null) {
            int i5 = this.nextModeIndex;
            int size2 = list.size();
            boolean z;
            while (true) {
                if (i5 >= size2) {
                    z = false;
                    break;
                }
                if (((ConnectionSpec) list.get(i5)).isCompatible(sSLSocket)) {
                    z = true;
                    break;
                }
                i5++;
            }
            this.isFallbackPossible = z;
            boolean z2 = this.isFallback;
            String[] strArr = connectionSpec3.tlsVersions;
            String[] strArr2 = connectionSpec3.cipherSuites;
            // A null list in the spec leaves the socket's own enabled list in use; otherwise the
            // list is narrowed by HttpUtils.intersect.
            String[] enabledCipherSuites = strArr2 != null ? (String[]) HttpUtils.intersect(sSLSocket.getEnabledCipherSuites(), strArr2, CipherSuiteOrder.comparator) : sSLSocket.getEnabledCipherSuites();
            String[] enabledProtocols = strArr != null ? (String[]) HttpUtils.intersect(sSLSocket.getEnabledProtocols(), strArr, ProtocolOrder.comparator) : sSLSocket.getEnabledProtocols();
            String[] supportedCipherSuites = sSLSocket.getSupportedCipherSuites();
            byte[] emptyBytes = HttpUtils.EMPTY_BYTES;
            int i7 = -1;
            for (int i9 = 0; i9 < supportedCipherSuites.length; i9++) {
                // Looks up the fallback signaling suite in the socket's supported list using the
                // cipher suite comparator; i7 stays -1 when the socket does not support it.
                if (CipherSuiteOrder.comparator.compare(supportedCipherSuites[i9], "TLS_FALLBACK_SCSV") == 0) {
                    i7 = i9;
                    break;
                }
            }
            // Only a fallback attempt adds this suite, appended last to the enabled cipher suites.
            if (z2 && i7 != -1) {
                String str = supportedCipherSuites[i7];
                String[] strArr3 = Arrays.copyOf(enabledCipherSuites, enabledCipherSuites.length + 1);
                strArr3[strArr3.length - 1] = str;
                enabledCipherSuites = strArr3;
            }
            // The builder keeps the chosen spec's flags but takes the computed suites and
            // versions. The socket is then updated only for lists the built spec reports as
            // non-null.
            ConnectionSpecBuilder connectionSpecBuilder = new ConnectionSpecBuilder(0);
            connectionSpecBuilder.tls = connectionSpec3.tls;
            connectionSpecBuilder.cipherSuites = strArr2;
            connectionSpecBuilder.tlsVersions = strArr;
            connectionSpecBuilder.supportsTlsExtensions = connectionSpec3.supportsTlsExtensions;
            String[] strArr4 = Arrays.copyOf(enabledCipherSuites, enabledCipherSuites.length);
            connectionSpecBuilder.setCipherSuites(strArr4);
            String[] strArr5 = Arrays.copyOf(enabledProtocols, enabledProtocols.length);
            connectionSpecBuilder.setTlsVersions(strArr5);
            ConnectionSpec connectionSpecA = connectionSpecBuilder.build();
            if (connectionSpecA.tlsVersionList() != null) {
                sSLSocket.setEnabledProtocols(connectionSpecA.tlsVersions);
            }
            if (connectionSpecA.cipherSuiteList() != null) {
                sSLSocket.setEnabledCipherSuites(connectionSpecA.cipherSuites);
            }
            // The returned spec is the unmodified list entry, not the built one.
            return connectionSpec3;
        }
        boolean z4 = this.isFallback;
        String string = String.valueOf(list);
        String arrays = Arrays.toString(sSLSocket.getEnabledProtocols());
        String str = "Unable to find acceptable protocols. isFallback=" + z4 + ", modes=" + string + ", supported protocols=" + arrays;
        throw new UnknownServiceException(str);
    }
}
