/*
 * One segment of a circular doubly linked list of byte buffers, each holding readable bytes from
 * pos up to limit in an array of 8192 bytes. Only a segment whose owner flag is set may be written
 * into. share returns a second, non-owning view of the same array and marks the original as
 * shared, which stops writeTo from compacting it. writeTo moves bytes from this segment's readable
 * range into a sink segment, shifting the sink's bytes to the front first when they would not fit
 * past its limit.
 */
package unnamed;

public final class BufferSegment {
   public BufferSegment next;
   public BufferSegment prev;
   public final byte[] data;
   public final boolean owner;
   public boolean shared;
   public int pos;
   public int limit;

   public BufferSegment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
      this.data = data;
      this.pos = pos;
      this.limit = limit;
      this.shared = shared;
      this.owner = owner;
   }

   /**
    * Removes this segment from its ring and returns its successor, or null when it was the only
    * segment (next pointed back to itself).
    */
   public final BufferSegment unlink() {
      BufferSegment result = this.next;
      if (result == this) {
         result = null;
      }

      BufferSegment segment = this.prev;
      segment.next = this.next;
      segment = this.next;
      segment.prev = this.prev;
      this.next = null;
      this.prev = null;
      return result;
   }

   /**
    * Inserts the given segment directly after this one in the ring.
    */
   public final void push(BufferSegment segment) {
      segment.prev = this;
      segment.next = this.next;
      BufferSegment oldNext = this.next;
      oldNext.prev = segment;
      this.next = segment;
   }

   public final BufferSegment share() {
      // The original stays the owner but is now marked shared, so writeTo will not move its bytes.
      this.shared = true;
      return new BufferSegment(this.data, this.pos, this.limit, true, false);
   }

   public final void writeTo(BufferSegment sink, int byteCount) {
      byte[] sinkData = sink.data;
      if (sink.owner) {
         int sinkLimit = sink.limit;
         // Example: limit 8000 plus 500 bytes passes 8192, so the bytes must be compacted, which
         // works only if pos frees at least 308 bytes at the front.
         if (sinkLimit + byteCount > 8192) {
            // Another segment may still read this array at its old offsets, so its bytes cannot be
            // moved.
            if (sink.shared) {
               throw new IllegalArgumentException();
            }

            int sinkPos = sink.pos;
            if (sinkLimit + byteCount - sinkPos > 8192) {
               throw new IllegalArgumentException();
            }

            // Copies the readable range pos..limit to offset 0, reclaiming the consumed space at
            // the front.
            ArrayUtils.copyBytes(sinkData, sinkData, 0, sinkPos, sinkLimit);
            sink.limit -= sink.pos;
            sink.pos = 0;
         }

         int destOffset = sink.limit;
         int start = this.pos;
         ArrayUtils.copyBytes(this.data, sinkData, destOffset, start, start + byteCount);
         sink.limit += byteCount;
         this.pos += byteCount;
      } else {
         KeyedTask.throwState("only owner can write");
      }
   }

   public BufferSegment() {
      this.data = new byte[8192];
      this.owner = true;
      this.shared = false;
   }
}
