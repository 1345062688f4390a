/*
 * Drives an app update download through DownloadManager and keeps its state in the "app_updates"
 * preferences: the download id, the target file, and flags such as waitingPermission and
 * autoInstallAttempted. start either reopens the progress dialog for a download already recorded
 * or launches one background UpdateTask. showProgressDialog builds the dialog and polls once.
 * pollDownloadStatus reads the download row, updates the dialog, and on success may call
 * verifyUpdate, which checks the APK in the background. cancelDownload undoes all of this: it
 * removes the download, the file, the stored keys, the notification and the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import pro.fennovio.MainActivity;

public final class UpdateManager {
    public final MainActivity activity;
    public final DownloadManager downloadManager;
    public final SharedPreferences prefs;
    /**
     * Dialog for the current download, or null. Polling updates it only while it is showing.
     */
    public UpdateDialog progressDialog;
    /**
     * Set by start so that a second call, made before a download id is stored, does not launch
     * another UpdateTask.
     */
    public boolean downloadStarted;
    /**
     * When true, a successful download starts verification, at most once per download because of
     * the autoInstallAttempted flag.
     */
    public boolean waitingForInstall;
    /**
     * Set before the verifier starts, so that repeated verifyUpdate calls do not launch
     * overlapping checks.
     */
    public boolean checkingUpdate;
    public final RepeatingRunnable receiver;
    public static boolean active;

    public UpdateManager(MainActivity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("app_updates", 0);
        this.downloadManager = activity.getSystemService(DownloadManager.class);
        this.receiver = new RepeatingRunnable(0, this);
    }

    public static void start(UpdateManager manager, int autoInstall) {
        // Only bit 0 counts: 3 gives true, and 2 gives false.
        boolean autoInstallBool = (autoInstall & 1) != 0;
        SharedPreferences prefs = manager.prefs;
        // An id of -1 means no download is recorded. A stored id means one is already in progress,
        // so only the dialog is shown.
        if (prefs.getLong("id", -1L) != -1L) {
            manager.showProgressDialog();
        } else if (!manager.downloadStarted) {
            manager.downloadStarted = true;
            manager.activity.runInBackground(false, new UpdateTask(manager, 0), new PermissionCallback(manager, autoInstallBool));
        }
    }

    public final void cancelDownload() {
        SharedPreferences prefs = this.prefs;
        long downloadId = prefs.getLong("id", -1L);
        // Each step tolerates missing state: without an id nothing is removed from
        // DownloadManager, and without a path no file is deleted.
        if (downloadId != -1L) {
            long[] ids = {downloadId};
            this.downloadManager.remove(ids);
        }
        String filePath = prefs.getString("file", null);
        if (filePath != null) {
            File file = new File(filePath);
            file.delete();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("id").remove("version").remove("file").remove("waitingPermission").remove("debugTest").remove("autoInstallAttempted");
        // commit writes synchronously, so the keys are gone before the dialog is closed and any
        // later poll runs.
        editor.commit();
        NotificationManager notificationManager = this.activity.getSystemService(NotificationManager.class);
        notificationManager.cancel(4102);

        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.progressDialog = null;
    }

    public final void verifyUpdate() {
        SharedPreferences prefs = this.prefs;
        long downloadId = prefs.getLong("id", -1L);
        if (downloadId != -1L) {
            String filePath = prefs.getString("file", null);
            // Verification needs both an id and a file path. checkingUpdate blocks a second check
            // while one is running.
            if (filePath != null && !this.checkingUpdate) {
                this.checkingUpdate = true;
                UpdateDialog progressDialog = this.progressDialog;
                if (progressDialog != null) {
                    progressDialog.progressText = "Проверяем обновление…";
                    progressDialog.statusView.setText("Проверяем обновление…");
                    // The install button is disabled while checking, so the user cannot start an
                    // install from a file that is not yet verified.
                    progressDialog.installButton.setEnabled(false);
                }
                DownloadedApkVerifier verifier = new DownloadedApkVerifier(this, downloadId, filePath);
                Callback callback = new Callback(1, this);
                // The verifier gets the id and path read above. Callback kind 1 for this manager
                // is passed as the second task.
                this.activity.runInBackground(false, verifier, callback);
            }
        }
    }

    public final void pollDownloadStatus() {
        SharedPreferences prefs = this.prefs;
        long downloadId = prefs.getLong("id", -1L);
        if (downloadId != -1L) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager downloadManager = this.downloadManager;
            // query can return null; in that case the poll does nothing.
            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                Throwable throwable = null;
                try {
                    final UpdateManager manager = this;
                    boolean moveToFirst = cursor.moveToFirst();
                    MainActivity activity = manager.activity;
                    statusSwitch: {
                        if (moveToFirst) {
                            // The columns match DownloadManager's status and byte-count columns,
                            // and status 8 is STATUS_SUCCESSFUL.
                            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                            boolean statusSuccess = status == 8;
                            long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
                            long bytesSoFar = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"));
                            UpdateDialog progressDialog = manager.progressDialog;
                            boolean showing = false;
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    showing = true;
                                }
                                // A dialog that was dismissed is still referenced but gets no
                                // updates.
                                if (!showing) {
                                    progressDialog = null;
                                }
                                if (progressDialog != null) {
                                    progressDialog.updateState(status, bytesSoFar, totalSize);
                                }
                            }
                            boolean isWaitingForInstall = false;
                            // autoInstallAttempted is stored before verifyUpdate runs, so later
                            // polls of the same successful download do not verify again.
                            // cancelDownload clears the flag.
                            if (manager.waitingForInstall && !prefs.getBoolean("autoInstallAttempted", false)) {
                                isWaitingForInstall = true;
                            }
                            if (statusSuccess && isWaitingForInstall) {
                                prefs.edit().putBoolean("autoInstallAttempted", true).apply();
                                manager.verifyUpdate();
                            }
                            // A pending permission wait is used up once the download succeeds.
                            // Verification goes ahead only if the app can now request package
                            // installs.
                            if (statusSuccess && prefs.getBoolean("waitingPermission", false)) {
                                prefs.edit().putBoolean("waitingPermission", false).apply();
                                if (activity.getPackageManager().canRequestPackageInstalls()) {
                                    manager.verifyUpdate();
                                }
                            }
                            break statusSwitch;
                        }
                        // There is no row for the stored id, so the local state is reset and a
                        // toast asks the user to check for updates again.
                        manager.cancelDownload();
                        ViewFactory.showToast(activity, "Загрузка удалена. Проверьте обновления повторно.");
                    }
                } catch (Throwable exception) {
                    throwable = exception;
                    throw exception;
                } finally {
                    if (throwable == null) {
                        cursor.close();
                    } else {
                        try {
                            ChatLayouts.closeWithSuppressed(cursor, throwable);
                        } catch (IOException e) {
                            // The IOException it declares leaves undeclared.
                            throw sneakyThrow(e);
                        }
                    }
                }
            }
        }
    }

    public final void showProgressDialog() {
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            // The earlier dialog is dismissed first, so only one progress dialog is on screen.
            dialog.dismiss();
        }

        UpdateDialog progressDialog = new UpdateDialog(this.activity);
        UpdateTask installTask = new UpdateTask(this, 2);
        UpdateTask cancelTask = new UpdateTask(this, 3);
        TextView descriptionView = progressDialog.descriptionView;
        descriptionView.setText("Можно продолжать пользоваться Fennovio. Когда загрузка завершится, откроется установка обновления.");
        Button installButton = progressDialog.installButton;
        installButton.setText("Установить обновление");
        // 8 is View.GONE, so the install button starts hidden.
        installButton.setVisibility(8);
        installButton.setOnClickListener(new ClickListener(4, installTask));
        Button laterButton = progressDialog.laterButton;
        laterButton.setText("Скрыть и продолжить");
        laterButton.setOnClickListener(new DismissClickListener(progressDialog, 0));
        ClickListener clickListener = new ClickListener(5, cancelTask);
        Button cancelButton = progressDialog.cancelButton;
        cancelButton.setOnClickListener(clickListener);
        // The bar starts indeterminate; the poll below passes the status and byte counts to
        // updateState right away.
        progressDialog.progressBar.setIndeterminate(true);
        progressDialog.show();

        // The field is set before polling, so pollDownloadStatus sees this new dialog and updates
        // it.
        this.progressDialog = progressDialog;
        this.pollDownloadStatus();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the same exception object is thrown unchanged.
        throw (T) thrown;
    }
}
