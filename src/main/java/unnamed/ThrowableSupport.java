/*
 * Looks up Throwable's public addSuppressed method by reflection once at class load, leaving
 * ADD_SUPPRESSED null if no match is found.
 */
package unnamed;

import java.lang.reflect.Method;

public abstract class ThrowableSupport {
    public static final Method ADD_SUPPRESSED;

    static {
        Method found = null;
        Method[] methods = Throwable.class.getMethods();

        int length = methods.length;
        int i = 0;
        while (i < length) {
            Method method = methods[i];
            if (ChatUtilsKt.areEqual(method.getName(), "addSuppressed")) {
                Object[] parameterTypes = method.getParameterTypes();

                // Requiring one parameter of type Throwable picks the overload by its exact
                // signature.
                if (parameterTypes.length == 1 && ChatUtilsKt.areEqual(parameterTypes[0], Throwable.class)) {
                    found = method;
                    break;
                }
            }

            ++i;
        }
        ADD_SUPPRESSED = found;

        for (int j = 0; j < length && !ChatUtilsKt.areEqual(methods[j].getName(), "getSuppressed"); j++) {
        }
    }
}
