package unnamed;

/**
 * Immutable pair of a session and a user, both fixed at construction.
 */
public final class MultipartPart {
   /**
    * Both fields are final and public; null is accepted for either.
    */
   public final Headers first;
   public final ByteArrayRequestBody second;

   public MultipartPart(Headers first, ByteArrayRequestBody second) {
      this.first = first;
      this.second = second;
   }
}
