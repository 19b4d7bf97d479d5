package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.d.ProgressTask;
import com.zensadex.android.voicecontrolcommons.util.LogCatCollector;

import java.io.File;

/**
 * Collects the main logcat buffer off the UI thread, then offers the resulting file through a send
 * chooser.
 */
final class SendLogsTask extends ProgressTask {

	final ConfigActivity activity;
	private final Context context2;

	/**
	 * Runs on the background thread and returns the log file, or null when collection failed.
	 */
	protected final Object doInBackground(Object aobj[]) {
		return dismissDialog();
	}

	/**
	 * A null file means collection failed and an alert message was already set, so that pending
	 * alert is shown instead of the chooser.
	 */
	public final void onPostExecute(Object obj) {
		File file = (File) obj;
		File file2;
		super.onPostExecute(file);
		file2 = file;
		if (file2 != null)
		{
			Intent intent = new Intent("android.intent.action.SEND");
			PackageManager packagemanager = activity.getPackageManager();
			String s = "";
			try
			{
				String s2 = activity.getPackageName();
				PackageInfo packageinfo = packagemanager.getPackageInfo(s2, 0);
				// The version name goes into the subject; when the package lookup fails it stays
				// empty.
				s = packageinfo.versionName;
			}
			catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) { }
			intent.setType("plain/text");
			String as[] = new String[1];
			as[0] = "admin@mail.example";
			intent.putExtra("android.intent.extra.EMAIL", as);
			String s1 = (new StringBuilder()).append(activity.getString(R.string.app_name)).append(" - ").append(s).toString();
			intent.putExtra("android.intent.extra.SUBJECT", s1);
			String s3 = activity.getString(R.string.mail_support_message);
			// A blank or "_" support message counts as no message, so the body is sent empty.
			if(s3 == null || "".equals(s3.trim()) || "_".equals(s3.trim()))
				s3 = "";
			intent.putExtra("android.intent.extra.TEXT", s3);
			Uri uri = Uri.fromFile(file2);
			intent.putExtra("android.intent.extra.STREAM", uri);
			intent.setType("application/octet-stream");
			Intent intent1 = Intent.createChooser(intent, null);
			activity.startActivity(intent1);
		} else
		{
			showPendingAlert();
		}
	}

	public SendLogsTask(ConfigActivity configActivity) {
		super(configActivity);
		activity = configActivity;
		context2 = activity;
		setProgressMessage(context2.getString(R.string.message_retrieving_logs), false);
	}

	/**
	 * Never throws: any failure is logged and turned into a null result with the error alert set.
	 */
	private File dismissDialog() {
		File file;
		try
		{
			File file2 = LogCatCollector.collectLogCat(context2, "main");
			file = file2;
			if (file == null)
			{
				setAlertMessage(context2.getString(R.string.message_error_retrieving_logs));
			}
		}
		catch(Exception exception)
		{
			Log.e(getClass().getName(), "Error while retrieving logcat data!", exception);
			setAlertMessage(context2.getString(R.string.message_error_retrieving_logs));
			file = null;
		}
		return file;
	}
}
