package unnamed;

import java.util.List;

/**
 * Text with its image markdown taken out, and the images and videos found there as {type, url}
 * objects in first-seen order.
 */
public final class MarkdownSection {
    public final String text;
    public final List media;

    public MarkdownSection(String text, List media) {
        this.text = text;
        this.media = media;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MarkdownSection)) {
            return false;
        }
        MarkdownSection section = (MarkdownSection) other;
        // Both fields must be non-null. media is compared element by element, in order.
        return this.text.equals(section.text) && this.media.equals(section.media);
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, so equal sections hash alike.
        return this.media.hashCode() + (this.text.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "MarkdownSection(text=" + this.text + ", media=" + this.media + ")";
    }
}
