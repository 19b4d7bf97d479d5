package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.d.ProgressTask;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.EvernoteAuth;

/**
 * Fetches the Evernote user name in the background, then stores it or clears the credentials.
 */
final class EvernoteUserTask extends ProgressTask {

	final ConfigActivity activity;
	private final Context context3;

	protected final Object doInBackground(Object aobj[]) {
		return dismissDialog();
	}

	/**
	 * Runs on the UI thread. The summary is refreshed in both branches, so it shows either the
	 * stored name or the cleared state.
	 */
	public final void onPostExecute(Object obj) {
		String s;
		s = (String) obj;
		super.onPostExecute(s);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		if (s != null)
		{
			android.content.SharedPreferences.Editor editor = sp.edit();
			editor.putString("evernote.username", s);
			AndroidUtils.applyEditor(editor);
			String s1 = context3.getString(R.string.config_add_note_msg_connected);
			AndroidUtils.showAlert(activity, null, s1);
		} else
		{
			// Null means the lookup failed; the credentials are dropped so the user has to connect
			// again.
			EvernoteAuth.clearCredentials(activity, activity.evernoteSession);
			showPendingAlert();
		}
		activity.updateEvernoteSummary();
		return;
	}

	public EvernoteUserTask(ConfigActivity configActivity) {
		super(configActivity);
		activity = configActivity;
		context3 = activity;
		setProgressMessage(context3.getString(R.string.config_add_note_msg_getting_user), false);
	}

	/**
	 * Returns null after logging and setting the alert, and never throws.
	 */
	private String dismissDialog() {
		String s;
		try
		{
			String s2 = activity.evernoteSession.createUserStore().getUser(activity.evernoteSession.getAuthToken()).getUsername();
			s = s2;
			return s;
		}
		catch(Exception exception)
		{
			String s3 = getClass().getName();
			String s4 = context3.getString(R.string.config_add_note_err_getting_user);
			Log.e(s3, s4, exception);
		}
		s = null;
		setAlertMessage(context3.getString(R.string.config_add_note_err_getting_user));
		return s;
	}
}
