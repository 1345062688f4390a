package unnamed;

import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * A content type such as "text/plain; charset=utf-8", built by ViewFactory.parseMediaType. type is
 * lower-cased; parameters keep their input order as name, value, name, value.
 */
public final class MediaType {
    // RFC 7230 token characters.
    private static final String TOKEN = "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)";
    /**
     * The value is taken without the quotes and stops at the first quote, so escaped quotes inside
     * are not kept.
     */
    private static final String QUOTED = "\"([^\"]*)\"";
    public static final Pattern TYPE_PATTERN = Pattern.compile(TOKEN + "/" + TOKEN);
    // A ';' with an optional name=value after it; group 2 is a token value, group 3 a quoted one.
    public static final Pattern PARAMETER_PATTERN = Pattern.compile(";\\s*(?:" + TOKEN + "=(?:" + TOKEN + "|" + QUOTED + "))?");

    public final String mediaType;
    public final String type;
    public final String[] parameterNamesAndValues;

    public MediaType(String mediaType, String type, String[] parameterNamesAndValues) {
        this.mediaType = mediaType;
        this.type = type;
        this.parameterNamesAndValues = parameterNamesAndValues;
    }

    /**
     * The first value of the named parameter, compared ignoring case, or null.
     */
    public String parameter(String name) {
        // Reads the array in name, value pairs, so its length must be even.
        for (int i = 0; i < this.parameterNamesAndValues.length; i += 2) {
            if (this.parameterNamesAndValues[i].equalsIgnoreCase(name)) {
                return this.parameterNamesAndValues[i + 1];
            }
        }
        return null;
    }

    /**
     * The charset parameter, or fallback when there is none or the JVM does not know it.
     */
    public Charset charset(Charset fallback) {
        String name = parameter("charset");
        if (name == null) {
            return fallback;
        }
        try {
            // Charset.forName throws IllegalCharsetNameException or UnsupportedCharsetException,
            // both subclasses of IllegalArgumentException.
            return Charset.forName(name);
        } catch (IllegalArgumentException unknown) {
            return fallback;
        }
    }

    @Override
    public String toString() {
        // The text as given, not rebuilt from type and parameters.
        return this.mediaType;
    }
}
