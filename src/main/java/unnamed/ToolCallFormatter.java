/*
 * Dispatches on the kind chosen at construction to one small transformation, returning a plain
 * Object. Each kind casts its argument to the type it expects, so passing the wrong type throws
 * ClassCastException. Most kinds read one string field from a JSONObject and default to an empty
 * string; others return Unit, a null test or matched text.
 */
package unnamed;

import java.net.URI;
import java.util.Collection;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Small callbacks selected by kind: reading fields from JSON objects, taking the
 * text of regex matches, and parsing numbered "title — url" lines into link objects.
 */
public final class ToolCallFormatter implements Function1 {

    public final int kind_;

    public ToolCallFormatter(int kind) {
        this.kind_ = kind;
    }

    @Override public final Object invoke(Object target) {
        switch (kind_) {
            case 0: {
                JSONObject status = (JSONObject) target;
                // Kind 0 returns the "message" field, or an empty string when it is missing.
                return ChatUi.optStringOrDefault(status, "message", "");
            }
            case 1: {
                // Kinds 1, 4, 7, 8 and 9 ignore their argument and return Unit.INSTANCE.
                return Unit.INSTANCE;
            }
            case 2: {
                // "N. title — url" becomes {title, url} for http(s) URLs with a host.
                String line = (String) target;
                // The line must start with optional whitespace, digits, a dot and at least one
                // whitespace character; the rest becomes group 1. The pattern is compiled anew on
                // every call.
                Pattern pattern = Pattern.compile("^\\s*\\d+\\.\\s+(.+)$");
                Matcher matcher = pattern.matcher(line);
                MatchHit match = matcher.matches() ? new MatchHit(matcher, line) : null;
                if (match == null) return null;
                MatchGroups groups = (MatchGroups) match.getGroups();
                String body = (String) groups.get(1);
                if (body == null) return null;
                // lastIndexOf splits at the final " — ", so a title that itself contains the
                // separator stays whole. The +3 skips the space, dash and space.
                int separator = body.lastIndexOf(" — ", body.length() - 1);
                if (separator < 0) return null;
                String url = StringUtils.trim(body.substring(separator + 3)).toString();
                Object parsed;
                // A malformed URL becomes a failure value and then null, so a bad link yields no
                // result instead of an exception.
                try {
                    parsed = new URI(url);
                } catch (Throwable e) {
                    parsed = new ResultFailure(e);
                }
                URI uri = (URI) (parsed instanceof ResultFailure ? null : parsed);
                if (uri == null) return null;
                Collection schemes = ChatUtilsKt.listOfAll(new String[]{"http", "https"});
                String scheme = uri.getScheme();
                // The scheme is lowercased before the check, so "HTTPS" is accepted, while a URI
                // with no scheme never matches.
                String lowerScheme = scheme != null ? scheme.toLowerCase(Locale.ROOT) : null;
                if (!schemes.contains(lowerScheme)) return null;
                String host = uri.getHost();
                // Requiring a host rejects URIs such as "http:foo", which have a valid scheme but
                // no authority.
                if (host == null || StringUtils.isBlank(host)) return null;
                String label = StringUtils.trim(body.substring(0, separator)).toString();
                // A blank title falls back to the URL itself.
                if (StringUtils.isBlank(label)) label = url;
                return ChatUi.buildJsonObject(new GraphQlVariable("title", label), new GraphQlVariable("url", url));
            }
            case 3: {
                JSONObject thinking = (JSONObject) target;
                // Kind 3 builds a key from the id plus the hash of the reasoning text, so the key
                // changes when the text changes even though the id stays the same.
                return ChatUi.optStringOrDefault(thinking, "id", "")
                        + ":" + ChatUi.optStringOrDefault(thinking, "reasoningContent", "").hashCode();
            }
            case 4: {
                return Unit.INSTANCE;
            }
            case 5: {
                MatchHit match = (MatchHit) target;
                // Kinds 5 and 6 both return the full text the matcher last matched.
                return match.matcher.group();
            }
            case 6: {
                MatchHit match = (MatchHit) target;
                return match.matcher.group();
            }
            case 7: {
                return Unit.INSTANCE;
            }
            case 8: {
                return Unit.INSTANCE;
            }
            case 9: {
                return Unit.INSTANCE;
            }
            case 10: {
                // Kind 10 returns Boolean true only for a null argument.
                return target == null;
            }
            case 11: {
                JSONObject tool = (JSONObject) target;
                String toolName = ChatUi.optStringOrDefault(tool, "name", "");
                // Kind 11 prefixes an arrow to the trimmed tool name; a missing name yields "→ "
                // alone.
                return "→ " + StringUtils.trim(toolName).toString();
            }
            default: {
                JSONObject askUserPayload = (JSONObject) target;
                // Every kind above 11 reads the "question" field.
                return ChatUi.optStringOrDefault(askUserPayload, "question", "");
            }
        }
    }

}
