package unnamed;

/**
 * One entry of a popup menu (or of the list dialog shown instead). The menu's callback gets the
 * picked entry's id.
 */
public final class MenuItem {
    public final int id;
    public final String label;
    public final String icon;
    public final boolean selected;
    public final boolean destructive;
    public final boolean centered;

    /**
     * mask marks the flags left at their default (false): bit 8 destructive, bit 16 selected, bit
     * 32 centered. So 120 is a plain entry, 112 a destructive one, 104 uses the selected argument
     * and 88 is centered.
     */
    public MenuItem(int id, int mask, String label, String icon, boolean selected) {
        this.id = id;
        this.label = label;
        this.icon = icon;
        // A set bit 16 forces false, so 120 gives an unselected entry whatever selected says.
        this.selected = (mask & 16) != 0 ? false : selected;
        // Bits 8 and 32 read inverted: a clear bit makes the flag true.
        this.destructive = (mask & 8) == 0;
        this.centered = (mask & 32) == 0;
    }
}
