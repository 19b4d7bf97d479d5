package com.zensadex.android.voicecontrolcommons.service;

/**
 * Used to trace the service status.
 * 
 */
enum ServiceStatus {
	/** Progressing. */
	INITIALIZING,
	/** Task completed. */
	READY,
	/** Task error. */
	IN_ERROR
}
