package com.zensadex.android.voicecontrolcommons.service;

import android.os.Binder;

/**
 * The binder to communicate with the engine service.
 */
public final class EngineBinder extends Binder {
	/**
	 * Clients bound in the same process call the service directly through this field.
	 */
	public final EngineService service;

	/**
	 * Construct a binder for the specified service.
	 * 
	 * @param service The service
	 */
	public EngineBinder(final EngineService service) {
		this.service = service;
	}
}
