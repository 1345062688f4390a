package unnamed;

import java.util.Comparator;

/**
 * TLS version names compare as plain strings.
 */
public final class ProtocolOrder {
    /**
     * Natural string order, so "TLSv1.3" sorts after "TLSv1.2".
     */
    public static final Comparator comparator = Comparator.naturalOrder();
}
