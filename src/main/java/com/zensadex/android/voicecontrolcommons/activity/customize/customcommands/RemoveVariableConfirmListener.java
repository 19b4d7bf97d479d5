/*
 * On confirmation, removes the variable's row and list entry, marks the command changed and
 * refreshes the phrase tokens. The stored row is deleted at save, since its id is no longer in
 * variables.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.DialogInterface;

final class RemoveVariableConfirmListener implements DialogInterface.OnClickListener {
        final RemoveVariableClickListener owner;

        RemoveVariableConfirmListener(RemoveVariableClickListener owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            owner.activity.hasChanges = true;
            owner.activity.variablesContainer.removeView(owner.variableView);
            owner.activity.variables.remove(owner.variable);
            // Phrases that still use the removed name will fail validateInput until they are
            // edited.
            owner.activity.refreshPhraseTokens();
        }
    }
