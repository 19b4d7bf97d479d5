/*
 * Gives each thread its own SparseIntArray with initial capacity 256, created on first get.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.util.SparseIntArray;

final class SparseIntArrayLocal extends ThreadLocal {
	@Override
	protected Object initialValue() {
		return new SparseIntArray(256);
	}
}
