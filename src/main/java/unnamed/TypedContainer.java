/*
 * Holds one value whose type depends on kind. Kind 5 is an ArrayList of header names and values,
 * kind 7 a LinkedHashSet, kind 9 a thread pool and kind 4 a Task. Other kinds built by the int
 * constructor hold a ConnectionPoolState on the shared TaskRunner. The header methods work on the
 * kind 5 list, and iterator reads data as an Iterable, through ContainerIterator, or as a String,
 * depending on kind.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TypedContainer implements Sequence {
    public final int kind;
    public final Object data;

    public TypedContainer(int kind, Object obj) {
        this.kind = kind;
        this.data = obj;
    }

    public TypedContainer(NamedThreadFactory threadFactory) {
        this.kind = 9;
        // Core size 0, no upper bound and a SynchronousQueue mean each submitted job goes straight
        // to an idle thread or a new one, and idle threads end after 60 seconds.
        this.data = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), threadFactory);
    }

    public TypedContainer(Task task) {
        this.kind = 4;
        this.data = task;
    }

    public TypedContainer(int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                this.data = new ArrayList(20);
                break;
            case 7:
                this.data = new LinkedHashSet();
                break;
            default:
                TimeUnit.MINUTES.getClass();
                ConnectionPoolState poolState = new ConnectionPoolState(TaskRunner.shared);
                this.data = poolState;
                break;
        }
    }

    public void addHeader(String str, String str2) {
        str.getClass();
        str2.getClass();
        ArrayList<String> arrayList = (ArrayList) this.data;
        arrayList.add(str);
        // Only the value is trimmed; the name just before it is stored as given.
        arrayList.add(StringUtils.trim(str2).toString());
    }

    public Headers build() {
        return new Headers((String[]) ((ArrayList) this.data).toArray(new String[0]));
    }

    public void removeHeader(String str) {
        ArrayList<String> arrayList = (ArrayList) this.data;
        str.getClass();
        // names and values sit in alternating slots
        int i = 0;
        while (i < arrayList.size()) {
            String name = arrayList.get(i);
            if (str.equalsIgnoreCase(name)) {
                arrayList.remove(i);
                arrayList.remove(i);
                // Stepping back two cancels the advance below, so the pair that shifted into slot
                // i is checked too: removing "a" from [A,1,B,2,A,3] gives [B,2,A,3] with i still
                // 0, then [B,2] once i reaches 2.
                i -= 2;
            }
            i += 2;
        }
    }

    @Override
    public Iterator iterator() {
        int kind = this.kind;
        Object data = this.data;
        switch (kind) {
            case 2:
                return ((Iterable) data).iterator();
            case 4:
                return new ContainerIterator(this);
            default:
                return new TextIterator((String) data);
        }
    }
}
