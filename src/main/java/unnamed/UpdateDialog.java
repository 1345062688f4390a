/*
 * Builds and drives an app-update dialog: a rounded card inside a ScrollView holding an icon,
 * title, message, description, status line, progress bar, size line and three buttons. bindAction
 * sets the offer state, with only texts and install and dismiss buttons shown. updateState maps a
 * DownloadManager status plus byte counts to texts, progress and visibility. show then sizes the
 * window to the screen.
 */
package unnamed;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import pro.fennovio.MainActivity;

public final class UpdateDialog extends Dialog {
    public static final int DEFAULT_MODE;
    public final MainActivity activity;
    public final TextView titleView;
    public final TextView messageView;
    public final TextView descriptionView;
    public final TextView statusView;
    public final TextView sizeView;
    public final ProgressBar progressBar;
    public final Button installButton;
    public final Button laterButton;
    public final Button cancelButton;
    /**
     * Starts null; while null, updateState builds the status line itself.
     */
    public String progressText;

    static {
        DEFAULT_MODE = 0;
    }

    public UpdateDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
        // createTextView reads this.activity, so the activity must be assigned first, as on the
        // line above.
        titleView = createTextView("Обновление Fennovio", 23f, false);
        messageView = createTextView("Новая версия готова к загрузке", 13f, true);
        descriptionView = createTextView("", 15f, false);
        statusView = createTextView("", 14f, false);
        sizeView = createTextView("", 12f, true);

        // Horizontal style with max 100, so progress values are percentages.
        ProgressBar progress = new ProgressBar(
                activity,
                null,
                android.R.attr.progressBarStyleHorizontal);
        progress.setMax(100);
        progress.setProgressTintList(ColorStateList.valueOf(activity.defaults.accent));
        progress.setProgressBackgroundTintList(ColorStateList.valueOf(activity.defaults.border));
        // Kept out of accessibility; the status line carries the same percentage as text.
        progress.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        progressBar = progress;

        // bindAction later sets new click listeners on installButton and laterButton; cancelButton
        // keeps what it gets here.
        installButton = ViewFactory.createButton(activity, "Скачать обновление", new KeyedTask(16));
        ViewFactory.styleAccentButton(installButton, activity);
        installButton.setMinHeight(ViewFactory.dp(activity, 50));

        laterButton = ViewFactory.createButton(activity, "Позже", new KeyedTask(16));
        laterButton.setMinHeight(ViewFactory.dp(activity, 48));

        cancelButton = ViewFactory.createButton(activity, "Отменить загрузку", new KeyedTask(16));
        cancelButton.setTextColor(activity.defaults.muted);

        LinearLayout root = ViewFactory.createVerticalLayout(activity);
        root.setPadding(ViewFactory.dp(activity, 24), ViewFactory.dp(activity, 24),
                ViewFactory.dp(activity, 24), ViewFactory.dp(activity, 16));
        root.setBackground(ViewFactory.createRoundedBackground(activity, activity.defaults.card, 24, activity.defaults.border));

