/*
 * Pauses and resumes the activator's recognition around phone calls: ringing or off-hook cancels
 * recognition on the call monitor, and a return to idle turns listening back on.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class ActivatorPhoneStateListener extends PhoneStateListener {
	final ActivatorService service;

	ActivatorPhoneStateListener(final ActivatorService service) {
		this.service = service;
	}

	@Override
	public final void onCallStateChanged(final int state, final String incomingNumber) {

		// Call events arriving before the monitor exists are dropped, not queued.
		if (service.callMonitor == null) {
			// no recognizer to control
			return;
		}

		// Any other state value matches no case and leaves recognition unchanged.
		switch (state) {
		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:
			DebugLog.debug("VCAS", "Call in progress or ringing: halting recognition");
			service.callMonitor.cancelRecognition();
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			DebugLog.debug("VCAS", "No call in progress: starting recognition");
			service.callMonitor.setListening(true);
			break;
		}

	}
}
