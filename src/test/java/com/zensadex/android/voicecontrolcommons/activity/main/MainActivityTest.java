/*
 * Robolectric tests for MainActivity, the launcher screen. Each test starts it with a launcher
 * intent and walks through the startup dialogs it raises, such as an error passed in the intent,
 * the EULA, the change log after an update, the untranslated language warning, the first start
 * reboot notice and the conflict notice for a test package. Which dialogs appear depends on shared
 * preferences that acceptEula and the tests set before the activity is built. Further tests cover
 * the commands and chat tabs, the options menu, and the handover to recognition when autostart is
 * on.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.activity.EngineActivity;
import com.zensadex.android.voicecontrolcommons.activity.support.RecognitionLaunchActivity;
import com.zensadex.android.voicecontrolcommons.provider.chatlog.ChatLogContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	private void acceptEula() {
		// Marks the EULA as accepted so a test starts past the agreement; commit writes
		// synchronously, before the activity is built.
		app.getSharedPreferences("eula", 0).edit().putBoolean("eula_2.accepted", true).commit();
	}

	@Test
	public void launcherShowsTheEulaThenTheTabsCommandsAndMenu() throws Exception {
		Intent launcher = launcherIntent().setPackage(app.getPackageName());
		// The launcher intent has to resolve to MainActivity through the manifest, so the test
		// checks the real entry point and not only the class.
		String name = app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
		assertEquals(MainActivity.class.getName(), name);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		AlertDialog eula = Ui.dialog();
		assertEquals(app.getString(R.string.eula_title), shadowOf(eula).getTitle());
		assertTrue(shadowOf(eula).getMessage().toString().startsWith("END USER LICENSE AGREEMENT\n"));
		// Accepting must write the "eula_2.accepted" flag that is checked next.
		Ui.press(eula, DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.getSharedPreferences("eula", 0).getBoolean("eula_2.accepted", false));
		// first start: no change log, English is translated, so only the reboot notice follows
		AlertDialog notice = Ui.dialog();
		assertEquals(app.getString(R.string.message_reboot_first_start), shadowOf(notice).getMessage());

		ActionBar bar = activity.getSupportActionBar();
		// Tab navigation is expected, with commands first and chat second.
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(2, bar.getTabCount());
		assertEquals(app.getString(R.string.label_main_commands_tab), bar.getTabAt(0).getText());
		assertEquals(app.getString(R.string.label_main_chat_tab), bar.getTabAt(1).getText());

		final ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
		// The adapter is set after setup returns, so the test waits for it before reading the
		// groups.
		Ui.await(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		assertTrue(groups.getGroupCount() > 1);
		assertTrue(list.isGroupExpanded(0));

		// the first command of the first group starts a session with its id
		list.performItemClick(null, 1, 0);
		Intent session = shadowOf(activity).getNextStartedActivity();
		assertEquals(EngineActivity.class.getName(), session.getComponent().getClassName());
		assertEquals(((com.zensadex.android.voicecontrolcommons.core.action.model.Action) groups.getChild(0, 0)).id,
				session.getStringExtra("com.zensadex.android.voicecontrolcommons.EXTRA_ACTION_ID"));

		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		// The option that opens the main screen must stay hidden on the main screen itself.
		assertFalse(menu.findItem(R.id.optOpenMainScreen).isVisible());
		activity.onOptionsItemSelected(menu.findItem(R.id.optQuickHelp));
		assertEquals("quickGuide", shadowOf(activity).getNextStartedActivity()
				.getStringExtra("com.zensadex.android.voicecontrolcommons.EXTRA_ACTION_ID"));
	}

	@Test
	public void theChatTabListsTheChatLogAndItsMenuClearsIt() throws Exception {
		acceptEula();
		// One chat entry with markup in its text is written before the activity starts.
		Ui.store(ChatLogContract.getContentUri(app), "log_source", 0, "log_text", "<b>Hello</b>", "log_time", System.currentTimeMillis());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
		ActionBar bar = activity.getSupportActionBar();
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		// The chat fragment is taken as the second fragment the manager holds, matching its place
		// in the pager.
		final ChatFragment chat = (ChatFragment) activity.getSupportFragmentManager().getFragments().get(1);

		Ui.await(() -> chat.getListAdapter() != null && chat.getListAdapter().getCount() == 1);
		TextView message = (TextView) chat.getListAdapter().getView(0, null, chat.getListView()).findViewById(R.id.txtChatMessage);
		// The bold tags are rendered rather than shown, so the text read back is "Hello" alone.
		assertEquals("Hello", message.getText().toString());

		MenuBuilder menu = new MenuBuilder(activity);
		chat.onCreateOptionsMenu(menu, activity.getMenuInflater());
		chat.onOptionsItemSelected(menu.findItem(R.id.optMenuClearChatLog));
		// Clearing the log must empty the list, and the wait covers the reload that follows.
		Ui.await(() -> chat.getListAdapter().getCount() == 0);
	}

	@Test
	public void refusingTheEulaClosesTheApp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		// The flag stays false, so the agreement is shown again on the next start.
		assertFalse(app.getSharedPreferences("eula", 0).getBoolean("eula_2.accepted", false));
	}

	@Test
	public void anUpdateShowsWhatIsNewAndOkStoresTheVersion() {
		acceptEula();
		// A stored version of "0.9" makes this start an update to "1.0", and rebootAsked set to
		// true keeps the first start reboot notice away.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREFS_VERSION_KEY", "0.9").putBoolean("rebootAsked", true).commit();
		Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();

		AlertDialog changes = Ui.dialog();
		assertEquals(app.getString(R.string.changelog_title), shadowOf(changes).getTitle());
		String log = shadowOf((android.webkit.WebView) shadowOf(changes).getView()).getLastLoadDataWithBaseURL().data;
		// The change log is shown in a WebView, so its HTML is read from the last
		// loadDataWithBaseURL call; the entry for 1.0 opens a list.
		assertTrue(log, log.contains("<h3>1.0</h3><ul><li>"));
		// "full change log" shows the whole log, whose OK stores the version
		Ui.press(changes, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog full = Ui.dialog();
		assertEquals(app.getString(R.string.config_changelog), shadowOf(full).getTitle());
		// While the full log is open the stored version is still "0.9"; only its OK writes "1.0".
		assertEquals("0.9", PreferenceManager.getDefaultSharedPreferences(app).getString("PREFS_VERSION_KEY", null));
		Ui.press(full, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(app).getString("PREFS_VERSION_KEY", null));
	}

	@Test
	public void theFirstStartStoresTheVersionSoTheNextUpdateShowsItsLog() {
		acceptEula();
		Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
		// A first start with no stored version writes the current one at once, so the next update
		// has a version to compare against.
		assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(app).getString("PREFS_VERSION_KEY", null));
	}

	@Test
	@Config(qualifiers = "de")
	public void anUntranslatedLanguageIsWarnedUntilTheUserTicksDontShow() {
		// Under the "de" qualifier the app runs in German, which it has no translation for, and
		// rebootAsked keeps the reboot notice from appearing first.
		acceptEula();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("rebootAsked", true).commit();
		Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();

		AlertDialog warning = Ui.dialog();
		((CheckBox) shadowOf(warning).getView().findViewById(R.id.chkDontShow)).setChecked(true);
		Ui.press(warning, DialogInterface.BUTTON_POSITIVE);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("alert_dont_show_unsupported_language", false));

		// The record of shown dialogs is cleared so the null check below sees only what the second
		// start shows.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
		assertNull(Ui.dialog());
	}

	@Test
	public void theTestVersionBesideTheAppIsOfferedForUninstall() {
		acceptEula();
		PackageInfo test = new PackageInfo();
		// A package under this name, installed beside the app, brings up the version conflict
		// notice.
		test.packageName = "com.zensadex.android.voicecontroltest";
		shadowOf(app.getPackageManager()).installPackage(test);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();

		AlertDialog conflict = Ui.dialog();
		assertEquals(app.getString(R.string.message_version_conflict), shadowOf(conflict).getMessage());
		Ui.press(conflict, DialogInterface.BUTTON_POSITIVE);
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
		// The uninstall intent names the test package in a package: URI, and the screen finishes
		// after handing off.
		assertEquals("package:com.zensadex.android.voicecontroltest", uninstall.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void autostartHandsOverToRecognitionUnlessTheIntentSaysNo() {
		acceptEula();
		// With the autostart preference on, the screen hands over to RecognitionLaunchActivity and
		// finishes at once.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("avvio_automatico_recognizer", true).commit();
		MainActivity started = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
		assertTrue(started.isFinishing());
		assertEquals(RecognitionLaunchActivity.class.getName(), shadowOf(started).getNextStartedActivity().getComponent().getClassName());

		// EXTRA_NO_AUTOSTART overrides the preference, so this screen stays open and starts
		// nothing.
		MainActivity stays = Robolectric.buildActivity(MainActivity.class, launcherIntent().putExtra("EXTRA_NO_AUTOSTART", true)).setup().get();
		assertFalse(stays.isFinishing());
		assertNull(shadowOf(stays).getNextStartedActivity());
	}

	@Test
	public void anErrorFromTheNotificationIsShownBeforeTheStartupChecks() {
		acceptEula();
		// The ERROR_MESSAGE_EXTRA text is shown first in an error dialog; the reboot notice only
		// follows once it is dismissed, so the startup checks still run after it.
		Robolectric.buildActivity(MainActivity.class, launcherIntent().putExtra("ERROR_MESSAGE_EXTRA", "TTS failed")).setup();
		AlertDialog error = Ui.dialog();
		assertEquals(app.getString(R.string.error_title), shadowOf(error).getTitle());
		assertEquals("TTS failed", shadowOf(error).getMessage());
		Ui.press(error, DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.message_reboot_first_start), shadowOf(Ui.dialog()).getMessage());
	}
}
