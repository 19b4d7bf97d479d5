/*
 * Adds an optional modal progress dialog to AsyncTask, plus an optional alert shown afterwards.
 * setProgressMessage must be called before execute, because onPreExecute reads these fields on the
 * UI thread to create the dialog. onPostExecute and onCancelled both close the dialog.
 * setAlertMessage records an alert; showPendingAlert shows it later and passes a TaskRunnable so
 * that onAlertDismissed runs when the alert closes.
 */
package com.zensadex.android.voicecontrolcommons.d;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	public ProgressTask (final Context context) {
		super ();
		this.context = context;
	}

	protected ProgressDialog progressDialog= null;
	protected boolean hasAlert = false;
	protected String alertMessage = null;

	private final Context context;
	protected boolean indeterminate = false;
	protected boolean cancelable = false;
	protected String progressMessage = null;
	protected boolean showProgress = false;

	public final void setProgressMessage (final String progressMessage, final boolean cancelable) {
		showProgress = true;
		this.progressMessage = progressMessage;
		// Any dialog requested through this method is made indeterminate.
		indeterminate = true;
		this.cancelable = cancelable;
	}

	public final void setAlertMessage (final String message) {
		hasAlert = true;
		alertMessage = message;
	}

	@Override
	protected void onPreExecute () {
		super.onPreExecute ();
		if (showProgress) {
			// Only a cancelable dialog gets a CancelListener, so only then does cancelling the
			// dialog cancel the task.
			if (cancelable) {
				progressDialog= ProgressDialog.show (context, null, progressMessage, indeterminate, cancelable, new CancelListener (this));
			} else {
				progressDialog= ProgressDialog.show (context, null, progressMessage, indeterminate, cancelable);
			}
		}
	}

	@Override
	public void onCancelled () {
		super.onCancelled ();
		dismissDialog ();
	}

	@Override
	public void onPostExecute (final Result result) {
		super.onPostExecute (result);
		dismissDialog ();
	}

	/**
	 * Returns true whenever an alert was requested, even with a null message, in which case
	 * onAlertDismissed runs at once; returns false, without calling onAlertDismissed, if nothing
	 * was requested.
	 */
	public final boolean showPendingAlert () {
		if (hasAlert) {
			if (alertMessage != null) {
				AndroidUtils.showAlertThenRun (context, null, alertMessage, new TaskRunnable (this));
			} else {
				onAlertDismissed ();
			}
			return true;
		}
		return false;
	}

	public void onAlertDismissed () {
		// noop
	}

	private void dismissDialog () {
		if (progressDialog != null) {
			final Dialog dialog = progressDialog;
			// Errors from dismiss are swallowed so that finishing or cancelling the task cannot
			// fail here.
			try {
				dialog.dismiss ();
			} catch (final Exception e) {
				// ignore
			}
		}
	}
}
