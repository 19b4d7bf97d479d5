/*
 * Editor action handler. For IME_ACTION_NONE, the id set in setupListeners, it shows a dialog
 * listing the tokens, or a toast when there are none, and consumes the event. Any other action
 * returns false, so the default handling continues.
 */
package com.zensadex.android.voicecontrolcommons.activity.view;

import android.app.AlertDialog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;

final class TokenMenuListener implements TextView.OnEditorActionListener {
    final ActivationPhraseEditText editText;

    TokenMenuListener(ActivationPhraseEditText editText) {
        this.editText = editText;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NONE) {
            if (editText.tokens != null && editText.tokens.length > 0) {
                String[] tokenNames = new String[editText.tokens.length];

                CharSequence[] tokenLabels = new CharSequence[editText.tokens.length];

                int i = 0;
                for (Token token : editText.tokens) {
                    // The formatted HTML item needs both optional texts; otherwise only the plain
                    // label is shown.
                    if (token.secondaryText != null && token.tertiaryText != null) {
                        tokenLabels[i] = Html.fromHtml(editText.getResources().getString(R.string.config_customize_action_add_param_dialog_item, token.label, token.secondaryText, token.tertiaryText));
                    } else {
                        tokenLabels[i] = token.label;
                    }
                    tokenNames[i] = token.name;
                    // Items keep the tokens' order, so the dialog's item index is also the tokens
                    // index that TokenInsertListener reads.
                    i++;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(editText.getContext());
                builder.setTitle(editText.dialogTitle);

                // Picking an item hands its index to TokenInsertListener, which inserts that
                // token's name.
                builder.setItems(tokenLabels, new TokenInsertListener(this));

                builder.show();
            } else {
                Toast toast = Toast.makeText(editText.getContext(), R.string.message_customize_command_tasker_no_variables, Toast.LENGTH_LONG);
                toast.show();
            }

            return true;
        }

        return false;
    }
}
