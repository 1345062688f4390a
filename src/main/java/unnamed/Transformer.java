/*
 * Single-method function that maps an object plus a serializable value to a result.
 */
package unnamed;

import java.io.Serializable;

public interface Transformer {
    Object transform(Object arg, Serializable value);
}
