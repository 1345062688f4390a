package pro.fennovio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;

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
        // Registered before the activity or SessionStore is made.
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
        // commit writes synchronously, so the server address is in place before setup reads it.
        activity.getSharedPreferences("fennovio", 0).edit().putString("server", server.url()).commit();
        if (session != null) {
            // Saved before setup, so the app starts already signed in.
            new SessionStore(activity).saveSession(session);
        }
        // On a device the first answers come back after the window is attached; Robolectric runs
        // posted work between the start's steps, so the app's pool waits until the page is shown.
        CountDownLatch attached = new CountDownLatch(1);
        // One waiting task per core thread keeps every core thread busy. The app's own requests
        // queue behind them until the window is attached. This relies on pool being a
        // ThreadPoolExecutor.
        for (int i = 0; i < ((ThreadPoolExecutor) activity.pool).getCorePoolSize(); i++) {
            activity.pool.execute(() -> {
                try {
                    attached.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        controller.setup();
        // Released only after setup, so the queued requests run against an attached window.
        attached.countDown();
        // Kept so recreate acts on the activity started last.
        this.controller = controller;
        return activity;
    }

    private ActivityController<MainActivity> controller;

    /** The last started activity destroyed and made again from its saved state, as on a rotation. */
    public MainActivity recreate() {
        return controller.recreate().get();
    }

    /** Requests run on the activity's pool and post their results to the main looper. */
    public static void await(BooleanSupplier done) {
        // Gives up after 20 s of real time. Each pass sleeps 20 ms and moves the looper clock 20
        // ms, so there are about 1000 passes at most.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // the main looper's clock moves with the wait, so the app's delayed posts (the stream's flush, debounces) run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is checked once more, so a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    /** The first shown view of type under root, in tree order, that match accepts, or null. */
    public static <T extends View> T first(View root, Class<T> type, Predicate<T> match) {
        // The root is tried before its children, so the first match is in depth-first tree order.
        // isShown also rejects views under a hidden ancestor.
        if (type.isInstance(root) && root.isShown() && match.test(type.cast(root))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What search finds in the topmost window that has it (popups and dialogs, then the activity), or null. */
    public static <T> T topmost(Function<View, T> search) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window added is on top, so windows are searched from the end backwards.
        for (int i = roots.size() - 1; i >= 0; i--) {
            T found = search.apply(roots.get(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view under root whose text or hint is text, or null. */
    public static TextView find(View root, String text) {
        // getText may be a spanned CharSequence, so contentEquals is used rather than equals.
        // Hints match only on EditText.
        return first(root, TextView.class, view -> text.contentEquals(view.getText())
                || (view instanceof EditText && view.getHint() != null && text.contentEquals(view.getHint())));
    }

    public static TextView shown(MainActivity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /** The first shown view whose text starts with prefix (a countdown, a count), or null. */
    public static TextView shownStartingWith(View root, String prefix) {
        return first(root, TextView.class, view -> view.getText().toString().startsWith(prefix));
    }

    /** The first shown view under root whose content description is description (icon buttons), or null. */
    public static View described(View root, String description) {
        return first(root, View.class, view -> view.getContentDescription() != null && description.contentEquals(view.getContentDescription()));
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
        // Climbs to the nearest clickable ancestor. If there is none, the topmost view is clicked
        // anyway.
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

    /**
     * The first shown view in any window whose text, field hint or content description is text, or
     * null: the topmost window first (popups and dialogs, then the activity).
     */
    public static View anywhere(String text) {
        return topmost(root -> {
            View found = find(root, text);
            // Within each window text and hint are tried before the description. A match in a
            // higher window wins over any match below it.
            return found != null ? found : described(root, text);
        });
    }

    /** Waits until text shows in any window, then taps it: a dialog's list row through its list, else its nearest clickable parent. */
    public static void press(String text) {
        await(() -> anywhere(text) != null);
        View view = anywhere(text);
        // performClick on a list row does not reach the AdapterView's item listener, so the row is
        // clicked through its list.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown field whose hint is hint, in the topmost window that has one, or null. */
    public static EditText field(String hint) {
        // String.valueOf turns a missing hint into "null", so fields without a hint don't throw.
        return topmost(root -> first(root, EditText.class, view -> hint.contentEquals(String.valueOf(view.getHint()))));
    }

    /** Types into the field whose hint is hint, in any window (a dialog's form, say). */
    public static void enter(String hint, String value) {
        await(() -> field(hint) != null);
        field(hint).setText(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GraphQL call straight to the stand-in, as another client of the same account. */
    public JSONObject graphql(String token, String query, JSONObject variables) throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null arguments give the JDK's default key and trust managers.
        tls.init(null, null, null);
        // org.json drops a key put with a null value, so "variables" is left out when there are
        // none.
        String body = new JSONObject().put("query", query).put("variables", variables).toString();
        HttpResponse<String> response = HttpClient.newBuilder().sslContext(tls).build().send(
                HttpRequest.newBuilder(URI.create(server.url() + "/graphql")).header("Authorization", "Bearer " + token)
                        .POST(HttpRequest.BodyPublishers.ofString(body)).build(),
                HttpResponse.BodyHandlers.ofString());
        // getJSONObject throws when "data" is missing or null. Calls that expect errors go through
        // server.graphql instead.
        return new JSONObject(response.body()).getJSONObject("data");
    }
}