        // Window features must be requested before setContentView further down, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView icon = createTextView("↓", 28f, false);
        icon.setGravity(Gravity.CENTER);
        icon.setTextColor(activity.defaults.accent);
        icon.setBackground(ViewFactory.createRoundedBackground(activity, activity.defaults.userBubble, 18, 4));
        icon.setContentDescription("Обновление приложения");
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                ViewFactory.dp(activity, 56),
                ViewFactory.dp(activity, 56));
        iconParams.bottomMargin = ViewFactory.dp(activity, 20);
        root.addView(icon, iconParams);

        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        root.addView(titleView);
        root.addView(messageView, topMarginParams(6));
        root.addView(descriptionView, topMarginParams(18));
        root.addView(statusView, topMarginParams(20));

        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewFactory.dp(activity, 6));
        progressParams.topMargin = ViewFactory.dp(activity, 12);
        progressParams.bottomMargin = ViewFactory.dp(activity, 8);
        root.addView(progressBar, progressParams);
        root.addView(sizeView);
        root.addView(installButton, topMarginParams(24));
        root.addView(laterButton, topMarginParams(4));
        // Added without margin params, so it sits directly under laterButton.
        root.addView(cancelButton);

        ScrollView scrollView = new ScrollView(activity);
        scrollView.setFillViewport(false);
        scrollView.addView(root);
        setContentView(scrollView);

        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the rounded card corners show, with the screen
            // behind dimmed to 60%.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.6f);
        }
    }

    @Override
    public final void show() {
        super.show();
        MainActivity activity = this.activity;
        // Runs after super.show so the window exists and this layout overrides its defaults. Width
        // is min(screen - 40dp, 420dp): a 1080px screen at density 3 gives min(960, 1260) = 960px.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int dialogWidth = Math.min(
                screenWidth - ViewFactory.dp(activity, 40),
                ViewFactory.dp(activity, 420));
        Window window = getWindow();
        if (window != null) {
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public final TextView createTextView(String text, float textSizeSp, boolean secondary) {
        MainActivity activity = this.activity;
        TextView textView = new TextView(activity);
        textView.setText(text);
        // setTextSize(float) takes sp, so text follows the user's font scale.
        textView.setTextSize(textSizeSp);
        textView.setTextColor(secondary ? activity.defaults.muted : activity.textColor);
        // Adds a fixed 3dp of extra spacing between lines, with the multiplier left at 1.
        textView.setLineSpacing(ViewFactory.dp(activity, 3), 1f);
        textView.setIncludeFontPadding(false);
        return textView;
    }

    public final LinearLayout.LayoutParams topMarginParams(int marginDp) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ViewFactory.dp(activity, marginDp);
        return layoutParams;
    }

    /**
     * Resets the dialog to an offer: the title gets actionText and the message gets status, while
     * the progress widgets and cancel button are hidden. The install button runs action through
     * ActionClickListener, and the later button dismisses the dialog.
     */
    public final void bindAction(
            String description,
            String actionText,
            String status,
            String buttonText,
            Task action) {
        titleView.setText(actionText);
        messageView.setText(status);
        descriptionView.setText(description);
        statusView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        sizeView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        installButton.setText(buttonText);
        installButton.setOnClickListener(new ActionClickListener(action, 5));
        laterButton.setText("Позже");
        laterButton.setOnClickListener(new DismissClickListener(this, 1));
    }

    public final void updateState(int state, long receivedBytes, long totalBytes) {
        UpdateDialog dialog = this;
        // Only SUCCESSFUL and FAILED are special; every other status, such as pending, running or
        // paused, is treated as in progress.
        boolean isCompleted = state == DownloadManager.STATUS_SUCCESSFUL;
        boolean isFailed = state == DownloadManager.STATUS_FAILED;

        String title = isCompleted
                ? "Готово к установке"
                : (isFailed ? "Не удалось скачать" : "Загружаем обновление");
        dialog.titleView.setText(title);

        String status = isCompleted
                ? "Новая версия уже на устройстве"
                : (isFailed
                        ? "Обновление можно скачать повторно"
                        : "Fennovio обновляется");
        dialog.messageView.setText(status);

        String description = isCompleted
                ? "Если установка была отменена, её можно открыть повторно. Повторно скачивать обновление не нужно."
                : (isFailed
                        ? "Проверьте подключение и свободное место. Отмените эту загрузку и попробуйте снова."
                        : "Можно продолжать пользоваться Fennovio. После скачивания откроется системная установка.");
        dialog.descriptionView.setText(description);

        // A preset progress text replaces the computed status line.
        String statusText = dialog.progressText;
        if (statusText == null) {
            if (isCompleted) {
                statusText = "Загрузка завершена";
            } else if (isFailed) {
                statusText = "Загрузка прервана";
            } else if (state == DownloadManager.STATUS_PAUSED) {
                statusText = "Ожидаем подключения…";
            } else if (totalBytes > 0) {
                // Long arithmetic with a cap: 3,145,728 of 12,582,912 bytes gives 25%, and
                // received above total still shows 100%.
                statusText = Math.min(receivedBytes * 100L / totalBytes, 100L) + "%";
            } else {
                statusText = "Подготавливаем загрузку…";
            }
        }
        dialog.statusView.setText(statusText);

        int progressVisibility = isFailed ? View.GONE : View.VISIBLE;
        dialog.progressBar.setVisibility(progressVisibility);
        // Indeterminate while the size is unknown and not finished; on failure the bar is hidden
        // anyway.
        dialog.progressBar.setIndeterminate(!isCompleted && totalBytes <= 0);

        int progressValue;
        // Completion forces 100 whatever the byte counts; with an unknown total, 0 sits under the
        // indeterminate animation.
        if (isCompleted) {
            progressValue = 100;
        } else if (totalBytes > 0) {
            progressValue = Math.min((int) (100L * receivedBytes / totalBytes), 100);
        } else {
            progressValue = 0;
        }
        dialog.progressBar.setProgress(progressValue);

        String sizeText;
        if (totalBytes > 0) {
            // With the Russian locale the decimal separator is a comma: 5,242,880 of 20,971,520
            // bytes gives "5,0 МБ из 20,0 МБ".
            sizeText = formatMegabytes(receivedBytes) + " из " + formatMegabytes(totalBytes);
        } else {
            sizeText = "Размер загрузки уточняется";
        }
        dialog.sizeView.setText(sizeText);
        dialog.sizeView.setVisibility(isFailed ? View.GONE : View.VISIBLE);

        // Shown only after completion, so a failed or running download offers just the later and
        // cancel buttons.
        int installVisibility = isCompleted ? View.VISIBLE : View.GONE;
        dialog.installButton.setVisibility(installVisibility);

        String laterText = (isCompleted || isFailed)
                ? "Закрыть"
                : "Скрыть и продолжить";
        dialog.laterButton.setText(laterText);

        // Only the label changes here; the click listener and visibility stay as they were set
        // before.
        String cancelText = isCompleted
                ? "Удалить скачанный файл"
                : "Отменить загрузку";
        dialog.cancelButton.setText(cancelText);
    }

    public static String formatMegabytes(long bytes) {
        // Negative counts are clamped to 0, then divided by 1,048,576 and shown to one decimal.
        long safeBytes = Math.max(0, bytes);
        double megabytes = safeBytes / (1024.0 * 1024.0);
        return String.format(Locale.forLanguageTag("ru"), "%.1f МБ", megabytes);
    }
}
