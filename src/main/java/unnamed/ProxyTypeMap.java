package unnamed;

import java.net.Proxy;

public abstract class ProxyTypeMap {
    // Maps Proxy.Type ordinals to switch case labels.
    public static final int[] $SwitchMap$java$net$Proxy$Type;

    static {
        int[] is = new int[Proxy.Type.values().length];
        // A missing constant is caught so it stays 0 and class initialisation still succeeds.
        // Types not listed also map to 0.
        try {
            is[Proxy.Type.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[Proxy.Type.HTTP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$java$net$Proxy$Type = is;
    }
}
