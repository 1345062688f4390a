/*
 * Holds static helpers for a segmented Buffer: a lowercase hex digit table, a UTF-8 line reader
 * that strips the line terminator, and a trie matcher over the buffer's segments. selectPrefix
 * walks the circular list that starts at buffer.head and follows options.trie without consuming
 * any bytes.
 */
package unnamed;

public abstract class BufferUtils {
	/**
	 * The sixteen ASCII bytes of the lowercase hex digits, indexed by nibble value 0 to 15.
	 */
	public static final byte[] hexDigits;

	static {
		byte[] bytes = "0123456789abcdef".getBytes(Charsets.UTF_8);
		bytes.getClass();
		hexDigits = bytes;
	}

	/**
	 * newline is the index of the line-feed byte. If the byte before it is 13 (carriage return),
	 * that byte is dropped as well. For example, "ab\r\n" with newline 3 reads "ab" and skips 2
	 * bytes. With "ab\n" and newline 2, it reads "ab" and skips 1 byte.
	 */
	public static final String readUtf8Line(long newline, Buffer buffer) {
		if (newline > 0 && buffer.getByte(newline - 1) == 13) {
			String s = buffer.readString(newline - 1, Charsets.UTF_8);
			buffer.skip(2);
			return s;
		} else {
			String s = buffer.readString(newline, Charsets.UTF_8);
			buffer.skip(1);
			return s;
		}
	}

	/**
	 * Returns the index of the longest prefix in options that matches the buffer's leading bytes,
	 * or -1 if none matches. It returns -2 when the bytes run out mid-match and selectTruncated is
	 * set. An empty buffer gives -2 or -1 at once.
	 */
	public static final int selectPrefix(Buffer buffer, ByteStringOptions options, boolean selectTruncated) {
		BufferSegment head = buffer.head;
		BufferSegment s = head;
		if (s == null) {
			return selectTruncated ? -2 : -1;
		}
		byte[] data = s.data;
		int pos = s.pos;
		int limit = s.limit;

		int[] trie = options.trie;
		int triePos = 0;

		int prefixIndex = -1;

		outer:
		while (true) {
			// Each trie node starts with a count word and then a prefix index, which is -1 when no
			// prefix ends at that node. A negative count means a SCAN of that many literal bytes.
			// A positive count means a SELECT among that many single-byte branches.
			int scanOrSelect = trie[triePos++];

			int possiblePrefixIndex = trie[triePos++];
			if (possiblePrefixIndex != -1) {
				prefixIndex = possiblePrefixIndex;
			}

			if (s == null) {
				break; /* Out of bytes to check. */
			}

			// After a SCAN's bytes comes one next-step word. A value of zero or more is the final
			// result. A negative value is the trie position to continue from, negated.
			if (scanOrSelect < 0) {

				int scanByteCount = -1 * scanOrSelect;
				int trieLimit = triePos + scanByteCount;
				while (true) {
					int b = data[pos++] & 0xff;
					boolean scanComplete = (triePos + 1) == trieLimit;

					if (b != trie[triePos++]) {
						return prefixIndex;
					}

					if (pos == limit) {
						s.getClass();
						s = s.next;
						s.getClass();
						pos = s.pos;
						data = s.data;
						limit = s.limit;
						// Segments form a ring, so reaching head again means every byte has been
						// read. Ending partway through a SCAN counts as truncated input.
						if (s == head) {
							if (!scanComplete) {
								break outer;
							}
							s = null;
						}
					}

					if (scanComplete) {
						int nextStep = trie[triePos];
						if (nextStep >= 0) {
							return nextStep;
						} else {
							triePos = -nextStep;
							break;
						}
					}
				}
			} else {

				// A SELECT stores its choice bytes first and then its next steps at the same
				// offsets. That is why the matching step is read at triePos + selectChoiceCount.
				int selectChoiceCount = scanOrSelect;
				int b = data[pos++] & 0xff;
				int selectLimit = triePos + selectChoiceCount;
				int nextStep;
				while (true) {
					if (triePos == selectLimit) {
						return prefixIndex;
					}

					if (b == trie[triePos]) {
						nextStep = trie[triePos + selectChoiceCount];
						if (pos == limit) {
							s = s.next;
							s.getClass();
							pos = s.pos;
							data = s.data;
							limit = s.limit;
							if (s == head) {
								s = null; // No more segments.
							}
						}
						break;
					}

					triePos++;
				}

				if (nextStep >= 0) {
					return nextStep;
				} else {
					triePos = -nextStep;
					// Fall through back to the top to keep processing SCAN bytes.
				}
			}
		}

		// The loop breaks here only when the input ends before a final result is found.
		if (selectTruncated) {
			return -2;
		} else {
			return prefixIndex;
		}
	}
}
