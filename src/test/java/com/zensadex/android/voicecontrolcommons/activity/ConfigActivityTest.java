/*
 * Tests ConfigActivity's preferences under Robolectric by clicking them, setting their values or
 * answering their dialogs, and then checking what followed: the started intents, the shown
 * dialogs, the default shared preferences, other preference files, or the content stores. open()
 * accepts the licence flag, builds the activity with the given intent and idles the main looper.
 * click() performs a preference and idles again, so that dialogs and writes posted by the activity
 * have happened before the assertions. Robolectric gives each test a fresh application, so
 * preferences stored in one test do not reach the next.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evernote.client.oauth.android.EvernoteOAuthActivity;
import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.account.activity.OauthActivity;
import com.zensadex.android.voicecontrolcommons.account.activity.SmtpActivity;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.preference.ListPreferenceMultiSelect;
import com.zensadex.android.voicecontrolcommons.preference.SeekBarPreference;
import com.zensadex.android.voicecontrolcommons.provider.chatlog.ChatLogContract;
import com.zensadex.android.voicecontrolcommons.service.ActivatorService;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	/**
	 * The application shared by both helpers and the assertions.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default preferences that the activity's settings are written to and that the tests read
	 * back.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private ConfigActivity open(Intent intent) {
		// The flag is written before setup, so it is already stored when the activity is created.
		app.getSharedPreferences("eula", 0).edit().putBoolean("eula_2.accepted", true).commit();
		ConfigActivity activity = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void click(ConfigActivity activity, String key) {
		// The click is performed against the preference screen, as it is when the user taps a row.
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started(ConfigActivity activity) {
		// Each call consumes the next started activity, so the asserts in a test must read them in
		// the order the clicks started them.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachActionPreferenceDoesItsAction() throws Exception {
		// Every click is followed at once by its check, because started() takes intents from the
		// queue one at a time.
		ConfigActivity activity = open(new Intent());

		click(activity, "config_mic_diag");
		assertEquals(MicTestActivity.class.getName(), started(activity).getComponent().getClassName());
		click(activity, "config_vocal_pref");
		assertEquals("com.android.settings.TTS_SETTINGS", started(activity).getAction());
		click(activity, "config_email_support");
		// The support mail is sent through a chooser; the mail itself travels in EXTRA_INTENT, and
		// its first recipient is checked.
		Intent mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("admin@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		click(activity, "config_forum_support");
		assertEquals(Intent.ACTION_VIEW, started(activity).getAction());
		click(activity, "config_translate");
		assertEquals(Intent.ACTION_VIEW, started(activity).getAction());
		click(activity, "config_donate");
		assertEquals("www.paypal.com", started(activity).getData().getHost());

		// The speech log file is written in the app's private files before the click, and the
		// dialog must show its content unchanged.
		FileOutputStream log = app.openFileOutput("voice_control_speech.log", 0);
		log.write("heard: call mum\n".getBytes("UTF-8"));
		log.close();
		click(activity, "config_show_speech_log");
		assertEquals("heard: call mum\n", shadowOf(Ui.dialog()).getMessage().toString());
		click(activity, "config_about");
		AlertDialog about = Ui.dialog();
		assertEquals(app.getString(R.string.config_info), shadowOf(about).getTitle());
		// The neutral button opens a second dialog while the about dialog stays showing.
		about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(about.isShowing());
		assertNotSame(about, Ui.dialog());
		click(activity, "schermata_lab");
		TextView labs = (TextView) shadowOf(Ui.dialog()).getView().findViewById(R.id.txtMessage);
		assertEquals(app.getString(R.string.config_labs_warning_message), labs.getText().toString());

		// Clearing associations must remove the preferred-app key and keep the unrelated "keep"
		// key.
		prefs.edit().putString("call.preferredIntent_packageName", "a.b").putString("keep", "x").commit();
		click(activity, "clear_app_associations");
		assertFalse(prefs.contains("call.preferredIntent_packageName"));
		assertTrue(prefs.contains("keep"));

		app.getSharedPreferences("bluetoothInfo", 0).edit().putString("scoAddresses", "AA").commit();
		click(activity, "bluetooth_clear_sco_auto_mode");
		assertFalse(app.getSharedPreferences("bluetoothInfo", 0).contains("scoAddresses"));

		// One chat row is stored so that clearing can be seen to remove it.
		Ui.store(ChatLogContract.getContentUri(app), "log_source", 1, "log_text", "hello", "log_time", 1L);
		click(activity, "clear_chat");
		assertEquals(0, app.getContentResolver().query(ChatLogContract.getContentUri(app), null, null, null, null).getCount());
	}

	@Test
	public void preferenceChangesReachTheirReaders() {
		ConfigActivity activity = open(new Intent());

		// the mail account type picks the group and the port the mail action reads
		((ListPreference) activity.findPreference("EmailAction.authType")).setValue("smtp_tls");
		// Choosing smtp_tls writes 587 as the port when none was stored before, enables the host
		// field and disables the Google connect option.
		assertEquals("587", prefs.getString("EmailAction.smtpPort", null));
		assertTrue(activity.findPreference("EmailAction.smtpHost").isEnabled());
		assertFalse(activity.findPreference("EmailAction.connectGmail").isEnabled());

		// disabled commands: several ticked, stored ';'-separated, read by the catalogue
		ListPreferenceMultiSelect disabled = (ListPreferenceMultiSelect) activity.findPreference("comandi_disabilitati");
		// The dialog opens, the first two entries are ticked, and the positive button saves them,
		// so the stored value splits into 2 ids separated by ';'.
		click(activity, "comandi_disabilitati");
		ListView items = ((AlertDialog) disabled.getDialog()).getListView();
		shadowOf(items).performItemClick(0);
		shadowOf(items).performItemClick(1);
		Ui.press((AlertDialog) disabled.getDialog(), DialogInterface.BUTTON_POSITIVE);
		String[] ids = prefs.getString("comandi_disabilitati", "").split(";");
		assertEquals(2, ids.length);
		// The first saved id must be reported as disabled by ActionUtils, and the summary lists
		// the two entries joined by ", ".
		Action first = new Action();
		first.id = ids[0];
		assertFalse(ActionUtils.isActionEnabled(app, first));
		assertEquals(disabled.getEntries()[0] + ", " + disabled.getEntries()[1], disabled.getSummary().toString());

		// the matching threshold slider stores an int
		SeekBarPreference threshold = (SeekBarPreference) activity.findPreference("matching_threshold");
		// The summary shows 80 before anything is changed.
		assertEquals("80", threshold.getSummary().toString());
		click(activity, "matching_threshold");
		// The slider's progress is set to 60 and saved with the positive button, so it is stored
		// as an int and shown as "60".
		findSeekBar((AlertDialog) threshold.getDialog()).setProgress(60);
		Ui.press((AlertDialog) threshold.getDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(60, prefs.getInt("matching_threshold", 0));
		assertEquals("60", threshold.getSummary().toString());

		// voice activation starts its service
		((CheckBoxPreference) activity.findPreference("enable_voice_activation")).setChecked(true);
		// Ticking voice activation starts ActivatorService straight away.
		assertEquals(ActivatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private static SeekBar findSeekBar(AlertDialog dialog) {
		return findSeekBar(dialog.getWindow().getDecorView());
	}

	/**
	 * Depth-first search for the first SeekBar below the view; returns null when there is none.
	 */
	private static SeekBar findSeekBar(View view) {
		if (view instanceof SeekBar)
			return (SeekBar) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SeekBar found = findSeekBar(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	private void install(String packageName, String label) {
		// Only a package name and a label are installed, which is enough for the lists to show the
		// package's label.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void choiceListsAreFilledFromThePhone() {
		// The phone has one calendar (id 7, "Work"), two installed apps and one bonded Bluetooth
		// device, all set up before the activity is created.
		PhoneData.calendar().row("calendars", "_id", 7, "name", "Work", "calendar_access_level", 700);
		install("com.maxmpz.audioplayer", "Poweramp");
		install("com.waze", "Waze");
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		BluetoothDevice car = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(car).setName("Car");
		shadowOf(bluetooth).setBondedDevices(Collections.singleton(car));
		ConfigActivity activity = open(new Intent());

		ListPreference calendars = (ListPreference) activity.findPreference("AddEventAction.calendarId");
		// An empty value comes before the phone's calendar ids, so the single calendar appears
		// second, as ["", "7"].
		assertEquals(Arrays.asList("", "7"), Arrays.asList(calendars.getEntryValues()));
		assertEquals("Work", calendars.getEntries()[1]);
		ListPreference players = (ListPreference) activity.findPreference("ListenAction.musicPlayer");
		// The installed player is listed after entry "0", as value "1".
		assertEquals(Arrays.asList("0", "1"), Arrays.asList(players.getEntryValues()));
		assertEquals("Poweramp", players.getEntries()[1]);
		ListPreference navigators = (ListPreference) activity.findPreference("navigatore.application");
		// Only the ask option and the installed navigator are listed.
		assertEquals(Arrays.asList("APP_ASK", "APP_WAZE"), Arrays.asList(navigators.getEntryValues()));
		ListPreference devices = (ListPreference) activity.findPreference("bluetooth_forced_devices");
		// With Bluetooth enabled and a device bonded, the list is enabled; each entry value is a
		// device's address and each entry is its name.
		assertTrue(devices.isEnabled());
		assertEquals("00:11:22:33:44:55", devices.getEntryValues()[0]);
		assertEquals("Car", devices.getEntries()[0]);
		ListPreference languages = (ListPreference) activity.findPreference("language");
		// The language list starts with "default" and includes "de".
		assertEquals("default", languages.getEntryValues()[0]);
		assertTrue(Arrays.asList(languages.getEntryValues()).contains("de"));
	}

	@Test
	public void mailAccountsAreSetUpAndShown() {
		// The account added here is the one row the account chooser offers.
		shadowOf(AccountManager.get(app)).addAccount(new Account("ada@gmail.com", "com.google"));
		ConfigActivity activity = open(new Intent());
		ListPreference type = (ListPreference) activity.findPreference("EmailAction.authType");
		type.setValue("gmail_xoauth");
		Preference gmail = activity.findPreference("EmailAction.connectGmail");
		click(activity, "EmailAction.connectGmail");
		// Connecting starts the chooser for a result. That screen is built from the chooser's
		// intent, its first row is picked, and the result is then delivered back to the activity.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		OauthActivity accounts = Robolectric.buildActivity(OauthActivity.class, chooser).setup().get();
		shadowOf(accounts.getListView()).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(accounts).getResultCode());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals(app.getString(R.string.config_account, "ada@gmail.com"), gmail.getSummary().toString());

		// now set: the options replace the chooser, and the second removes the account
		click(activity, "EmailAction.connectGmail");
		// With an account set, a click shows options instead of the chooser; option 1 removes the
		// account and the summary says there is none.
		shadowOf(Ui.dialog()).clickOnItem(1);
		assertEquals(app.getString(R.string.config_no_account), gmail.getSummary().toString());

		// Switching to plain SMTP enables the credentials entry. Its screen is built from the
		// started intent, saved without a view, and its result delivered, after which the password
		// is in the "emailPrefs" file and the summary names the user.
		type.setValue("smtp");
		click(activity, "EmailAction.setSmtpCredentials");
		Intent entry = shadowOf(activity).getNextStartedActivityForResult().intent;
		SmtpActivity smtp = Robolectric.buildActivity(SmtpActivity.class, entry).setup().get();
		((TextView) smtp.findViewById(R.id.edtSmtpUsername)).setText("bob@mail.example");
		((TextView) smtp.findViewById(R.id.edtSmtpPassword)).setText("secret");
		smtp.handleSaveClick(null);
		shadowOf(activity).receiveResult(entry, Activity.RESULT_OK, null);
		assertEquals("secret", app.getSharedPreferences("emailPrefs", 0).getString("PASSWORD", null));
		assertEquals(app.getString(R.string.config_account, "bob@mail.example"),
				activity.findPreference("EmailAction.setSmtpCredentials").getSummary().toString());
	}

	@Test
	public void customSmtpPortSurvivesAChangeOfAccountType() {
		// Unlike the default written when nothing is stored, a port already stored must survive
		// the change of account type.
		prefs.edit().putString("EmailAction.smtpPort", "2525").commit();
		ConfigActivity activity = open(new Intent());
		((ListPreference) activity.findPreference("EmailAction.authType")).setValue("smtp_ssl");
		assertEquals("2525", prefs.getString("EmailAction.smtpPort", null));
	}

	@Test
	public void evernotePreferenceSignsInAndShowsTheAccount() throws Exception {
		ConfigActivity activity = open(new Intent());
		click(activity, "AddNoteAction.connectEvernote");
		// Connecting starts the sign-in screen for a result, with EvernoteOAuthActivity as the
		// component.
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(EvernoteOAuthActivity.class.getName(), signIn.getComponent().getClassName());

		EvernoteOAuthActivity screen = Robolectric.buildActivity(EvernoteOAuthActivity.class, signIn).setup().get();
		((TextView) screen.findViewById(android.R.id.edit)).setText("ada");
		screen.findViewById(android.R.id.button1).performClick();
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
		// The user name is written from a background thread, so the main looper is idled until it
		// appears, for at most 500 rounds of 10 ms each.
		Ui.await(() -> prefs.getString("evernote.username", null) != null);
		assertEquals("ada", prefs.getString("evernote.username", null));
		assertEquals(app.getString(R.string.config_account, "ada"), activity.findPreference("AddNoteAction.connectEvernote").getSummary().toString());
	}

	@Test
	public void statisticsPromptTicksOnAcceptAndUnticksOnRefuse() {
		// The extra makes the activity ask about statistics when it opens. The positive answer
		// ticks the option.
		ConfigActivity activity = open(new Intent().putExtra("com.zensadex.android.voicecontrolcommons.ASK_STAT_EXTRA", true));
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("config_statistic_usages", false));

		((CheckBoxPreference) activity.findPreference("config_statistic_usages")).setChecked(false);
		((CheckBoxPreference) activity.findPreference("config_statistic_usages")).setChecked(true);
		// Unticking and ticking again shows the prompt once more, and the negative answer leaves
		// the option unticked.
		Ui.press(Ui.dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("config_statistic_usages", true));
	}

	@Test
	public void accountIntentOpensTheMailScreen() {
		// The account action opens the mail screen directly and shows no dialog.
		ConfigActivity activity = open(new Intent("com.zensadex.android.voicecontrolcommons.OPEN_ACCOUNT_INTENT"));
		assertEquals("schermata_email", activity.getPreferenceScreen().getKey());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void choosingChineseAppliesItsRegionWithoutAWarning() {
		// Choosing zh-rCN must set the app's locale to simplified Chinese (language zh, region CN)
		// and must not show a toast.
		ConfigActivity activity = open(new Intent());
		((ListPreference) activity.findPreference("language")).setValue("zh-rCN");
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(ShadowToast.getLatestToast());
		assertEquals(Locale.SIMPLIFIED_CHINESE, AndroidUtils.getAppLocale(app));
	}
}
