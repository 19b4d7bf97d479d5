/*
 * Waits on a background thread for a single incoming RFCOMM connection on a server socket
 * registered under the service's SPP UUID. The first accepted connection resets the Bluetooth
 * service, both sockets are closed and the thread ends.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;

final class BluetoothAcceptThread extends Thread {
	final BluetoothService service;
	private final BluetoothServerSocket serverSocket;

	public BluetoothAcceptThread(final BluetoothService service) {
		BluetoothServerSocket socket = null;
		this.service = service;
		try {
			if (service.bluetoothAdapter != null)
				socket = service.bluetoothAdapter.listenUsingRfcommWithServiceRecord("VC-BA", BluetoothService.sppUuid);
		} catch (final IOException e) {
		}
		// The field stays null when there is no adapter or listening throws an IOException, which
		// makes run return at once.
		serverSocket = socket;
	}

	@Override
	public final void run() {

		// the server socket could not be opened
		if (serverSocket == null) return;

		BluetoothSocket socket = null;

		while (true) {
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				// An accept failure ends the thread without resetting the service.
				return;
			}
			if (socket != null) {
				BluetoothService.reset();
				try {
					socket.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
				try {
					serverSocket.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}

	}
}
