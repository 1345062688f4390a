/*
 * Reads the Android SDK level by reflection at class load; sdkInt stays null off Android or when
 * the value isn't a positive Integer.
 */
package unnamed;

public abstract class AndroidVersion {
    public static final Integer sdkInt;

    static {
        Integer num = null;
        try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            num = value instanceof Integer ? (Integer) value : null;
        } catch (Throwable ignored) {
        }
        if (num != null && num.intValue() <= 0) {
            num = null;
        }
        sdkInt = num;
    }
}
