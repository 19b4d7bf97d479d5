/*
 * Pairs a superclass's retained object with the unsaved-changes flag across configuration changes.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

final class RetainedState {
	public Object retainedObject;
	public boolean changed;

}
