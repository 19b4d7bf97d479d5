/*
 * Supplies the provider's collection URI, from the authority resource plus the "texts" path, and
 * through BaseColumns the _ID column name used for row filters.
 */
package com.zensadex.android.voicecontrolcommons.provider.textsubstitutions;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zensadex.android.voicecontrol.R;

public final class TextSubstitutionsContract implements BaseColumns {
    
    public static Uri getContentUri(final Context context) {
        return Uri.parse("content://"
                + context.getString(R.string.text_substitutions_provider_authorities) + "/texts");
    }
    
}
