package pro.fennovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static pro.fennovio.AppHarness.await;
import static pro.fennovio.AppHarness.shown;

import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ActivityTask;
import unnamed.ChatUi;
import unnamed.SettingsSectionBinder;

/** MainActivity as the app starts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppHarness app;

    @Before
    public void startServer() {
        app = new AppHarness();
    }

    @After
    public void stopServer() {
        app.stop();
    }

    @Test
    public void withoutSavedSessionOpensTheLoginPage() {
        // With no auth there is no saved session, and the app opens on the login page.
        MainActivity activity = app.start(null);
        assertEquals("login", activity.page);
        assertNotNull(shown(activity, "Email *"));
    }

    @Test
    public void withSavedSessionOpensTheChatListAndLoadsItFromTheServer() throws Exception {
        JSONObject auth = app.server.createUser("list@example.org", "password1", true);
        // The chat is created with a title only and no project.
        app.graphql(auth.getString("accessToken"), "mutation($input: CreateChatThreadInput!) { createChatThread(input: $input) { id } }",
                new JSONObject().put("input", new JSONObject().put("title", "Планы на отпуск")));
        MainActivity activity = app.start(auth);
        assertEquals("home", activity.page);
        // The list comes from the server: the chat made there above shows up in the sidebar.
        await(() -> shown(activity, "Планы на отпуск") != null);
        assertEquals(1, activity.chats.size());
    }

    @Test
    public void backFromASettingsSubpageReturnsToSettings() throws Exception {
        MainActivity activity = app.start(app.server.createUser("back@example.org", "password1", true));
        ChatUi.openSettings(activity);
        // The social accounts page, as its binder shows it when given no section to fill.
        activity.runInBackground(true, new ActivityTask(activity, 0), new SettingsSectionBinder((LinearLayout) null, activity, 1));
        await(() -> "social".equals(activity.page));
        assertNotNull(shown(activity, "Социальные аккаунты"));
        // Back from a settings subpage goes to settings, not to home.
        activity.onBackPressed();
        assertEquals("settings", activity.page);
        assertNotNull(shown(activity, "Настройки"));
    }
}
