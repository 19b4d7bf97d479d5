package com.zensadex.android.voicecontrolcommons.service;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.handler.HandlerCallback;

/**
 * The implementation of the {@link HandlerCallback} interface for the Bluetooth
 * connection.
 * 
 */
final class BluetoothListener implements HandlerCallback {

	/** The father service. */
	final IncomingCallService service;

	/**
	 * Constructor.
	 * 
	 * @param service
	 *            The father service.
	 */
	BluetoothListener(final IncomingCallService service) {
		this.service = service;
	}

	@Override
	public final void onDisconnected() {
		// Losing the Bluetooth connection ends the whole announcement service.
		this.service.release();
	}

	@Override
	public final void onConnected(final boolean end) {
		this.service.btStatus = ServiceStatus.READY;
		this.service.announce();
	}

	@Override
	public final void onError() {
		// The error is recorded and announce still runs. announce then shows the message and
		// speaks without Bluetooth.
		this.service.btStatus = ServiceStatus.IN_ERROR;
		this.service.btError = this.service.getString(R.string.errore_bluetooth_cannot_connect);
		this.service.announce();
	}
}
