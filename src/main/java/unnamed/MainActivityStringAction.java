/*
 * Function object bound to a MainActivity receiver that forwards its String argument to
 * ViewFactory.handleDeepLink and returns Unit.
 */
package unnamed;

import pro.fennovio.MainActivity;

public final class MainActivityStringAction extends BoundFunctionReference implements Function1 {
    public final int kind;

    public MainActivityStringAction(Object receiver, Class owner, String name, String signature, int flags, int kind) {
        // The first five arguments go to BoundFunctionReference, and kind only selects a switch
        // branch in invoke.
        super(receiver, owner, name, signature, flags);
        this.kind = kind;
    }

    @Override // unnamed.Function1
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        // Every kind, including unlisted values, takes the same path, so kind does not change the
        // outcome.
        switch (this.kind) {
            case 0:
                ViewFactory.handleDeepLink((MainActivity) this.receiver, (String) obj);
                return unit;
            case 1:
                ViewFactory.handleDeepLink((MainActivity) this.receiver, (String) obj);
                return unit;
            default:
                ViewFactory.handleDeepLink((MainActivity) this.receiver, (String) obj);
                return unit;
        }
    }
}
