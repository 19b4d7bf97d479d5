/*
 * Fetches the user name of the connected note account on a background thread, through a
 * ProgressTask that shows a progress message while it works. On success the name is saved under
 * "evernote.username" in the default preferences and a connected alert is shown. On failure the
 * session credentials are cleared and the alert message set in fetchUsername is shown. In both
 * cases the config activity's summary is refreshed afterwards.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.d.ProgressTask;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.EvernoteAuth;

final class EvernoteUserTask extends ProgressTask {

	final ConfigActivity activity;
	private final Context context;

	protected final Object doInBackground(Object aobj[]) {
		return fetchUsername();
	}

	public final void onPostExecute(Object obj) {
		String username = (String) obj;
		super.onPostExecute(username);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		if (username != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("evernote.username", username);
			AndroidUtils.applyEditor(editor);
			AndroidUtils.showAlert(activity, null, context.getString(R.string.config_add_note_msg_connected));
		} else
		{
			EvernoteAuth.clearCredentials(activity, activity.evernoteSession);
			showPendingAlert();
		}
		activity.updateEvernoteSummary();
	}

	public EvernoteUserTask(ConfigActivity configActivity) {
		super(configActivity);
		activity = configActivity;
		context = activity;
		setProgressMessage(context.getString(R.string.config_add_note_msg_getting_user), false);
	}

	/**
	 * Any exception from creating the user store or reading the user is logged. It is then turned
	 * into a null result plus a pending alert message, which onPostExecute treats as failure.
	 */
	private String fetchUsername() {
		try
		{
			return activity.evernoteSession.createUserStore().getUser(activity.evernoteSession.getAuthToken()).getUsername();
		}
		catch(Exception exception)
		{
			Log.e(getClass().getName(), context.getString(R.string.config_add_note_err_getting_user), exception);
		}
		setAlertMessage(context.getString(R.string.config_add_note_err_getting_user));
		return null;
	}
}
