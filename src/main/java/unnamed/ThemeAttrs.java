package unnamed;

/** Attribute ids for a styleable lookup. */
public abstract class ThemeAttrs {
    /**
     * Order matters: styled-attribute lookups index into this array by position.
     */
    public static final int[] attributeIds = {16842948, 16842987, 16842993, 2130771969, 2130771970, 2130771971,
            2130771972, 2130771973, 2130771986, 2130771990, 2130771992, 2130771993};
}
