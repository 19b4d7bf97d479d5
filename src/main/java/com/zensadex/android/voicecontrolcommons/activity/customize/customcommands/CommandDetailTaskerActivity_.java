/*
 * Adds state keeping and view binding to the second custom command editor, which holds a task
 * name, phrases and variables. Across configuration changes it wraps the superclass's retained
 * object in an EditorState and stores the variables list in its replies field. Across process
 * death the same fields go into the saved-instance Bundle. While onCreate runs, its own
 * OnViewChangedNotifier is current, and each setContentView overload notifies it so onViewChanged
 * binds the editor's fields to views by id. COMMAND_URI is read from the launching intent, and
 * again whenever setIntent replaces it.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommandDetailTaskerActivity_ extends CustomCommandEditActivity2 implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        EditorState retainState;
        retainState = new EditorState();
        // tag carries the superclass's own retained object, and
        // getLastCustomNonConfigurationInstance below returns just that to callers.
        retainState.tag = super.onRetainCustomNonConfigurationInstance();
        retainState.commandId = this.focusedPhraseId;
        retainState.modified = this.hasChanges;
        retainState.name = this.taskName;
        retainState.idCounter = this.idCounter;
        retainState.phrases = this.phrases;
        retainState.replies = this.variables;
        return retainState;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        EditorState state;
        // The super version is needed to get the EditorState wrapper, since this class's override
        // strips it down to tag.
        state = (EditorState) super.getLastCustomNonConfigurationInstance();
        if(state != null) {
            this.focusedPhraseId = state.commandId;
            this.hasChanges = state.modified;
            this.taskName = state.name;
            this.idCounter = state.idCounter;
            this.phrases = state.phrases;
            // Variables come back from the field named replies, matching how
            // onRetainCustomNonConfigurationInstance stored them.
            this.variables = state.replies;
        }
        this.confirmExit();

        // Bundle values are applied last, so they override retained ones when both are present.
        if (savedInstanceState != null) {
            this.focusedPhraseId = ((UUID)savedInstanceState.getSerializable("editedUuid"));
            this.hasChanges = savedInstanceState.getBoolean("changed");
            this.taskName = savedInstanceState.getString("taskName");
            this.idCounter = ((AtomicInteger)savedInstanceState.getSerializable("seq"));
            this.phrases = ((ArrayList)savedInstanceState.getSerializable("phrases"));
            this.variables = ((ArrayList)savedInstanceState.getSerializable("vars"));
        }
        // Listeners registered during super.onCreate attach to this activity's injector; the
        // previous notifier is restored afterwards.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public final void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view,params);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 the back key does not reach onBackPressed, so the first non-repeated
        // press calls it here before super handles the key.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onViewChanged(HasViews internalInjectable) {
        // Each view field is null if the current layout has no view with that id.
        this.addVariableButton = internalInjectable.findViewById(R.id.btnNewVar);
        this.phrasesContainer = ((ViewGroup) internalInjectable.findViewById(R.id.lstActivationPhrases));
        this.pickTaskButton = ((ImageButton) internalInjectable.findViewById(R.id.imgSearchTask));
        this.taskNameView = ((TextView) internalInjectable.findViewById(R.id.txtTask));
        this.variablesContainer = ((ViewGroup) internalInjectable.findViewById(R.id.lstVars));
        this.addPhraseButton = internalInjectable.findViewById(R.id.btnNewPhrase);
        this.nameField = ((EditText) internalInjectable.findViewById(R.id.txtName));
    }

    @Override
    public final Object getLastCustomNonConfigurationInstance() {
        EditorState state = (EditorState) super.getLastCustomNonConfigurationInstance();
        return state == null ? null : state.tag;
    }

    // Reads the command URI from the intent extras.
    private void confirmExit() {
        Bundle extras = this.getIntent().getExtras();
        if ((extras != null) && (extras.containsKey("COMMAND_URI"))) {
            this.commandUri = ((Uri)extras.getParcelable("COMMAND_URI"));
        }
    }

    @Override
    public final void setIntent(Intent intent) {
        super.setIntent(intent);
        confirmExit();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("editedUuid", this.focusedPhraseId);
        outState.putBoolean("changed", this.hasChanges);
        // These keys must match the ones read in onCreate: editedUuid, changed, taskName, seq,
        // phrases and vars; the variables go under vars, not replies.
        outState.putString("taskName", this.taskName);
        outState.putSerializable("seq", this.idCounter);
        outState.putSerializable("phrases", this.phrases);
        outState.putSerializable("vars", this.variables);
    }
}
