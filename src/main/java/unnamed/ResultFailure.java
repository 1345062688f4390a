package unnamed;

import java.io.Serializable;

/**
 * The failed outcome of a call whose result is either a plain value or this wrapper of the
 * exception it threw.
 */
public final class ResultFailure implements Serializable {
    public final Throwable exception;

    public ResultFailure(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object other) {
        // Failures compare by their exceptions, and Throwable compares by identity unless a
        // subclass overrides equals.
        return other instanceof ResultFailure && java.util.Objects.equals(exception, ((ResultFailure) other).exception);
    }

    @Override
    public final int hashCode() {
        return exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + exception + ')';
    }
}
