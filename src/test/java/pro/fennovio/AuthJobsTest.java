package pro.fennovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pro.fennovio.AppHarness.await;
import static pro.fennovio.AppHarness.enter;
import static pro.fennovio.AppHarness.press;
import static pro.fennovio.AppHarness.shown;
import static pro.fennovio.AppHarness.shownStartingWith;
import static pro.fennovio.AppHarness.tap;
import static pro.fennovio.AppHarness.type;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The sign-in jobs, driven through the pages as a user would, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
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
    public void signInOpensHome() {
        app.server.createUser("in@example.org", "password1", true);
        MainActivity activity = app.start(null);
        // The fields are found by their hints: the sample address and the bullet placeholder.
        type(activity, "you@example.com", "in@example.org");
        type(activity, "••••••••", "password1");
        tap(activity, "Войти");
        await(() -> "home".equals(activity.page));
        assertEquals("in@example.org", activity.getSession().getUserEmail());
    }

    @Test
    public void registrationOpensTheVerifyPageAndTheMailedCodeConfirmsIt() throws Exception {
        MainActivity activity = app.start(null);
        tap(activity, "Регистрация");
        type(activity, "you@example.com", "new@example.org");
        type(activity, "••••••••", "password1");
        // An unknown promo code is refused before the account is made: no mail, and the next try goes through.
        promoField(activity).setText("nope");
        tap(activity, "Зарегистрироваться");
        await(() -> shown(activity, "Промокод не найден") != null);
        // The refused code sent no mail, so no account was made.
        assertTrue(app.server.mailCodes("new@example.org").isEmpty());
        // The lower-case form of the code is accepted.
        promoField(activity).setText("welcome10");
        tap(activity, "Зарегистрироваться");
        await(() -> "verify-email".equals(activity.page));
        assertNotNull(shown(activity, "new@example.org"));
        List<String> codes = app.server.mailCodes("new@example.org");
        // The last code mailed is the one entered.
        type(activity, "000000", codes.get(codes.size() - 1));
        tap(activity, "Подтвердить email");
        await(() -> "home".equals(activity.page));
        assertEquals(Boolean.TRUE, activity.getSession().isAccountVerified());
        // The promo code went with the registration: the built-in code adds 10 points.
        JSONObject me = app.graphql(activity.getSession().getAccessToken(), "query { me { pointsAllowance } }", null).getJSONObject("me");
        // 110 is the allowance after the 10-point code was applied at registration.
        assertEquals(110, me.getInt("pointsAllowance"));
    }

    @Test
    public void verifyPageShowsTheResendCooldownAndConfirmedByLinkLeavesIt() throws Exception {
        JSONObject auth = app.server.createUser("link@example.org", "password1", false);
        MainActivity activity = app.start(auth);
        // Checked with no await: an unverified saved session opens the verify page during start.
        assertEquals("verify-email", activity.page);
        // The mail went out as the account was made: resending waits for the server's cooldown.
        await(() -> shownStartingWith(activity.getWindow().getDecorView(), "Отправить повторно через ") != null);
        assertFalse(shownStartingWith(activity.getWindow().getDecorView(), "Отправить повторно через ").isEnabled());
        tap(activity, "Я уже подтвердил по ссылке");
        // Asking before anything is confirmed keeps the page and says the mail is not confirmed
        // yet.
        await(() -> shown(activity, "Почта пока не подтверждена. Откройте ссылку в письме или введите код.") != null);
        // Confirmed elsewhere (the link in the mail), then "I already confirmed" finds it.
        List<String> codes = app.server.mailCodes("link@example.org");
        app.graphql(auth.getString("accessToken"), "mutation($input: VerifyEmailInput!) { verifyEmail(input: $input) { accessToken } }",
                new JSONObject().put("input", new JSONObject().put("code", codes.get(0))));
        tap(activity, "Я уже подтвердил по ссылке");
        await(() -> "home".equals(activity.page));
    }

    @Test
    public void theMailedVerifyLinkOpenedInTheAppConfirmsTheEmail() {
        JSONObject auth = app.server.createUser("bylink@example.org", "password1", false);
        Uri link = Uri.parse(app.server.mailLinks("bylink@example.org").get(0));
        // The mailed link arrives as the launch intent's data. Opening it verifies the email with
        // no typing.
        MainActivity activity = app.start(auth, new Intent(Intent.ACTION_VIEW, link));
        await(() -> "home".equals(activity.page));
        assertEquals(Boolean.TRUE, activity.getSession().isAccountVerified());
    }

    @Test
    public void resendOnTheVerifyPageMailsANewCodeAndStartsTheTimer() {
        JSONObject auth = app.server.createUser("again@example.org", "password1", false);
        // The cooldowns are ended before start, so resend is enabled at once.
        app.server.endMailCooldowns();
        MainActivity activity = app.start(auth);
        await(() -> shown(activity, "Отправить письмо ещё раз") != null && shown(activity, "Отправить письмо ещё раз").isEnabled());
        tap(activity, "Отправить письмо ещё раз");
        await(() -> shown(activity, "Письмо отправлено. Проверьте входящие и папку «Спам».") != null);
        // Two codes: one mailed when the account was made, one from the resend.
        assertEquals(2, app.server.mailCodes("again@example.org").size());
        TextView resend = shownStartingWith(activity.getWindow().getDecorView(), "Отправить повторно через ");
        assertFalse(resend.isEnabled());
        // The timer counts down on the page.
        String started = resend.getText().toString();
        // The text must differ from its first reading while still starting with the "5" prefix, so
        // the timer ticked without running out.
        await(() -> !started.contentEquals(resend.getText()) && resend.getText().toString().startsWith("Отправить повторно через 5"));
    }

    @Test
    public void passwordResetByMailedCodeSignsInWithTheNewPassword() throws Exception {
        app.server.createUser("reset@example.org", "password1", true);
        MainActivity activity = app.start(null);
        tap(activity, "Забыли пароль?");
        assertEquals("reset-password", activity.page);
        type(activity, "you@example.com", "reset@example.org");
        tap(activity, "Отправить письмо");
        await(() -> shown(activity, "Письмо отправлено. Проверьте входящие и папку «Спам».") != null);
        type(activity, "Код из письма — 6 цифр", app.server.mailCodes("reset@example.org").get(0));
        type(activity, "Новый пароль", "password2");
        tap(activity, "Сохранить новый пароль");
        await(() -> "home".equals(activity.page));
        assertEquals("reset@example.org", activity.getSession().getUserEmail());
        // Sent with no token; a login that returns no errors proves the new password works.
        JSONObject login = app.server.graphql(null, "mutation { login(input: {email: \"reset@example.org\", password: \"password2\"}) { accessToken } }", null);
        assertFalse(login.has("errors"));
    }

    @Test
    public void theMailedResetLinkAsksForTheNewPasswordAndSignsIn() throws Exception {
        app.server.createUser("relink@example.org", "password1", true);
        // Requesting the reset through the API mails the link opened below.
        app.server.graphql(null, "mutation { requestPasswordResetWithStatus(email: \"relink@example.org\") { accepted } }", null);
        Uri link = Uri.parse(app.server.mailLinks("relink@example.org").get(0));
        MainActivity activity = app.start(null, new Intent(Intent.ACTION_VIEW, link));
        // enter and press search every window, unlike type and tap, which look only in the
        // activity.
        enter("Пароль", "password3");
        press("Сохранить");
        await(() -> "home".equals(activity.page));
        assertEquals("relink@example.org", activity.getSession().getUserEmail());
        JSONObject login = app.server.graphql(null, "mutation { login(input: {email: \"relink@example.org\", password: \"password3\"}) { accessToken } }", null);
        assertFalse(login.has("errors"));
    }

    @Test
    public void signOutFromSettingsEndsTheSessionAndOpensLogin() throws Exception {
        JSONObject auth = app.server.createUser("out@example.org", "password1", true);
        MainActivity activity = app.start(auth);
        ArrayList<View> chips = new ArrayList<>();
        await(() -> {
            // Matches descriptions that contain the text, ignoring case. chips is reused across
            // polls, so only its first entry is used.
            activity.getWindow().getDecorView().findViewsWithText(chips, "Настройки", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !chips.isEmpty();
        });
        chips.get(0).performClick();
        tap(activity, "Выйти");
        // Signing out asks for confirmation. The positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "login".equals(activity.page));
        assertEquals("", activity.getSession().getAccessToken());
        // The server ended the session: its refresh token no longer works.
        JSONObject refresh = app.server.graphql(null, "mutation($t: String!) { refresh(refreshToken: $t) { accessToken } }",
                new JSONObject().put("t", auth.getString("refreshToken")));
        // The refresh token is refused with the UNAUTHENTICATED code.
        assertEquals("UNAUTHENTICATED", refresh.getJSONArray("errors").getJSONObject(0).getJSONObject("extensions").getString("code"));
    }

    @Test
    public void socialSignInThroughTheProvidersPageOpensHome() {
        MainActivity activity = app.start(null);
        // The buttons come from the server's provider list.
        await(() -> shown(activity, "Войти через сервис") != null);
        assertNotNull(shown(activity, "VK ID"));
        tap(activity, "Яндекс");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The provider's page opened in the browser; the user agrees there.
        Uri page = shadowOf(activity).getNextStartedActivity().getData();
        // Approval returns true only for a sign-in request still open on the server.
        assertTrue(app.server.approveSocialLogin(page.getQueryParameter("secret"), "soc@example.org"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "home".equals(activity.page));
        assertEquals("soc@example.org", activity.getSession().getUserEmail());
    }

    // ---- rules and error paths ----

    @Test
    public void signInFormRefusesBadInputAndShowsTheServersError() {
        app.server.createUser("form@example.org", "password1", true);
        MainActivity activity = app.start(null);
        tap(activity, "Войти");
        // Checked with no await: an empty email is refused before anything is sent.
        assertNotNull(shown(activity, "Укажите email"));
        type(activity, "you@example.com", "form@example.org");
        tap(activity, "Войти");
        assertNotNull(shown(activity, "Укажите пароль"));
        type(activity, "••••••••", "wrong-password");
        tap(activity, "Войти");
        // A wrong password reaches the server, so its error is awaited. The button is enabled
        // again afterwards.
        await(() -> shown(activity, "Неверный email или пароль") != null);
        assertEquals("login", activity.page);
        assertTrue(shown(activity, "Войти").isEnabled());
        // Registration asks for 8 characters before anything is sent.
        tap(activity, "Регистрация");
        type(activity, "you@example.com", "short@example.org");
        // Seven characters, one short of the minimum of 8.
        type(activity, "••••••••", "1234567");
        tap(activity, "Зарегистрироваться");
        assertNotNull(shown(activity, "Пароль должен быть не короче 8 символов"));
        assertTrue(app.server.mailCodes("short@example.org").isEmpty());
    }

    @Test
    public void verifyPageRefusesAWrongCodeAndSignsOut() throws Exception {
        MainActivity activity = app.start(app.server.createUser("wrong@example.org", "password1", false));
        // Five digits keep the confirm button disabled.
        type(activity, "000000", "12345");
        assertFalse(shown(activity, "Подтвердить email").isEnabled());
        String code = app.server.mailCodes("wrong@example.org").get(0);
        // Picks a six-digit code that differs from the mailed one.
        type(activity, "000000", code.equals("123456") ? "654321" : "123456");
        tap(activity, "Подтвердить email");
        await(() -> shown(activity, "Неверный или устаревший код") != null);
        assertEquals("verify-email", activity.page);
        tap(activity, "Выйти из аккаунта");
        // Checked with no await: signing out here switches pages at once and clears the token.
        assertEquals("login", activity.page);
        assertEquals("", activity.getSession().getAccessToken());
    }

    @Test
    public void resetPageWaitsForTheCooldownAndAFullFormAndShowsAWrongCode() {
        app.server.createUser("again@example.org", "password1", true);
        MainActivity activity = app.start(null);
        tap(activity, "Забыли пароль?");
        type(activity, "you@example.com", "again@example.org");
        tap(activity, "Отправить письмо");
        await(() -> shownStartingWith(activity.getWindow().getDecorView(), "Отправить повторно через ") != null);
        assertFalse(shownStartingWith(activity.getWindow().getDecorView(), "Отправить повторно через ").isEnabled());
        String code = app.server.mailCodes("again@example.org").get(0);
        // A full six-digit code that differs from the mailed one. The seven-character password
        // alone must keep save disabled.
        type(activity, "Код из письма — 6 цифр", code.equals("123456") ? "654321" : "123456");
        type(activity, "Новый пароль", "1234567");
        assertFalse(shown(activity, "Сохранить новый пароль").isEnabled());
        type(activity, "Новый пароль", "password2");
        tap(activity, "Сохранить новый пароль");
        await(() -> shown(activity, "Неверный или устаревший код") != null);
        assertEquals("reset-password", activity.page);
    }

    @Test
    public void aSessionEndedElsewhereSendsTheNextRequestToLogin() throws Exception {
        JSONObject auth = app.server.createUser("gone@example.org", "password1", true);
        app.graphql(auth.getString("accessToken"), "mutation($input: CreateChatThreadInput!) { createChatThread(input: $input) { id } }",
                new JSONObject().put("input", new JSONObject().put("title", "Старый чат")));
        MainActivity activity = app.start(auth);
        await(() -> shown(activity, "Старый чат") != null);
        // The session is ended from another client while the page is open, so the app's next
        // request is the first to find out.
        app.graphql(auth.getString("accessToken"), "mutation($t: String) { logout(refreshToken: $t) }", new JSONObject().put("t", auth.getString("refreshToken")));
        tap(activity, "Старый чат");
        await(() -> "login".equals(activity.page));
        assertEquals("Сессия истекла, войдите снова", ShadowToast.getTextOfLatestToast());
        assertNotNull(shown(activity, "you@example.com"));
    }

    @Test
    public void socialSignInCancelledEndsItAndNotYetApprovedOffersAnotherCheck() {
        MainActivity activity = app.start(null);
        tap(activity, "Telegram");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String cancelled = shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("secret");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling reaches the server asynchronously, so the wait lasts until the cancelled
        // secret can no longer be approved.
        await(() -> !app.server.approveSocialLogin(cancelled, null));
        // Cleared so the wait below takes only the new consent dialog, not the old one.
        ShadowAlertDialog.reset();
        tap(activity, "Telegram");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        String secret = shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("secret");
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Checked before any approval, so a new dialog follows the consent dialog and reports the
        // sign-in unfinished.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != consent);
        assertEquals("Вход пока не завершён", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Approved now, so the next check goes through.
        app.server.approveSocialLogin(secret, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "home".equals(activity.page));
    }

    @Test
    public void socialSignUpCarriesTheRegistrationPromoCode() throws Exception {
        MainActivity activity = app.start(null);
        tap(activity, "Регистрация");
        // An unknown code is refused before the provider's page opens: no account is made with it.
        promoField(activity).setText("WELKOM10");
        tap(activity, "VK ID");
        await(() -> "Промокод не найден".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started, so the provider's page never opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        app.server.graphql(null, "mutation { requestPasswordResetWithStatus(email: \"vkpromo@example.org\") { accepted } }", null);
        assertTrue(app.server.mailCodes("vkpromo@example.org").isEmpty()); // a reset code is mailed only to an account
        // The mended code with the same email goes through and is redeemed.
        promoField(activity).setText(" WELCOME10 ");
        tap(activity, "VK ID");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        app.server.approveSocialLogin(shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("secret"), "vkpromo@example.org");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "home".equals(activity.page));
        JSONObject me = app.graphql(activity.getSession().getAccessToken(), "query { me { pointsAllowance } }", null).getJSONObject("me");
        assertEquals(110, me.getInt("pointsAllowance"));
    }

    /** The promo field has no hint: it is the field under its label. */
    private static EditText promoField(MainActivity activity) {
        TextView label = shown(activity, "Промокод (необязательно)");
        ViewGroup form = (ViewGroup) label.getParent();
        // The field is the label's next sibling in the same parent, so it breaks if the form's
        // order changes.
        return (EditText) form.getChildAt(form.indexOfChild(label) + 1);
    }
}
