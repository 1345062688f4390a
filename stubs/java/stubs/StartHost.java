// Start (stubs/, tests only): the host stand-in that launches the app against the stand-in server.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pro.fennovio.MainActivity;

/**
 * The start's host (Robolectric stands in for the device): registers the AndroidKeyStore
 * stand-in, starts the stand-in server over HTTPS (the JVM made to trust its certificate) with a
 * demo account that has one chat, launches MainActivity with its "server" preference at the
 * stand-in, prints what the first screen shows and saves a screenshot of it; then signs the demo
 * account in through the login form and does the same for the screen that follows.
 * Screenshots go to target/start/. Run by Start; not a test (surefire's patterns skip the name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public final class StartHost {
    static final String DEMO_EMAIL = "demo@example.org";
    static final String DEMO_PASSWORD = "demo-password";

    @Test
    public void start() throws Exception {
        AndroidKeyStoreStub.register();
        StubServer server = StubServer.start(true);
        JSONObject auth = server.createUser(DEMO_EMAIL, DEMO_PASSWORD, true);
        // the demo chat: made and answered by the stand-in, as another device of the account would
        String token = auth.getString("accessToken");
        JSONObject made = server.graphql(token, "mutation($input: CreateChatThreadInput!) { createChatThread(input: $input) { id } }",
                new JSONObject().put("input", new JSONObject()));
        String threadId = made.getJSONObject("data").getJSONObject("createChatThread").getString("id");
        server.setStreamDelay(0);
        server.graphql(token, "mutation($input: ChatCompletionInput!) { chatCompletion(input: $input) { threadId } }",
                new JSONObject().put("input", new JSONObject().put("threadId", threadId).put("model", "auto")
                        .put("messages", new JSONArray().put(new JSONObject().put("role", "user").put("content", "Сколько будет 12 * 7?")))));
        server.setStreamDelay(20);
        System.out.println("Stand-in server: " + server.url() + " (demo account " + DEMO_EMAIL + " / " + DEMO_PASSWORD + ")");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.get();
        activity.getSharedPreferences("fennovio", 0).edit().putString("server", server.url()).commit();
        controller.setup();
        settle(() -> false, 1500);
        show(activity, "first-screen");

        // signing in goes through the app's own form and its Login call to the stand-in
        EditText email = (EditText) find(activity.getWindow().getDecorView(), "you@example.com");
        EditText password = (EditText) find(activity.getWindow().getDecorView(), "••••••••");
        TextView login = find(activity.getWindow().getDecorView(), "Войти");
        if (email == null || password == null || login == null) {
            throw new AssertionError("the first screen has no login form");
        }
        email.setText(DEMO_EMAIL);
        password.setText(DEMO_PASSWORD);
        login.performClick();
        settle(() -> !"login".equals(activity.page) && activity.chats != null && !activity.chats.isEmpty(), 20000);
        settle(() -> false, 1000);
        show(activity, "signed-in");
        server.stop();
    }

    /** Runs the main looper (the app's requests answer there) until done, or for at most millis. */
    private static void settle(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the page and every text it shows, top to bottom, and saves the screenshot. */
    private static void show(MainActivity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        File file = new File(System.getProperty("user.dir"), "target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        // The bitmap takes the decor's size, which comes from the fixed @Config screen of 360x640
        // dp at xxhdpi (3x): about 1080x1920 pixels on any machine, unlike a real device, which
        // uses its own screen.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println();
        System.out.println("Screen \"" + activity.page + "\" (" + decor.getWidth() + "x" + decor.getHeight() + ", " + file + "):");
        StringBuilder lines = new StringBuilder();
        describe(decor, lines);
        System.out.print(lines);
    }

    /** A line per shown text: fields as [text or hint], buttons as (text), icon buttons by their description. */
    private static void describe(View view, StringBuilder lines) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String text = t.getText().toString().trim();
            if (t instanceof EditText) {
                lines.append("  [").append(text.isEmpty() && t.getHint() != null ? t.getHint() : text).append("]\n");
            } else if (t instanceof android.widget.Button) {
                CharSequence label = text.isEmpty() ? t.getContentDescription() : text;
                if (label != null && label.length() > 0) {
                    lines.append("  (").append(label).append(")\n");
                }
            } else if (!text.isEmpty()) {
                lines.append("  ").append(text.replace("\n", "\n  ")).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), lines);
            }
        } else if (view.getContentDescription() != null && view.isClickable()) {
            lines.append("  (").append(view.getContentDescription()).append(")\n");
        }
    }

    /** The first shown text view under root whose text or hint is text, or null. */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown()) {
            TextView view = (TextView) root;
            if (text.contentEquals(view.getText()) || (view.getHint() != null && text.contentEquals(view.getHint()))) {
                return view;
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
