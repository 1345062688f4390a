/*
 * Holds three Serializable values, compared and hashed field by field, and printed as a
 * parenthesised tuple.
 */
package unnamed;

import java.io.Serializable;

public final class TripleResult implements Serializable {
    public final Serializable first;
    public final Serializable second;
    public final Serializable third;

    public TripleResult(Serializable first, Serializable second, Serializable third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TripleResult)) return false;
        TripleResult that = (TripleResult) obj;
        // equals and hashCode call methods on this side's fields directly, so all three fields
        // must be non-null for them to work.
        return this.first.equals(that.first) && this.second.equals(that.second) && this.third.equals(that.third);
    }

    @Override
    public final int hashCode() {
        return this.third.hashCode() + ((this.second.hashCode() + (this.first.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Prints, for example, "(a, b, c)".
        return "(" + this.first + ", " + this.second + ", " + this.third + ')';
    }
}
