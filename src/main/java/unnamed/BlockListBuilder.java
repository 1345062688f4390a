package unnamed;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.RandomAccess;

/**
 * A list filled by add() and then frozen: callers run checkMutable() and set frozen, after which
 * any further add throws. length is the element count.
 */
public final class BlockListBuilder extends AbstractList implements RandomAccess {
    public static final BlockListBuilder EMPTY;
    public Object[] array;
    public int length;
    public boolean frozen;

    static {
        // The shared empty list, frozen from the start.
        BlockListBuilder empty = new BlockListBuilder(0);
        // EMPTY is shared, so freezing it stops any caller adding into everyone's empty list.
        empty.frozen = true;
        EMPTY = empty;
    }

    public BlockListBuilder(int capacity) {
        this.array = new Object[capacity];
    }

    public final void checkMutable() {
        if (this.frozen) {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public final boolean add(Object element) {
        checkMutable();
        // Grows by half again, like an ArrayList.
        if (this.length == this.array.length) {
            // The +1 floor makes small lists grow too: 0 to 1, 1 to 2, 2 to 3, 4 to 6.
            this.array = Arrays.copyOf(this.array, Math.max(this.length + (this.length >> 1), this.length + 1));
        }
        this.array[this.length] = element;
        this.length += 1;
        // Bumping modCount lets AbstractList iterators fail fast after an add.
        this.modCount += 1;
        return true;
    }

    @Override
    public final Object get(int index) {
        if (index < 0 || index >= this.length) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + this.length);
        }
        return this.array[index];
    }

    @Override
    public final int size() {
        return this.length;
    }
}
