package unnamed;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Task that yields a list: kind 0 returns the held value as a list, any other kind resolves the
 * held value as a Task.
 */
public final class LazyListProvider extends AbstractFunction implements Task {
    public final int kind;
    public final Object value;

    public LazyListProvider(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override // unnamed.Task
    public final Object invoke() {
        int i = this.kind;
        Object obj = this.value;
        if (i != 0) {
            List list = EmptyList.INSTANCE;
            try {
                // the wrapped task may throw this checked exception without declaring it
                if (false) {
                    throw (SSLPeerUnverifiedException) null;
                }
                // On SSLPeerUnverifiedException the result stays EmptyList.INSTANCE instead of
                // propagating.
                list = (List) ((Task) obj).invoke();
            } catch (SSLPeerUnverifiedException e) {
                // falls back to the empty list
            }
            return list;
        }
        return (List) obj;
    }
}
