/*
 * Reads and writes app settings and an AES-GCM encrypted session JSON in one private
 * SharedPreferences file. The constructor decrypts the stored session, and any failure along the
 * way leaves an empty JSONObject. saveSession encrypts with a fresh IV, stores it Base64 as IV
 * followed by ciphertext, and replaces sessionData only after commit succeeds. Token, email and
 * verification getters read the in-memory sessionData. Cooldowns are stored per server URL and
 * endpoint as absolute end times in milliseconds.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONObject;

/**
 * Holds settings and the session in the "fennovio" preferences file. The session JSON is kept in
 * memory and is replaced only after a successful encrypted write.
 */
public final class SessionStore {
    public final Activity activity;
    public final SharedPreferences prefs;
    /**
     * The same key from this provider is used to decrypt here and to encrypt in saveSession.
     */
    public final LazyValue keyProvider;
    /**
     * Marked volatile because getters read it without a lock, while saveSession and clearSession
     * replace it under the object's monitor.
     */
    public volatile JSONObject sessionData;

    public SessionStore(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("fennovio", Context.MODE_PRIVATE);
        this.keyProvider = new LazyValue(new KeyedTask(14));
        JSONObject data;
        try {
            String encoded = prefs.getString("session", "");
            byte[] combined = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            SecretKey key = (SecretKey) keyProvider.getValue();
            // the stored value is the 12-byte IV followed by the ciphertext
            byte[] iv = ArrayUtils.copyRange(combined, 0, 12);
            // 128 is the GCM tag length in bits; a tag mismatch makes doFinal throw, which yields
            // an empty session.
            GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            cipher.init(Cipher.DECRYPT_MODE, key, spec);
            byte[] decrypted = cipher.doFinal(ArrayUtils.copyRange(combined, 12, combined.length));
            data = new JSONObject(new String(decrypted, Charsets.UTF_8));
        } catch (Throwable t) {
            data = null;
        }
        this.sessionData = (JSONObject) (data != null ? data : new JSONObject());
    }

    public final boolean isLightTheme() {
        String theme = prefs.getString("theme", "system");
        if (theme.equals("system")) {
            // Masking with 48 keeps the night-mode bits of uiMode, and 32 means night mode is on;
            // so "system" counts as light unless the system is in night mode.
            int nightMode = activity.getResources().getConfiguration().uiMode & 48;
            return nightMode != 32;
        }
        return theme.equals("light");
    }

    public final boolean getBooleanSetting(String key) {
        // Settings are stored under a "setting:" prefix, and unset ones read as true.
        return prefs.getBoolean("setting:".concat(key), true);
    }

    public final synchronized void saveSession(JSONObject data) {
        boolean success;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the cipher generates one, which getIV then returns.
            cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyProvider.getValue());
            byte[] iv = cipher.getIV();
            String jsonString = data.toString();
            byte[] bytes = jsonString.getBytes(Charsets.UTF_8);
            byte[] encrypted = cipher.doFinal(bytes);
            // The IV is placed ahead of the ciphertext, the layout the constructor splits at byte
            // 12.
            byte[] combined = Arrays.copyOf(iv, iv.length + encrypted.length);
            System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
            // commit writes synchronously and returns whether the write succeeded, which decides
            // whether memory is updated.
            success = prefs.edit().putString("session", Base64.encodeToString(combined, Base64.NO_WRAP)).commit();
        } catch (Throwable th) {
            // Crypto failures propagate unchanged through rethrow, and sessionData stays as it
            // was.
            throw rethrow(th);
        }
        if (success) {
            this.sessionData = data;
        } else {
            // A failed commit leaves the previous in-memory session and reports an error.
            throw new IllegalStateException("Check failed.");
        }
    }

    /**
     * The generic cast lets a checked Throwable be thrown without declaring it. The method never
     * returns normally, and its return type only lets callers write throw rethrow(th).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    public final synchronized void clearSession() {
        // Memory is cleared before the stored entry is removed synchronously.
        sessionData = new JSONObject();
        prefs.edit().remove("session").commit();
    }

    public final String getServerUrl() {
        String url = prefs.getString("server", "https://api.chat-service.example");
        return url;
    }

    public final long getRemainingSeconds(String endpoint) {
        // The key combines the server URL and the endpoint, so each server keeps separate
        // cooldowns.
        String key = ChatUi.authMailToken(getServerUrl(), endpoint);
        long end = prefs.getLong(key, 0L);
        long now = System.currentTimeMillis();
        long remainingMs = end - now;
        // Adding 999 rounds up to whole seconds: 1500 ms left gives 2, and -5000 ms gives -4,
        // which is then reported as 0. An unset key reads as end time 0, which also gives 0.
        long remainingSeconds = (remainingMs + 999) / 1000;
        return remainingSeconds >= 0 ? remainingSeconds : 0L;
    }

    public final void setCooldown(String endpoint, long seconds) {
        String key = ChatUi.authMailToken(getServerUrl(), endpoint);
        SharedPreferences p = prefs;
        // Zero or negative seconds remove the cooldown instead of storing it.
        if (seconds <= 0) {
            p.edit().remove(key).apply();
            return;
        }
        long start = System.currentTimeMillis();
        // The seconds pass through clampLong with 86400 before being converted to milliseconds and
        // added to the current time.
        long duration = ChatUtilsKt.clampLong(seconds, 86400) * 1000;
        p.edit().putLong(key, start + duration).apply();
    }

    public final String getAccessToken() {
        return ChatUi.optStringOrDefault(sessionData, "accessToken", "");
    }

    public final String getUserEmail() {
        JSONObject user = sessionData.optJSONObject("user");
        String email = null;
        if (user != null) {
            email = ChatUi.optStringOrDefault(user, "email", "");
        }
        // Returns "" when the session has no user object.
        return email != null ? email : "";
    }

    /**
     * Returns null when the claim cannot be determined.
     */
    public final Boolean isAccountVerified() {
        Object parsed;
        Boolean emailVerified;
        try {
            String token = getAccessToken();
            // the claims are read from the token's payload part
            String payload = (String) StringUtils.split(token, new char[]{'.'}).get(1);
            byte[] decodedBytes = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP);
            String decodedString = new String(decodedBytes, Charsets.UTF_8);
            JSONObject json = new JSONObject(decodedString);
            // accountVerified takes precedence over emailVerified; if neither claim is present,
            // the result is null.
            if (json.has("accountVerified")) {
                emailVerified = Boolean.valueOf(json.getBoolean("accountVerified"));
            } else {
                emailVerified = json.has("emailVerified") ? Boolean.valueOf(json.getBoolean("emailVerified")) : null;
            }
            parsed = emailVerified;
        } catch (Throwable t) {
            parsed = null;
        }
        return (Boolean) parsed;
    }

    public final float getChatFontScale() {
        float scale = prefs.getFloat("chatFontScale", 1.0f);
        // The stored scale, defaulting to 1.0, is passed to clampFloat with the bounds 0.85 and
        // 1.35.
        return ChatUtilsKt.clampFloat(scale, 0.85f, 1.35f);
    }

    public final void saveDraft(String uid, String text) {
        // Drafts are keyed per uid and written asynchronously with apply.
        prefs.edit().putString("draft:".concat(uid), text).apply();
    }
}
