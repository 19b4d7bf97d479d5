/*
 * Builds the content URI for the alias collection from the alias provider's authority string
 * resource; implementing BaseColumns supplies the _ID column constant.
 */
package com.zensadex.android.voicecontrolcommons.provider.contactaliases;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zensadex.android.voicecontrol.R;

public final class AliasesContract implements BaseColumns {

	public static Uri getAliasesUri(Context context) {
		return Uri.parse("content://" + context.getString(R.string.contact_aliases_provider_authorities) + "/aliases");
	}

}
