/*
 * Builds and shows the About dialog when its preference is clicked. It inflates the about layout,
 * tags the app name for snapshot builds, fills in the display version and a linked library credit,
 * then wraps the view in an AlertDialog. The neutral button is rewired after show(), because the
 * button view exists only once the dialog is shown.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.ChangelogClickListener;
import com.zensadex.android.voicecontrolcommons.util.LinkClickListener;

final class AboutClickListener implements Preference.OnPreferenceClickListener {
    final ConfigActivity activity;


    AboutClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }


    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Context context = this.activity;
        View inflate = LayoutInflater.from(context).inflate(R.layout.commons_about, null);
        TextView textView = (TextView) inflate.findViewById(R.id.txtAppName);
        // Only version names that end exactly in "-SNAPSHOT" get the " - BETA" suffix. Otherwise
        // the text view keeps whatever the layout set.
        if (AndroidUtils.getVersionName(context).endsWith("-SNAPSHOT")) {
            textView.setText(context.getString(R.string.app_name) + " - BETA");
        }
        ((TextView) inflate.findViewById(R.id.txtVersion)).setText(AndroidUtils.getDisplayVersion(context));
        TextView textView2 = (TextView) inflate.findViewById(R.id.txtAcra);
        textView2.setText(Html.fromHtml("<a href='http://code.google.com/p/acra/'>ACRA</a> (<a href='http://www.apache.org/licenses/LICENSE-2.0'>Apache License 2.0</a>)"));
        // LinkMovementMethod makes the anchors from Html.fromHtml clickable; without it the links
        // render but do nothing.
        textView2.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(inflate);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(R.string.config_info);
        builder.setNeutralButton(R.string.config_changelog, new ChangelogClickListener());
        builder.setPositiveButton(R.string.chiudi, null);
        AlertDialog create = builder.create();
        create.show();
        // -3 is DialogInterface.BUTTON_NEUTRAL, and getButton returns null before show(), so this
        // call must follow it. Setting the view's listener replaces the dialog's own handling of
        // that button, so LinkClickListener runs instead.
        create.getButton(-3).setOnClickListener(new LinkClickListener(context));
        // Returning true marks the click as handled.
        return true;
    }
}
