/*
 * Reports a failed request on the activity: the exception's message appears as a toast, then the
 * login screen opens for a 401 when the session has no access token left. Nothing at all happens
 * once the activity is destroyed or when the visible flag is false.
 */
package unnamed;

import pro.fennovio.MainActivity;

public final class ConnectionErrorRunnable implements Runnable {
    public final MainActivity activity;
    public final boolean visible;
    public final Exception error;
    public ConnectionErrorRunnable(MainActivity activity, boolean visible, Exception error) {
        this.activity = activity;
        this.visible = visible;
        this.error = error;
    }
    @Override
    public final void run() {
        Exception exc = this.error;
        MainActivity mainActivity = this.activity;
        if (mainActivity.isDestroyed() || !this.visible) {
            return;
        }
        String message = exc.getMessage();
        // An exception with no message falls back to a fixed connection-error text.
        if (message == null) {
            message = "Ошибка соединения";
        }
        ViewFactory.showToast(mainActivity, message);
        // A 401 opens the login screen once the client has ended the session (its refresh failed).
        if (exc instanceof ApiException && ((ApiException) exc).code == 401 && StringUtils.isBlank(mainActivity.getSession().getAccessToken())) {
            ViewFactory.showLoginScreen(mainActivity);
        }
    }
}
