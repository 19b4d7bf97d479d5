/*
 * Hosts a tabbed customization screen, plus backup, restore and share actions for its data.
 * onCreate builds five pager tabs through TabPagerAdapter. On first creation with intent data, it
 * asks before importing that data through ImportShareListener. The options menu wires a share
 * provider whose ShareTargetSelectedListener writes a fresh backup when a target is picked. The
 * backup and restore items use one fixed file on external storage, and restore first goes through
 * a confirmation dialog and RestoreBackupListener. The logTag field is shared with
 * ShareTargetSelectedListener.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.customize.appaliases.AppAliasListFragmentBinder;
import com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases.AliasListViewFragment;
import com.zensadex.android.voicecontrolcommons.activity.customize.customcommands.CommandsFragment;
import com.zensadex.android.voicecontrolcommons.activity.customize.phrases.InjectedCustomizeActionFragment;
import com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions.SubstitutionListFragmentWrapper;
import com.zensadex.android.voicecontrolcommons.activity.main.MainActivity;
import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;
import com.zensadex.android.voicecontrolcommons.d.a.TabPagerAdapter;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import java.io.File;

public class CustomizeActivity extends ActionBarActivity
{

    /**
     * Pager adapter that also listens for page changes; it exists only after onCreate has set up
     * the pager.
     */
    private TabPagerAdapter tabsAdapter;

    /**
     * Package-visible so the share listener logs under the same tag as this activity.
     */
    static final String logTag = CustomizeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

// Tab navigation mode is set on the action bar before any tab is added below, and the Up arrow is
// enabled here for the home item handled in onOptionsItemSelected.
getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
getSupportActionBar().setDisplayHomeAsUpEnabled(true);
getSupportActionBar().setDisplayShowTitleEnabled(true);
        this.setContentView(R.layout.commons_customize);

                setTitle(R.string.title_customizations);

            // The same adapter instance serves as the pager's adapter and its page-change
            // listener, so page changes are reported back to the object that holds the tabs.
            ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
            this.tabsAdapter = new TabPagerAdapter(this, viewPager);
            viewPager.setAdapter(this.tabsAdapter);
            viewPager.setOnPageChangeListener(this.tabsAdapter);

        // Five tabs are added in a fixed order: phrases, custom commands, contact aliases, app
        // aliases and text substitutions, each given its title string and fragment class.
        this.tabsAdapter.addTab(getString(R.string.title_customize_tab_phrases),
                                InjectedCustomizeActionFragment.class);
        this.tabsAdapter.addTab(getString(R.string.title_customize_tab_custom_commands),
                                CommandsFragment.class);
        this.tabsAdapter.addTab(getString(R.string.title_customize_tab_contact_aliases),
                                AliasListViewFragment.class);
        this.tabsAdapter.addTab(getString(R.string.title_customize_tab_app_aliases),
                                AppAliasListFragmentBinder.class);
        this.tabsAdapter.addTab(getString(R.string.title_customize_tab_text_substitutions),
                                SubstitutionListFragmentWrapper.class);

        // Opened with shared data: offer to import it
        if (savedInstanceState == null &&
            (this.getIntent() != null) &&
            (this.getIntent().getData() != null)) {
            // Only the positive button gets a listener, which imports the shared data and then
            // finishes this activity; after a restart savedInstanceState is non-null, so the
            // prompt is not shown a second time.
            AndroidUtils.createConfirmDialog((Context) this,
                                             this.getString(R.string.title_warning),
                                             this.getString(R.string.message_customize_import_share),
                                             (DialogInterface.OnClickListener) new ImportShareListener(this),
                                             (DialogInterface.OnClickListener) null);
        }
    }

    /**
     * Builds the menu and attaches the share action; returning true makes the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.commons_customize_menu,
                                    menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.optMenuShare);

        // Fetch and store ShareActionProvider
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        // The share intent is prepared now, but the backup itself is written only when the user
        // picks a target, by ShareTargetSelectedListener.
        shareActionProvider.setShareIntent(BackupWriter.createShareIntent(this));
        shareActionProvider.setOnShareTargetSelectedListener(new ShareTargetSelectedListener(this));

        return true;
    }

    /**
     * Handles the Up, backup and restore items, each branch setting handled. The three ids are
     * compared in separate ifs, so an id matching none leaves handled false and goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == android.R.id.home) {
                // Up always leads to MainActivity. When this activity was started in a task that
                // is not the app's own, shouldUpRecreateTask is true, so a new task stack with
                // MainActivity is started and this activity finished; otherwise navigateUpTo
                // returns within the current task.
                Intent upIntent = new Intent(this, MainActivity.class);
                if (NavUtils.shouldUpRecreateTask(this,
                                            upIntent)) {
                        TaskStackBuilder.create(this)
                            .addNextIntent(upIntent)
                            .startActivities();
                        this.finish();
                    } else {
                        NavUtils.navigateUpTo(this,
                                         upIntent);
                    }

                handled = true;
            }
        if (item.getItemId() == R.id.optMenuBackup) {
                // Backup needs mounted external storage; otherwise only an error toast is shown,
                // and the item still counts as handled.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        Toast.makeText(this,
                                                   R.string.error_customize_create_backup_no_sdcard,
                                                   Toast.LENGTH_LONG)
                             .show();
                    } else {
                        BackupWriter backupWriter = new BackupWriter(this.getApplicationContext());
                        try {
                                // Backups go to one fixed file name in a fixed public directory,
                                // which is the same path the restore branch below reads.
                                File rootPath = Environment.getExternalStoragePublicDirectory("KLets_Backups");

                                final File file = new File(rootPath,
                                                           "KLets_Backup.kxml");

                                // Any exception from writing is caught, shown as an error toast
                                // and logged with its stack trace; the activity stays open.
                                backupWriter.writeBackup(file);
                                Toast.makeText(this,
                                                           R.string.message_customize_backup_created,
                                                           Toast.LENGTH_LONG)
                                     .show();
                            } catch (final Exception e) {
                                Toast.makeText(this,
                                                           R.string.error_customize_create_backup,
                                                           Toast.LENGTH_LONG)
                                     .show();
                                Log.e(logTag,
                                      "Error occurred while exporting xml file",
                                      e);
                            }
                    }

                handled = true;
            }
        if (item.getItemId() == R.id.optMenuRestore) {
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        Toast.makeText(this,
                                                   R.string.error_customize_restore_backup_no_sdcard,
                                                   Toast.LENGTH_LONG)
                             .show();
                    } else {
                        // Same path as the backup branch; restore is offered only if that file
                        // exists.
                        File rootPath = Environment.getExternalStoragePublicDirectory("KLets_Backups");

                        final File file = new File(rootPath,
                                                   "KLets_Backup.kxml");
                        if (!file.exists()) {
                                Toast.makeText(this,
                                                           R.string.error_customize_restore_backup_no_bakups,
                                                           Toast.LENGTH_LONG)
                                     .show();
                            } else {
                                // Restoring asks first; only the positive button runs
                                // RestoreBackupListener with this file.
                                AndroidUtils.createConfirmDialog((Context) this,
                                                                 this.getString(R.string.title_warning),
                                                                 this.getString(R.string.message_customize_restore_backup),
                                                                 (DialogInterface.OnClickListener) new RestoreBackupListener(this,
                                                                                           file),
                                                                 (DialogInterface.OnClickListener) null);
                            }
                    }

                handled = true;
            }
        // Items not handled above go to the superclass.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

}
