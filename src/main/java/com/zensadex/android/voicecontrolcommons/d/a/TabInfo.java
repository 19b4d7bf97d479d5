/*
 * Per-tab record used as an action bar tab's tag, holding the fragment class to instantiate; its
 * arguments are always null.
 */
package com.zensadex.android.voicecontrolcommons.d.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;

final class TabInfo {

	public final Class<? extends Fragment> fragmentClass;
	public final Bundle arguments;

	public TabInfo (final Class<? extends Fragment> fragmentClass) {
		this.fragmentClass = fragmentClass;
		arguments = null;
	}
}
