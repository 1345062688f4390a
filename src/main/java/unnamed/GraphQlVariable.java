package unnamed;

import java.io.Serializable;

/**
 * An immutable pair of two values; used as a name and a value when building JSON objects and
 * lists, and as a two-value result.
 */
public final class GraphQlVariable implements Serializable {
    public final Object first;
    public final Object second;

    public GraphQlVariable(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GraphQlVariable)) {
            return false;
        }
        GraphQlVariable pair = (GraphQlVariable) other;
        // Two pairs are equal when both members are equal, with null matching only null. Equal
        // pairs get equal hash codes, so a pair works as a map key.
        return java.util.Objects.equals(first, pair.first) && java.util.Objects.equals(second, pair.second);
    }

    @Override
    public final int hashCode() {
        // A null member counts as 0.
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }

    @Override
    public final String toString() {
        // Prints as (first, second). A null member prints as null.
        return "(" + first + ", " + second + ')';
    }
}
