/*
 * Task whose invoke picks its work by a kind code. Kind 14 fetches an AES key from the Android
 * keystore, or creates one there if none exists. Every other kind returns Unit.INSTANCE. The
 * static helpers each build a message from their arguments and throw, so callers can raise an
 * exception in a single call.
 */
package unnamed;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class KeyedTask implements Task {
    /**
     * Only 14 selects real work in invoke, and 0, 10 and any other value return Unit.INSTANCE.
     */
    public final int kind;

    public KeyedTask(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        try {
            Unit unitValue = Unit.INSTANCE;
            switch (kind) {
                case 0:
                    return unitValue;
                case 10: {
                    return unitValue;
                }
                case 14: {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    // A null load parameter initialises the Android keystore provider, which reads
                    // no stream or password.
                    keyStore.load(null);
                    Key existingKey = keyStore.getKey("fennovio-session", null);
                    // A missing entry and an entry that is not a SecretKey both lead to generating
                    // a fresh key under the same alias.
                    SecretKey secretKey = existingKey instanceof SecretKey ? (SecretKey) existingKey : null;
                    if (secretKey == null) {
                        KeyGenerator keyGen = KeyGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore"
                        );
                        // The key is limited to GCM block mode with no padding, so any Cipher
                        // using it must be requested in that mode.
                        keyGen.init(
                            new KeyGenParameterSpec.Builder(
                                "fennovio-session",
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                            )
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build()
                        );
                        // generateKey stores the key in the Android keystore under the alias, so
                        // later calls find it through getKey instead of creating another.
                        secretKey = keyGen.generateKey();
                    }
                    return secretKey;
                }
                default: {
                    return unitValue;
                }
            }
        } catch (Exception e) {
            // Checked keystore and generator exceptions leave invoke unwrapped, because invoke
            // declares no checked exceptions.
            throw sneakyThrow(e);
        }
    }

    /**
     * Each helper concatenates its arguments in order with no separators, so any spacing must come
     * from the prefix or the values themselves.
     */
    public static void throwArgumentWithValues(int firstValue, Object secondValue, String prefix) {
        String msg = prefix + firstValue + secondValue;
        throw new IllegalArgumentException(msg.toString());
    }
    public static void throwStateWithInt(int value, String prefix) {
        String msg = prefix + value;
        throw new IllegalStateException(msg.toString());
    }
    public static void throwArgumentWithObject(Object value) {
        // A null value throws NullPointerException from toString before any
        // IllegalArgumentException is built.
        throw new IllegalArgumentException(value.toString());
    }
    public static void throwArgumentMessage(String message) {
        throw new IllegalArgumentException(message);
    }
    public static void throwArgumentFormatted(String prefix, int intValue, Object objValue, int intValue2) {
        String msg = prefix + intValue + objValue + intValue2;
        throw new IllegalArgumentException(msg.toString());
    }
    public static void throwArgumentWithLong(String prefix, long value) {
        String msg = prefix + value;
        throw new IllegalArgumentException(msg.toString());
    }
    public static void throwArgumentWithText(String prefix, Object value) {
        String msg = prefix + value;
        throw new IllegalArgumentException(msg.toString());
    }
    public static void throwStateWithObjects(String prefix, Object obj1, Object obj2) {
        String msg = prefix + obj1 + obj2;
        throw new IllegalStateException(msg.toString());
    }
    public static void throwState(String message) {
        throw new IllegalStateException(message);
    }
    public static void throwIndexOutOfBounds(String prefix, int index, Object value, int size) {
        throw new IndexOutOfBoundsException(prefix + index + value + size);
    }
    public static void throwArgumentQuoted(String prefix, Object value) {
        // Appends a closing double quote after the value. For example, the prefix `bad name "`
        // with the value abc gives the message bad name "abc".
        String evalString = prefix + value + '"';
        throw new IllegalArgumentException(evalString.toString());
    }
    public static void throwIoException(String message) {
        // IOException is checked, and sneakyThrow lets this method throw it without a throws
        // clause.
        throw sneakyThrow(new IOException(message));
    }
    public static void throwIndexOutOfBoundsRange(String prefix, int start, Object end, int length) {
        // With the prefix "range(", start 2, end ", 5, " and length 10, the message is range(2, 5,
        // 10).
        String msg = prefix + start + end + length + ").";
        throw new IndexOutOfBoundsException(msg);
    }
    public static void throwArgumentWithPrefix(String prefix, Object suffix) {
        throw new IllegalArgumentException(prefix + suffix);
    }

    /** Throws a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
