/*
 * Mutable holder of one int value and three boolean flags.
 */
package unnamed;

public final class ConnectionSettings {
    public boolean flagC;
    public boolean flagD;
    public int value;
    public boolean flagB;
}
