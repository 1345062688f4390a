/*
 * IOException subtype that adds no fields; only the implicit no-argument constructor exists.
 */
package unnamed;

import java.io.IOException;

public final class IoError extends IOException {
}
