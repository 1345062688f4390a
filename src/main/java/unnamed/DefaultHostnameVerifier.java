package unnamed;

import org.conscrypt.ConscryptHostnameVerifier;

public final class DefaultHostnameVerifier implements ConscryptHostnameVerifier {
    /**
     * One shared instance. The class declares no members of its own.
     */
    public static final DefaultHostnameVerifier instance = new DefaultHostnameVerifier();
}
