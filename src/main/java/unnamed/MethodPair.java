/*
 * Groups three reflected Method references into one immutable value; the constructor stores them
 * as given, without checks.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MethodPair {
    public final Method firstMethod;
    public final Method secondMethod;
    public final Method thirdMethod;

    public MethodPair(Method firstMethod, Method secondMethod, Method thirdMethod) {
        this.firstMethod = firstMethod;
        this.secondMethod = secondMethod;
        this.thirdMethod = thirdMethod;
    }
}
