package pro.fennovio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.AndroidKeyStoreStub;
import stubs.StubServer;
import unnamed.SessionStore;

/**
 * Shared by the app's job tests: the stand-in server, MainActivity started against it as the app
 * starts, and finding, typing into and tapping the views a page shows.
 */
public final class AppHarness {
    public final StubServer server;

    public AppHarness() {
        AndroidKeyStoreStub.register();
        server = StubServer.start(true);
    }

    public void stop() {
        server.stop();
    }

    /** The app pointed at the stand-in, with the given session saved (none when null). */
    public MainActivity start(JSONObject session) {
        return start(session, null);
    }

    /** The same, launched with the given intent (a deep link's data, say; the default launch intent when null). */
    public MainActivity start(JSONObject session, android.content.Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        MainActivity activity = controller.get();
        activity.getSharedPreferences("fennovio", 0).edit().putString("server", server.url()).commit();
        if (session != null) {
            new SessionStore(activity).saveSession(session);
        }
        return controller.setup().get();
    }

    /** Requests run on the activity's pool and post their results to the main looper. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The first view under root whose text or hint is text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown()) {
            TextView view = (TextView) root;
            if (text.contentEquals(view.getText()) || (view instanceof EditText && view.getHint() != null && text.contentEquals(view.getHint()))) {
                return view;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static TextView shown(MainActivity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The first shown view under root whose content description is description (icon buttons), or null. */
    public static View described(View root, String description) {
        if (root.isShown() && root.getContentDescription() != null && description.contentEquals(root.getContentDescription())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = described(((ViewGroup) root).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the icon button described so shows, then taps it. */
    public static void tapDescribed(MainActivity activity, String description) {
        await(() -> described(activity.getWindow().getDecorView(), description) != null);
        described(activity.getWindow().getDecorView(), description).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the text shows, then taps it (its nearest clickable parent when it isn't). */
    public static void tap(MainActivity activity, String text) {
        await(() -> shown(activity, text) != null);
        View view = shown(activity, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the field whose hint is hint. */
    public static void type(MainActivity activity, String hint, String value) {
        await(() -> shown(activity, hint) != null);
        ((EditText) shown(activity, hint)).setText(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GraphQL call straight to the stand-in, as another client of the same account. */
    public JSONObject graphql(String token, String query, JSONObject variables) throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, null, null);
        String body = new JSONObject().put("query", query).put("variables", variables).toString();
        HttpResponse<String> response = HttpClient.newBuilder().sslContext(tls).build().send(
                HttpRequest.newBuilder(URI.create(server.url() + "/graphql")).header("Authorization", "Bearer " + token)
                        .POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
        return new JSONObject(response.body()).getJSONObject("data");
    }
}
