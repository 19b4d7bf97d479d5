package com.zensadex.android.voicecontrolcommons.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes timestamped lines to a private file of the app, and shows such a file in a dialog.
 */
public final class LogFileDialogs {

	public static boolean DEBUG = false;

	public static final String TAG = "AppLog";

	/** Null when the file could not be opened; lines are then dropped. */
	public Writer writer = null;

	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

	/**
	 * Opens the file anew, so it holds the lines of the current session only.
	 */
	public LogFileDialogs(Context context, String fileName) {
		try {
			this.writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE), "UTF-8"));
		} catch (IOException e) {
			Log.w(TAG, "Cannot open log file " + fileName, e);
		}
	}

	public synchronized void log(String line) {
		if (this.writer != null) {
			try {
				this.writer.write(this.timeFormat.format(new Date()) + " " + line + "\n");
				this.writer.flush();
			} catch (IOException e) {
				Log.w(TAG, "Cannot write log line", e);
			}
		}
	}

	/**
	 * Builds a dialog showing the text of the given private file; a missing file shows empty.
	 */
	public static Dialog createLogDialog(String fileName, Activity activity) {
		StringBuilder text = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(activity.openFileInput(fileName), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					text.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "Cannot read log file " + fileName, e);
		}
		return new AlertDialog.Builder(activity)
				.setTitle(fileName)
				.setMessage(text.toString())
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
