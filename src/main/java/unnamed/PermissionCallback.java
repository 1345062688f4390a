/*
 * Handles the JSON result of an update check. It first clears downloadStarted, then reports that
 * the app is up to date, rejects an unusable download link, or, while waitingForInstall is set,
 * swaps the progress dialog for an UpdateDialog whose action downloads and installs. Toasts for
 * these cases and for failures appear only when showErrors is true.
 */
package unnamed;

import android.app.Dialog;

import java.net.URI;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class PermissionCallback implements Function1 {
    public final UpdateManager checker;
    public final boolean showErrors;

    public PermissionCallback(UpdateManager base, boolean flag) {
        checker = base;
        showErrors = flag;
    }

    @Override
    public final Object invoke(Object obj) {
        ResultHelper resulthelper = (ResultHelper) obj;
        UpdateManager base = checker;
        // Cleared before any branch, so it is reset on success and on failure alike.
        base.downloadStarted = false;
        MainActivity mainactivity = base.activity;
        Object obj1 = resulthelper.value;
        Throwable throwable = ResultHelper.exceptionOrNull(obj1);
        if (throwable == null) {
            JSONObject jsonobject = (JSONObject) obj1;
            // Any latestVersionCode not above 2, including a missing field that optLong reads as
            // 0, counts as up to date.
            if (jsonobject.optLong("latestVersionCode") <= 2L || jsonobject.optLong("latestVersionCode") <= 0L) {
                if (showErrors) {
                    ViewFactory.showToast(mainactivity, "Установлена последняя версия");
                }
            } else {
                String s = jsonobject.optString("downloadUrl");
                Object obj3;
                try {
                    URI uri = new URI(s);
                    obj3 = false;
                    if (ChatUtilsKt.areEqual(uri.getScheme(), "https")) {
                        String s1 = uri.getHost();
                        if (s1 != null && StringUtils.isBlank(s1) ^ true && uri.getUserInfo() == null) {
                            obj3 = true;
                        }
                    }
                } catch (Throwable th) {
                    obj3 = new ResultFailure(th);
                }
                if (!((Boolean) (obj3 instanceof ResultFailure ? false : (Boolean) obj3))) {
                    if (showErrors) {
                        ViewFactory.showToast(mainactivity, "На сервере не задана корректная HTTPS-ссылка на APK");
                    }
                } else if (base.waitingForInstall) {
                    Dialog dialog = base.progressDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    UpdateDialog dialogBox = new UpdateDialog(mainactivity);
                    String message = jsonobject.optString("message");
                    // A blank server message falls back to "A new version of the app is
                    // available." in Russian.
                    dialogBox.bindAction(StringUtils.isBlank(message) ? "Доступна новая версия приложения." : message,
                            "Обновление Fennovio", "Новая версия готова к загрузке", "Скачать и установить",
                            new ActivityTask2(base, jsonobject, 1));

                    dialogBox.show();
                    // Stored as the progress dialog, so a later result dismisses it through the
                    // branch above.
                    base.progressDialog = dialogBox;
                }
            }
        } else if (showErrors) {
            String message = throwable.getMessage();
            // Shows the failure's message, or a generic "could not check for updates" text when it
            // has none.
            ViewFactory.showToast(mainactivity, message == null ? "Не удалось проверить обновления" : message);
        }
        return Unit.INSTANCE;
    }
}
