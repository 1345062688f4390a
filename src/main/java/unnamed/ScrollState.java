/*
 * Mutable fields that pair an item holder with first and last visible indices and top and bottom
 * values.
 */
package unnamed;

public final class ScrollState {
    public ItemHolder state;
    public int firstVisible;
    public int lastVisible;
    public int top;
    public int bottom;

}
