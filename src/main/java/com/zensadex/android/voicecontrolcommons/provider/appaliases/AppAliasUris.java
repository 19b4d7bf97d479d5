/*
 * Builds the content URI of the app alias list, from the content scheme, the authority in the
 * resource string and the path /aliases, matching the collection pattern the alias provider
 * registers.
 */
package com.zensadex.android.voicecontrolcommons.provider.appaliases;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zensadex.android.voicecontrol.R;

public final class AppAliasUris implements BaseColumns {

	public static Uri getContentUri(Context context) {
		return Uri.parse("content://" + context.getString(R.string.app_aliases_provider_authorities) + "/aliases");
	}

}
