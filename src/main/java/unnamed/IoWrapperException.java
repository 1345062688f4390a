/*
 * Unchecked wrapper around an IOException that keeps it in a fixed field and in a reassignable
 * field.
 */
package unnamed;

import java.io.IOException;

public final class IoWrapperException extends RuntimeException {
   public final IOException cause;
   public IOException currentCause;

   public IoWrapperException(IOException cause) {
      super(cause);
      this.cause = cause;
      this.currentCause = this.cause;
   }
}
