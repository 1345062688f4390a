/*
 * Iterator over either an AbstractReadOnlyList (kind 0) or an Object array (kind 1), chosen by the
 * constructor used. index counts the elements already returned, and hasNext compares it with the
 * list size or the array length. remove throws UnsupportedOperationException for both kinds.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ReadOnlyIterator implements Iterator {
   public int index;
   public final int kind;
   public final Object source;

   public ReadOnlyIterator(Object[] array) {
      this.kind = 1;
      this.source = array;
   }

   @Override
   public final boolean hasNext() {
      int kind = this.kind;
      boolean result = false;
      Object source = this.source;
      switch (kind) {
         case 0:
            AbstractReadOnlyList list = (AbstractReadOnlyList)source;
            // The size is read again on each call, so the bound follows the list's current size.
            if (this.index < list.size()) {
               result = true;
            }
            break;
         default:
            if (this.index < ((Object[])source).length) {
               result = true;
            }
      }

      return result;
   }

   @Override
   public final Object next() {
      int kind = this.kind;
      Object source = this.source;
      switch (kind) {
         case 0:
            // List mode checks bounds before reading, so an exhausted iterator throws
            // NoSuchElementException without calling get.
            if (this.hasNext()) {
               return ((AbstractReadOnlyList)source).get(this.index++);
            }

            throw new NoSuchElementException();
         default:
            try {
               // Array mode reads first and catches the out-of-range access. The index is stepped
               // back, so hasNext stays false and later calls fail the same way.
               return ((Object[])source)[this.index++];
            } catch (ArrayIndexOutOfBoundsException e) {
               --this.index;
               throw new NoSuchElementException(e.getMessage());
            }
      }
   }

   @Override
   public final void remove() {
      switch (this.kind) {
         case 0:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
         default:
            throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }

   public ReadOnlyIterator(AbstractReadOnlyList list) {
      this.kind = 0;
      this.source = list;
   }
}
