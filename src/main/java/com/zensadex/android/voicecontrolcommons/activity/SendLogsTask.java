/*
 * Collects logcat output into a file off the UI thread by calling LogCatCollector with the
 * argument "main". It then offers the file through a send chooser addressed to a fixed support
 * address. The subject joins the app name and the installed version name. The body is the support
 * message string unless that string is blank or a single underscore. If collection throws or
 * returns no file, the alert message set in collectLogs is shown instead.
 */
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

final class SendLogsTask extends ProgressTask {

	final ConfigActivity activity;
	private final Context context;

	protected final Object doInBackground(Object aobj[]) {
		return collectLogs();
	}

	public final void onPostExecute(Object obj) {
		File file = (File) obj;
		super.onPostExecute(file);
		if (file != null)
		{
			Intent intent = new Intent("android.intent.action.SEND");
			PackageManager packagemanager = activity.getPackageManager();
			String versionName = "";
			try
			{
				// If the version lookup fails, versionName stays empty and the subject ends with "
				// - ".
				PackageInfo packageinfo = packagemanager.getPackageInfo(activity.getPackageName(), 0);
				versionName = packageinfo.versionName;
			}
			catch(PackageManager.NameNotFoundException e) { }
			intent.setType("plain/text");
			intent.putExtra("android.intent.extra.EMAIL", new String[] { "admin@mail.example" });
			intent.putExtra("android.intent.extra.SUBJECT", activity.getString(R.string.app_name) + " - " + versionName);
			String message = activity.getString(R.string.mail_support_message);
			if(message == null || "".equals(message.trim()) || "_".equals(message.trim()))
				message = "";
			intent.putExtra("android.intent.extra.TEXT", message);
			intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
			// setType replaces the earlier type, so the intent is sent as
			// application/octet-stream.
			intent.setType("application/octet-stream");
			activity.startActivity(Intent.createChooser(intent, null));
		} else
		{
			showPendingAlert();
		}
	}

	public SendLogsTask(ConfigActivity configActivity) {
		super(configActivity);
		activity = configActivity;
		context = activity;
		setProgressMessage(context.getString(R.string.message_retrieving_logs), false);
	}

	/**
	 * A null file from the collector and a thrown exception both set the error alert and return
	 * null, which onPostExecute treats as failure.
	 */
	private File collectLogs() {
		File file;
		try
		{
			file = LogCatCollector.collectLogCat(context, "main");
			if (file == null)
			{
				setAlertMessage(context.getString(R.string.message_error_retrieving_logs));
			}
		}
		catch(Exception exception)
		{
			Log.e(getClass().getName(), "Error while retrieving logcat data!", exception);
			setAlertMessage(context.getString(R.string.message_error_retrieving_logs));
			file = null;
		}
		return file;
	}
}
