package unnamed;

/**
 * One block of a message split at its code fences: prose has a null language, fenced code keeps
 * the language written after the opening fence ("" when none).
 */
public final class RawBlock {
    public final String text;
    public final String language;

    public RawBlock(String text, String language) {
        this.text = text;
        this.language = language;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RawBlock)) {
            return false;
        }
        RawBlock block = (RawBlock) other;
        // The compare tolerates null, so two prose blocks with equal text are equal.
        return ChatUtilsKt.areEqual(this.text, block.text) && ChatUtilsKt.areEqual(this.language, block.language);
    }

    @Override
    public final int hashCode() {
        // text must be non-null here; language may be null and hashes as 0.
        int result = this.text.hashCode() * 31;
        return result + (this.language == null ? 0 : this.language.hashCode());
    }

    @Override
    public final String toString() {
        return "RawBlock(text=" + this.text + ", language=" + this.language + ")";
    }
}
