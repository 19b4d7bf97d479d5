/*
 * Gives each thread its own 2048-int array, created on first get.
 */
package com.zensadex.android.voicecontrolcommons.util;

final class LargeIntArrayLocalB extends ThreadLocal<int[]> {
	@Override
	protected int[] initialValue() {
		return new int[2048];
	}
}
