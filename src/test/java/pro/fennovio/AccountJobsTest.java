package pro.fennovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.fennovio.AppHarness.anywhere;
import static pro.fennovio.AppHarness.await;
import static pro.fennovio.AppHarness.described;
import static pro.fennovio.AppHarness.enter;
import static pro.fennovio.AppHarness.first;
import static pro.fennovio.AppHarness.press;
import static pro.fennovio.AppHarness.shownStartingWith;
import static pro.fennovio.AppHarness.topmost;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.SeekBar;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.ThemeColors;

/** The settings page and the account jobs it holds, driven as a user would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private AppHarness app;
    private JSONObject auth;
    private String token;

    @Before
    public void startServer() throws Exception {
        app = new AppHarness();
        auth = app.server.createUser("acc@example.org", "password1", true);
        token = auth.getString("accessToken");
    }

    @After
    public void stopServer() {
        app.stop();
    }

    /** shownStartingWith over every window, the topmost first. */
    static TextView anywhereStarting(String prefix) {
        return topmost(root -> shownStartingWith(root, prefix));
    }

    /** How many shown text views under root start with prefix. */
    static int count(View root, String prefix) {
        // The root counts only if it is a shown TextView whose text starts with prefix. A child
        // under a hidden parent is never shown, so it never counts.
        int n = root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().startsWith(prefix) ? 1 : 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Every child is searched, even after a match, so all matches are summed.
                n += count(((ViewGroup) root).getChildAt(i), prefix);
            }
        }
        return n;
    }

    static int countAnywhere(String prefix) {
        int n = 0;
        // Every window is summed. Unlike topmost, the same text in a dialog and in the activity
        // counts twice.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            n += count(root, prefix);
        }
        return n;
    }

    static View describedStartingAnywhere(String prefix) {
        return topmost(root -> describedStarting(root, prefix));
    }

    static void tapDescribedAnywhere(String description) {
        // The lookup runs again after the wait because the lambda cannot hand its result out.
        // Idling runs the work the click posts.
        await(() -> describedAnywhere(description) != null);
        describedAnywhere(description).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View describedAnywhere(String description) {
        return topmost(root -> described(root, description));
    }

    private JSONObject gql(String query, JSONObject variables) throws Exception {
        return app.graphql(token, query, variables);
    }

    /** The first shown view under root whose content description starts with prefix, or null. */
    static View describedStarting(View root, String prefix) {
        return first(root, View.class, view -> view.getContentDescription() != null && view.getContentDescription().toString().startsWith(prefix));
    }

    /** Signs in and opens settings. */
    private MainActivity openSettings() {
        MainActivity activity = app.start(auth);
        openSettings(activity);
        return activity;
    }

    /** Opens settings from the home page's usage chip. */
    private static void openSettings(MainActivity activity) {
        // Waits for the usage chip, which carries this longer prefix only once it is shown. The
        // tap then takes the first view whose description starts with the shorter "Настройки".
        await(() -> describedStarting(activity.getWindow().getDecorView(), "Настройки: использовано") != null);
        describedStarting(activity.getWindow().getDecorView(), "Настройки").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Checked with no await, so opening settings must finish within the idle above.
        assertEquals("settings", activity.page);
    }

    @Test
    public void themeAndChatFontSize() {
        MainActivity activity = openSettings();
        press("Тёмная");
        assertEquals("dark", activity.getSession().prefs.getString("theme", ""));
        assertEquals("settings", activity.page);
        assertTrue(anywhere("Тёмная").isSelected());
        assertSame(ThemeColors.DARK, activity.defaults);
        SeekBar bar = first(activity.getWindow().getDecorView(), SeekBar.class, view -> true);
        bar.setProgress(10);
        // setProgress reports fromUser as false. The listener is called again with true, as a drag
        // would call it. Progress 10 must read 135% and give a scale of 1.35.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10, true);
        assertNotNull(anywhere("135%"));
        assertEquals(1.35f, activity.getSession().getChatFontScale(), 0.001f);
    }

    @Test
    public void serverAddressIsSaved() {
        MainActivity activity = app.start(null);
        // A long press on the sign-in label opens the server address form.
        anywhere("Вход").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        enter("HTTPS URL", "https://chat.example.org/");
        press("Сохранить");
        await(() -> "Адрес сохранён".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("https://chat.example.org", activity.getSession().prefs.getString("server", ""));
    }

    @Test
    public void choosingAPaidTariffIsNotGranted() throws Exception {
        openSettings();
        assertNotNull(anywhere("Лимит: 100"));
        press("Сменить тариф");
        await(() -> anywhere("Про") != null);
        assertNotNull(anywhere("Уже выбран"));
        press("Выбрать");
        // An unpaid choice leaves the button enabled for another try, and the server still reports
        // the "free" tariff.
        await(() -> anywhere("Оплата не получена") != null);
        assertTrue(anywhere("Выбрать").isEnabled());
        assertEquals("free", gql("query { me { tariff { id } } }", null).getJSONObject("me").getJSONObject("tariff").getString("id"));
    }

    @Test
    public void usageHistoryListsTheSpending() throws Exception {
        String id = gql("mutation($input: CreateChatThreadInput!) { createChatThread(input: $input) { id } }",
                new JSONObject().put("input", new JSONObject().put("title", "Планы"))).getJSONObject("createChatThread").getString("id");
        // One compaction on the thread titled "Планы" is what makes the history row awaited below.
        gql("mutation($id: String!) { compactChatThread(id: $id) }", new JSONObject().put("id", id));
        openSettings();
        press("История расходов");
        await(() -> anywhereStarting("Планы · Сжатие контекста") != null);
    }

    @Test
    public void apiKeyIsCreatedShownOnceAndDeleted() throws Exception {
        MainActivity activity = openSettings();
        press("Создать ключ");
        enter("Название", "CI");
        press("Создать");
        await(() -> anywhere("Ключ создан") != null);
        // The full key is read while the creation dialog is up. The test name holds that this is
        // the only place it is shown.
        String key = anywhereStarting("sk-stub-").getText().toString();
        press("Скопировать");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        press("Готово");
        await(() -> anywhere("CI") != null);
        // The closed dialog leaves the key listed by name, and the server holds exactly one key.
        assertEquals(1, gql("query { myApiKeys { id } }", null).getJSONArray("myApiKeys").length());
        tapDescribedAnywhere("Удалить ключ");
        await(() -> anywhere("CI") == null);
        assertEquals(0, gql("query { myApiKeys { id } }", null).getJSONArray("myApiKeys").length());
    }

    @Test
    public void anotherSessionIsListedAndEnded() throws Exception {
        // A second sign-in through java.net.http makes another session. It is listed under that
        // client's default User-Agent, which starts with "Java-http-client".
        gql("mutation($input: LoginGqlInput!) { login(input: $input) { accessToken } }",
                new JSONObject().put("input", new JSONObject().put("email", "acc@example.org").put("password", "password1")));
        MainActivity activity = openSettings();
        await(() -> anywhere("Это устройство") != null && anywhereStarting("Java-http-client") != null);
        View card = anywhereStarting("Java-http-client");
        // Climbs from the session's text to the nearest ancestor holding an end button, so the
        // button pressed belongs to this card and not to "Это устройство".
        while (described(card, "Завершить сессию") == null) {
            card = (View) card.getParent();
        }
        described(card, "Завершить сессию").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> anywhereStarting("Java-http-client") == null);
        // Only this device's session remains.
        assertEquals(1, gql("query { myAuthSessions { id } }", null).getJSONArray("myAuthSessions").length());
        assertEquals("settings", activity.page);
    }

    @Test
    public void socialAccountIsLinkedAndUnlinked() throws Exception {
        MainActivity activity = openSettings();
        press("Привязать yandex");
        await(() -> anywhere("Продолжить") != null);
        String url = shadowOf(activity).getNextStartedActivity().getData().toString();
        // Everything after "secret=" is taken (7 is that prefix's length), so secret must be the
        // last query parameter. For "...?secret=abc" this yields "abc".
        app.server.approveSocialLogin(url.substring(url.indexOf("secret=") + 7), "acc.ya@example.org");
        press("Продолжить");
        // Finishing the link returns to home, so settings has to be opened again.
        await(() -> "home".equals(activity.page));
        assertEquals(1, gql("query { mySocialAccounts { provider } }", null).getJSONArray("mySocialAccounts").length());
        openSettings(activity);
        await(() -> anywhere("yandex · acc.ya@example.org") != null);
        press("Отключить");
        // Unlinking asks for confirmation first. Without it nothing is removed.
        press("Подтвердить");
        await(() -> anywhere("yandex · acc.ya@example.org") == null && anywhere("Привязать yandex") != null);
        assertEquals(0, gql("query { mySocialAccounts { provider } }", null).getJSONArray("mySocialAccounts").length());
    }

    @Test
    public void promoCodeIsAppliedAndOwnCodeCreated() throws Exception {
        MainActivity activity = openSettings();
        enter("Введите промокод", "WELCOME10");
        tapDescribedAnywhere("Применить промокод");
        // WELCOME10 is shown as adding 10.0 points once applied.
        await(() -> anywhere("+10.0 баллов") != null);
        assertEquals("WELCOME10", gql("query { myPromoRedemptions { code } }", null).getJSONArray("myPromoRedemptions").getJSONObject(0).getString("code"));
        press("Создать промокод");
        // The invite code starts with "INV", and the label must hold exactly the code the server
        // reports.
        await(() -> anywhereStarting("Ваш промокод: INV") != null);
        String code = gql("query { myInvitePromoCode { code } }", null).getJSONObject("myInvitePromoCode").getString("code");
        assertEquals("Ваш промокод: " + code, anywhereStarting("Ваш промокод: ").getText().toString());
        tapDescribedAnywhere("Поделиться промокодом");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser. The code is the EXTRA_TEXT of the intent wrapped in its
        // EXTRA_INTENT.
        assertEquals(code, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void memoriesAreAddedEditedAndDeleted() throws Exception {
        openSettings();
        press("+ Добавить");
        enter("Новая памятка...", "Люблю кофе");
        press("Добавить");
        await(() -> anywhere("• Люблю кофе") != null);
        // Memory buttons are numbered from 1 in their descriptions.
        tapDescribedAnywhere("Изменить памятку 1");
        enter("Текст памятки", "Люблю чай");
        press("Сохранить");
        await(() -> anywhere("• Люблю чай") != null);
        // An edit replaces the memory in place: the server's list holds only the new text.
        assertEquals("[\"Люблю чай\"]", gql("query { myMemories }", null).getJSONArray("myMemories").toString());
        tapDescribedAnywhere("Удалить памятку 1");
        await(() -> anywhere("Нет записей") != null);
        assertEquals(0, gql("query { myMemories }", null).getJSONArray("myMemories").length());
    }

    @Test
    public void feedbackIsSent() {
        openSettings();
        enter("Опишите проблему или предложение", "Спасибо за приложение");
        press("Отправить");
        await(() -> anywhere("Спасибо! Сообщение отправлено") != null);
    }

    // ---- rules and error paths ----

    @Test
    public void serverAddressRefusesPlainHttp() {
        MainActivity activity = app.start(null);
        anywhere("Вход").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        enter("HTTPS URL", "http://chat.example.org");
        press("Сохранить");
        await(() -> "Укажите HTTPS-адрес сервера".equals(ShadowToast.getTextOfLatestToast()));
        // A plain http address is refused, and the saved server stays the one the harness wrote.
        assertEquals(app.server.url(), activity.getSession().prefs.getString("server", ""));
    }

    @Test
    public void unknownPromoCodeIsReportedAndNothingApplied() throws Exception {
        openSettings();
        enter("Введите промокод", "NOPE");
        tapDescribedAnywhere("Применить промокод");
        await(() -> "Промокод не найден".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(anywhere("Пока нет применённых промокодов"));
        // The unknown code leaves the list empty both on the page and on the server.
        assertEquals(0, gql("query { myPromoRedemptions { code } }", null).getJSONArray("myPromoRedemptions").length());
    }

    @Test
    public void deletingAKeyRevokedElsewhereIsReportedAndCanBeRetried() throws Exception {
        String id = gql("mutation($input: CreateMyApiKeyGqlInput!) { createMyApiKey(input: $input) { id } }",
                new JSONObject().put("input", new JSONObject().put("name", "Старый"))).getJSONObject("createMyApiKey").getString("id");
        openSettings();
        await(() -> anywhere("Старый") != null);
        // The key is revoked after the list has loaded, so the page still shows it when its delete
        // is tapped.
        gql("mutation($id: ID!) { revokeMyApiKey(id: $id) }", new JSONObject().put("id", id));
        tapDescribedAnywhere("Удалить ключ");
        await(() -> "Ключ не найден".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the delete button stays enabled, so the user can retry.
        assertTrue(describedAnywhere("Удалить ключ").isEnabled());
    }

    @Test
    public void endingThisDevicesSessionSignsOut() throws Exception {
        MainActivity activity = openSettings();
        await(() -> anywhere("Это устройство") != null);
        tapDescribedAnywhere("Завершить сессию");
        await(() -> "login".equals(activity.page));
        // Ending this device's session clears the saved token and opens the login page.
        assertTrue(activity.getSession().getAccessToken().isEmpty());
        // The token the app held no longer works on the server.
        assertTrue(app.server.graphql(token, "query { me { email } }", null).has("errors"));
    }

    @Test
    public void feedbackFailureKeepsTheTextAndOffersToCopyTheError() {
        openSettings();
        // Send stays disabled while the text is empty.
        assertFalse(anywhere("Отправить").isEnabled());
        enter("Опишите проблему или предложение", "Не работает");
        // The server stops only after the text is typed, so only the send itself fails.
        app.server.stop();
        press("Отправить");
        await(() -> anywhere("Копировать") != null);
        // The typed text survives the failure, and send is enabled again.
        assertNotNull(anywhere("Не работает"));
        assertTrue(anywhere("Отправить").isEnabled());
    }

    @Test
    public void aSectionThatFailsToLoadShowsTheErrorAndARetry() {
        MainActivity activity = app.start(auth);
        await(() -> describedStarting(activity.getWindow().getDecorView(), "Настройки: использовано") != null);
        // The server stops after home has loaded but before settings opens, so the settings
        // sections are what fail.
        app.server.stop();
        openSettings(activity);
        await(() -> anywhere("Повторить") != null);
        // A failed section shows the retry in place of its content.
        assertNull(anywhere("Создать ключ"));
    }

    @Test
    public void usageHistoryLoadsTheNextPageBelowTheFirst() throws Exception {
        String id = gql("mutation($input: CreateChatThreadInput!) { createChatThread(input: $input) { id } }",
                new JSONObject().put("input", new JSONObject().put("title", "Планы"))).getJSONObject("createChatThread").getString("id");
        // 31 compactions: the first page shows 30 rows, and the next page adds the 31st.
        for (int i = 0; i < 31; i++) {
            gql("mutation($id: String!) { compactChatThread(id: $id) }", new JSONObject().put("id", id));
        }
        openSettings();
        press("История расходов");
        await(() -> countAnywhere("Планы · Сжатие контекста") == 30);
        // A row opened before the next page comes stays open when the list is rebuilt.
        describedStartingAnywhere("Стоимость и время запроса").performClick();
        // Exactly one row is expanded.
        assertEquals(1, countAnywhere("Токены: вход"));
        press("Загрузить ещё");
        await(() -> countAnywhere("Планы · Сжатие контекста") == 31);
        assertEquals(1, countAnywhere("Токены: вход"));
        // The second page was the last, so the load-more button is gone.
        assertNull(anywhere("Загрузить ещё"));
    }

    @Test
    public void onlyFiveKeysShowUntilAllAreAskedFor() throws Exception {
        // Six keys: the list shows five plus "Показать все (6)".
        for (int i = 1; i <= 6; i++) {
            gql("mutation($input: CreateMyApiKeyGqlInput!) { createMyApiKey(input: $input) { id } }",
                    new JSONObject().put("input", new JSONObject().put("name", "Ключ " + i)));
        }
        openSettings();
        await(() -> anywhere("Показать все (6)") != null);
        assertEquals(5, countAnywhere("Ключ "));
        press("Показать все (6)");
        // Counted with no await, so the sixth key must show within the press's idle.
        assertEquals(6, countAnywhere("Ключ "));
    }
}
