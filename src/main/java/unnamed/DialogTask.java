/*
 * Runs one of several dialog actions on the activity, picked by the kind passed to the
 * constructor. Kind 0 shows a plan-change alert and hands its layout to DialogUpdater once
 * ActivityTask 7 finishes in the background. Kind 1 builds a large spending-history dialog, and
 * one DataLoader drives both its lists and its refresh button. Kind 2 creates a kind-3 instance
 * and passes it to runInBackground. Every other kind sends the logout GraphQL mutation directly
 * and returns the query result instead of Unit.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import pro.fennovio.MainActivity;

public final class DialogTask implements Task {
    /**
     * Chooses the branch in invoke: 0, 1 and 2 have their own cases, and any other value,
     * negatives included, runs the logout mutation.
     */
    public final int kind;
    public final MainActivity activity;

    public DialogTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                LinearLayout linearLayout = ViewUtils.createVerticalLayout(mainActivity);
                // Padding is 16dp on the sides and bottom but only 8dp on top, just under the
                // alert title.
                linearLayout.setPadding(ViewUtils.dp(mainActivity, 16), ViewUtils.dp(mainActivity, 8), ViewUtils.dp(mainActivity, 16), ViewUtils.dp(mainActivity, 16));
                ScrollView scrollView = new ScrollView(mainActivity);
                scrollView.addView(linearLayout);
                // A negative button with a null listener still dismisses the alert, because
                // AlertDialog closes on any button click by default.
                AlertDialog dialog = new AlertDialog.Builder(mainActivity)
                        .setTitle("Сменить тариф")
                        .setView(scrollView).setNegativeButton("Закрыть", null)
                        .create();
                dialog.show();
                // The dialog is shown before the loading label goes in, so the user sees it at
                // once while the plan list loads in the background; DialogUpdater later fills
                // this same layout.
                linearLayout.removeAllViews();
                linearLayout.addView(ViewUtils.createLabelText(mainActivity, "Загрузка…", 13.0f));
                mainActivity.runInBackground(true, new ActivityTask(mainActivity, 7), new DialogUpdater(dialog, linearLayout, mainActivity));
                return Unit.INSTANCE;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                Dialog dialog = new Dialog(mainActivity);
                // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before
                // setContentView, so the header row built below acts as the title bar.
                dialog.requestWindowFeature(1);
                LinearLayout linearLayout = ViewUtils.createVerticalLayout(mainActivity);
                ThemeColors defaults = mainActivity.defaults;
                linearLayout.setBackground(ViewUtils.createRoundedBackground(mainActivity, defaults.canvas, 16, defaults.border));
                LinearLayout header = ViewUtils.createHorizontalRow(mainActivity);
                header.setPadding(ViewUtils.dp(mainActivity, 16), ViewUtils.dp(mainActivity, 8), ViewUtils.dp(mainActivity, 8), ViewUtils.dp(mainActivity, 8));
                // A width of 0 with weight 1 gives the title all the leftover row width, which
                // keeps the close button pinned to the right edge.
                header.addView(ViewUtils.createLabelText(mainActivity, "История расходов", 18.0f), new LinearLayout.LayoutParams(0, -2, 1.0f));
                View closeButton = ViewUtils.createButton(mainActivity, "Закрыть", new DismissListener(dialog, 1));
                closeButton.setContentDescription("Закрыть историю расходов");
                header.addView(closeButton);
                linearLayout.addView(header);
                // KeyedTask(0) is only the first listener; the listener set further down replaces
                // it once the DataLoader exists.
                Button updateButton = ViewUtils.createButton(mainActivity, "Обновить", new KeyedTask(0));
                linearLayout.addView(updateButton);
                LinearLayout topList = ViewUtils.createVerticalLayout(mainActivity);
                LinearLayout bottomList = ViewUtils.createVerticalLayout(mainActivity);
                ScrollView scrollView = new ScrollView(mainActivity);
                scrollView.setFillViewport(true);
                scrollView.setPadding(ViewUtils.dp(mainActivity, 16), 0, ViewUtils.dp(mainActivity, 16), ViewUtils.dp(mainActivity, 16));
                ViewGroup content = ViewUtils.createVerticalLayout(mainActivity);
                content.addView(topList);
                content.addView(bottomList);
                scrollView.addView(content);
                // Height 0 with weight 1 lets the scroll area take whatever height remains below
                // the header and the update button.
                linearLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                dialog.setContentView(linearLayout);
                dialog.show();
                // The window size is set after show(), and only when getWindow() returns a window.
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    DisplayMetrics displayMetrics = mainActivity.getResources().getDisplayMetrics();
                    // The width is the screen width minus 40dp, capped at 680dp. For example, at
                    // 1080px and density 2.625 that gives min(1080-105, 1785) = 975px; a
                    // 2340px-tall screen gives a height of 1989px.
                    window.setLayout(Math.min(displayMetrics.widthPixels - ViewUtils.dp(mainActivity, 40), ViewUtils.dp(mainActivity, 680)),
                            (int) (displayMetrics.heightPixels * 0.85));
                    window.setGravity(17);
                }
                // These holders are shared state for DataLoader, which keeps its own reference
                // in objectRef3 so the update button and later loads can call it again.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                ObjectRef objectRef = new ObjectRef(0);
                BooleanRef booleanRef = new BooleanRef();
                BooleanRef booleanRef2 = new BooleanRef();
                ObjectRef objectRef2 = new ObjectRef(0);
                // The holder starts as an empty string rather than null, so DataLoader receives a
                // string on its first run.
                objectRef2.value = "";
                BooleanRef booleanRef3 = new BooleanRef();
                ObjectRef objectRef3 = new ObjectRef(0);
                // DataLoader is given objectRef3 while it is still empty, and it can reach itself
                // only through that holder after this assignment.
                objectRef3.value = new DataLoader(booleanRef, objectRef, objectRef2, booleanRef3, mainActivity, bottomList, updateButton,
                        booleanRef2, linkedHashMap, objectRef3, dialog, scrollView, linkedHashSet, topList);
                updateButton.setOnClickListener(new ClickListener(6, objectRef3));
                // Initial load of the history
                ((Function1) objectRef3.value).invoke(Boolean.FALSE);
                return Unit.INSTANCE;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                // Kind 3 falls to the default branch, so the logout request runs in the background
                // and its result goes to CallbackHandler kind 27.
                DialogTask logoutTask = new DialogTask(mainActivity, 3);
                CallbackHandler callback = new CallbackHandler(mainActivity, 27);
                mainActivity.runInBackground(true, logoutTask, callback);
                return Unit.INSTANCE;
            }
            default: {
                GraphQlVariable[] variables = new GraphQlVariable[1];
                MainActivity mainActivity = this.activity;
                ApiClient api = mainActivity.getApi();
                // A missing refreshToken in the session data becomes "", so the mutation always
                // carries the variable.
                String refreshToken = ChatUi.optStringOrDefault(mainActivity.getSession().sessionData, "refreshToken", "");
                variables[0] = new GraphQlVariable("refreshToken", refreshToken);
                // 28 is the mask of parameters left at their defaults
                return ApiClient.queryGraphql(api, "mutation Logout($refreshToken: String) {\n  logout(refreshToken: $refreshToken)\n}",
                        ChatUi.buildJsonObject(variables), false, null, 28);
            }
        }
    }
}
