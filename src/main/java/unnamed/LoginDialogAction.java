/*
 * Handles a server response during social sign-in, in one of two modes. Mode 0 reads the object
 * stored under key, opens its url and shows a dialog whose buttons cancel or continue the flow.
 * Any other mode treats the response as a poll result. If the key is absent, it offers a retry. If
 * it is present, it stores the session, rebuilds the sidebar, loads the home screen and connects
 * the live session, in that order.
 */
package unnamed;

import android.app.AlertDialog;

import org.json.JSONObject;

import pro.fennovio.MainActivity;

public final class LoginDialogAction implements Function1 {
	public final int action;
	public final String key;
	public final MainActivity activity;
	public final String label;
	public final boolean flag;

	public LoginDialogAction(int action, String key, String label, MainActivity activity, boolean flag) {
		this.action = action;
		this.key = key;
		this.activity = activity;
		this.label = label;
		this.flag = flag;
	}

	@Override
	public final Object invoke(Object o) {
		try {
			int action = this.action;
			Unit unit = Unit.INSTANCE;
			boolean flag = this.flag;
			String label = this.label;
			MainActivity activity = this.activity;
			String key = this.key;
			Object response = o;

			switch(action) {
				case 0:
					// getJSONObject throws a JSONException when the key is missing, and the catch
					// below rethrows it.
					JSONObject sso = ((JSONObject)response).getJSONObject(key);
					// A missing url yields an empty string, which is still passed on to
					// handleDeepLink.
					String url = ChatUi.optStringOrDefault(sso, "url", "");
					// The dialog is shown after the browser opens. "Continue" goes through
					// SocialAuthFinishListener in mode 0.
					ViewFactory.handleDeepLink(activity, url);
					(new AlertDialog.Builder(activity))
							.setTitle("Вход через " + label)
							.setMessage("Завершите вход в браузере и нажмите «Продолжить».")
							.setNegativeButton("Отмена", new ActivityClickListener(sso, activity))
							.setPositiveButton("Продолжить", new SocialAuthFinishListener(activity, sso, flag, 0))
							.show();
					return unit;
				default:
					// optJSONObject returns null when the key is missing, which means sign-in has
					// not finished yet.
					JSONObject sso_poll = ((JSONObject)response).optJSONObject(key);
					if (sso_poll == null) (new AlertDialog.Builder(activity))
							.setMessage("Вход пока не завершён")
							.setPositiveButton("Проверить ещё раз", new SocialAuthFinishListener(activity, label, flag, 1))
							.setNegativeButton("Отмена", null)
							.show();
					else {
						// The session is saved before the sidebar, home screen and live connection
						// are set up.
						activity.getSession().saveSession(sso_poll);
						ChatLayouts.buildChatSidebar(activity);
						activity.loadHome();
						activity.liveSession.connect();
					}
					return unit;
			}
		} catch (Throwable thrown) {
			// Any failure is rethrown unchanged and unchecked, because invoke cannot declare
			// checked exceptions.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions such as JSONException without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
