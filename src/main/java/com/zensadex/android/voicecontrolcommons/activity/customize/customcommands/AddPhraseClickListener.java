/*
 * Adds a blank phrase row when the add-phrase button is tapped, using addPhraseRow with append set
 * so the phrase joins the list and takes focus.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

final class AddPhraseClickListener implements View.OnClickListener {
        final CustomCommandEditActivity2 activity;

        AddPhraseClickListener(CustomCommandEditActivity2 activity){
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            CommandPhrase phrase = new CommandPhrase();
            activity.addPhraseRow(phrase, true);
        }
    }
