/*
 * Gives each thread its own 1024-int array, created on first get.
 */
package com.zensadex.android.voicecontrolcommons.util;

final class IntArrayLocalA extends ThreadLocal<int[]> {
	@Override
	protected int[] initialValue() {
		return new int[1024];
	}
}
