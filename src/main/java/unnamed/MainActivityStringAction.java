package unnamed;

import pro.fennovio.MainActivity;

/**
 * Every kind does the same thing: opens the given string as a link from the receiving
 * MainActivity.
 */
public final class MainActivityStringAction extends BoundFunctionReference implements Callback2 {
    public final int kind;

    public MainActivityStringAction(Object obj, Class cls, String str, String str2, int i, int i2) {
        super(obj, cls, str, str2, i);
        this.kind = i2;
    }

    @Override // unnamed.Callback2
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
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
