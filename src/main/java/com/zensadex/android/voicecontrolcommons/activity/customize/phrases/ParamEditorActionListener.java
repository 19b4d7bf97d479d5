/*
 * Handles the custom keyboard action that setupParamInput puts on phrase fields by opening a list
 * of the action's parameters. ParamPickListener inserts the chosen entry into the field held here.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;

final class ParamEditorActionListener implements TextView.OnEditorActionListener {

    final PhrasesFragment owner;

    final EditText input;

    ParamEditorActionListener(PhrasesFragment owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // setupParamInput labels the custom key with IME_ACTION_NONE as its id, so this id marks
        // that key.
        if(actionId == EditorInfo.IME_ACTION_NONE) {
            // show dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.getActivity());
            builder.setTitle(this.owner.getText(R.string.config_customize_action_add_param_dialog_title));
            // paramItems and paramPlaceholders share indexes, so the index of the picked row
            // selects the placeholder text to insert.
            builder.setItems(this.owner.paramItems, new ParamPickListener(this));
            builder.show();

            return true;
        }
        else {
            // Other actions are left to the default handling.
            return false;
        }
    }

}
