/*
 * Builds the app's Android screens and widgets in code, and also holds standalone helpers that
 * parse HTTP status lines, HTTP dates, media types, IPv6 literals and IDN host names, plus a
 * byte-sequence trie encoder. The UI methods read theme state from MainActivity (defaults,
 * textColor, backgroundColor, page), so showScreen must run first. It resets that state, rebuilds
 * the root view and adds a header row, which screens such as login and email verification then
 * remove. Small factories like createButton, createLabelText and createTextInput give widgets
 * shared styling, and network work goes to mainActivity.runInBackground as a task plus a callback.
 * Every member is static except the abstract clean.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.net.IDN;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

import org.json.JSONObject;

import pro.fennovio.MainActivity;
import pro.fennovio.R;

public abstract class ViewFactory {
    /**
     * Lowercase hexadecimal digits indexed by their value, so hexDigits[11] is 'b' and a nibble n
     * maps to hexDigits[n].
     */
    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final SortComparator diagonalComparator = new SortComparator(5);

    /**
     * Passes when the exclusive end index is at most the size. toIndex 5 with size 5 passes; 6
     * with size 5 throws IndexOutOfBounds through KeyedTask, with a message built from the parts
     * shown.
     */
    public static final void checkToIndex(int i, int i2) {
        if (i <= i2) {
            return;
        }
        KeyedTask.throwIndexOutOfBoundsRange("toIndex (", i, ") is greater than size (", i2);
    }

    /**
     * Appends a muted label and then a single-line bordered input to linearLayout, in that order,
     * and returns the input. showLoginScreen relies on the label being the child added just before
     * the input. str is the label text, str2 the hint, and z makes it a password field.
     */
    public static final EditText createLabeledInput(LinearLayout linearLayout, MainActivity mainActivity, String str, String str2, boolean z) {
        TextView createLabelText = createLabelText(mainActivity, str, 13.0f);
        createLabelText.setTextColor(mainActivity.defaults.muted);
        createLabelText.setPadding(0, 0, 0, dp(mainActivity, 6));
        linearLayout.addView(createLabelText);
        // Mask 2 makes createTextInputWithDefaults swap the null initial text for an empty string.
        // z is passed through because bit 4 is clear.
        EditText createTextInputWithDefaults = createTextInputWithDefaults(2, str2, null, mainActivity, z);
        createTextInputWithDefaults.setSingleLine(true);
        createTextInputWithDefaults.setPadding(dp(mainActivity, 12), dp(mainActivity, 10), dp(mainActivity, 12), dp(mainActivity, 10));
        boolean isLightTheme = mainActivity.getSession().isLightTheme();
        ThemeColors themeColors = mainActivity.defaults;
        // The light theme fills with the input color and the dark theme with the userBubble color.
        // Both get a 1dp inputBorder stroke and 8dp corners.
        createTextInputWithDefaults.setBackground(createRoundedBackground(mainActivity, isLightTheme ? themeColors.input : themeColors.userBubble, 8, themeColors.inputBorder));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = dp(mainActivity, 14);
        createTextInputWithDefaults.setLayoutParams(layoutParams);
        linearLayout.addView(createTextInputWithDefaults);
        return createTextInputWithDefaults;
    }

    /**
     * registering.value true means registration mode, false means login. Shows the promo field and
     * its label only when registering, hides the forgot-password button in that mode, always hides
     * the error text, and restyles the tab buttons.
     */
    public static final void updateAuthForm(TextView titleView, BooleanRef registering, Button submitButton, EditText promoField, View promoLabel, Button forgotButton, EditText passwordField, TextView errorView, ArrayList<Button> tabs, MainActivity mainActivity) {
        titleView.setText(registering.value ? "Регистрация" : "Вход");
        submitButton.setText(registering.value ? "Зарегистрироваться" : "Войти");
        promoField.setVisibility(registering.value ? View.VISIBLE : View.GONE);
        // The label copies the field's visibility, so the two never drift apart.
        promoLabel.setVisibility(promoField.getVisibility());
        forgotButton.setVisibility(registering.value ? View.GONE : View.VISIBLE);
        // Autofill gets a new-password hint when registering and a plain password hint for login,
        // so autofill services can tell the two cases apart.
        passwordField.setAutofillHints(registering.value ? "newPassword" : "password");
        errorView.setVisibility(View.GONE);
        int i = 0;
        for (Object obj : tabs) {
            int i2 = i + 1;
            // Guards against the counter overflowing past Integer.MAX_VALUE, as an indexed loop
            // over a collection would.
            if (i < 0) {
                ChatUtilsKt.throwIndexOverflow();
            }
            Button tab = (Button) obj;
            // Tab 0 is login and tab 1 is registration. With registering true, tab 1 gets selected
            // = (true == true) and tab 0 gets (true == false), which is false.
            boolean selected = registering.value == (i == 1);
            tab.setSelected(selected);
            tab.setTextColor(selected ? mainActivity.textColor : mainActivity.defaults.muted);
            // textColor holds the theme's text color, set in showScreen. Unselected tabs get a
            // transparent fill.
            tab.setBackground(createDefaultRoundedBackground(mainActivity, selected ? mainActivity.getSession().isLightTheme() ? -1 : Color.parseColor("#1e293b") : 0, 8, 4));
            i = i2;
        }
    }

    /**
     * Collapses the buffered lines into one ParsedBlock joined by newlines, so ["a", "b"] becomes
     * "a\nb". It always clears the buffer, and an empty buffer adds nothing, so calling it at any
     * block boundary is harmless.
     */
    public static final void flushTextBuffer(ArrayList<String> arrayList, ArrayList<ParsedBlock> arrayList2) {
        if (!arrayList.isEmpty()) {
            arrayList2.add(new ParsedBlock(ListUtils.joinToString(arrayList, "\n", null, 62), null, 2));
        }
        arrayList.clear();
    }

    /**
     * Picks the GraphQL document from str2: "add" and "replace" select their mutations, and any
     * other value removes the memory at index i. The variables object always carries index and
     * content, then projectId is added. The request runs in the background with
     * ActionCallback(str) handling the result. Any Throwable, such as a JSONException from put, is
     * rethrown as the same object.
     */
    public static final void runProjectMemoryMutation(MainActivity mainActivity, String str, String str2, int i, String str3) {
        try {
            GraphQlVariable[] graphQlVariableArr = {new GraphQlVariable("index", Integer.valueOf(i)), new GraphQlVariable("content", str3)};
            String str4 = str2.equals("add") ? "mutation AddProjectMemory($projectId: String!, $content: String!) {\n    addProjectMemory(projectId: $projectId, content: $content) {\n      id\n      memories\n    }\n  }" : str2.equals("replace") ? "mutation ReplaceProjectMemory($projectId: String!, $index: Int!, $content: String!) {\n    replaceProjectMemory(projectId: $projectId, index: $index, content: $content) {\n      id\n      memories\n    }\n  }" : "mutation RemoveProjectMemory($projectId: String!, $index: Int!) {\n    removeProjectMemory(projectId: $projectId, index: $index) {\n      id\n      memories\n    }\n  }";
            JSONObject buildJsonObject2 = ChatUi.buildJsonObject(graphQlVariableArr);
            buildJsonObject2.put("projectId", str);
            mainActivity.runInBackground(true, new ProjectMemoryTask(mainActivity, str4, buildJsonObject2, 5), new ActionCallback(mainActivity, str, 7));
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Bit 4 of i2 replaces the index with 0 and bit 8 replaces the content with "". A call with
     * mask 12 therefore sends index 0 and empty content.
     */
    public static void runProjectMemoryMutationWithDefaults(MainActivity mainActivity, String str, String str2, int i, String str3, int i2) {
        runProjectMemoryMutation(mainActivity, str, str2, (i2 & 4) != 0 ? 0 : i, (i2 & 8) != 0 ? "" : str3);
    }

    /**
     * Tries displayName, then modelId, each trimmed, and falls back to the raw id. An object with
     * displayName "  " and modelId " m1 " yields "m1". One with neither yields its id, or "" when
     * that is missing too.
     */
    public static final String getChatTitle(JSONObject jSONObject) {
        String trim = StringUtils.trim(ChatUi.optStringOrDefault(jSONObject, "displayName", "")).toString();
        if (!StringUtils.isBlank(trim)) {
            return trim;
        }
        String modelId = StringUtils.trim(ChatUi.optStringOrDefault(jSONObject, "modelId", "")).toString();
        return StringUtils.isBlank(modelId) ? ChatUi.optStringOrDefault(jSONObject, "id", "") : modelId;
    }

    /**
     * Resolves str through the API first, then handles three cases. A suggest link in one of the
     * two app schemes sends its q text as a message. An http or https link opens in another app.
     * Anything else shows an "unsupported link" toast, and that includes an app-scheme link with
     * any host other than suggest.
     */
    public static final void handleDeepLink(MainActivity mainActivity, String str) {
        Uri parse = Uri.parse(mainActivity.getApi().resolveUrl(str));
        List<String> appSchemes = ChatUtilsKt.listOfAll(new String[]{"fennovio", "ruplexity"});
        if (appSchemes.contains(parse.getScheme()) && ChatUtilsKt.areEqual(parse.getHost(), "suggest")) {
            String queryParameter = parse.getQueryParameter("q");
            String trim = StringUtils.trim(queryParameter == null ? "" : queryParameter).toString();
            // A missing or blank q ends the call silently. While a generation or upload is
            // running, the user gets a "wait for the current request" toast instead of a second
            // send.
            if (!StringUtils.isBlank(trim)) {
                if (mainActivity.hasActiveGeneration() || mainActivity.isUploading()) {
                    showToast(mainActivity, "Дождитесь завершения текущего запроса");
                    return;
                } else {
                    ChatUi.sendFromInput(mainActivity, trim, 2);
                    return;
                }
            }
            return;
        }
        List<String> elements2 = ChatUtilsKt.listOfAll(new String[]{"https", "http"});
        if (elements2.contains(parse.getScheme())) {
            Object result;
            // The result is captured as Unit or a ResultFailure, so a throw from startActivity,
            // such as no activity handling the intent, becomes a toast rather than a crash.
            try {
                mainActivity.startActivity(new Intent("android.intent.action.VIEW", parse));
                result = Unit.INSTANCE;
            } catch (Throwable th) {
                result = new ResultFailure(th);
            }
            if (ResultHelper.exceptionOrNull(result) != null) {
                showToast(mainActivity, "Нет приложения для открытия ссылки");
                return;
            }
            return;
        }
        showToast(mainActivity, "Неподдерживаемая ссылка");
    }

    /**
     * Accepts "HTTP/1.0", "HTTP/1.1" and "ICY" status lines, where i is the index at which the
     * three-digit code starts. "HTTP/1.1 200 OK" gives HTTP_1_1, 200 and "OK". "ICY 200 OK" is
     * treated as HTTP_1_0 with code 200. "HTTP/1.0 404", with nothing after the code, gives an
     * empty message. Any other shape throws ProtocolException carrying the whole line.
     */
    public static StatusLine parseStatusLine(String str) throws ProtocolException {
        Protocol protocol;
        int i;
        if (StringUtils.startsWithOptionalIgnoreCase(str, "HTTP/1.", false)) {
            // Index 8 must be the space after the version, so "HTTP/1.1" alone or "HTTP/1.1x200"
            // fails here.
            if (str.length() < 9 || str.charAt(8) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(str));
            }
            // Turns the digit after "HTTP/1." into a number: '0' minus 48 is 0 and '1' is 1. Any
            // other character, including '2', is rejected.
            int charAt = str.charAt(7) - 48;
            if (charAt == 0) {
                i = 9;
                protocol = Protocol.HTTP_1_0;
            } else if (charAt == 1) {
                protocol = Protocol.HTTP_1_1;
                i = 9;
            } else {
                throw new ProtocolException("Unexpected status line: ".concat(str));
            }
        } else if (StringUtils.startsWithOptionalIgnoreCase(str, "ICY ", false)) {
            protocol = Protocol.HTTP_1_0;
            i = 4;
        } else {
            throw new ProtocolException("Unexpected status line: ".concat(str));
        }
        int length = str.length();
        int i2 = i + 3;
        if (length < i2) {
            throw new ProtocolException("Unexpected status line: ".concat(str));
        }
        int parseInt;
        try {
            parseInt = Integer.parseInt(str.substring(i, i2));
        } catch (NumberFormatException e) {
            throw new ProtocolException("Unexpected status line: ".concat(str));
        }
        String substring2;
        // A code followed by more text needs a single space separator. The message starts after it
        // at i + 4, which is index 13 for an HTTP line.
        if (str.length() > i2) {
            if (str.charAt(i2) != ' ') {
                throw new ProtocolException("Unexpected status line: ".concat(str));
            }
            substring2 = str.substring(i + 4);
        } else {
            substring2 = "";
        }
        return new StatusLine(protocol, parseInt, substring2);
    }

    /**
     * Parses the first i characters of str as an HTTP date and returns epoch milliseconds in UTC.
     * Tokens are separated by spaces, tabs and punctuation other than ':'. Each token fills the
     * first still-unset field whose pattern it matches, trying time, day, month and year in that
     * order. Later matches for a field already set are ignored. Missing or out-of-range fields
     * fail through KeyedTask with "Failed requirement.".
     */
    public static long parseHttpDate(int i, String str) {
        int year = -1;
        int hour = -1;
        int day = -1;
        int month = -1;
        int minute = -1;
        int second = -1;
        // Moves to the first token character, skipping leading delimiters.
        int pos = skipHostChars(str, 0, i, false);
        Matcher matcher = HttpDatePatterns.TIME_PATTERN.matcher(str);
        while (pos < i) {
            // end is the index of the first delimiter after pos, so [pos, end) is one token.
            // Starting the scan at pos + 1 is fine because pos is already a token character.
            int end = skipHostChars(str, pos + 1, i, true);
            matcher.region(pos, end);
            if (hour == -1 && matcher.usePattern(HttpDatePatterns.TIME_PATTERN).matches()) {
                hour = Integer.parseInt(matcher.group(1));
                minute = Integer.parseInt(matcher.group(2));
                second = Integer.parseInt(matcher.group(3));
            } else if (day == -1 && matcher.usePattern(HttpDatePatterns.DAY_PATTERN).matches()) {
                day = Integer.parseInt(matcher.group(1));
            } else if (month == -1 && matcher.usePattern(HttpDatePatterns.MONTH_PATTERN).matches()) {
                String lowerCase = matcher.group(1).toLowerCase(Locale.US);
                // month names are listed in the pattern as four-character entries
                month = StringUtils.indexOf(0, HttpDatePatterns.MONTH_PATTERN.pattern(), lowerCase, false) / 4;
            } else if (year == -1 && matcher.usePattern(HttpDatePatterns.YEAR_PATTERN).matches()) {
                year = Integer.parseInt(matcher.group(1));
            }
            // Skips the delimiter at end, and any more after it, to the next token start, or to i
            // when none remains.
            pos = skipHostChars(str, end + 1, i, false);
        }
        // Two-digit years are expanded: 94 becomes 1994 and 25 becomes 2025. Four-digit years pass
        // unchanged. An unset year stays -1 and then fails the 1601 check.
        if (70 <= year && year < 100) {
            year += 1900;
        }
        if (year >= 0 && year < 70) {
            year += 2000;
        }
        if (year < 1601) {
            KeyedTask.throwArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (month == -1) {
            KeyedTask.throwArgumentMessage("Failed requirement.");
            return 0L;
        }
        // The range checks also catch a field still at -1, since -1 lies outside every range.
        if (day < 1 || day >= 32) {
            KeyedTask.throwArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (hour < 0 || hour >= 24) {
            KeyedTask.throwArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (minute < 0 || minute >= 60) {
            KeyedTask.throwArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (second < 0 || second >= 60) {
            KeyedTask.throwArgumentMessage("Failed requirement.");
            return 0L;
        }
        GregorianCalendar gregorianCalendar = new GregorianCalendar(HttpUtils.UTC);
        // Non-lenient mode makes getTimeInMillis throw IllegalArgumentException for an impossible
        // date, such as day 31 in a 30-day month, instead of rolling it into the next month.
        gregorianCalendar.setLenient(false);
        // The field numbers are Calendar.YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE, SECOND
        // and MILLISECOND. MONTH is zero-based, hence month - 1.
        gregorianCalendar.set(1, year);
        gregorianCalendar.set(2, month - 1);
        gregorianCalendar.set(5, day);
        gregorianCalendar.set(11, hour);
        gregorianCalendar.set(12, minute);
        gregorianCalendar.set(13, second);
        gregorianCalendar.set(14, 0);
        return gregorianCalendar.getTimeInMillis();
    }

    /**
     * Draws white text over the accent color with a ripple. Mask 6 includes bit 2, so
     * createDefaultRoundedBackground replaces the 0 radius with 10dp for both the fill and the
     * opaque ripple mask, which keeps the ripple inside the same rounded shape.
     */
    public static final void styleAccentButton(Button button, MainActivity mainActivity) {
        button.setTextColor(-1);
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(872415231), createDefaultRoundedBackground(mainActivity, mainActivity.defaults.accent, 0, 6), createDefaultRoundedBackground(mainActivity, -1, 0, 6)));
    }

    /**
     * The secondary action next to an accent one: accent text on an outlined, unfilled button.
     */
    public static final void styleSecondaryButton(Button button, MainActivity mainActivity) {
        ThemeColors themeColors = mainActivity.defaults;
        button.setTextColor(themeColors.accent);
        // Mask 4 leaves bit 2 clear, so the ripple mask keeps its 8dp corners and matches the
        // outlined content layer.
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(themeColors.border), createRoundedBackground(mainActivity, 0, 8, themeColors.border), createDefaultRoundedBackground(mainActivity, -1, 8, 4)));
    }

    /**
     * Shows the email verification screen and returns true, or returns false and leaves the screen
     * untouched. It is skipped when there is no pending email or the session says the email is
     * verified. If the session has no verdict, profile's emailVerified decides, and a missing
     * profile also skips.
     */
    public static final boolean showEmailVerification(MainActivity mainActivity) {
        if (StringUtils.isBlank(mainActivity.getSession().getUserEmail()) || ChatUtilsKt.areEqual(mainActivity.getSession().isAccountVerified(), Boolean.TRUE)) {
            return false;
        }
        if (!ChatUtilsKt.areEqual(mainActivity.getSession().isAccountVerified(), Boolean.FALSE)) {
            JSONObject jSONObject = mainActivity.profile;
            if (jSONObject == null || jSONObject.optBoolean("emailVerified")) {
                return false;
            }
        }
        // Disconnects the live session before the screen is replaced.
        mainActivity.liveSession.disconnect();
        // page is set before showScreen because showScreen reads it. "verify-email" is not one of
        // its named pages, so the screen gets the canvas background, 16dp side padding and swipe
        // direction 0.
        mainActivity.page = "verify-email";
        showScreen("", mainActivity, false);
        // Drops the header row that showScreen added at index 0, leaving this screen without a
        // title bar.
        mainActivity.getRoot().removeViewAt(0);
        LinearLayout scrollableColumn = createScrollableColumn(mainActivity);
        // Gravity 17 centers the card. The scroll view's fillViewport lets this column span the
        // full height, so short content sits in the middle.
        scrollableColumn.setGravity(17);
        scrollableColumn.setPadding(dp(mainActivity, 8), dp(mainActivity, 24), dp(mainActivity, 8), dp(mainActivity, 24));
        LinearLayout verticalLayout = createVerticalLayout(mainActivity);
        verticalLayout.setGravity(1);
        ThemeColors themeColors = mainActivity.defaults;
        verticalLayout.setBackground(createRoundedBackground(mainActivity, themeColors.card, 24, themeColors.border));
        verticalLayout.setPadding(dp(mainActivity, 24), dp(mainActivity, 28), dp(mainActivity, 24), dp(mainActivity, 20));
        scrollableColumn.addView(verticalLayout, new LinearLayout.LayoutParams(-1, -2));
        scrollableColumn.addOnLayoutChangeListener(new WidthAdjustListener(mainActivity, scrollableColumn, verticalLayout));
        View view = new View(mainActivity);
        view.setBackground(createDefaultRoundedBackground(mainActivity, mainActivity.defaults.segment, 22, 4));
        view.setForeground(new IconDrawable("mail", mainActivity.defaults.accent, dp(mainActivity, 32)));
        view.setForegroundGravity(17);
        // Importance 2 hides the decorative icon from accessibility services.
        view.setImportantForAccessibility(2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp(mainActivity, 72), dp(mainActivity, 72));
        layoutParams.bottomMargin = dp(mainActivity, 16);
        verticalLayout.addView(view, layoutParams);
        TextView createCenteredText = ChatUi.createCenteredText(mainActivity, "Подтвердите email", 24.0f, mainActivity.textColor);
        createCenteredText.setTypeface(Typeface.create("sans-serif", 1));
        // Marking the title as a heading is only available from API 28.
        if (Build.VERSION.SDK_INT >= 28) {
            ViewUtils.setHeading(createCenteredText);
        }
        verticalLayout.addView(createCenteredText);
        verticalLayout.addView(ChatUi.createCenteredText(mainActivity, "Ожидаем подтверждения почты", 14.0f, mainActivity.defaults.muted));
        TextView createCenteredText2 = ChatUi.createCenteredText(mainActivity, "Отправили письмо со ссылкой и кодом на", 14.0f, mainActivity.defaults.muted);
        createCenteredText2.setPadding(0, dp(mainActivity, 18), 0, dp(mainActivity, 4));
        verticalLayout.addView(createCenteredText2);
        TextView createCenteredText3 = ChatUi.createCenteredText(mainActivity, mainActivity.getSession().getUserEmail(), 15.0f, mainActivity.textColor);
        createCenteredText3.setTypeface(Typeface.create("sans-serif-medium", 0));
        verticalLayout.addView(createCenteredText3);
        TextView createCenteredText4 = ChatUi.createCenteredText(mainActivity, "Перейдите по ссылке в письме\nили введите 6 цифр кода ниже.", 14.0f, mainActivity.defaults.muted);
        createCenteredText4.setPadding(0, dp(mainActivity, 10), 0, dp(mainActivity, 20));
        verticalLayout.addView(createCenteredText4);
        // Mask 6 clears both the initial text and the password flag, so the field starts empty
        // with "000000" as its hint.
        EditText createTextInputWithDefaults = createTextInputWithDefaults(6, "000000", null, mainActivity, false);
        createTextInputWithDefaults.setContentDescription("Код подтверждения из письма, 6 цифр");
        // Input type 2 is the number class. The key listener and the length filter further
        // restrict the field to at most six decimal digits.
        createTextInputWithDefaults.setInputType(2);
        createTextInputWithDefaults.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        createTextInputWithDefaults.setFilters((InputFilter[]) new InputFilter.LengthFilter[]{new InputFilter.LengthFilter(6)});
        createTextInputWithDefaults.setSingleLine(true);
        createTextInputWithDefaults.setGravity(17);
        createTextInputWithDefaults.setTextSize(28.0f);
        createTextInputWithDefaults.setTypeface(Typeface.MONOSPACE);
        createTextInputWithDefaults.setLetterSpacing(0.3f);
        // IME action 6 is Done, and ImeDoneClickListener below routes it to the confirm button.
        createTextInputWithDefaults.setImeOptions(6);
        ThemeColors themeColors2 = mainActivity.defaults;
        createTextInputWithDefaults.setBackground(createRoundedBackground(mainActivity, themeColors2.input, 14, themeColors2.inputBorder));
        createTextInputWithDefaults.setPadding(dp(mainActivity, 8), dp(mainActivity, 14), dp(mainActivity, 8), dp(mainActivity, 14));
        createTextInputWithDefaults.setOnFocusChangeListener(new FocusBorderListener(createTextInputWithDefaults, mainActivity));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.bottomMargin = dp(mainActivity, 8);
        verticalLayout.addView(createTextInputWithDefaults, layoutParams2);
        TextView createCenteredText5 = ChatUi.createCenteredText(mainActivity, "", 14.0f, mainActivity.defaults.muted);
        // Stays hidden (8 is GONE) until there is a status or error to show. Live region 1 is
        // polite, so screen readers announce new text without interrupting.
        createCenteredText5.setVisibility(8);
        createCenteredText5.setAccessibilityLiveRegion(1);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams3.bottomMargin = dp(mainActivity, 8);
        verticalLayout.addView(createCenteredText5, layoutParams3);
        Button createButton = createButton(mainActivity, "Подтвердить email", new KeyedTask(0));
        styleAccentButton(createButton, mainActivity);
        createButton.setTextSize(16.0f);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams4.topMargin = dp(mainActivity, 4);
        verticalLayout.addView(createButton, layoutParams4);
        Button createButton2 = createButton(mainActivity, "Отправить письмо ещё раз", new KeyedTask(0));
        createButton2.setTextColor(mainActivity.defaults.accent);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams5.topMargin = dp(mainActivity, 12);
        verticalLayout.addView(createButton2, layoutParams5);
        Button createButton3 = createButton(mainActivity, "Я уже подтвердил по ссылке", new KeyedTask(0));
        createButton3.setTextColor(mainActivity.defaults.muted);
        verticalLayout.addView(createButton3, new LinearLayout.LayoutParams(-1, -2));
        View view2 = new View(mainActivity);
        view2.setBackgroundColor(mainActivity.defaults.border);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(mainActivity, 1));
        layoutParams6.topMargin = dp(mainActivity, 16);
        layoutParams6.bottomMargin = dp(mainActivity, 8);
        verticalLayout.addView(view2, layoutParams6);
        Button createButton4 = createButton(mainActivity, "Выйти из аккаунта", new ActivityTask(mainActivity, 22));
        createButton4.setTextColor(mainActivity.defaults.muted);
        verticalLayout.addView(createButton4, new LinearLayout.LayoutParams(-1, -2));
        // busyFlag and busyFlag2 are shared by the code watcher, the three button listeners, the
        // state updater and the initial background callback, so each sees changes made by the
        // others. Only busyFlag2 starts set.
        BooleanRef busyFlag = new BooleanRef();
        BooleanRef busyFlag2 = new BooleanRef();
        busyFlag2.value = true;
        createTextInputWithDefaults.addTextChangedListener(new CodeInputWatcher(createCenteredText5, createTextInputWithDefaults, busyFlag, createButton, mainActivity, createButton2, busyFlag2, createButton3));
        createButton.setOnClickListener(new CodeEntryClickListener(busyFlag, createTextInputWithDefaults, createCenteredText5, createButton, mainActivity, createButton2, busyFlag2, createButton3, scrollableColumn));
        createTextInputWithDefaults.setOnEditorActionListener(new ImeDoneClickListener(createButton, 1));
        createButton2.setOnClickListener(new CodeEntryClickListener(mainActivity, busyFlag2, busyFlag, createTextInputWithDefaults, createButton, createButton2, createButton3, scrollableColumn, createCenteredText5));
        createButton3.setOnClickListener(new CodeEntryClickListener(busyFlag, mainActivity, createTextInputWithDefaults, createButton, createButton2, busyFlag2, createButton3, scrollableColumn, createCenteredText5));
        // Applies the initial enabled state before the user types anything.
        ChatUi.updateVerifyButtons(createTextInputWithDefaults, busyFlag, createButton, mainActivity, createButton2, busyFlag2, createButton3);
        PasswordFormTask passwordFormTask = new PasswordFormTask(createTextInputWithDefaults, busyFlag, createButton, mainActivity, createButton2, busyFlag2, createButton3);
        // Posting defers the task until after the column has been laid out. The same task is also
        // handed to the attach-state listener.
        AnimatorTask viewTask = new AnimatorTask(scrollableColumn, passwordFormTask);
        scrollableColumn.post(viewTask);
        scrollableColumn.addOnAttachStateChangeListener(new AttachListener(scrollableColumn, viewTask));
        // Starts background work as soon as the screen is built. ChatLoginCallback receives the
        // same flags, field and buttons as the listeners above.
        mainActivity.runInBackground(false, new ActivityTask(mainActivity, 21), new ChatLoginCallback(busyFlag2, scrollableColumn, mainActivity, createTextInputWithDefaults, busyFlag, createButton, createButton2, createButton3));
        return true;
    }

    /**
     * Builds a horizontal row (orientation 0) whose children are centered vertically (gravity 16).
     */
    public static final LinearLayout createHorizontalRow(MainActivity mainActivity) {
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(0);
        linearLayout.setGravity(16);
        return linearLayout;
    }

    /**
     * Tears down the previous screen and builds a fresh root. It saves state from the outgoing
     * views, applies the current theme to the activity fields, then installs a new SwipeableView
     * with a 56dp header row holding an optional back button and the title str. z adds the back
     * button and shrinks the title from 22sp to 17sp. Callers add content to the returned root and
     * may drop the header with removeViewAt(0).
     */
    public static final LinearLayout showScreen(String str, MainActivity mainActivity, boolean z) {
        SearchPanel chatInputView = mainActivity.searchPanel;
        // The search panel's state is captured only when the panel is attached and visible. Either
        // way the reference is cleared below, so the new screen starts without it.
        if (chatInputView != null) {
            if (!chatInputView.isAttachedToWindow() || !mainActivity.searchPanelVisible) {
                chatInputView = null;
            }
            if (chatInputView != null) {
                mainActivity.historyState = chatInputView.captureState();
            }
        }
        mainActivity.searchPanel = null;
        PopupWindow popupWindow = mainActivity.popup;
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Theme and color fields are updated before any view is built, because the factory methods
        // here read defaults, backgroundColor and textColor.
        mainActivity.setTheme(mainActivity.getSession().isLightTheme() ? R.style.AppThemeLight : R.style.AppTheme);
        mainActivity.defaults = mainActivity.getSession().isLightTheme() ? ThemeColors.LIGHT : ThemeColors.DARK;
        // The home page uses the sidebar color and every other page the canvas color.
        mainActivity.backgroundColor = ChatUtilsKt.areEqual(mainActivity.page, "home") ? mainActivity.defaults.sidebar : mainActivity.defaults.canvas;
        mainActivity.textColor = mainActivity.defaults.text;
        // Only below API 35 does the window take explicit status and navigation bar colors.
        if (Build.VERSION.SDK_INT < 35) {
            mainActivity.getWindow().setStatusBarColor(mainActivity.backgroundColor);
            mainActivity.getWindow().setNavigationBarColor(mainActivity.backgroundColor);
        }
        // The draft in the outgoing input field is saved under the current chat mode before the
        // field reference is dropped.
        EditText editText = mainActivity.inputField;
        if (editText != null) {
            mainActivity.getSession().saveDraft(mainActivity.chatMode, editText.getText().toString());
        }
        // Removes the draft saver's pending callback from the main handler. The draft has just
        // been written directly above, and inputField is cleared next.
        MappedCollection draftSaver = mainActivity.mappedCollection;
        ((MainActivity) draftSaver.owner).mainHandler.removeCallbacks((PostedRunnable) draftSaver.callback);
        mainActivity.inputField = null;
        MessageNavigatorView messageNavigatorView = mainActivity.messageNavigator;
        // The top visible message anchor is stored per chat id, so that chat can reopen at the
        // same position.
        if (messageNavigatorView != null) {
            ChatScrollAnchor topVisibleAnchor = messageNavigatorView.captureScrollAnchor();
            if (topVisibleAnchor != null) {
                messageNavigatorView.activity.chatScrollPositions.put(messageNavigatorView.chatId, topVisibleAnchor);
            }
        }
        mainActivity.messageNavigator = null;
        mainActivity.contentLayout = null;
        // Side padding is 8dp on home and 16dp elsewhere. The header and the scroll column use
        // negative margins of the same amount to reach the screen edges.
        int iDpToPx = ChatUtilsKt.areEqual(mainActivity.page, "home") ? dp(mainActivity, 8) : dp(mainActivity, 16);
        SwipeableView swipeableView = new SwipeableView(mainActivity);
        swipeableView.setOrientation(1);
        swipeableView.setFocusableInTouchMode(true);
        String str2 = mainActivity.page;
        int swipeDirection;
        // Swipe direction depends on the page: -1 for home, 1 for the listed content pages, and 0
        // for any other page, such as login or verify-email.
        switch (str2) {
            case "home":
                swipeDirection = -1;
                break;
            case "chat":
            case "sessions":
            case "settings":
            case "usage":
            case "billing":
            case "keys":
            case "social":
            case "promos":
                swipeDirection = 1;
                break;
            default:
                swipeDirection = 0;
                break;
        }
        swipeableView.setSwipeDirection(swipeDirection);
        swipeableView.setOnSwipe(new ActivityTask2(mainActivity, swipeableView, 0));
        swipeableView.setBackgroundColor(mainActivity.backgroundColor);
        swipeableView.setClipToPadding(false);
        swipeableView.setClipChildren(true);
        swipeableView.setPadding(iDpToPx, 0, iDpToPx, 0);
        // The root must be assigned before getRoot() is used below.
        mainActivity.root = swipeableView;
        // The insets listener gets the same side padding that was just applied to the root.
        mainActivity.getRoot().setOnApplyWindowInsetsListener(new WindowInsetsPaddingListener(iDpToPx));
        mainActivity.setContentView(mainActivity.getRoot());
        // Light themes request dark status and navigation bar icons. On API 30 and later this uses
        // appearance flags 24 (light status bars plus light navigation bars). Below that it uses
        // the system UI flags 8208 for the same two settings.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insetsController = mainActivity.getWindow().getInsetsController();
            if (insetsController != null) {
                InsetsBuilders.setSystemBarsAppearance(insetsController, mainActivity.getSession().isLightTheme() ? 24 : 0);
            }
        } else {
            mainActivity.getWindow().getDecorView().setSystemUiVisibility(mainActivity.getSession().isLightTheme() ? 8208 : 0);
        }
        LinearLayout linearLayoutCreateHorizontalRow = createHorizontalRow(mainActivity);
        linearLayoutCreateHorizontalRow.setMinimumHeight(dp(mainActivity, 56));
        linearLayoutCreateHorizontalRow.setBackgroundColor(mainActivity.defaults.header);
        if (z) {
            View viewCreateIconButton = createIconButton(mainActivity, "back", "Назад", new ActivityTask(mainActivity, 3));
            viewCreateIconButton.setContentDescription("Назад");
            linearLayoutCreateHorizontalRow.addView(viewCreateIconButton, new LinearLayout.LayoutParams(dp(mainActivity, 44), dp(mainActivity, 44)));
        }
        // Both 17sp and 22sp meet createLabelText's 17sp threshold, so the title is always medium
        // weight.
        TextView textViewCreateLabelText = createLabelText(mainActivity, str, z ? 17.0f : 22.0f);
        textViewCreateLabelText.setMaxLines(1);
        textViewCreateLabelText.setEllipsize(TextUtils.TruncateAt.END);
        linearLayoutCreateHorizontalRow.addView(textViewCreateLabelText, new LinearLayout.LayoutParams(0, -2, 1.0f));
        linearLayoutCreateHorizontalRow.setPadding(dp(mainActivity, 4), 0, dp(mainActivity, 8), 0);
        ViewGroup root = mainActivity.getRoot();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(mainActivity, 56));
        // Negative margins cancel the root's horizontal padding, so the header spans the full
        // width.
        layoutParams.rightMargin = layoutParams.leftMargin = -iDpToPx;
        root.addView(linearLayoutCreateHorizontalRow, layoutParams);
        return mainActivity.getRoot();
    }

    /**
     * Adds a vertical scroll view to the root and returns the column inside it, so callers add
     * content to the return value, not to the root. Negative margins cancel the root's side
     * padding, and the root's right padding is reapplied on both sides as the scroll view's own
     * padding. Content keeps its inset while the scroll area reaches the screen edges. Height 0
     * with weight 1 fills the space below the header.
     */
    public static LinearLayout createScrollableColumn(MainActivity mainActivity) {
        ViewGroup root = mainActivity.getRoot();
        LinearLayout verticalLayout = createVerticalLayout(mainActivity);
        ScrollView scrollView = new ScrollView(mainActivity);
        scrollView.setFillViewport(true);
        scrollView.setClipToPadding(false);
        // Scroll bar style 33554432 is SCROLLBARS_OUTSIDE_OVERLAY, which draws the bar over the
        // padding at the edge.
        scrollView.setScrollBarStyle(33554432);
        int paddingRight = root == mainActivity.getRoot() ? mainActivity.getRoot().getPaddingRight() : 0;
        scrollView.setPadding(paddingRight, dp(mainActivity, 12), paddingRight, dp(mainActivity, 12));
        scrollView.addView(verticalLayout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        if (root == mainActivity.getRoot()) {
            layoutParams.leftMargin = -mainActivity.getRoot().getPaddingLeft();
            layoutParams.rightMargin = -mainActivity.getRoot().getPaddingRight();
        }
        root.addView(scrollView, layoutParams);
        return verticalLayout;
    }

    /**
     * z chooses linking a provider to the current account over logging in with it. The chosen
     * operation name goes to both the background task and the dialog callback, and str and str2
     * are passed through unchanged.
     */
    public static final void startSocialAuth(String str, String str2, MainActivity mainActivity, boolean z) {
        String str3 = z ? "startSocialLink" : "startSocialLogin";
        mainActivity.runInBackground(true, new ProviderMutation(mainActivity, z, str3, str, str2), new LoginDialogAction(0, str3, str, mainActivity, z));
    }

    /**
     * The radius i2 is in dp. A non-null num adds a 1dp stroke in that color, while null gives a
     * borderless fill. Color 0 gives a transparent fill, as the outlined buttons use.
     */
    public static final GradientDrawable createRoundedBackground(MainActivity mainActivity, int i, int i2, Integer num) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(dp(mainActivity, i2));
        gradientDrawable.setColor(i);
        if (num != null) {
            gradientDrawable.setStroke(dp(mainActivity, 1), num.intValue());
        }
        return gradientDrawable;
    }

    /**
     * Always borderless. Bit 2 of i3 overrides the radius with 10dp, so mask 6 gives 10dp whatever
     * i2 is, while mask 4 keeps i2.
     */
    public static GradientDrawable createDefaultRoundedBackground(MainActivity mainActivity, int i, int i2, int i3) {
        if ((i3 & 2) != 0) {
            i2 = 10;
        }
        return createRoundedBackground(mainActivity, i, i2, null);
    }

    /**
     * Splits one pipe-delimited table row into trimmed cells. "\|" yields a literal pipe, and
     * pipes inside backtick code spans do not split. A span opened by a run of n backticks closes
     * only on another run of exactly n. For example, "a | `x|y` | b \| c |" gives ["a", "`x|y`",
     * "b | c"]. A backslash not followed by a pipe stays in the cell.
     */
    public static final ArrayList<String> splitPipeDelimited(String str) {
        ArrayList<String> arrayList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // The row is trimmed first, so a trailing pipe followed by whitespace is also removed.
        String strStripTrailing = StringUtils.stripTrailing(StringUtils.trim(str).toString(), "|");
        int i = 0;
        // length of the currently open backtick run, 0 when outside inline code
        int length = 0;
        while (i < strStripTrailing.length()) {
            char cCharAt = strStripTrailing.charAt(i);
            if (cCharAt == '\\') {
                int i2 = i + 1;
                if (i2 < strStripTrailing.length() && strStripTrailing.charAt(i2) == '|') {
                    sb.append('|');
                    i += 2;
                    continue;
                }
            }
            if (cCharAt == '`') {
                int i3 = i;
                while (i3 < strStripTrailing.length() && strStripTrailing.charAt(i3) == '`') {
                    i3++;
                }
                // In "``a`b``" the opening run sets length to 2. The lone backtick has length 1
                // and leaves the span open, and the final run of 2 closes it.
                int i4 = i3 - i;
                if (length == 0) {
                    length = i4;
                } else if (length == i4) {
                    length = 0;
                }
                sb.append(strStripTrailing.substring(i, i3));
                i = i3;
                continue;
            }
            if (cCharAt == '|' && length == 0) {
                arrayList.add(StringUtils.trim(sb.toString()).toString());
                sb.setLength(0);
            } else {
                sb.append(cCharAt);
            }
            i++;
        }
        // The last cell is added when it has text or the row did not end with a pipe. An empty
        // string therefore yields one empty cell.
        if (sb.length() > 0 || !StringUtils.endsWith(strStripTrailing, '|')) {
            arrayList.add(StringUtils.trim(sb.toString()).toString());
        }
        return arrayList;
    }

    /**
     * Returns a canonical host, or null when str is not a valid host. Anything containing ':' is
     * parsed as an IPv6 literal, with or without brackets. Anything else goes through IDN.toASCII
     * and lowercasing, then is rejected if it holds control, non-ASCII or listed separator
     * characters.
     */
    public static final String normalizeHost(String str) {
        int i7 = 0;
        int i3 = -1;
        if (StringUtils.contains(str, ":", false)) {
            InetAddress inetAddressParseIpv6Address;
            if (StringUtils.startsWithOptionalIgnoreCase(str, "[", false) && str.endsWith("]")) {
                inetAddressParseIpv6Address = parseIpv6Address(str, 1, str.length() - 1);
            } else {
                inetAddressParseIpv6Address = parseIpv6Address(str, 0, str.length());
            }
            if (inetAddressParseIpv6Address != null) {
                byte[] address = inetAddressParseIpv6Address.getAddress();
                if (address.length == 16) {
                    // find the longest run of zero groups to collapse into "::"
                    int i2 = 0;
                    int i5;
                    // i4 steps over 16-bit groups and jumps past each non-zero group that ends a
                    // run. A zero run must cover at least 4 bytes (two groups) to be collapsed,
                    // and the strict > keeps the earliest of equally long runs.
                    for (int i4 = 0; i4 < address.length; i4 = i5 + 2) {
                        for (i5 = i4; i5 < 16 && address[i5] == 0 && address[i5 + 1] == 0; i5 += 2) {
                        }
                        int i6 = i5 - i4;
                        if (i6 > i2 && i6 >= 4) {
                            i3 = i4;
                            i2 = i6;
                        }
                    }
                    Buffer buffer = new Buffer();
                    // For 2001:db8:0:0:0:0:0:1 the zero run starts at byte 4 with length 10. The
                    // loop writes "2001" and ":db8", then a ':' at the run, then ":1", giving
                    // "2001:db8::1". A run reaching byte 16 gets a second ':', so 1:0:0:0:0:0:0:0
                    // ends as "1::".
                    while (i7 < address.length) {
                        if (i7 == i3) {
                            buffer.writeByte(58);
                            i7 += i2;
                            if (i7 == 16) {
                                buffer.writeByte(58);
                            }
                            continue;
                        }
                        if (i7 > 0) {
                            buffer.writeByte(58);
                        }
                        byte b = address[i7];
                        // Each group combines its two bytes big-endian: 0x0d and 0xb8 give 0xdb8,
                        // which is written as hex.
                        buffer.writeHexLong(((b & 255) << 8) | (address[i7 + 1] & 255));
                        i7 += 2;
                    }
                    return buffer.readUtf8();
                }
                if (address.length != 4) {
                    throw new AssertionError("Invalid IPv6 address: '" + str + "'");
                }
                return inetAddressParseIpv6Address.getHostAddress();
            }
        } else {
            try {
                String ascii = IDN.toASCII(str);
                String lowerCase = ascii.toLowerCase(Locale.US);
                // An empty result falls through to null. Characters at or below 31, at or above
                // 127, and any of space # % / : ? @ [ \ ] reject the whole host.
                if (lowerCase.length() != 0) {
                    int length = lowerCase.length();
                    for (int i = 0; i < length; i++) {
                        char cCharAt = lowerCase.charAt(i);
                        if (ChatUtilsKt.compareInts(cCharAt, 31) <= 0 || ChatUtilsKt.compareInts(cCharAt, 127) >= 0 || StringUtils.indexOf(" #%/:?@[\\]", cCharAt, 0, 6) != -1) {
                            return null;
                        }
                    }
                    return lowerCase;
                }
            } catch (IllegalArgumentException unused) {
                // not a valid internationalized host name
            }
        }
        return null;
    }

    /**
     * Length 1 is Toast.LENGTH_LONG.
     */
    public static final void showToast(MainActivity mainActivity, String str) {
        Toast.makeText(mainActivity, str, 1).show();
    }

    /**
     * Rebuilds the footer. It shows a spinner while busy and disables the button. The empty-state
     * text appears only when loadedFlag is set, nothing is loading, there is no error and the map
     * is empty. A non-empty errorHolder message adds error text with a retry. "Load more" appears
     * while cursorHolder.value is non-null.
     */
    public static final void renderLoadState(LinearLayout linearLayout, Button button, BooleanRef busyFlag, MainActivity mainActivity, BooleanRef loadedFlag, ObjectRef errorHolder, LinkedHashMap<String, JSONObject> linkedHashMap, ObjectRef cursorHolder, ObjectRef loadHolder, BooleanRef appendFlag) {
        // The footer is rebuilt from scratch on every call, so it can be called after each state
        // change.
        linearLayout.removeAllViews();
        button.setEnabled(!busyFlag.value);
        if (busyFlag.value) {
            linearLayout.addView(new ProgressBar(mainActivity));
        }
        // errorHolder.value must be a non-null CharSequence for these length checks.
        if (loadedFlag.value && !busyFlag.value && ((CharSequence) errorHolder.value).length() == 0 && linkedHashMap.isEmpty()) {
            linearLayout.addView(createLabelText(mainActivity, "Расходов пока нет. Здесь появятся ваши следующие запросы.", 13.0f));
        }
        if (((CharSequence) errorHolder.value).length() > 0) {
            TextView textViewCreateLabelText = createLabelText(mainActivity, (String) errorHolder.value, 13.0f);
            textViewCreateLabelText.setAccessibilityLiveRegion(1);
            linearLayout.addView(textViewCreateLabelText);
            // Retry reuses appendFlag, so it repeats the same kind of load that failed. "Load
            // more" below passes its own flag, set to true.
            linearLayout.addView(createButton(mainActivity, "Повторить", new ActivityTask2(loadHolder, appendFlag, 13)));
        }
        if (cursorHolder.value != null) {
            BooleanRef nextPage = new BooleanRef();
            nextPage.value = true;
            Button buttonCreateButton = createButton(mainActivity, "Загрузить ещё", new ActivityTask2(loadHolder, nextPage, 13));
            buttonCreateButton.setEnabled(!busyFlag.value);
            linearLayout.addView(buttonCreateButton);
        }
    }

    /**
     * Maps known usage kinds to display labels, e.g. "web_search" to "Веб-поиск". Any other kind,
     * such as "foo", is returned unchanged.
     */
    public static final String getUsageKindLabel(String str) {
        switch (str) {
            case "answer":
                return "Ответ";
            case "compaction":
                return "Сжатие контекста";
            case "classifier":
                return "Выбор модели";
            case "transcription":
                return "Расшифровка голоса";
            case "title":
                return "Название чата";
            case "web_search":
                return "Веб-поиск";
            default:
                break;
        }
        return str;
    }

    /**
     * ':' and 'g' are the characters just past '9' and 'f', so these bounds are exclusive ends.
     * 'c' gives 99 - 87 = 12 and 'C' gives 67 - 55 = 12. Anything else throws
     * IllegalArgumentException.
     */
    public static final int parseHexDigit(char c) {
        if ('0' <= c && c < ':') {
            return c - 48;
        }
        if ('a' <= c && c < 'g') {
            return c - 87;
        }
        if ('A' > c || c >= 'G') {
            throw new IllegalArgumentException("Unexpected hex digit: " + c);
        }
        return c - 55;
    }

    /**
     * Formats i2 elements starting at objArr[i] as "[a, b, c]", and i2 of 0 gives "[]". An element
     * that is the collection itself prints "(this Collection)" instead of recursing into its own
     * toString.
     */
    public static final String arrayRangeToString(Object[] objArr, int i, int i2, ArrayCollection collection) {
        StringBuilder sb = new StringBuilder(i2 * 3 + 2);
        sb.append("[");
        for (int i3 = 0; i3 < i2; i3++) {
            if (i3 > 0) {
                sb.append(", ");
            }
            Object obj = objArr[i + i3];
            if (obj == collection) {
                sb.append("(this Collection)");
            } else {
                sb.append(obj);
            }
        }
        return sb.append("]").toString();
    }

    /**
     * Attaches th2 to th as suppressed, skipping self-suppression, which Throwable.addSuppressed
     * rejects with IllegalArgumentException. A known API level below 19 goes through the
     * reflective method and does nothing if that method was not found. An unknown level uses the
     * direct call. Failures are rethrown unchecked.
     */
    public static void addSuppressed(Throwable th, Throwable th2) {
        try {
            if (th != th2) {
                Integer apiVersion = PlatformInfo.apiVersion;
                if (apiVersion != null && apiVersion.intValue() < 19) {
                    // older runtimes only expose addSuppressed reflectively
                    Method method = SuppressedReflection.addSuppressedMethod;
                    if (method != null) {
                        method.invoke(th, th2);
                        return;
                    }
                } else {
                    th.addSuppressed(th2);
                }
            }
        } catch (Throwable th3) {
            throw rethrowUnchecked(th3);
        }
    }

    // Encodes the sorted byte sequences in [fromIndex, toIndex) as a prefix trie of ints written to node.
    public static void buildTrieRecursive(long nodeOffset, Buffer node, int byteOffset, ArrayList sequences, int fromIndex, int toIndex, ArrayList indexes) {
        // The range must be non-empty, no sequence may be shorter than byteOffset, and the
        // sequences must be sorted so that those sharing a prefix are adjacent. Offsets count
        // 4-byte ints. nodeOffset is where node's buffer begins in the final output, so node.size
        // / 4 + nodeOffset is the position of the node about to be written.
        if (fromIndex < toIndex) {
            for (int i = fromIndex; i < toIndex; i++) {
                if (((ByteSequence) sequences.get(i)).size() < byteOffset) {
                    KeyedTask.throwArgumentMessage("Failed requirement.");
                    return;
                }
            }
            ByteSequence from = (ByteSequence) sequences.get(fromIndex);
            ByteSequence to = (ByteSequence) sequences.get(toIndex - 1);
            int prefixIndex;
            // A sequence ending exactly at byteOffset sorts first in its range. Its index becomes
            // this node's prefixIndex and it leaves the range; otherwise prefixIndex is -1.
            if (byteOffset == from.size()) {
                prefixIndex = ((Number) indexes.get(fromIndex)).intValue();
                fromIndex++;
                from = (ByteSequence) sequences.get(fromIndex);
            } else {
                prefixIndex = -1;
            }
            // Because the range is sorted, different bytes in the first and last sequence mean at
            // least two branches. Equal bytes mean every sequence shares that byte, so a scan node
            // fits.
            if (from.getByte(byteOffset) != to.getByte(byteOffset)) {
                // select node: one branch per distinct byte at this offset
                int choiceCount = 1;
                for (int i = fromIndex + 1; i < toIndex; i++) {
                    if (((ByteSequence) sequences.get(i - 1)).getByte(byteOffset) != ((ByteSequence) sequences.get(i)).getByte(byteOffset)) {
                        choiceCount++;
                    }
                }
                // A select node is laid out as choiceCount, prefixIndex, then choiceCount distinct
                // bytes in ascending order, then one target per byte. Its children start right
                // after those 2 + 2*choiceCount ints.
                long childNodesOffset = node.size / 4L + nodeOffset + 2L + choiceCount * 2;
                node.writeInt(choiceCount);
                node.writeInt(prefixIndex);
                for (int i = fromIndex; i < toIndex; i++) {
                    byte rangeByte = ((ByteSequence) sequences.get(i)).getByte(byteOffset);
                    if (i == fromIndex || rangeByte != ((ByteSequence) sequences.get(i - 1)).getByte(byteOffset)) {
                        node.writeInt(rangeByte & 0xff);
                    }
                }
                Buffer childNodes = new Buffer();
                int rangeEnd;
                for (; fromIndex < toIndex; fromIndex = rangeEnd) {
                    byte rangeByte = ((ByteSequence) sequences.get(fromIndex)).getByte(byteOffset);
                    int rangeStart = rangeEnd = fromIndex + 1;
                    while (true) {
                        if (rangeEnd >= toIndex) {
                            rangeEnd = toIndex;
                            break;
                        }
                        if (rangeByte != ((ByteSequence) sequences.get(rangeEnd)).getByte(byteOffset)) {
                            break;
                        }
                        rangeEnd++;
                    }
                    // A branch holding one sequence that ends right after this byte needs no
                    // child, so its result index is written directly. Otherwise the child's
                    // absolute position is written negated, which distinguishes it from a result
                    // index.
                    if (rangeStart == rangeEnd && byteOffset + 1 == ((ByteSequence) sequences.get(fromIndex)).size()) {
                        node.writeInt(((Number) indexes.get(fromIndex)).intValue());
                    } else {
                        node.writeInt((int) (childNodes.size / 4L + childNodesOffset) * -1);
                        buildTrieRecursive(childNodesOffset, childNodes, byteOffset + 1, sequences, fromIndex, rangeEnd, indexes);
                    }
                }
                // The children are appended after all the targets, matching childNodesOffset.
                node.writeAll(childNodes);
                return;
            }
            // scan node: bytes shared by every sequence in the range
            int min = Math.min(from.size(), to.size());
            int scanByteCount = 0;
            for (int i = byteOffset; i < min && from.getByte(i) == to.getByte(i); i++) {
                scanByteCount++;
            }
            long childNodesOffset = node.size / 4L + nodeOffset + 2L + scanByteCount + 1L;
            node.writeInt(-scanByteCount);
            node.writeInt(prefixIndex);
            int end = byteOffset + scanByteCount;
            for (; byteOffset < end; byteOffset++) {
                node.writeInt(from.getByte(byteOffset) & 0xff);
            }
            // With one sequence left, the scan must have consumed it to its end, so the target is
            // its result index. Anything else fails the state check.
            if (fromIndex + 1 == toIndex) {
                if (end == ((ByteSequence) sequences.get(fromIndex)).size()) {
                    node.writeInt(((Number) indexes.get(fromIndex)).intValue());
                    return;
                }
                KeyedTask.throwState("Check failed.");
                return;
            }
            Buffer childNodes = new Buffer();
            node.writeInt((int) (childNodes.size / 4L + childNodesOffset) * -1);
            buildTrieRecursive(childNodesOffset, childNodes, end, sequences, fromIndex, toIndex, indexes);
            node.writeAll(childNodes);
            return;
        }
        // An empty range fails the requirement.
        KeyedTask.throwArgumentMessage("Failed requirement.");
    }

    /**
     * Base for every button here: sentence-case text in textColor, no elevation or press
     * animation, a 44dp minimum height, zero minimum width, and a transparent 8dp rounded
     * background with a ripple in the border color. A click runs task through ActionClickListener,
     * and callers that need more replace the listener.
     */
    public static final Button createButton(MainActivity mainActivity, String str, Task task) {
        Button button = new Button(mainActivity);
        button.setText(str);
        button.setAllCaps(false);
        button.setStateListAnimator(null);
        button.setElevation(0.0f);
        button.setTextSize(14.0f);
        button.setTypeface(Typeface.create("sans-serif-medium", 0));
        button.setTextColor(mainActivity.textColor);
        // TextView's min width and View's minimum width are separate properties. Both are zeroed
        // so icon buttons are not widened by theme defaults.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        int iDpToPx = dp(mainActivity, 44);
        button.setMinHeight(iDpToPx);
        button.setMinimumHeight(iDpToPx);
        button.setGravity(17);
        int iDpToPx2 = dp(mainActivity, 8);
        button.setPadding(dp(mainActivity, 12), iDpToPx2, dp(mainActivity, 12), iDpToPx2);
        // The opaque mask clips the ripple to the same 8dp shape, since mask 4 leaves bit 2 clear
        // and keeps 8dp.
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(mainActivity.defaults.border), createDefaultRoundedBackground(mainActivity, 0, 8, 4), createDefaultRoundedBackground(mainActivity, -1, 8, 4)));
        button.setOnClickListener(new ActionClickListener(task, 0));
        return button;
    }

    /**
     * Rebuilds the header row at root child 0, which showScreen added, as back, title, share and
     * trash buttons for mainActivity.currentThread. The title reads "Project / Title" when the
     * chat's project is found, with the project part muted.
     */
    public static final void renderChatHeader(MainActivity mainActivity) {
        View childAt = mainActivity.getRoot().getChildAt(0);
        ViewGroup viewGroup = (LinearLayout) childAt;
        viewGroup.removeAllViews();
        View backButton = createIconButton(mainActivity, "back", "Назад", new ActivityTask(mainActivity, 12));
        // Redraws the back icon at 24dp in place of createIconButton's 20dp.
        backButton.setForeground(new IconDrawable("back", mainActivity.textColor, dp(mainActivity, 24)));
        viewGroup.addView(backButton);
        JSONObject chat = mainActivity.currentThread;
        String defaultTitle = "Новый чат";
        String title;
        if (chat == null || StringUtils.isBlank(title = ChatUi.optStringOrDefault(chat, "title", ""))) {
            title = "Новый чат";
        }
        String projectName = null;
        String projectId;
        // Without a current thread, the activity's selected project id is used. Otherwise the
        // thread's own projectId is used, falling back to the copy of the chat in
        // mainActivity.chats with the same id, and then to "".
        if (chat == null) {
            projectId = mainActivity.projectId;
        } else {
            projectId = ChatUi.optStringOrDefault(chat, "projectId", "");
            if (StringUtils.isBlank(projectId)) {
                // fall back to the listed copy of this chat
                JSONObject listedChat = null;
                for (Object obj : mainActivity.chats) {
                    if (ChatUi.optStringOrDefault((JSONObject) obj, "id", "").equals(ChatUi.optStringOrDefault(chat, "id", ""))) {
                        listedChat = (JSONObject) obj;
                        break;
                    }
                }
                if (listedChat != null) {
                    projectId = ChatUi.optStringOrDefault(listedChat, "projectId", "");
                } else {
                    projectId = null;
                }
                if (projectId == null) {
                    projectId = "";
                }
            }
        }
        JSONObject project = null;
        // A null or unmatched project id leaves projectName null, and the title shows alone.
        for (Object obj : mainActivity.projects) {
            if (ChatUi.optStringOrDefault((JSONObject) obj, "id", "").equals(projectId)) {
                project = (JSONObject) obj;
                break;
            }
        }
        if (project != null) {
            projectName = ChatUi.optStringOrDefault(project, "name", "");
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (projectName != null && !StringUtils.isBlank(projectName)) {
            builder.append(projectName.concat(" / "));
            // Span flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so the title appended next does not pick
            // up the muted color or style. StyleSpan(0) is Typeface.NORMAL.
            builder.setSpan(new ForegroundColorSpan(mainActivity.defaults.muted), 0, builder.length(), 33);
            builder.setSpan(new StyleSpan(0), 0, builder.length(), 33);
        }
        builder.append(title);
        Button titleButton = createButton(mainActivity, "", new ProjectMemoryTask(chat, mainActivity, title, 2));
        titleButton.setText(builder);
        titleButton.setTextSize(17.0f);
        titleButton.setGravity(8388627);
        titleButton.setMaxLines(1);
        titleButton.setEllipsize(TextUtils.TruncateAt.END);
        titleButton.setPadding(0, 0, dp(mainActivity, 8), 0);
        // With no thread there is nothing to rename, so the title button is disabled and announced
        // as the default title.
        titleButton.setEnabled(chat != null);
        titleButton.setContentDescription(chat != null ? "Переименовать чат: ".concat(title) : defaultTitle);
        viewGroup.addView(titleButton, new LinearLayout.LayoutParams(0, dp(mainActivity, 44), 1.0f));
        View shareButton = createIconButton(mainActivity, "share", "Поделиться чатом", new KeyedTask(0));
        // The click listener set by createButton is replaced with ShareClickListener, which also
        // receives the button.
        shareButton.setOnClickListener(new ShareClickListener(mainActivity, shareButton, 1));
        viewGroup.addView(shareButton);
        View trashButton = createIconButton(mainActivity, "trash", "Удалить чат", new DeleteChatTask(chat, mainActivity));
        // Repaints the trash icon in the muted color.
        trashButton.setForeground(new IconDrawable("trash", mainActivity.defaults.muted, dp(mainActivity, 20)));
        viewGroup.addView(trashButton);
    }

    /**
     * The shimmer view receives the theme flag at construction. The text size f is in sp, with 3dp
     * of extra line spacing.
     */
    public static final ShimmerTextView createBodyText(MainActivity mainActivity, String str, float f) {
        ShimmerTextView shimmerTextView = new ShimmerTextView(mainActivity, mainActivity.getSession().isLightTheme());
        shimmerTextView.setText(str);
        shimmerTextView.setTextSize(f);
        shimmerTextView.setLineSpacing(dp(mainActivity, 3), 1.0f);
        shimmerTextView.setPadding(dp(mainActivity, 4), dp(mainActivity, 8), dp(mainActivity, 4), dp(mainActivity, 8));
        return shimmerTextView;
    }

    /**
     * Lists the strings as dialog items. A tap goes to function1 through DialogChoiceListener, and
     * Cancel just closes the dialog.
     */
    public static final void showSingleChoiceDialog(MainActivity mainActivity, String str, List<String> list, Function1 function1) {
        new AlertDialog.Builder(mainActivity).setTitle(str).setItems((CharSequence[]) list.toArray(new String[0]), new DialogChoiceListener(1, function1)).setNegativeButton("Отмена", null).show();
    }

    public static final LinearLayout createVerticalLayout(MainActivity mainActivity) {
        LinearLayout linearLayout = new LinearLayout(mainActivity);
        linearLayout.setOrientation(1);
        return linearLayout;
    }

    /**
     * Warns that the action changes data on the server. Only Confirm runs task; Cancel closes
     * without it.
     */
    public static final void showConfirmDialog(MainActivity mainActivity, String str, Task task) {
        new AlertDialog.Builder(mainActivity).setTitle(str).setMessage("Действие изменит данные на сервере.").setNegativeButton("Отмена", null).setPositiveButton("Подтвердить", new DialogChoiceListener(0, task)).show();
    }

    /**
     * Replaces the primary clip with str as plain text under a fixed label.
     */
    public static final void copyToClipboard(MainActivity mainActivity, String str) {
        Object systemService = mainActivity.getSystemService("clipboard");
        ((ClipboardManager) systemService).setPrimaryClip(ClipData.newPlainText("Руплекс", str));
    }

    /**
     * Encodes content in the media type's charset, or in UTF-8 when the type names none. A type
     * without a charset is reparsed with "; charset=utf-8" appended, so "application/json" becomes
     * "application/json; charset=utf-8". If that reparse fails, the body has no media type but is
     * still UTF-8. A null mediaType stays null.
     */
    public static ByteArrayRequestBody createRequestBody(String content, MediaType mediaType) {
        Charset charset = Charsets.UTF_8;
        if (mediaType != null) {
            Charset charsetCharset = mediaType.charset(null);
            if (charsetCharset == null) {
                String withCharset = mediaType + "; charset=utf-8";
                try {
                    mediaType = parseMediaType(withCharset);
                } catch (IllegalArgumentException e) {
                    mediaType = null;
                }
            } else {
                charset = charsetCharset;
            }
        }
        byte[] bytes = content.getBytes(charset);
        int length = bytes.length;
        ChatLayouts.checkOffsetBounds(bytes.length, 0L, length);
        return new ByteArrayRequestBody(mediaType, length, bytes);
    }

    /**
     * Scans str from i up to i2 for a class boundary. Date characters are digits, letters, ':',
     * control characters other than tab, and code 127 upward; spaces, tabs and other punctuation
     * are delimiters. With z false it returns the first date character, with z true the first
     * delimiter, and i2 when none is found. For "Sun, 06", z false from 0 gives 0 and z true from
     * 1 gives 3, the comma.
     */
    public static int skipHostChars(String str, int i, int i2, boolean z) {
        while (i < i2) {
            char cCharAt = str.charAt(i);
            if (((cCharAt < ' ' && cCharAt != '\t') || cCharAt >= 127 || (('0' <= cCharAt && cCharAt < ':') || (('a' <= cCharAt && cCharAt < '{') || (('A' <= cCharAt && cCharAt < '[') || cCharAt == ':')))) == (!z)) {
                return i;
            }
            i++;
        }
        return i2;
    }

    /**
     * Parses str[i, i2) as IPv6 text into 16 bytes, returning null for malformed input. Groups are
     * 1 to 4 hex digits, each stored as two bytes; one "::" is allowed, and a dotted IPv4 tail may
     * end the address. "2001:db8::1" fills bytes 0 to 3, marks the gap at byte 6 and stores 1 at
     * bytes 6 and 7. It then moves those two bytes to 14 and 15 and zeroes bytes 6 to 13.
     */
    public static final InetAddress parseIpv6Address(String str, int i, int i2) {
        try {
            byte[] bArr = new byte[16];
            int i4 = 0;
            int i3 = -1;
            int i6 = -1;
            while (i < i2) {
                // More text after all 16 bytes are filled means the address is too long.
                if (i4 == 16) {
                    return null;
                }
                int i7 = i + 2;
                // "::" advances i4 by two, so the gap stands for at least one zero group, and i3
                // marks where the groups after the gap start. A second "::" fails.
                if (i7 <= i2 && StringUtils.regionStartsWith(str, "::", i, false)) {
                    if (i3 != -1) {
                        return null;
                    }
                    i4 += 2;
                    i3 = i4;
                    if (i7 == i2) {
                        break;
                    }
                    i6 = i7;
                } else {
                    // Every group but the first must follow a ':'. A '.' instead means the group
                    // just read was the start of an IPv4 tail.
                    if (i4 != 0) {
                        if (!StringUtils.regionStartsWith(str, ":", i, false)) {
                            if (StringUtils.regionStartsWith(str, ".", i, false)) {
                                // trailing dotted IPv4 part overwrites the last hex group
                                int i8;
                                // The tail is reparsed from that group's start (i6) into the two
                                // bytes the group took plus the two after them. Exactly four
                                // decimal octets must fit, so i8 must end at i4 + 2.
                                int start = i8 = i4 - 2;
                                int end;
                                for (; i6 < i2; i6 = end) {
                                    if (i8 == 16) {
                                        return null;
                                    }
                                    if (i8 != start) {
                                        if (str.charAt(i6) != '.') {
                                            return null;
                                        }
                                        i6++;
                                    }
                                    int i9 = 0;
                                    for (end = i6; end < i2; end++) {
                                        char cCharAt = str.charAt(end);
                                        if (ChatUtilsKt.compareInts(cCharAt, 48) < 0 || ChatUtilsKt.compareInts(cCharAt, 57) > 0) {
                                            break;
                                        }
                                        // A leading zero followed by more digits, as in "01",
                                        // fails, and so does any octet above 255.
                                        if (i9 == 0 && i6 != end) {
                                            return null;
                                        }
                                        i9 = i9 * 10 + cCharAt - 48;
                                        if (i9 > 255) {
                                            return null;
                                        }
                                    }
                                    if (end - i6 == 0) {
                                        return null;
                                    }
                                    bArr[i8] = (byte) i9;
                                    i8++;
                                }
                                if (i8 == i4 + 2) {
                                    i4 += 2;
                                    break;
                                }
                            }
                            return null;
                        }
                        i++;
                    }
                    i6 = i;
                }
                int i11 = 0;
                for (i = i6; i < i2; i++) {
                    int iHexDigitValue = HttpUtils.hexDigitValue(str.charAt(i));
                    if (iHexDigitValue == -1) {
                        break;
                    }
                    i11 = (i11 << 4) + iHexDigitValue;
                }
                int i13 = i - i6;
                // Zero or more than four hex digits fails, so ":12345" and "::g" both give null.
                if (i13 == 0 || i13 > 4) {
                    return null;
                }
                int i10 = i4 + 1;
                bArr[i4] = (byte) (0xff & i11 >>> 8);
                i4 += 2;
                bArr[i10] = (byte) (i11 & 0xff);
            }
            // Fewer than 16 bytes are valid only with a "::". The groups after it are moved to the
            // end and the gap is filled with zeros.
            if (i4 != 16) {
                if (i3 == -1) {
                    return null;
                }
                int i14 = i4 - i3;
                System.arraycopy(bArr, i3, bArr, 16 - i14, i14);
                Arrays.fill(bArr, i3, (16 - i4) + i3, (byte) 0);
            }
            // bArr always has 16 bytes, so getByAddress gets a valid length. Its checked exception
            // is still rethrown unchecked by the catch below.
            return InetAddress.getByAddress(bArr);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Uses the focused view's window token, or the input field's when nothing has focus, and does
     * nothing when both are missing. It then clears that view's focus.
     */
    public static final void hideKeyboard(MainActivity mainActivity) {
        View currentFocus = mainActivity.getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = mainActivity.inputField;
            if (currentFocus == null) {
                return;
            }
        }
        Object systemService = mainActivity.getSystemService("input_method");
        ((InputMethodManager) systemService).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        currentFocus.clearFocus();
    }

    /**
     * Converts dp to pixels and truncates: at density 2.75, 8dp is 22px and 1dp is 2px.
     */
    public static final int dp(MainActivity mainActivity, int i) {
        return (int) (i * mainActivity.getResources().getDisplayMetrics().density);
    }

    /**
     * str is the hint and str2 the initial text. z selects input type 129 (text password) over
     * 16385 (text with sentence capitalization). Password types switch EditText to a monospace
     * face, so the default face is set back. On the settings page the vertical padding is 6dp
     * instead of 12dp and the bottom margin 4dp instead of 12dp.
     */
    public static final EditText createTextInput(String str, String str2, MainActivity mainActivity, boolean z) {
        EditText editText = new EditText(mainActivity);
        editText.setHint(str);
        editText.setText(str2);
        editText.setTextColor(mainActivity.textColor);
        editText.setHintTextColor(mainActivity.defaults.placeholder);
        editText.setTextSize(16.0f);
        editText.setInputType(z ? 129 : 16385);
        if (z) {
            editText.setTypeface(Typeface.DEFAULT);
        }
        int iDpToPx = ChatUtilsKt.areEqual(mainActivity.page, "settings") ? dp(mainActivity, 6) : dp(mainActivity, 12);
        editText.setPadding(dp(mainActivity, 12), iDpToPx, dp(mainActivity, 12), iDpToPx);
        ThemeColors themeColors = mainActivity.defaults;
        editText.setBackground(createRoundedBackground(mainActivity, themeColors.input, 10, themeColors.inputBorder));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = ChatUtilsKt.areEqual(mainActivity.page, "settings") ? dp(mainActivity, 4) : dp(mainActivity, 12);
        editText.setLayoutParams(layoutParams);
        return editText;
    }

    /**
     * Bit 2 of i replaces str2, the initial text, with "" and bit 4 forces z to false. Mask 6
     * therefore gives an empty, non-password field.
     */
    public static EditText createTextInputWithDefaults(int i, String str, String str2, MainActivity mainActivity, boolean z) {
        if ((i & 2) != 0) {
            str2 = "";
        }
        if ((i & 4) != 0) {
            z = false;
        }
        return createTextInput(str, str2, mainActivity, z);
    }

    public static final void finishSocialAuth(String str, MainActivity mainActivity, boolean z) {
        String str2 = z ? "finishSocialLink" : "finishSocialLogin";
        mainActivity.runInBackground(true, new SecretLoginTask(str2, str, mainActivity, z), new LoginDialogAction(1, str2, str, mainActivity, z));
    }

    /**
     * Shows one text input per label in list inside a scrolling dialog. list2 supplies initial
     * values by index, with "" past its end, and set holds the indexes of password fields. Bit 4
     * of i3 drops the values and bit 8 drops the password set. Save gets no listener here;
     * DialogShowListener receives the dialog, inputs and function1 once it is shown, when its
     * buttons exist.
     */
    public static void showFormDialog(MainActivity mainActivity, String str, List list, List list2, Set set, Function1 function1, int i3) {
        if ((i3 & 4) != 0) {
            list2 = EmptyList.INSTANCE;
        }
        if ((i3 & 8) != 0) {
            set = EmptySet.INSTANCE;
        }
        LinearLayout linearLayoutCreateVerticalLayout = createVerticalLayout(mainActivity);
        linearLayoutCreateVerticalLayout.setPadding(dp(mainActivity, 20), dp(mainActivity, 8), dp(mainActivity, 20), dp(mainActivity, 8));
        linearLayoutCreateVerticalLayout.setBackgroundColor(mainActivity.backgroundColor);
        ArrayList arrayList = new ArrayList(CollectionUtils.sizeOrDefault(list));
        int i = 0;
        for (Object obj : list) {
            int i2 = i + 1;
            if (i < 0) {
                ChatUtilsKt.throwIndexOverflow();
            }
            EditText editTextCreateTextInput = createTextInput((String) obj, (String) ((i >= 0 && i < list2.size()) ? list2.get(i) : ""), mainActivity, set.contains(Integer.valueOf(i)));
            linearLayoutCreateVerticalLayout.addView(editTextCreateTextInput);
            arrayList.add(editTextCreateTextInput);
            i = i2;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setTitle(str);
        ScrollView scrollView = new ScrollView(mainActivity);
        scrollView.setScrollBarStyle(33554432);
        scrollView.addView(linearLayoutCreateVerticalLayout);
        AlertDialog alertDialogCreate = builder.setView(scrollView).setNegativeButton("Отмена", null).setPositiveButton("Сохранить", null).create();
        alertDialogCreate.setOnShowListener(new DialogShowListener(alertDialogCreate, arrayList, mainActivity, function1));
        alertDialogCreate.show();
    }

    /**
     * Parses a type/subtype string with optional parameters into a MediaType. The result keeps the
     * original string, the lowercased type, and a flat array in which each parameter adds its name
     * and then its value. Parameters are matched one after another from the end of the type match
     * until the string is used up. Any stretch that does not match throws IllegalArgumentException
     * quoting the remainder.
     */
    public static MediaType parseMediaType(String value) {
        Matcher matcher = MediaType.TYPE_PATTERN.matcher(value);
        if (matcher.lookingAt()) {
            String group = matcher.group(1);
            Locale locale = Locale.US;
            String lowerCase2 = group.toLowerCase(locale);
            String group2 = matcher.group(2);
            group2.toLowerCase(locale);
            ArrayList arrayList = new ArrayList();
            Matcher matcher2 = MediaType.PARAMETER_PATTERN.matcher(value);
            int iEnd = matcher.end();
            while (iEnd < value.length()) {
                matcher2.region(iEnd, value.length());
                if (!matcher2.lookingAt()) {
                    StringBuilder sb = new StringBuilder("Parameter is not formatted correctly: \"");
                    String strSubstring = value.substring(iEnd);
                    sb.append(strSubstring);
                    sb.append("\" for: \"");
                    sb.append(value);
                    sb.append('\"');
                    throw new IllegalArgumentException(sb.toString().toString());
                }
                String group3 = matcher2.group(1);
                // A match without a name group adds nothing, but its end still advances the scan.
                if (group3 == null) {
                    iEnd = matcher2.end();
                } else {
                    String group4 = matcher2.group(2);
                    // The value comes from the pattern's second group, or from its third when the
                    // second is absent. A second-group value wrapped in single quotes and longer
                    // than two characters loses the quotes, so "'abc'" becomes "abc" but "''"
                    // stays.
                    if (group4 == null) {
                        group4 = matcher2.group(3);
                    } else {
                        if (StringUtils.startsWithOptionalIgnoreCase(group4, "'", false) && group4.endsWith("'") && group4.length() > 2) {
                            group4 = group4.substring(1, group4.length() - 1);
                        }
                    }
                    arrayList.add(group3);
                    arrayList.add(group4);
                    iEnd = matcher2.end();
                }
            }
            return new MediaType(value, lowerCase2, (String[]) arrayList.toArray(new String[0]));
        }
        // No type/subtype match at the start throws IllegalArgumentException naming the value.
        KeyedTask.throwArgumentQuoted("No subtype found for: \"", value);
        return null;
    }

    /**
     * Builds an icon-only button: empty text, the icon in textColor at 20dp drawn centered as the
     * foreground, a 44dp square size, and str2 as the content description screen readers announce
     * in place of text.
     */
    public static final Button createIconButton(MainActivity mainActivity, String str, String str2, Task task) {
        Button buttonCreateButton = createButton(mainActivity, "", task);
        buttonCreateButton.setContentDescription(str2);
        buttonCreateButton.setForeground(new IconDrawable(str, mainActivity.textColor, dp(mainActivity, 20)));
        buttonCreateButton.setForegroundGravity(17);
        int iDpToPx = dp(mainActivity, 44);
        buttonCreateButton.setLayoutParams(new LinearLayout.LayoutParams(iDpToPx, iDpToPx));
        return buttonCreateButton;
    }

    public static final TextView createLabelText(MainActivity mainActivity, String str, float f) {
        TextView textView = new TextView(mainActivity);
        textView.setText(str);
        textView.setTextSize(f);
        textView.setTextColor(mainActivity.textColor);
        textView.setLineSpacing(dp(mainActivity, 3), 1.0f);
        if (ChatUtilsKt.areEqual(mainActivity.page, "settings")) {
            textView.setIncludeFontPadding(false);
        }
        int iDpToPx = dp(mainActivity, 8);
        textView.setPadding(dp(mainActivity, 4), iDpToPx, dp(mainActivity, 4), iDpToPx);
        // Sizes of 17sp and above get the medium font, so headings stand out from body text.
        if (f >= 17.0f) {
            textView.setTypeface(Typeface.create("sans-serif-medium", 0));
        }
        return textView;
    }

    /**
     * Builds the login and registration screen. The tabs, submit button and promo field share the
     * registering and busy flags. updateAuthForm sets the mode-dependent parts, and a background
     * call passes the hidden container and the same flags to SocialLoginButtonsBuilder.
     */
    public static void showLoginScreen(MainActivity mainActivity) {
        mainActivity.page = "login";
        showScreen("", mainActivity, false);
        // Removes the header row added by showScreen; the "Вход" label below serves as the title.
        mainActivity.getRoot().removeViewAt(0);
        // Clears search, refresh, project-collapse and selected-project state left over from
        // earlier screens.
        mainActivity.historyState = new SearchState();
        mainActivity.isRefreshing = false;
        mainActivity.searchPanelVisible = false;
        mainActivity.collapsedProjects.clear();
        mainActivity.projectId = null;
        LinearLayout scrollableColumn = createScrollableColumn(mainActivity);
        scrollableColumn.setPadding(0, dp(mainActivity, 4), 0, dp(mainActivity, 20));
        boolean isLightTheme = mainActivity.getSession().isLightTheme();
        // The link color is a lighter blue on dark themes. It is used by the forgot-password and
        // legal links.
        int iParseColor = Color.parseColor(isLightTheme ? "#2563eb" : "#60a5fa");
        TextView textViewCreateLabelText = createLabelText(mainActivity, "Вход", 22.0f);
        textViewCreateLabelText.setTypeface(Typeface.create("sans-serif", 1));
        textViewCreateLabelText.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.bottomMargin = dp(mainActivity, 8);
        textViewCreateLabelText.setLayoutParams(layoutParams);
        scrollableColumn.addView(textViewCreateLabelText);
        LinearLayout verticalLayout = createVerticalLayout(mainActivity);
        // This container starts hidden (8 is GONE) and is passed to the submit listener and the
        // social-login builder.
        verticalLayout.setVisibility(8);
        scrollableColumn.addView(verticalLayout);
        LinearLayout horizontalRow = createHorizontalRow(mainActivity);
        horizontalRow.setBackground(createDefaultRoundedBackground(mainActivity, mainActivity.defaults.segment, 10, 4));
        horizontalRow.setPadding(dp(mainActivity, 4), dp(mainActivity, 4), dp(mainActivity, 4), dp(mainActivity, 4));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams2.bottomMargin = dp(mainActivity, 16);
        horizontalRow.setLayoutParams(layoutParams2);
        scrollableColumn.addView(horizontalRow);
        LinearLayout verticalLayout2 = createVerticalLayout(mainActivity);
        ThemeColors themeColors = mainActivity.defaults;
        verticalLayout2.setBackground(createRoundedBackground(mainActivity, themeColors.card, 12, themeColors.border));
        verticalLayout2.setPadding(dp(mainActivity, 16), dp(mainActivity, 16), dp(mainActivity, 16), dp(mainActivity, 16));
        scrollableColumn.addView(verticalLayout2, new LinearLayout.LayoutParams(-1, -2));
        EditText editTextCreateLabeledInput = createLabeledInput(verticalLayout2, mainActivity, "Email *", "you@example.com", false);
        // Input type 33 is text with the email address variation.
        editTextCreateLabeledInput.setInputType(33);
        editTextCreateLabeledInput.setAutofillHints("emailAddress");
        EditText editTextCreateLabeledInput2 = createLabeledInput(verticalLayout2, mainActivity, "Пароль *", "••••••••", true);
        editTextCreateLabeledInput2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The password input is lifted out and placed in a row with a show-password button. The
        // row takes the input's index, layout params and background, so the pair looks like one
        // field.
        int iIndexOfChild = verticalLayout2.indexOfChild(editTextCreateLabeledInput2);
        ViewGroup.LayoutParams layoutParams3 = editTextCreateLabeledInput2.getLayoutParams();
        verticalLayout2.removeView(editTextCreateLabeledInput2);
        LinearLayout linearLayoutCreateHorizontalRow = createHorizontalRow(mainActivity);
        linearLayoutCreateHorizontalRow.setLayoutParams(layoutParams3);
        linearLayoutCreateHorizontalRow.setBackground(editTextCreateLabeledInput2.getBackground());
        editTextCreateLabeledInput2.setBackground(null);
        linearLayoutCreateHorizontalRow.addView(editTextCreateLabeledInput2, new LinearLayout.LayoutParams(0, -2, 1.0f));
        BooleanRef passwordShown = new BooleanRef();
        Button buttonCreateIconButton = createIconButton(mainActivity, "eye", "Показать пароль", new KeyedTask(0));
        buttonCreateIconButton.setOnClickListener(new ClickHandler(editTextCreateLabeledInput2, passwordShown, buttonCreateIconButton, mainActivity));
        linearLayoutCreateHorizontalRow.addView(buttonCreateIconButton);
        verticalLayout2.addView(linearLayoutCreateHorizontalRow, iIndexOfChild);
        // createLabeledInput adds its label first, so the child at the old count is the promo
        // label, which updateAuthForm shows and hides together with the field.
        int childCount = verticalLayout2.getChildCount();
        EditText editTextCreateLabeledInput3 = createLabeledInput(verticalLayout2, mainActivity, "Промокод (необязательно)", "", false);
        // 528385 combines the text class, character capitalization and no suggestions.
        editTextCreateLabeledInput3.setInputType(528385);
        View childAt = verticalLayout2.getChildAt(childCount);
        TextView textViewCreateLabelText2 = createLabelText(mainActivity, "", 14.0f);
        // The error text is red in both themes, starts hidden, and is a polite live region so
        // screen readers announce new errors.
        textViewCreateLabelText2.setTextColor(Color.parseColor(mainActivity.getSession().isLightTheme() ? "#b91c1c" : "#fca5a5"));
        textViewCreateLabelText2.setPadding(0, 0, 0, dp(mainActivity, 12));
        textViewCreateLabelText2.setAccessibilityLiveRegion(1);
        textViewCreateLabelText2.setVisibility(8);
        verticalLayout2.addView(textViewCreateLabelText2);
        BooleanRef registering = new BooleanRef();
        // The form starts in login mode.
        registering.value = false;
        BooleanRef busy = new BooleanRef();
        Button buttonCreateButton = createButton(mainActivity, "", new KeyedTask(0));
        styleAccentButton(buttonCreateButton, mainActivity);
        buttonCreateButton.setTextSize(16.0f);
        buttonCreateButton.setMinHeight(dp(mainActivity, 48));
        buttonCreateButton.setMinimumHeight(dp(mainActivity, 48));
        buttonCreateButton.setBackground(createDefaultRoundedBackground(mainActivity, Color.parseColor("#2563eb"), 10, 4));
        verticalLayout2.addView(buttonCreateButton, new LinearLayout.LayoutParams(-1, -2));
        Button buttonCreateButton2 = createButton(mainActivity, "Забыли пароль?", new ActivityTask(mainActivity, 6));
        buttonCreateButton2.setTextSize(15.0f);
        buttonCreateButton2.setTextColor(iParseColor);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams4.gravity = 1;
        layoutParams4.topMargin = dp(mainActivity, 14);
        verticalLayout2.addView(buttonCreateButton2, layoutParams4);
        // Tab order matters: index 0 is login and index 1 registration, as updateAuthForm's
        // selection rule expects. Each ToggleClickListener receives its tab's index.
        List<String> lstListOfAll = ChatUtilsKt.listOfAll(new String[]{"Вход", "Регистрация"});
        ArrayList arrayList = new ArrayList<>(CollectionUtils.sizeOrDefault(lstListOfAll));
        for (String str2 : lstListOfAll) {
            Button buttonCreateButton3 = createButton(mainActivity, str2, new KeyedTask(0));
            buttonCreateButton3.setTextSize(15.0f);
            buttonCreateButton3.setPadding(0, dp(mainActivity, 10), 0, dp(mainActivity, 10));
            horizontalRow.addView(buttonCreateButton3, new LinearLayout.LayoutParams(0, -2, 1.0f));
            arrayList.add(buttonCreateButton3);
        }
        int i = 0;
        for (Object obj : arrayList) {
            int i2 = i + 1;
            if (i < 0) {
                ChatUtilsKt.throwIndexOverflow();
            }
            Button button = (Button) obj;
            button.setOnClickListener(new ToggleClickListener(busy, registering, i, textViewCreateLabelText, buttonCreateButton, editTextCreateLabeledInput3, childAt, buttonCreateButton2, editTextCreateLabeledInput2, textViewCreateLabelText2, arrayList, mainActivity));
            i = i2;
        }
        buttonCreateButton.setOnClickListener(new AuthFormSubmitListener(busy, textViewCreateLabelText2, editTextCreateLabeledInput, editTextCreateLabeledInput2, registering, editTextCreateLabeledInput3, buttonCreateButton, arrayList, verticalLayout, mainActivity, scrollableColumn, textViewCreateLabelText, childAt, buttonCreateButton2));
        editTextCreateLabeledInput2.setImeOptions(6);
        // Done on the password field is routed to the submit button.
        editTextCreateLabeledInput2.setOnEditorActionListener(new ImeDoneClickListener(buttonCreateButton, 0));
        // Applies the login-mode state to all mode-dependent views before the screen is shown.
        updateAuthForm(textViewCreateLabelText, registering, buttonCreateButton, editTextCreateLabeledInput3, childAt, buttonCreateButton2, editTextCreateLabeledInput2, textViewCreateLabelText2, arrayList, mainActivity);
        LinearLayout verticalLayout3 = createVerticalLayout(mainActivity);
        verticalLayout3.setPadding(0, dp(mainActivity, 20), 0, 0);
        scrollableColumn.addView(verticalLayout3);
        // In each pair, the first item is the link label and the second the site path opened by
        // AddAction. Labels get an arrow suffix.
        for (GraphQlVariable link : (List<GraphQlVariable>) ChatUtilsKt.listOfAll(new GraphQlVariable[]{new GraphQlVariable("Тарифы и цены", "/pricing"), new GraphQlVariable("Общая информация", "/legal"), new GraphQlVariable("Пользовательское соглашение", "/legal/agreement"), new GraphQlVariable("Оферта", "/legal/offer"), new GraphQlVariable("Политика обработки персональных данных", "/legal/privacy")})) {
            String title = (String) link.first;
            String path = (String) link.second;
            Button buttonCreateButton4 = createButton(mainActivity, title + " ↗", new AddAction(mainActivity, path, 3));
            buttonCreateButton4.setTextSize(14.0f);
            buttonCreateButton4.setTypeface(Typeface.DEFAULT);
            buttonCreateButton4.setTextColor(iParseColor);
            buttonCreateButton4.setGravity(8388627);
            buttonCreateButton4.setPadding(0, dp(mainActivity, 8), 0, dp(mainActivity, 8));
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams5.bottomMargin = dp(mainActivity, 4);
            verticalLayout3.addView(buttonCreateButton4, layoutParams5);
        }
        textViewCreateLabelText.setOnLongClickListener(new LongPressListener(mainActivity, 2));
        // Background work starts only after the whole form exists. Its callback receives the
        // hidden container, both flags, the promo field and the link color.
        mainActivity.runInBackground(false, new ActivityTask(mainActivity, 5), new SocialLoginButtonsBuilder(scrollableColumn, verticalLayout, mainActivity, busy, registering, editTextCreateLabeledInput3, iParseColor));
    }

    /**
     * The only abstract member, so ViewFactory cannot be instantiated. Everything else is static
     * and is called on the class.
     */
    public abstract List clean(String str, List list);

    /**
     * Throws thrown as is, checked or not. The cast to T is erased at runtime, so the compiler
     * accepts it without a throws clause. The RuntimeException return type lets callers write
     * "throw rethrowUnchecked(th)", so the compiler sees that branch end.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
