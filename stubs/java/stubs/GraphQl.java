// Stand-in server (stubs/, tests only): the little GraphQL parsing and field selection it needs.
package stubs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in server (stubs/): the little GraphQL it needs. Reads one operation (query, mutation or
 * subscription) into its root fields with their arguments and sub-selections, and cuts a reply
 * down to the fields a selection names. No fragments, directives, defaults or type checks: the
 * app sends none.
 */
final class GraphQl {
    /** One selected field: name, alias, arguments (literals or variables) and its selection. */
    static final class Field {
        String name;
        String alias;
        final Map<String, Object> args = new LinkedHashMap<>();
        List<Field> selections;

        String key() {
            return alias != null ? alias : name;
        }
    }

    /** A variable reference, resolved against the request's variables. */
    static final class Var {
        final String name;

        Var(String name) {
            this.name = name;
        }
    }

    static final class Operation {
        String type = "query";
        String name;
        List<Field> fields;
    }

    /** A GraphQL error with its extensions.code, the way the app reads it. */
    static final class Error extends RuntimeException {
        final String code;

        Error(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final String src;
    private int pos;

    private GraphQl(String src) {
        this.src = src;
    }

    static Operation parse(String src) {
        GraphQl p = new GraphQl(src == null ? "" : src);
        Operation op = new Operation();
        p.skip();
        if (p.peek() != '{') {
            op.type = p.name();
            p.skip();
            if (Character.isLetter(p.peek()) || p.peek() == '_') {
                op.name = p.name();
            }
            p.skip();
            // variable definitions carry no values the stand-in needs
            if (p.peek() == '(') {
                int depth = 0;
                do {
                    char c = p.src.charAt(p.pos++);
                    depth += c == '(' ? 1 : c == ')' ? -1 : 0;
                } while (depth > 0);
            }
        }
        op.fields = p.selectionSet();
        return op;
    }

    private List<Field> selectionSet() {
        expect('{');
        List<Field> fields = new ArrayList<>();
        while (peek() != '}') {
            Field f = new Field();
            f.name = name();
            if (peek() == ':') {
                pos++;
                f.alias = f.name;
                f.name = name();
            }
            if (peek() == '(') {
                pos++;
                while (peek() != ')') {
                    String key = name();
                    expect(':');
                    f.args.put(key, value());
                }
                pos++;
            }
            if (peek() == '{') {
                f.selections = selectionSet();
            }
            fields.add(f);
        }
        pos++;
        return fields;
    }

    private Object value() {
        char c = peek();
        if (c == '$') {
            pos++;
            return new Var(name());
        }
        // Block strings in triple quotes are not read as the GraphQL spec defines them; here the
        // first two quotes give an empty string.
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            pos++;
            for (char ch; (ch = src.charAt(pos++)) != '"'; ) {
                if (ch == '\\') {
                    char e = src.charAt(pos++);
                    if (e == 'u') {
                        ch = (char) Integer.parseInt(src.substring(pos, pos + 4), 16);
                        pos += 4;
                    } else {
                        ch = e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e;
                    }
                }
                sb.append(ch);
            }
            return sb.toString();
        }
        if (c == '[') {
            pos++;
            List<Object> list = new ArrayList<>();
            while (peek() != ']') {
                list.add(value());
            }
            pos++;
            return list;
        }
        if (c == '{') {
            pos++;
            Map<String, Object> map = new LinkedHashMap<>();
            while (peek() != '}') {
                String key = name();
                expect(':');
                map.put(key, value());
            }
            pos++;
            return map;
        }
        int start = pos;
        while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || "_-+.".indexOf(src.charAt(pos)) >= 0)) {
            pos++;
        }
        String word = src.substring(start, pos);
        if (word.isEmpty()) {
            throw new Error("GRAPHQL_PARSE_FAILED", "Syntax Error: unexpected '" + c + "' at " + pos);
        }
        switch (word) {
            case "true":
                return true;
            case "false":
                return false;
            case "null":
                return JSONObject.NULL;
            default:
                // numbers stay numbers; any other word is an enum value, kept as its name
                if (Character.isDigit(word.charAt(0)) || word.charAt(0) == '-') {
                    // An integer becomes a Long with no 32-bit range check, unlike GraphQL's Int,
                    // which is rejected when out of range.
                    return word.matches("-?\\d+") ? (Object) Long.parseLong(word) : (Object) Double.parseDouble(word);
                }
                return word;
        }
    }

    private String name() {
        skip();
        int start = pos;
        while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_')) {
            pos++;
        }
        if (start == pos) {
            throw new Error("GRAPHQL_PARSE_FAILED", "Syntax Error: expected a name at " + pos);
        }
        return src.substring(start, pos);
    }

    private void expect(char c) {
        if (peek() != c) {
            throw new Error("GRAPHQL_PARSE_FAILED", "Syntax Error: expected '" + c + "' at " + pos);
        }
        pos++;
    }

    /** Skips blanks, commas and comments, then returns the next character (0 at the end). */
    private char peek() {
        skip();
        return pos < src.length() ? src.charAt(pos) : 0;
    }

    private void skip() {
        while (pos < src.length()) {
            char c = src.charAt(pos);
            if (c == '#') {
                while (pos < src.length() && src.charAt(pos) != '\n') {
                    pos++;
                }
            } else if (Character.isWhitespace(c) || c == ',' || c == '\uFEFF') {
                pos++;
            } else {
                return;
            }
        }
    }

    /** The field's arguments as JSON, variables filled in; an unset variable leaves its argument out. */
    static JSONObject args(Field field, JSONObject variables) {
        JSONObject out = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : field.args.entrySet()) {
                Object v = resolve(e.getValue(), variables);
                if (v != null) {
                    out.put(e.getKey(), v);
                }
            }
        } catch (Exception e) {
            throw new Error("BAD_USER_INPUT", e.getMessage());
        }
        return out;
    }

    private static Object resolve(Object v, JSONObject variables) throws Exception {
        if (v instanceof Var) {
            return variables == null || !variables.has(((Var) v).name) ? null : variables.get(((Var) v).name);
        }
        if (v instanceof List) {
            JSONArray a = new JSONArray();
            for (Object item : (List<?>) v) {
                Object r = resolve(item, variables);
                a.put(r == null ? JSONObject.NULL : r);
            }
            return a;
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object r = resolve(e.getValue(), variables);
                if (r != null) {
                    o.put((String) e.getKey(), r);
                }
            }
            return o;
        }
        return v;
    }

    /**
     * Keeps only the selected fields of a reply value, recursively; a selected field the value
     * lacks comes out as null. A value without a selection (scalars, JSON) is returned whole.
     */
    static Object select(Object value, List<Field> selections) {
        try {
            if (value == null) {
                return JSONObject.NULL;
            }
            if (selections == null) {
                return value;
            }
            if (value instanceof JSONArray || value instanceof Collection) {
                JSONArray in = value instanceof JSONArray ? (JSONArray) value : new JSONArray((Collection<?>) value);
                JSONArray out = new JSONArray();
                for (int i = 0; i < in.length(); i++) {
                    out.put(select(in.opt(i), selections));
                }
                return out;
            }
            if (value instanceof JSONObject) {
                JSONObject in = (JSONObject) value;
                JSONObject out = new JSONObject();
                for (Field f : selections) {
                    // A reply that lacks __typename gives "Object" here; a real GraphQL server
                    // always answers with the object's own type name.
                    out.put(f.key(), f.name.equals("__typename") ? in.optString("__typename", "Object") : select(in.opt(f.name), f.selections));
                }
                return out;
            }
            return value;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
