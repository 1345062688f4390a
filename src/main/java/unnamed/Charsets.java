package unnamed;

import java.nio.charset.Charset;

/**
 * The charsets the code names.
 */
public final class Charsets {
    /**
     * Every Java platform must support UTF-8, so this lookup does not fail.
     */
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
