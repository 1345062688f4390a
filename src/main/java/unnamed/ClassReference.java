/*
 * Wraps a Java Class object for the KClassSupplier interface, with equality, hashing and text
 * based on it; a static block pairs three fixed classes with their positions and builds a
 * class-to-index map.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ClassReference implements KClassSupplier {
   public final Class jClass;

   public ClassReference(Class jClass) {
      this.jClass = jClass;
   }

   @Override
   public final boolean equals(Object other) {
      // Equality and hashCode both go through ChatUi.javaObjectType, so equal references always
      // give the same hash; any argument that is not a ClassReference, null included, gives false.
      return other instanceof ClassReference && ChatUi.javaObjectType(this).equals(ChatUi.javaObjectType((ClassReference) other));
   }

   @Override
   public final int hashCode() {
      return ChatUi.javaObjectType(this).hashCode();
   }

   @Override
   public final String toString() {
      return jClass + " (Kotlin reflection is not available)";
   }

   static {
      Iterable classes = ChatUtilsKt.listOfAll(new Class[]{Task.class, Function1.class, Transformer.class});
      // Pairs each class with its position in the list
      ArrayList list = new ArrayList<>(CollectionUtils.sizeOrDefault(classes));
      int i = 0;
      int index = 0;
      for (Object o : classes) {
         int next = index + 1;
         // index only turns negative once the int counter wraps past its maximum, and that case
         // goes to the overflow helper.
         if (index < 0) {
            ChatUtilsKt.throwIndexOverflow();
            throw null;
         }
         Class type = (Class) o;
         Integer position = index;
         list.add(new GraphQlVariable(type, position));
         index = next;
      }
      int size = list.size();
      // Zero pairs build nothing, one pair builds a singleton map, and two or more fill a
      // LinkedHashMap in list order, each class keyed to the position the loop gave it.
      if (size != 0) {
         if (size != 1) {
            Map map = new LinkedHashMap<>(MapUtils.mapCapacity(list.size()));
            int listSize = list.size();
            while (i < listSize) {
               Object o = list.get(i);
               i++;
               GraphQlVariable entry = (GraphQlVariable) o;
               map.put(entry.first, entry.second);
            }
         } else {
            GraphQlVariable entry = (GraphQlVariable) list.get(0);
            Collections.singletonMap(entry.first, entry.second);
         }
      }
   }

}
