package com.zensadex.android.voicecontrolcommons.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver that restarts the activation of the father service.
 * 
 */
final class ActivatorReceiver extends BroadcastReceiver {

	/** The father service. */
	final ActivatorService service;

	/**
	 * Constructor.
	 * 
	 * @param service
	 *            The father service.
	 */
	ActivatorReceiver(final ActivatorService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {

		// Holds the service lock so that the scoHandler check, the call monitor teardown and the
		// restart happen as one step.
		synchronized (this.service) {

			// Restarts only when no SCO handler exists. An existing call monitor is stopped and
			// released first.
			if (this.service.scoHandler == null) {

				if (this.service.callMonitor != null) {
					this.service.callMonitor.cancelRecognition();
					this.service.releaseCallMonitor();
				}

				this.service.startBluetoothSco();
			}
		}
	}
}
