/*
 * Dialog button handler that opens a further dialog: on each click it asks the LanguageChecker for
 * one through createDialog(true) and shows it at once.
 */
package com.zensadex.android.voicecontrolcommons.activity.update;

import android.content.DialogInterface;

/**
 * Action listener for displaying the language update dialog.
 */
final class ShowDialogListener implements DialogInterface.OnClickListener {

    private final LanguageChecker activity;

    ShowDialogListener(LanguageChecker activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.createDialog(true).show();
    }
}
