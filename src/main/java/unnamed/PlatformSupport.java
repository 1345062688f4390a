package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Facts about the runtime the TLS platform classes need.
 */
public final class PlatformSupport {
    /**
     * Computed once at class load from the same VM-name check.
     */
    public static final boolean available = isAndroid();

    /**
     * Android runs the Dalvik (ART) VM; a test JVM reports its own name.
     */
    public static boolean isAndroid() {
        return "Dalvik".equals(System.getProperty("java.vm.name"));
    }

    /**
     * The ALPN names of protocols, in order, without HTTP/1.0, which ALPN does not offer.
     */
    public static List alpnProtocolNames(List protocols) {
        List names = new ArrayList();
        for (Object protocol : protocols) {
            if (protocol != Protocol.HTTP_1_0) {
                names.add(((Protocol) protocol).protocolName);
            }
        }
        return names;
    }

    /**
     * The ALPN wire form of protocols: each name preceded by its length in one byte.
     */
    public static byte[] concatLengthPrefixed(List protocols) {
        List names = alpnProtocolNames(protocols);
        Buffer result = new Buffer();
        for (Object name : names) {
            // The length byte counts chars, which match bytes for these ASCII names; e.g.
            // [HTTP_1_1, HTTP_2] gives 8 "http/1.1" 2 "h2", 12 bytes.
            result.writeByte(((String) name).length());
            result.writeUtf8((String) name);
        }
        return result.readByteArray();
    }
}
