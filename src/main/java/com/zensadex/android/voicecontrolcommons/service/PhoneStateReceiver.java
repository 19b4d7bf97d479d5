package com.zensadex.android.voicecontrolcommons.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * A state receiver to monitor the phone call to release.
 * 
 */
final class PhoneStateReceiver extends BroadcastReceiver {

	/** The father service. */
	final IncomingCallService service;

	/**
	 * Constructor.
	 * 
	 * @param service
	 *            The father service.
	 */
	PhoneStateReceiver(final IncomingCallService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {

		if (!this.service.finished) {

			if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
				// state changed
				String stateStr = intent
						.getStringExtra(TelephonyManager.EXTRA_STATE);
				// Any state other than ringing, including a missing extra, ends the announcements.
				if (!TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
					// not ringing -> not need to listen for more call
					// announcements
					this.service.release();
				}
			} else {
				// repeated alarm intent
				// check the right condition for the service to stay alive

				TelephonyManager telMgr = (TelephonyManager) this.service
						.getSystemService(Context.TELEPHONY_SERVICE);
				// Each alarm tick rechecks the call state, so a call answered or missed between
				// broadcasts still stops the service.
				if (telMgr.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
					this.service.announce();
				} else {
					this.service.release();
				}
			}
		}
	}
}
