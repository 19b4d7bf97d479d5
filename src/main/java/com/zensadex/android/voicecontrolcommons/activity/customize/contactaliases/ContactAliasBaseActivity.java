/*
 * Edits a contact alias, which is a name linked to a contact by lookup key. With aliasUri set, it
 * edits that row and loads the name and key from the aliases provider; otherwise it creates a new
 * alias. The subclass fills in aliasUri, the view fields and the restored state around onCreate.
 * Picking a contact sets contactUri and text edits mark the screen changed. Save validates the
 * input, then inserts or updates the row.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.ListUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

public class ContactAliasBaseActivity extends ActionBarActivity {

    /**
     * Lookup URI of the linked contact, built from CONTENT_LOOKUP_URI plus the lookup key; its
     * last segment is the key stored with the alias.
     */
    protected Uri contactUri = null;
    /**
     * Row of the alias being edited, or null when creating one; the subclass sets it from the
     * ALIAS_URI extra before onCreate runs.
     */
    protected Uri aliasUri = null;
    protected TextView contactNameView;
    protected TextView linkedItemLabel;
    protected EditText nameEdit;
    protected ImageView photoView;
    /**
     * Set by text edits and by picking a contact; when true, leaving the screen asks for
     * confirmation before discarding.
     */
    protected boolean changed;
    /**
     * Stops pickContact from opening a second picker before the first result arrives.
     */
    protected boolean waitingForResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        if (aliasUri != null) {
            setTitle(R.string.title_customize_alias_edit_contact);
        } else {
            setTitle(R.string.title_customize_alias_create_contact);
        }

        // Setting the content view is what binds the view fields in the subclass, so no view may
        // be used before this line.
        setContentView(R.layout.commons_customize_alias_details);

        linkedItemLabel.setText(R.string.message_customize_alias_linked_contact);

        // Only a fresh start reads the provider; on recreation, the subclass has already restored
        // contactUri and changed.
        if (savedInstanceState == null) {
            changed = false;
            if (aliasUri != null) {
                // The alias id is the URI's last segment, appended again to the aliases URI; an
                // aliasUri ending in 3 reads row 3.
                String id = aliasUri.getLastPathSegment();
                String[] projection = { "name", "contact_lookup_key" };
                Cursor cAliases = getContentResolver().query(
                        Uri.withAppendedPath(AliasesContract.getAliasesUri(this), id),
                        projection, null, null, null
                );
                try {
                    // If the row is missing, the name stays empty and contactUri stays null.
                    if (cAliases.moveToNext()) {
                        nameEdit.setText(cAliases.getString(0));
                        contactUri = Uri.withAppendedPath(
                                ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                                cAliases.getString(1)
                        );
                    }
                } finally {
                    cAliases.close();
                }
            }
        }
        // Added after the stored name is set, so loading that name does not mark the screen
        // changed.
        nameEdit.addTextChangedListener(new ContactAliasTextWatcher(this));
        loadContactInfo();
    }

    private void loadContactInfo() {
        Bitmap photo = null;
        if (contactUri != null) {
            // The lookup key is the last segment of contactUri and feeds both the name lookup and
            // the photo lookup.
            String lookUpKey = contactUri.getLastPathSegment();
            contactNameView.setText(ListUtils.getContactName(this, lookUpKey));
            photo = ListUtils.getContactPhoto(this, lookUpKey);
        } else {
            contactNameView.setText(R.string.message_customize_alias_no_contact);
        }
        // The photo view is hidden whenever there is no contact or no photo.
        if (photo != null) {
            photoView.setImageBitmap(photo);
            photoView.setVisibility(View.VISIBLE);
        } else {
            photoView.setVisibility(View.GONE);
        }
    }

    protected final void pickContact() {
        // Later calls are ignored until onActivityResult clears the flag; request code 0 is what
        // onActivityResult matches.
        if (!waitingForResult) {
            waitingForResult = true;
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, including cancels and other request codes, so the picker can
        // be opened again.
        waitingForResult = false;
        // A cancelled pick or empty data leaves contactUri and changed untouched.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Cursor cursor = getContentResolver().query(
                    data.getData(), new String[]{ ContactsContract.Contacts.LOOKUP_KEY }, null, null,
                    null
            );
            try {
                // The picked contact's lookup key becomes a lookup URI that replaces any earlier
                // link.
                if (cursor.moveToNext()) {
                    changed = true;
                    contactUri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                            cursor.getString(0)
                    );
                    loadContactInfo();
                }
            } finally {
                cursor.close();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commons_customize_item_edit_menu, menu);
        // Delete is offered only when an existing alias is being edited.
        menu.findItem(R.id.optMenuDelete).setVisible(aliasUri != null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        discardOrFinish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.optMenuSave) {
            // Validation shows its own toast, and the item still counts as handled.
            if (!validateInput()) {
                return true;
            }
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put("name", nameEdit.getText().toString());
            // contactUri cannot be null here, because validateInput rejects a missing contact.
            values.put("contact_lookup_key", contactUri.getLastPathSegment());
            // When editing, it updates through aliasUri itself; otherwise it inserts a new row
            // under the aliases URI.
            if (aliasUri != null) {
                resolver.update(aliasUri, values, null, null);
            } else {
                resolver.insert(AliasesContract.getAliasesUri(this), values);
            }
            Toast.makeText(this, R.string.message_customize_alias_saved, Toast.LENGTH_LONG).show();
            finish();
        } else if (
                item.getItemId() == R.id.optMenuCancel || item.getItemId() == android.R.id.home
        ) {
            discardOrFinish();
        } else if (item.getItemId() == R.id.optMenuDelete) {
            AndroidUtils.createConfirmDialog(
                    (Context) this, getString(R.string.title_warning),
                    getString(R.string.message_customize_remove_current_alias),
                    new ContactAliasDeleteListener(this), (DialogInterface.OnClickListener) null
            );
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private boolean validateInput() {
        // The checks run in order (blank name, then missing contact, then duplicate name), and the
        // first failure stops validation.
        if (VoiceTextUtils.isBlank((CharSequence) nameEdit.getText().toString())) {
            Toast.makeText(this, R.string.error_customize_alias_text_required, Toast.LENGTH_LONG).show();
            nameEdit.requestFocus();
            return false;
        } else if (contactUri == null) {
            Toast.makeText(this, R.string.error_customize_alias_contact_required, Toast.LENGTH_LONG).show();
            return false;
        } else {
            ContentResolver resolver = getContentResolver();
            String selection;
            String[] selectionArgs;
            if (aliasUri != null) {
                // The match ignores case and surrounding spaces and skips the row being edited.
                // For example, "Mom" stored on row 4 can be saved again on row 4 as " mom ", but
                // it blocks a new alias named "MOM".
                selection = "LOWER(TRIM(name)) = LOWER(TRIM(?)) and _id != ?";
                selectionArgs = new String[]{ nameEdit.getText().toString(), aliasUri.getLastPathSegment() };
            } else {
                selection = "LOWER(TRIM(name)) = LOWER(TRIM(?))";
                selectionArgs = new String[]{ nameEdit.getText().toString() };
            }

            Cursor cursor = resolver.query(
                    AliasesContract.getAliasesUri(this), new String[]{ "_id" }, selection,
                    selectionArgs, null
            );
            // When the cursor is null, the duplicate check is skipped and the input passes.
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        Toast.makeText(this, R.string.error_customize_alias_contact_duplicated, Toast.LENGTH_LONG).show();
                        nameEdit.requestFocus();
                        return false;
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return true;
    }

    private void discardOrFinish() {
        // Without edits the screen closes at once; otherwise the discard listener closes it after
        // confirmation.
        if (changed) {
            AndroidUtils.createConfirmDialog(
                    (Context) this, getString(R.string.title_warning),
                    getString(R.string.message_customize_discard_changes),
                    new ContactAliasDiscardListener(this), (DialogInterface.OnClickListener) null
            );
        } else {
            finish();
        }
    }

}
