/*
 * Implements a one-argument callback for the activity whose behaviour is picked by kind. Kinds 0
 * to 5 append views to a given LinearLayout: a row from ChatUi.addLoadingRow, a theme picker with
 * a chat font slider, a feedback form, link rows, or legal links. The higher kinds receive a
 * JSONObject result and then reload the user, reload the thread or show a toast. Every branch
 * returns Unit, and views go to the end of the parent in the order they are created.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class ViewBuilderAction implements Function1 {
    public final int kind;

    public final MainActivity activity;

    public ViewBuilderAction(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        final MainActivity mainActivity = this.activity;
        Unit unit = Unit.INSTANCE;
        switch (i) {
            case 0:
                final LinearLayout linearLayout = (LinearLayout) obj;
                linearLayout.getClass();
                // The row gets a CallbackHandler of kind 21; kind 3 below does the same with kind
                // 25.
                ChatUi.addLoadingRow(mainActivity, linearLayout, new CallbackHandler(mainActivity, 21));
                return unit;

            case 1:
                final LinearLayout linearLayout2 = (LinearLayout) obj;
                linearLayout2.getClass();
                mainActivity.getClass();
                LinearLayout themeRow = ViewFactory.createHorizontalRow(mainActivity);
                // One button per theme option, left to right; each option carries the preference
                // key, the label and the icon name.
                for (TripleResult option : (List<TripleResult>) ChatUtilsKt.listOfAll(new TripleResult[]{new TripleResult("light", "\u0421\u0432\u0435\u0442\u043b\u0430\u044f", "sun"), new TripleResult("dark", "\u0422\u0451\u043c\u043d\u0430\u044f", "moon"), new TripleResult("system", "\u041a\u0430\u043a \u0432 \u0441\u0438\u0441\u0442\u0435\u043c\u0435", "monitor")})) {
                    String themeKey = (String) option.first;
                    String label = (String) option.second;
                    String iconName = (String) option.third;
                    // 0x30 masks the night mode bits, 32 means night mode is on
                    int notNight = (mainActivity.getResources().getConfiguration().uiMode & 0x30) != 32 ? 1 : 0;
                    ThemeColors palette;
                    // Each button previews its option's colours: light always gets LIGHT, dark
                    // always gets DARK, and system gets LIGHT only when the device is not in night
                    // mode.
                    if (!themeKey.equals("light") && (!themeKey.equals("system") || notNight == 0)) {
                        palette = ThemeColors.DARK;
                    } else {
                        palette = ThemeColors.LIGHT;
                    }
                    Button themeButton = ViewFactory.createButton(mainActivity, label, new AddAction(mainActivity, themeKey, 2));
                    String string = mainActivity.getSession().prefs.getString("theme", "system");
                    string.getClass();
                    // The stored "theme" preference, "system" when unset, decides which button is
                    // selected, and that selection then picks accent or border for the outline and
                    // accent or muted for the icon tint.
                    themeButton.setSelected(string.equals(themeKey));
                    themeButton.setContentDescription("Тема: ".concat(label));
                    themeButton.setTextSize(12.0f);
                    // 17 is Gravity.CENTER.
                    themeButton.setGravity(17);
                    themeButton.setTextColor(palette.text);
                    themeButton.setMinHeight(ViewFactory.dp(mainActivity, 96));
                    themeButton.setMinimumHeight(ViewFactory.dp(mainActivity, 96));
                    themeButton.setPadding(ViewFactory.dp(mainActivity, 4), ViewFactory.dp(mainActivity, 20), ViewFactory.dp(mainActivity, 4), ViewFactory.dp(mainActivity, 12));
                    int background = palette.canvas;
                    boolean selected = themeButton.isSelected();
                    ThemeColors current = mainActivity.defaults;
                    // The fill comes from the option's own palette, while the outline colour comes
                    // from the activity's current defaults, with a corner value of 12.
                    themeButton.setBackground(ViewFactory.createRoundedBackground(mainActivity, background, 12, selected ? current.accent : current.border));
                    themeButton.setCompoundDrawablesWithIntrinsicBounds(null,
                            new IconDrawable(iconName, themeButton.isSelected() ? mainActivity.defaults.accent : palette.muted, ViewFactory.dp(mainActivity, 28)), null, null);
                    themeButton.setCompoundDrawablePadding(ViewFactory.dp(mainActivity, 4));
                    // Width 0 with weight 1 and WRAP_CONTENT height splits the row equally among
                    // the three buttons.
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    // Only the last option, system, gets no end margin, so no gap follows the
                    // final button.
                    params.setMarginEnd(themeKey.equals("system") ? 0 : ViewFactory.dp(mainActivity, 6));
                    themeRow.addView(themeButton, params);
                }
                linearLayout2.addView(themeRow);
                LinearLayout linearLayout3 = ViewFactory.createHorizontalRow(mainActivity);
                linearLayout3.setPadding(0, ViewFactory.dp(mainActivity, 10), 0, 0);
                linearLayout3.addView(ViewFactory.createLabelText(mainActivity, "Шрифт в чатах", 14.0f), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                // The label shows the chat font scale as a rounded percentage; for example 1.0
                // gives 100.5, which truncates to 100%.
                final TextView textView = ViewFactory.createLabelText(mainActivity, ((int) ((mainActivity.getSession().getChatFontScale() * 100.0f) + 0.5f)) + "%", 14.0f);
                linearLayout3.addView(textView);
                linearLayout2.addView(linearLayout3);
                SeekBar seekBar = new SeekBar(mainActivity);
                seekBar.setContentDescription("Размер шрифта в чатах");
                seekBar.setMax(10);
                // Progress counts 0.05 steps above 0.85 with rounding, so by this formula 0 to 10
                // matches scales 0.85 to 1.35; a scale of 1.0 gives 0.15 / 0.05 + 0.5 = 3.5 and
                // progress 3.
                seekBar.setProgress((int) ((mainActivity.getSession().getChatFontScale() - 0.85f) / 0.05f + 0.5f));
                ColorStateList colorStateList = ColorStateList.valueOf(mainActivity.defaults.accent);
                seekBar.setProgressTintList(colorStateList);
                seekBar.setThumbTintList(colorStateList);
                seekBar.setOnSeekBarChangeListener(new FontScaleListener(mainActivity, textView));
                linearLayout2.addView(seekBar, new LinearLayout.LayoutParams(-1, ViewFactory.dp(mainActivity, 36)));
                return unit;

            case 2:
                final LinearLayout parent = (LinearLayout) obj;
                parent.getClass();
                final MainActivity mainActivity2 = this.activity;
                mainActivity2.getClass();
                final EditText createEditText = ViewFactory.createTextInputWithDefaults(6, "Опишите проблему или предложение", null, mainActivity2, false);
                createEditText.setMinLines(3);
                // 8388659 is Gravity.TOP | Gravity.START, so the multi-line text begins at the top
                // start corner.
                createEditText.setGravity(8388659);
                // 147457 combines TYPE_CLASS_TEXT, TYPE_TEXT_FLAG_CAP_SENTENCES and
                // TYPE_TEXT_FLAG_MULTI_LINE.
                createEditText.setInputType(147457);
                // Input is capped at 2000 characters.
                createEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2000)});
                createEditText.setContentDescription("Опишите проблему или предложение");
                final TextView viewLabel = ViewFactory.createLabelText(mainActivity2, "", 13.0f);
                viewLabel.setTextIsSelectable(true);
                // The error label and its copy button start GONE (8) and are placed last in the
                // form; the copy action of kind 8 is given this label.
                viewLabel.setVisibility(8);
                final Button button = ViewFactory.createButton(mainActivity2, "Копировать", new ActivityTask2(mainActivity2, viewLabel, 8));
                button.setContentDescription("Скопировать текст ошибки");
                button.setVisibility(8);
                // The send button is created after its click listener, so the listener and the
                // text watcher get this holder and read the button from it once its value is set
                // below.
                final ObjectRef buttonHolder = new ObjectRef(0);
                final UiTask sendClickListener = new UiTask(createEditText, buttonHolder, viewLabel, button, mainActivity2, parent);
                final Button sendButton = ViewFactory.createButton(mainActivity2, "Отправить", sendClickListener);
                ViewFactory.styleAccentButton(sendButton, mainActivity2);
                // The send button starts disabled and at half opacity.
                sendButton.setEnabled(false);
                sendButton.setAlpha(0.5f);
                buttonHolder.value = sendButton;
                final ActivityTask2 textChangeAction = new ActivityTask2(buttonHolder, createEditText, 9);
                createEditText.addTextChangedListener(new InputWatcher(3, textChangeAction));
                parent.addView(createEditText);
                final Object button2 = buttonHolder.value;
                if (button2 != null) {
                    // On screen the order is input, send button, version label with an 8 dp top
                    // margin, then the hidden error label and copy button.
                    parent.addView((Button) button2);
                    final TextView createLabel = ViewFactory.createLabelText(mainActivity2, "Версия: 0.8.13", 13.0f);
                    createLabel.setTextColor(mainActivity2.defaults.muted);
                    createLabel.setTextIsSelectable(true);
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    ((ViewGroup.MarginLayoutParams)layoutParams).topMargin = ViewFactory.dp(mainActivity2, 8);
                    parent.addView(createLabel, (ViewGroup.LayoutParams)layoutParams);
                    parent.addView(viewLabel);
                    parent.addView(button);
                    return unit;
                }
                ChatUtilsKt.throwUninitialized("send");
                throw null;

            case 3:
                final LinearLayout linearLayout7 = (LinearLayout) obj;
                linearLayout7.getClass();
                ChatUi.addLoadingRow(mainActivity, linearLayout7, new CallbackHandler(mainActivity, 25));
                return unit;

            case 4:
                final LinearLayout parent2 = (LinearLayout) obj;
                parent2.getClass();
                // Three link rows, each given a title, an icon name and a target address, added in
                // this order.
                ChatUi.addLinkRow(parent2, mainActivity, "Телеграм канал", "telegram", "https://t.me/+exampleChannel");
                ChatUi.addLinkRow(parent2, mainActivity, "Скачать nightly сборку", "android", "https://api.app.example/files/app_nightly.apk");
                ChatUi.addLinkRow(parent2, mainActivity, "Скачать release сборку", "android", "https://api.app.example/files/app_latest.apk");
                return unit;

            case 5:
                final LinearLayout parent3 = (LinearLayout) obj;
                parent3.getClass();
                final TextView createLink = ViewFactory.createButton(mainActivity, "Тарифы и цены ↗", new ActivityTask(mainActivity, 29));
                // 8388627 is Gravity.START | Gravity.CENTER_VERTICAL, so link text sits at the
                // start edge.
                createLink.setGravity(8388627);
                createLink.setTextColor(mainActivity.defaults.accent);
                parent3.addView(createLink);
                // Each pair holds a title and a relative path; the button label gets a trailing
                // arrow, and an AddAction of kind 19 receives the path.
                for (GraphQlVariable entry : (List<GraphQlVariable>) ChatUtilsKt.listOfAll(new GraphQlVariable[] { new GraphQlVariable("Общая информация", "/legal"), new GraphQlVariable("Пользовательское соглашение", "/legal/agreement"), new GraphQlVariable("Оферта", "/legal/offer"), new GraphQlVariable("Политика обработки персональных данных", "/legal/privacy") })) {
                    final String title = (String) entry.first;
                    final String path = (String) entry.second;
                    final TextView link = ViewFactory.createButton(mainActivity, title + " ↗", new AddAction(mainActivity, path, 19));
                    link.setGravity(8388627);
                    link.setTextColor(mainActivity.defaults.accent);
                    parent3.addView(link, new LinearLayout.LayoutParams(-1, -2));
                }
                return unit;

            case 6:
                ((JSONObject)obj).getClass();
                // Kinds 6, 8, 10 and the default all reload the user, using the JSONObject only
                // for the null check that getClass makes.
                mainActivity.loadUser();
                return unit;

            case 7:
                ((JSONObject)obj).getClass();
                // Kind 7 reloads the thread instead, and kind 9 only shows a toast.
                mainActivity.reloadThread();
                return unit;

            case 8:
                ((JSONObject)obj).getClass();
                mainActivity.loadUser();
                return unit;

            case 9:
                ((JSONObject)obj).getClass();
                ViewFactory.showToast(mainActivity, "Ссылка отозвана");
                return unit;

            case 10:
                ((JSONObject)obj).getClass();
                mainActivity.loadUser();
                return unit;

            default:
                ((JSONObject)obj).getClass();
                mainActivity.loadUser();
                return unit;
        }
    }
}
