package unnamed;

/**
 * The box a background call hands to its callback: value is either the call's result or a
 * ResultFailure holding what it threw.
 */
public final class ResultHelper {
    public final Object value;

    public ResultHelper(Object value) {
        this.value = value;
    }

    /**
     * The exception of a failed value, or null when the value is a success.
     */
    public static Throwable exceptionOrNull(Object value) {
        // Only a ResultFailure counts as a failure. A Throwable stored directly as the value is
        // treated as a success.
        if (value instanceof ResultFailure) {
            return ((ResultFailure) value).exception;
        }
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof ResultHelper && java.util.Objects.equals(value, ((ResultHelper) other).value);
    }

    @Override
    public final int hashCode() {
        // A null success value hashes to 0.
        return value == null ? 0 : value.hashCode();
    }

    @Override
    public final String toString() {
        // A failure prints as "Failure(e)", and any other value as "Success(v)".
        return value instanceof ResultFailure ? value.toString() : "Success(" + value + ')';
    }
}
