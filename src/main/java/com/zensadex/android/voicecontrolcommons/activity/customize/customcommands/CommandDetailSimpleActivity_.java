/*
 * Adds state keeping and view binding to the custom command editor. Across configuration changes
 * it wraps the superclass's retained object in a CommandData that holds the phrases, replies,
 * focused item, change flag and id generator. Across process death it writes the same fields to
 * the saved-instance Bundle. During onCreate it installs its own OnViewChangedNotifier, and each
 * setContentView overload notifies it so onViewChanged binds the editor's fields to views by id.
 * It reads COMMAND_URI from the launching intent, and again whenever setIntent replaces it.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zensadex.android.voicecontrol.R;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommandDetailSimpleActivity_ extends CustomCommandEditActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    @Override
    public final Object onRetainCustomNonConfigurationInstance() {
        CommandData retainState;
        retainState = new CommandData();
        // The superclass's own retained object rides along in payload, and
        // getLastCustomNonConfigurationInstance below unwraps it again so the superclass sees only
        // what it returned.
        retainState.payload = super.onRetainCustomNonConfigurationInstance();
        retainState.phrases = this.phrases;
        retainState.commandId = this.focusedItemId;
        retainState.replies = this.replies;
        retainState.modified = this.changed;
        retainState.counter = this.viewIdGenerator;
        return retainState;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.injector);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        CommandData state;
        // Calls the super version because this class's override returns only the payload, not the
        // CommandData wrapper.
        state = (CommandData) super.getLastCustomNonConfigurationInstance();
        if(state != null) {
            this.phrases = state.phrases;
            this.focusedItemId = state.commandId;
            this.replies = state.replies;
            this.changed = state.modified;
            this.viewIdGenerator = state.counter;
        }
        this.confirmExit();

        // Saved-instance values are applied after the retained ones, so when both exist the Bundle
        // wins.
        if (savedInstanceState != null) {
            this.phrases = ((ArrayList)savedInstanceState.getSerializable("phrases"));
            this.focusedItemId = ((UUID)savedInstanceState.getSerializable("editedUuid"));
            this.replies = ((ArrayList)savedInstanceState.getSerializable("replies"));
            this.changed = savedInstanceState.getBoolean("changed");
            this.viewIdGenerator = ((AtomicInteger)savedInstanceState.getSerializable("seq"));
        }
        // Runs while the injector is the current notifier, so listeners registered during
        // super.onCreate attach to this activity's injector; the previous notifier is restored
        // afterwards.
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
        // Before API level 5 the back key is not routed to onBackPressed, so a first, non-repeated
        // back press calls it here; the key still goes on to super.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onViewChanged(HasViews internalInjectable) {
        this.nameEdit = ((EditText) internalInjectable.findViewById(R.id.txtName));
        this.addPhraseButton = internalInjectable.findViewById(R.id.btnNewPhrase);
        this.replyContainer = ((ViewGroup) internalInjectable.findViewById(R.id.lstReplies));
        this.phraseContainer = ((ViewGroup) internalInjectable.findViewById(R.id.lstActivationPhrases));
        this.addReplyButton = internalInjectable.findViewById(R.id.btnNewReply);
    }

    @Override
    public final Object getLastCustomNonConfigurationInstance() {
        CommandData state = (CommandData) super.getLastCustomNonConfigurationInstance();
        // Returns null when nothing was retained, otherwise only the superclass's payload.
        return state == null ? null : state.payload;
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
        // These keys must match the ones read in onCreate: phrases, editedUuid, replies, changed
        // and seq.
        outState.putSerializable("phrases", this.phrases);
        outState.putSerializable("editedUuid", this.focusedItemId);
        outState.putSerializable("replies", this.replies);
        outState.putBoolean("changed", this.changed);
        outState.putSerializable("seq", this.viewIdGenerator);
    }
}
