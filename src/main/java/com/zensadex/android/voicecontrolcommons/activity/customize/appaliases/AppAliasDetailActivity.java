/*
 * Edit screen for one app alias, a spoken name linked to an app launch intent, stored through the
 * app-alias content provider. A null aliasUri means a new alias; otherwise the row it names is
 * loaded on first creation and later updated or deleted. The subclass AppAliasDetailActivity_
 * binds the view fields, sets aliasUri from the launch extras and keeps appIntent,
 * waitingForResult and changed across restarts, filling them before this onCreate reads them.
 * Picking an app goes through AppPickerActivity and onActivityResult. Save, cancel, back and
 * delete go through onOptionsItemSelected, validate and confirmDiscard.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.picker.AppPickerActivity;
import com.zensadex.android.voicecontrolcommons.provider.appaliases.AppAliasUris;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.IntentUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.net.URISyntaxException;

public class AppAliasDetailActivity extends ActionBarActivity {
    protected EditText  aliasInput;

    /**
     * Launch intent of the chosen app, stored as a URI_INTENT_SCHEME string in the launch_uri
     * column and parsed back on load. It is null until loaded or picked, which validate rejects.
     */
    protected Intent    appIntent     = null;
    protected ImageView appIcon;
    protected TextView appLabel;
    protected TextView linkedItemLabel;

    /**
     * Set while AppPickerActivity is open so a second tap does not start it twice; cleared on any
     * result.
     */
    protected boolean waitingForResult;
    /**
     * True once the name is edited or an app is picked; decides whether leaving asks for
     * confirmation.
     */
    protected boolean changed;

    /**
     * Content URI of the alias being edited, or null when creating; its last path segment is used
     * as the row id.
     */
    protected Uri aliasUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();

        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);

        // aliasUri must already be set here; the subclass does that before calling this method.
        if (aliasUri != null) {
            setTitle(R.string.title_customize_alias_edit_app);
        } else {
            setTitle(R.string.title_customize_alias_create_app);
        }

        // Setting the layout is what binds aliasInput and the other view fields through the
        // subclass, so no view field may be used above this line.
        setContentView(R.layout.commons_customize_alias_details);

        linkedItemLabel.setText(R.string.message_customize_alias_linked_app);
        // Stored values are read only on first creation; after a restart the subclass has already
        // restored appIntent and changed.
        if (savedInstanceState == null) {
            changed = false;
            if (aliasUri != null) {
                // Example: for an aliasUri ending in /7, the id is 7, and the query asks for name
                // and launch_uri of that row under the provider's content URI.
                String id = aliasUri.getLastPathSegment();
                Cursor cursor = getContentResolver()
                    .query(Uri.withAppendedPath(AppAliasUris.getContentUri(this),
                                                id),
                           new String[] {
                               "name",
                               "launch_uri" },
                           null,
                           null,
                           null);
                try {
                    // Only the first row is read; if there is none, the field stays empty and
                    // appIntent stays null.
                    if (cursor.moveToNext()) {
                        aliasInput.setText(cursor.getString(0));
                        try {
                            // A launch_uri that fails to parse leaves appIntent null, so the
                            // screen shows the no-application placeholder and save is refused
                            // until an app is picked.
                            appIntent = Intent.parseUri(cursor.getString(1),
                                                        Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException ex) {
                            ;
                        }

                    }
                } finally {
                    cursor.close();
                }
            }
        }
        // The watcher is added after the stored name is put into the field, so loading it does not
        // set changed.
        aliasInput.addTextChangedListener(new AliasTextWatcher(this));
        loadAppInfo();
    }

    /**
     * Shows the chosen app's icon and label resolved through the package manager, or the default
     * icon and a no-application message when appIntent is null.
     */
    private void loadAppInfo() {
        if (appIntent != null) {
            PackageManager pkgManager = getPackageManager();
            ActivityInfo activityInfo = IntentUtils.resolveActivityInfo(this,
                                                                         appIntent);
            appIcon.setImageDrawable(activityInfo.loadIcon(pkgManager));
            appLabel.setText(activityInfo.loadLabel(pkgManager));
        } else {
            appIcon.setImageResource(android.R.drawable.sym_def_app_icon);
            appLabel.setText(R.string.message_customize_alias_no_application);
        }
    }

    /**
     * Opens the app picker with request code 0, which onActivityResult checks.
     */
    final public void pickApp() {
        if (!this.waitingForResult) {
            this.waitingForResult = true;
            this.startActivityForResult(new Intent(this,
                                                   AppPickerActivity.class),
                                        0);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        // Cleared for every result, including cancels, so the picker can be opened again.
        this.waitingForResult = false;
        // Only a successful picker result with data is used, and the returned intent itself
        // becomes the new launch intent; a cancel keeps the previous app and leaves changed as it
        // was.
        if ((reqCode == 0)
            && (resultCode == RESULT_OK)
            && (intent != null)) {

            this.changed = true;
            this.appIntent = intent;

            this.loadAppInfo();

        } else {
            super.onActivityResult(reqCode, resultCode, intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commons_customize_item_edit_menu,
                                  menu);

        // Delete is offered only when editing an existing alias.
        menu.findItem(R.id.optMenuDelete)
            .setVisible(aliasUri != null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Cancel: it asks before discarding unsaved changes.
        this.confirmDiscard();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true because every branch but the last handles the item itself.
        boolean handled = true;

        // Save runs only if validate passes; otherwise the screen stays open with a toast
        // explaining why.
        if (item.getItemId() == R.id.optMenuSave) {
            if (validate()) {
                final ContentResolver resolver = getContentResolver();

                // Values for database
                final ContentValues values = new ContentValues();

                // Set stored data
                values.put("name",
                           aliasInput.getText()
                                     .toString());
                values.put("launch_uri",
                           appIntent.toUri(Intent.URI_INTENT_SCHEME));

                // Existing aliases are updated at their own URI; new ones are inserted at the
                // collection URI.
                if (aliasUri != null) {
                    // Update on database
                    resolver.update(aliasUri,
                                    values,
                                    null,
                                    null);
                } else {
                    resolver.insert(AppAliasUris.getContentUri(this),
                                    values);

                }
                Toast.makeText(this,
                               R.string.message_customize_alias_saved,
                               Toast.LENGTH_LONG)
                     .show();

                this.finish();
            }
        } else if ((item.getItemId() == R.id.optMenuCancel)
                || (item.getItemId() == android.R.id.home)) {
            this.confirmDiscard();
        } else if (item.getItemId() == R.id.optMenuDelete) {
            // Deletion asks first; only the positive button runs DeleteAliasListener.
            AndroidUtils.createConfirmDialog((Context) this,
                                             this.getString(R.string.title_warning),
                                             this.getString(R.string.message_customize_remove_current_alias),
                                             (android.content.DialogInterface.OnClickListener) new DeleteAliasListener(this),
                                             (DialogInterface.OnClickListener) null);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Checks in order, stopping at the first failure: name not blank, an app chosen, and no other
     * alias with the same name. Each failure shows a toast, and the two name failures also move
     * focus to the input.
     */
    private boolean validate() {
        boolean valid = true;
        if (VoiceTextUtils.isBlank(this.aliasInput.getText()
                                                  .toString())) {
            Toast.makeText(this,
                           R.string.error_customize_alias_text_required,
                           Toast.LENGTH_LONG)
                 .show();
            this.aliasInput.requestFocus();
            valid = false;
        } else if (appIntent == null) {
            Toast.makeText(this,
                           R.string.error_customize_alias_app_required,
                           Toast.LENGTH_LONG)
                 .show();
            valid = false;
        } else {
            final ContentResolver resolver = getContentResolver();
            // The name match ignores case and surrounding spaces: an input of ' mail ' matches a
            // stored 'Mail'.
            String selection;
            // When editing, the alias being edited does not count as a duplicate
            if (aliasUri != null)
            {
                String key = aliasUri.getLastPathSegment();
                // Example: editing row 7 gives a selection ending in ' and _id != 7'.
                selection =
                    "LOWER(TRIM(name)) = LOWER(TRIM(?))"
                        + " and "
                        + "_id"
                        + " != "
                        + key;
            } else {
                selection =
                    "LOWER(TRIM(name)) = LOWER(TRIM(?))";
            }
            Cursor cursor = resolver.query(AppAliasUris.getContentUri(this),
                                           new String[] { "_id" },
                                           selection,
                                           new String[] { this.aliasInput.getText()
                                                                         .toString() },
                                           null);
            // A null cursor skips the duplicate check and leaves the alias valid.
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        Toast.makeText(this,
                                       R.string.error_customize_alias_app_duplicated,
                                       Toast.LENGTH_LONG)
                             .show();
                        this.aliasInput.requestFocus();
                        valid = false;
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return valid;
    }

    /**
     * Asks before leaving only when changed is set; with no changes it finishes at once.
     */
    private void confirmDiscard() {
        if (changed) {
            AndroidUtils.createConfirmDialog((Context) this,
                                             this.getString(R.string.title_warning),
                                             this.getString(R.string.message_customize_discard_changes),
                                             (android.content.DialogInterface.OnClickListener) new DiscardChangesListener(this),
                                             (DialogInterface.OnClickListener) null);
        } else {
            this.finish();
        }
    }
}
