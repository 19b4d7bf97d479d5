/*
 * Drives the app's settings screen, built from the commons_config preference XML. onCreate wires
 * click listeners to fixed preference keys and fills list preferences with runtime entries:
 * calendars, detected music and navigation apps, languages, actions and bonded Bluetooth devices.
 * updateSummary then mirrors each stored value into its preference summary. Shared state ties the
 * steps together. The lazily created Evernote session and progress dialog carry account sign-in
 * across onActivityResult, and the Bluetooth receiver and change listener are registered on
 * create/resume and dropped on pause. Static helpers take the activity as an argument and act on
 * its fields.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.account.activity.OauthActivity;
import com.zensadex.android.voicecontrolcommons.account.activity.SmtpActivity;
import com.zensadex.android.voicecontrolcommons.activity.eula.EulaHelper;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionInfo;
import com.zensadex.android.voicecontrolcommons.preference.ListPreferenceMultiSelect;
import com.zensadex.android.voicecontrolcommons.preference.SeekBarPreference;
import com.zensadex.android.voicecontrolcommons.service.ActivatorService;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.CalendarEntry;
import com.zensadex.android.voicecontrolcommons.util.EvernoteAuth;
import com.zensadex.android.voicecontrolcommons.util.MailAuthType;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;
import com.zensadex.android.voicecontrolcommons.widgets.VoiceActivationWidget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ConfigActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	/**
	 * Non-null exactly while registered; registerBluetoothReceiver and unregisterBluetoothReceiver
	 * keep that pairing so the receiver is never registered twice.
	 */
	private BroadcastReceiver bluetoothStateReceiver = null;
	/**
	 * Bound to the thread that constructs the activity; setupBluetoothDevices posts its delayed
	 * retries through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Assigned only by updateEvernoteSummary, and only when the connectEvernote preference exists;
	 * showEvernoteAccountOptions and onActivityResult dereference it without a null check.
	 */
	com.evernote.client.oauth.android.EvernoteSession evernoteSession = null;

	/**
	 * Shown while Evernote authentication runs; onActivityResult dismisses and clears it when
	 * request code 1010101 returns.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Survives activity recreation through onSaveInstanceState and the restore at the top of
	 * onCreate.
	 */
	boolean authenticatingEvernote = false;

	// Offers account options when already logged in, otherwise starts the Evernote login
	static void showEvernoteAccountOptions(ConfigActivity activity) {
		// The dialog hands the listener the tapped index, so the order of the options array is the
		// order the listener sees.
		if (activity.evernoteSession.isLoggedIn()) {
			String[] options = {
					activity.getString(R.string.config_new_account),
					activity.getString(R.string.config_remove_account) };
			new AlertDialog.Builder(activity)
					.setTitle(R.string.select_option)
					.setCancelable(true)
					.setItems(options,
							new EvernoteOptionsListener(activity))
					.show();
		} else {
			activity.authenticatingEvernote = true;
			// Indeterminate and not cancelable, so it stays up until onActivityResult dismisses
			// it.
			activity.progressDialog = ProgressDialog.show(activity, null,
					activity.getString(R.string.config_add_note_msg_connecting_evernote),
					true, false);
			// onActivityResult treats request code 1010101 as the outcome of this sign-in.
			activity.evernoteSession.authenticate(activity);
		}
	}

	/**
	 * Carries the retry count through, so a delayed retry continues the same count that
	 * setupBluetoothDevices checks against 20.
	 */
	static void refresh(ConfigActivity activity, int retries) {
		activity.setupBluetoothDevices(retries);
	}

	// Offers account options for the configured mail account type, otherwise opens its setup screen
	static void showEmailAccountOptions(ConfigActivity activity,
			MailAuthType authType) {
		final SharedPreferences emailPrefs = activity.getSharedPreferences(
				"emailPrefs", Context.MODE_PRIVATE);
		// The stored value is an enum constant name, so valueOf turns it back into the type; no
		// stored account yields null, which never equals authType and so opens a setup screen.
		final MailAuthType currentType = emailPrefs.getString("AUTH_TYPE",
				null) != null ? MailAuthType.valueOf(emailPrefs.getString(
				"AUTH_TYPE", null)) : null;
		// Options appear only when the requested type is the one already stored, e.g. stored
		// OAUTH2 and requested OAUTH2 gives new/remove, while stored SMTP and requested OAUTH2
		// opens OauthActivity.
		if (currentType == authType) {
			if (authType == MailAuthType.OAUTH2) {
				String[] options = {
						activity.getString(R.string.config_new_account),
						activity.getString(R.string.config_remove_account) };
				new AlertDialog.Builder(activity)
						.setTitle(R.string.select_option)
						.setCancelable(true)
						.setItems(options,
								new AccountOptionsListener(activity))
						.show();
			} else {
				// Non-OAuth2 accounts get a third choice, password change, placed between new
				// account and remove account.
				String[] options = {
						activity.getString(R.string.config_new_account),
						activity.getString(R.string.auth_change_password),
						activity.getString(R.string.config_remove_account) };
				new AlertDialog.Builder(activity)
						.setTitle(R.string.select_option)
						.setCancelable(true)
						.setItems(options,
								new SmtpOptionsListener(activity))
						.show();
			}
		} else if (authType == MailAuthType.OAUTH2) {
			// Request code 1 refreshes the email summary on return
			activity.startActivityForResult(new Intent(activity,
					OauthActivity.class), 1);
		} else {
			// Every other case opens the SMTP credential screen with request code 1, which also
			// refreshes the email summary on return.
			activity.startActivityForResult(new Intent(activity,
					SmtpActivity.class), 1);
		}
	}

	/**
	 * Only marks authentication as running so the flag is saved with instance state; the return
	 * value is always true.
	 */
	static boolean prepareEvernoteSession(ConfigActivity activity) {
		activity.authenticatingEvernote = true;
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.menu_options);
		// Restores the flag under the same key onSaveInstanceState writes.
		if (savedInstanceState != null) {
			authenticatingEvernote = savedInstanceState
					.getBoolean("isAuthenticatingEvernote");
		}

		// The XML must be loaded before any findPreference call below; each lookup assumes its key
		// exists and would throw a NullPointerException otherwise.
		this.addPreferencesFromResource(R.xml.commons_config);
		EulaHelper.showEulaIfNeeded(this);

		getPreferenceManager().findPreference("config_mic_diag")
				.setOnPreferenceClickListener(new MicTestLaunchListener(this));
		getPreferenceManager().findPreference("config_vocal_pref")
				.setOnPreferenceClickListener(new VocalPrefClickListener(this));
		getPreferenceManager()
				.findPreference("config_email_support")
				.setOnPreferenceClickListener(new SupportEmailClickListener(this));
		getPreferenceManager()
				.findPreference("config_logcat_support")
				.setOnPreferenceClickListener(new LogcatClickListener(this));
		getPreferenceManager()
				.findPreference("config_forum_support")
				.setOnPreferenceClickListener(new ForumSupportClickListener(this));
		getPreferenceManager()
				.findPreference("config_show_speech_log")
				.setOnPreferenceClickListener(new ShowLogClickListener(this));
		getPreferenceManager().findPreference("EmailAction.connectGmail")
				.setOnPreferenceClickListener(new OAuthClickListener(this));
		getPreferenceManager()
				.findPreference("AddNoteAction.connectEvernote")
				.setOnPreferenceClickListener(new ConfigClickListener(this));
		getPreferenceManager()
				.findPreference("EmailAction.setSmtpCredentials")
				.setOnPreferenceClickListener(new SmtpPreferenceClickListener(this));
		getPreferenceManager()
				.findPreference("bluetooth_forced_devices")
				.setOnPreferenceClickListener(new BluetoothWarningClickListener(this));
		getPreferenceManager()
				.findPreference("schermata_lab")
				.setOnPreferenceClickListener(new LabsWarningClickListener(this));
		getPreferenceManager()
				.findPreference("clear_app_associations")
				.setOnPreferenceClickListener(new ClearAssociationsClickListener(this));
		getPreferenceManager()
				.findPreference("clear_chat")
				.setOnPreferenceClickListener(new AppActionClickListener(this));
		getPreferenceManager()
				.findPreference("bluetooth_clear_sco_auto_mode")
				.setOnPreferenceClickListener(new ClearScoAddressesClickListener(this));
		// Fills the about summary with the display version through the string's format argument.
		getPreferenceManager().findPreference("config_about").setSummary(
				(CharSequence) getString(
						R.string.config_info_summary,
						new Object[] { AndroidUtils.getDisplayVersion(this) }));
		getPreferenceManager().findPreference("config_about")
				.setOnPreferenceClickListener(new AboutClickListener(this));
		getPreferenceManager().findPreference("config_translate")
				.setOnPreferenceClickListener(new TranslateClickListener(this));
		getPreferenceManager()
				.findPreference("config_donate")
				.setOnPreferenceClickListener(new InfoActionClickListener(this));
		((EditTextPreference) getPreferenceManager().findPreference(
				"EmailAction.smtpPort")).getEditText().setInputType(2);
		((EditTextPreference) getPreferenceManager().findPreference(
				"EmailAction.smtpMail")).getEditText().setInputType(33);
		((EditTextPreference) getPreferenceManager().findPreference(
				"acra.user.email")).getEditText().setInputType(33);

		// Setup default ringtones
		Uri ringtoneUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Writes a default only when no tone is stored and the system reports a default
		// notification URI, so a user's own choice is never overwritten.
		if (sharedPrefs.getString("reminder_tone", null) == null
				&& ringtoneUri != null) {
			Editor editor = sharedPrefs.edit();
			editor.putString("reminder_tone", ringtoneUri.toString());
			AndroidUtils.applyEditor(editor);
		}

		// Insertion order is kept, so the automatic entry is listed first; calendar ids become the
		// stored values, and a repeated id keeps the last name.
		Map<String, String> calendarEntries = new LinkedHashMap<String, String>();
		calendarEntries.put("",
				getString(R.string.config_add_event_calendar_automatic));
		for (CalendarEntry entry : AndroidUtils.getCalendars(this)) {
			calendarEntries.put(Integer.toString(entry.id), entry.name);
		}
		ListPreference calendars = (ListPreference) findPreference("AddEventAction.calendarId");
		// Labels and values come from the same map in the same iteration order, so index i of the
		// entries matches index i of the values.
		calendars.setEntries(calendarEntries.values().toArray(
				new String[calendarEntries.size()]));
		calendars.setEntryValues(calendarEntries.keySet().toArray(
				new String[calendarEntries.size()]));

		setupActionPreferences();

		// Keys are the values stored for ListenAction.musicPlayer. Players appear in insertion
		// order, not key order, e.g. automatic "0", then Google Music "3", then "1", "2", "4".
		Map<String, String> musicPlayerEntries = new LinkedHashMap<String, String>();

		musicPlayerEntries.put(
				"0",
				getString(R.string.config_music_player_automatic));
		String googleMusicApp = AndroidUtils.getAppLabel(this,
				"com.google.android.music");
		String maxMpzApp = AndroidUtils.getAppLabel(this,
				"com.maxmpz.audioplayer");
		String winampApp = AndroidUtils.getAppLabel(this,
				"com.nullsoft.winamp");
		String powampApp = AndroidUtils.getAppLabel(this,
				"com.tbig.playerpro");
		String powampTrialApp = AndroidUtils.getAppLabel(this,
				"com.tbig.playerprotrial");

		// A player is listed only when getAppLabel returns a label for its package.
		if (googleMusicApp != null)
			musicPlayerEntries.put("3", googleMusicApp);
		if (maxMpzApp != null)
			musicPlayerEntries.put("1", maxMpzApp);
		if (winampApp != null)
			musicPlayerEntries.put("2", winampApp);
		// The full player and its trial share key "4"; the trial is offered only when the full
		// label is missing.
		if (powampApp != null)
			musicPlayerEntries.put("4", powampApp);
		else if (powampTrialApp != null)
			musicPlayerEntries.put("4", powampTrialApp);

		ListPreference musicPlayer = (ListPreference) findPreference("ListenAction.musicPlayer");
		musicPlayer.setEntries(musicPlayerEntries.values().toArray(
				new String[musicPlayerEntries.size()]));
		musicPlayer.setEntryValues(musicPlayerEntries.keySet().toArray(
				new String[musicPlayerEntries.size()]));

		// Same scheme as the music list, with APP_ASK always first and each navigator added only
		// when its label is found.
		Map<String, String> navigatorEntries = new LinkedHashMap<String, String>();

		navigatorEntries.put("APP_ASK",
				getString(R.string.config_navigate_app_ask));
		String gmApp = AndroidUtils.getAppLabel(this,
				"com.google.android.apps.maps");
		String sygicApp = AndroidUtils.getAppLabel(this,
				"com.sygic.aura");
		String mapFactorApp = AndroidUtils.getAppLabel(this,
				"com.mapfactor.navigator");
		String wazeApp = AndroidUtils.getAppLabel(this,
				"com.waze");

		if (gmApp != null)
			navigatorEntries.put("APP_GOOGLE_MAPS", gmApp);
		if (sygicApp != null)
			navigatorEntries.put("APP_SYGIC", sygicApp);
		if (mapFactorApp != null)
			navigatorEntries.put("APP_MAP_FACTOR",
					mapFactorApp);
		if (wazeApp != null)
			navigatorEntries.put("APP_WAZE", wazeApp);

		ListPreference navigator = (ListPreference) findPreference("navigatore.application");
		navigator.setEntries(navigatorEntries.values().toArray(
				new String[navigatorEntries.size()]));
		navigator.setEntryValues(navigatorEntries.keySet().toArray(
				new String[navigatorEntries.size()]));

		// Email and Evernote summaries are read before the generic pass below, which only walks
		// the preference tree.
		updateEmailSummary();
		updateEvernoteSummary();
		// The receiver is registered before the device list is built so that a Bluetooth state
		// change afterwards can trigger a rebuild.
		registerBluetoothReceiver();
		setupBluetoothDevices(0);
		setupLanguagePreference();
		// Walks the whole tree, recursing into nested screens and categories.
		updateGroupSummaries(getPreferenceScreen());

		Intent intent = getIntent();
		if (intent != null) {
			// The account action opens the email subscreen directly and takes precedence over the
			// statistics extra; at most one of the two runs.
			if ("com.zensadex.android.voicecontrolcommons.OPEN_ACCOUNT_INTENT".equals(intent
					.getAction())) {
				this.setPreferenceScreen((PreferenceScreen) this
						.findPreference("schermata_email"));
			} else if (intent.getBooleanExtra("com.zensadex.android.voicecontrolcommons.ASK_STAT_EXTRA",
					false)) {
				showStatisticsDialog();
			}
		}
	}

	private void setupLanguagePreference() {
		// Keyed by each language's own display name, so the list is sorted alphabetically by that
		// name and maps to the resource-style code.
		final Map<String, String> languageMap = new TreeMap<String, String>();
		final String[] languages = "de,el,en,es,fr,hu,it,ko,nl,pt,ro,ru,sl,sv,zh-rCN"
				.split(",");
		for (String lang : languages) {
			// Codes use resource-folder syntax where "-r" marks a region, e.g. "zh-rCN" splits
			// into "zh" and "CN" and becomes Locale("zh","CN"), while "de" stays language-only.
			String[] locale = lang.split("-r");

			Locale theLocale = null;
			switch (locale.length) {
			case 1:
				// l
				theLocale = new Locale(locale[0]);
				break;
			case 2:
				// l-r
				theLocale = new Locale(locale[0], locale[1]);
				break;
			}

			// A code with more than one "-r" matches no case and is left out.
			if (theLocale != null) {
				// Each language is named in its own language, e.g. Locale("de") shows its German
				// name.
				final String displayLanguage = VoiceTextUtils
						.capitalize(theLocale.getDisplayName(theLocale));
				languageMap.put(displayLanguage, lang);
			}
		}

		List<CharSequence> entries = new LinkedList<CharSequence>();
		List<CharSequence> values = new LinkedList<CharSequence>();
		// The "default" value always leads, ahead of the sorted languages.
		entries.add(getString(R.string.config_default_system_language));
		values.add("default");

		// A TreeMap's keySet and values iterate in the same key order, so the two lists stay
		// aligned.
		entries.addAll(languageMap.keySet());
		values.addAll(languageMap.values());

		final ListPreference language = (ListPreference) findPreference("language");
		language.setEntries(entries.toArray(new CharSequence[entries.size()]));
		language.setEntryValues(values.toArray(new CharSequence[values.size()]));
	}

	private void showStatisticsDialog() {
		// All three dialog outcomes (accept, refuse, cancel) get the checkbox so each can set or
		// revert it.
		final CheckBoxPreference statPref = (CheckBoxPreference) this
				.findPreference("config_statistic_usages");
		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		String statDialogMessage = this
				.getString(R.string.message_stats_enabling);
		new AlertDialog.Builder(this)
				.setTitle(R.string.title_info)
				.setMessage(statDialogMessage)
				.setCancelable(true)
				.setPositiveButton(R.string.eula_accept,
						new CheckBoxEnableListener(this, sharedPreferences,
								statPref))
				.setNegativeButton(R.string.eula_refuse,
						new CheckBoxRevertListener(this, statPref))
				.setOnCancelListener(
						new CheckBoxCancelListener(this, statPref)).show();
	}

	private synchronized void registerBluetoothReceiver() {
		// The null check makes repeated calls harmless; onCreate and onResume both call this, so
		// on first start the second call does nothing.
		if (bluetoothStateReceiver == null) {
			bluetoothStateReceiver = new ConfigReceiver(this);
			this.registerReceiver(bluetoothStateReceiver,
					new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		}
	}

	private synchronized void unregisterBluetoothReceiver() {
		if (bluetoothStateReceiver != null) {
			// Any exception from unregistering is swallowed, and the field is cleared either way
			// so the next register call registers again.
			try {
				this.unregisterReceiver(bluetoothStateReceiver);
			} catch (Exception ex) {
			}
			bluetoothStateReceiver = null;
		}
	}

	private void setupActionPreferences() {
		// Titles become sorted labels via the TreeMap; two actions with the same title keep only
		// the last one's id.
		List<Action> actions = ActionUtils.loadActions(this, false);

		Map<String, String> actionsMap = new TreeMap<String, String>();
		for (Action action : actions) {
			// Blank-titled actions and the "special" group are kept out of the disabled and
			// no-confirm lists.
			if (!VoiceTextUtils.isBlank(action.title)
					&& !"special"
							.equals(action.groupId)) {
				actionsMap.put(action.title, action.id);
			}
		}

		String[] actionTitles = actionsMap.keySet().toArray(
				new String[actionsMap.size()]);
		String[] actionIds = actionsMap.values().toArray(
				new String[actionsMap.size()]);

		ListPreference disabledActions = (ListPreference) findPreference("comandi_disabilitati");
		disabledActions.setEntries(actionTitles);
		disabledActions.setEntryValues(actionIds);

		ListPreference noConfirmActions = (ListPreference) findPreference("non_richiedere_confirm");
		noConfirmActions.setEntries(actionTitles);
		noConfirmActions.setEntryValues(actionIds);

		Map<String, Action> allActionsMap = new TreeMap<String, Action>();
		for (Action action : actions) {
			if (!VoiceTextUtils.isBlank(action.title)) {
				allActionsMap.put(action.title, action);
			}
		}

		PreferenceScreen actionsPref = (PreferenceScreen) findPreference("gruppo_actions");

		// Each non-standard group contributes a category only when at least one of its ActionInfo
		// entries has a fallback intent that resolves inside the package named by its argument.
		Map<String, List<Action>> groups = ActionUtils.groupActionsByGroup(actions);

		LinkedList<ActionInfo> fallbackActions = new LinkedList<ActionInfo>();
		for (Map.Entry<String, List<Action>> groupEntry : groups.entrySet()) {
			// Reset per group, so a category only lists its own group's resolvable actions.
			fallbackActions.clear();
			if (!"standardActions".equals(groupEntry.getKey())) {
				for (Action action : groupEntry.getValue()) {
					if (action instanceof ActionInfo) {
						ActionInfo ai = (ActionInfo) action;
						if (ai.fallback != null) {
							Intent intent = new Intent(ai.fallback);
							intent.setPackage(ai.argument);
							if (AndroidUtils.isActivityResolvable(getApplicationContext(), intent)) {
								fallbackActions.add(ai);
							}
						}
					}
				}
			}
			if (fallbackActions.size() > 0) {
				PreferenceCategory appSection = new PreferenceCategory(
						this);
				// The category takes its title from the first collected action's shortText.
				appSection.setTitle(fallbackActions.get(0).shortText);
				actionsPref.addPreference(appSection);

				for (ActionInfo action : fallbackActions) {

					Preference pref = new Preference(this);
					pref.setTitle(action.title);
					// Each generated preference launches its own action through the listener.
					pref.setOnPreferenceClickListener(new LaunchIntentClickListener(
							this, action));
					appSection.addPreference(pref);
				}
			}
		}
	}

	final void updateEmailSummary() {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		final String authType = sp.getString("EmailAction.authType", null);
		// "gmail_xoauth" enables the Gmail group and any other stored value enables the SMTP
		// group; with no value both stay disabled.
		if (authType != null) {
			final boolean isGmail = authType.equals("gmail_xoauth");
			findPreference("gruppo_email_gmail").setEnabled(isGmail);
			findPreference("gruppo_email_smtp").setEnabled(!isGmail);
		} else {
			findPreference("gruppo_email_gmail").setEnabled(false);
			findPreference("gruppo_email_smtp").setEnabled(false);
		}

		final Preference gmailPref = findPreference("EmailAction.connectGmail");
		final Preference smtpPref = findPreference("EmailAction.setSmtpCredentials");

		// Both summaries reset to "no account" first, so only the one matching the stored type
		// shows a username afterwards.
		gmailPref.setSummary(R.string.config_no_account);
		smtpPref.setSummary(R.string.config_no_account);

		final SharedPreferences emailPrefs = this.getSharedPreferences(
				"emailPrefs", Context.MODE_PRIVATE);

		if (emailPrefs.getString("AUTH_TYPE", null) != null) {
			final String username = emailPrefs.getString(
					"USERNAME", null);
			final MailAuthType currentType = MailAuthType.valueOf(emailPrefs
					.getString("AUTH_TYPE", null));

			// OAUTH and OAUTH2 accounts are shown on the Gmail preference; every other type is
			// shown on the SMTP preference.
			if (MailAuthType.OAUTH == currentType
					|| MailAuthType.OAUTH2 == currentType) {
				gmailPref.setSummary(this.getString(R.string.config_account,
						new Object[] { username }));
			} else {
				smtpPref.setSummary(this.getString(R.string.config_account,
						new Object[] { username }));
			}
		}
	}

	final void updateEvernoteSummary() {
		final Preference prefEver = findPreference("AddNoteAction.connectEvernote");
		if (prefEver != null) {
			prefEver.setSummary(R.string.config_no_account);
			if (evernoteSession == null) {
				evernoteSession = EvernoteAuth.createClient(this);
			}
			final SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(this);
			String username = sp.getString(
					"evernote.username", null);
			// The username appears only when the session is logged in and a username is stored;
			// either missing keeps "no account".
			if (evernoteSession.isLoggedIn() && username != null) {
				prefEver.setSummary(this.getString(R.string.config_account,
						new Object[] { username }));
			}
		}
	}

	private void setupBluetoothDevices(int retries) {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		ListPreference btPrefs = (ListPreference) this
				.getPreferenceManager()
				.findPreference("bluetooth_forced_devices");

		// When the preference is not yet found, this reposts itself every 100 ms and stops
		// rescheduling once retries reaches 20.
		if (btPrefs == null) {
			// Preferences not loaded yet: retry later
			if (retries < 20) {
				handler.postDelayed(new DelayedRefreshRunnable(this, retries),
						100);
			}
		} else if (btAdapter != null && btAdapter.isEnabled()) {
			Set<BluetoothDevice> devices = btAdapter.getBondedDevices();

			// Sorted by device name; unnamed devices use their address, devices without an address
			// are skipped, and two devices with the same name keep only the last address.
			Map<String, String> entries = new TreeMap<String, String>();
			for (BluetoothDevice bd : devices) {
				String address = bd.getAddress();
				String name = bd.getName();

				if (address != null) {
					if (name == null) {
						name = address;
					}
					entries.put(name, address);
				}
			}

			btPrefs.setEnabled(true);
			btPrefs.setEntries(entries.keySet().toArray(
					new String[entries.size()]));
			btPrefs.setEntryValues(entries.values().toArray(
					new String[entries.size()]));

			updateSummary(btPrefs);
		} else {
			btPrefs.setEnabled(false);
			btPrefs.setSummary(R.string.config_bluetooth_forced_devices_bt_off_summary);
		}
	}

	private void updateGroupSummaries(PreferenceGroup group) {
		int prefCount = group.getPreferenceCount();
		for (int i = 0; i < prefCount; ++i) {
			Preference pref = group.getPreference(i);
			updateSummary(pref);
		}
	}

	private void updateSummary(Preference pref) {
		// The multi-select case is tested before ListPreference; moving it after would send any
		// multi-select that is also a ListPreference to the single-entry branch.
		if (pref instanceof ListPreferenceMultiSelect) {
			if ("bluetooth_forced_devices".equals(pref
					.getKey()) && !pref.isEnabled()) {
				return;
			}
			ListPreferenceMultiSelect mlistPref = (ListPreferenceMultiSelect) pref;
			CharSequence[] values = mlistPref.getEntryValues();
			CharSequence[] labels = mlistPref.getEntries();
			// Selected values are parsed from the stored string and each is trimmed, then looked
			// up among the entry values. For example, values ["a","b"], labels ["A","B"] and
			// parsed ["b"," a"] give the summary "B, A". Unknown values are dropped, and a null
			// parse gives an empty summary.
			String[] selectedValues = mlistPref.parseValues(mlistPref
					.getValue());

			CharSequence[] targetEntries;
			if (selectedValues != null) {
				ArrayList<CharSequence> entries = new ArrayList<CharSequence>(
						selectedValues.length);

				if (selectedValues != null) {
					for (int j = 0; j < selectedValues.length; j++) {
						String selectedValue = selectedValues[j].trim();
						for (int i = 0; i < values.length; i++) {
							CharSequence entry = values[i];
							if (entry.equals(selectedValue)) {
								entries.add(labels[i]);
								break;
							}
						}
					}
				}
				targetEntries = entries.toArray(new CharSequence[entries.size()]);
			} else {
				targetEntries = new CharSequence[0];
			}

			mlistPref.setSummary(VoiceTextUtils.join(targetEntries, ", "));

		} else if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;

			// The recognizer count is wrapped in a formatted sentence; other lists show the
			// selected entry label.
			if ("recognizer_results".equals(pref.getKey())) {
				listPref.setSummary(getString(
						R.string.config_recognizer_result_summary,
						new Object[] { listPref.getEntry() }));
			} else {
				listPref.setSummary(listPref.getEntry());
			}
		} else if (pref instanceof SeekBarPreference) {
			SeekBarPreference sbPref = (SeekBarPreference) pref;
			pref.setSummary(sbPref.getSummaryText());
		} else if (pref instanceof EditTextPreference) {
			EditTextPreference editPref = (EditTextPreference) pref;
			editPref.setSummary(editPref.getText());
		} else if (pref instanceof RingtonePreference) {
			RingtonePreference ringPref = (RingtonePreference) pref;

			// The fallback is the system default URI for the preference's ringtone type; other
			// types get no fallback.
			String defaultValue = null;
			if (ringPref.getRingtoneType() == RingtoneManager.TYPE_NOTIFICATION) {
				defaultValue = Settings.System.DEFAULT_NOTIFICATION_URI
						.toString();
			} else if (ringPref.getRingtoneType() == RingtoneManager.TYPE_ALARM) {
				defaultValue = Settings.System.DEFAULT_ALARM_ALERT_URI
						.toString();
			} else if (ringPref.getRingtoneType() == RingtoneManager.TYPE_RINGTONE) {
				defaultValue = Settings.System.DEFAULT_RINGTONE_URI.toString();
			}

			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			String setRingtone = sharedPrefs.getString(pref.getKey(),
					defaultValue);

			// The summary is cleared when nothing is stored and there is no default, or when the
			// URI cannot be loaded as a ringtone; otherwise it shows the ringtone's title.
			if (setRingtone == null
					|| RingtoneManager.getRingtone(this,
							Uri.parse(setRingtone)) == null) {
				ringPref.setSummary(null);
			} else {
				ringPref.setSummary(RingtoneManager
						.getRingtone(this, Uri.parse(setRingtone))
						.getTitle(this));
			}
		} else if (pref instanceof PreferenceGroup) {
			// Recursion here, together with updateGroupSummaries, reaches preferences at any
			// depth.
			PreferenceGroup group = (PreferenceGroup) pref;
			updateGroupSummaries(group);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registrations in onResume, so changes made while paused fire no
		// callbacks and Bluetooth broadcasts are not received.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		unregisterBluetoothReceiver();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the Evernote authentication
		if (requestCode == 1010101) {
			// Dismiss failures are ignored, and the field is cleared so a later sign-in starts
			// fresh.
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception ex) {
				}
				progressDialog = null;
			}

			// Success requires both RESULT_OK and a logged-in session; anything else shows the
			// account error alert.
			if (resultCode == Activity.RESULT_OK && evernoteSession.isLoggedIn()) {
				new EvernoteUserTask(this).execute();
			} else {
				AndroidUtils
						.showAlert(
								this,
								null,
								getString(R.string.config_add_note_err_account_error));
			}

		}
		else if (requestCode == 1) {
			// Request code 1 comes from the OAuth and SMTP setup screens.
			updateEmailSummary();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Values may have changed while paused, so Evernote and every summary are refreshed before
		// the change listener is registered again.
		updateEvernoteSummary();
		this.updateGroupSummaries(this.getPreferenceScreen());
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
		registerBluetoothReceiver();
		// Bonded devices or adapter state may have changed while paused, so the list is rebuilt
		// with a fresh retry count.
		setupBluetoothDevices(0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The key must match the one read in onCreate.
		outState.putBoolean("isAuthenticatingEvernote",
				authenticatingEvernote);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// The listener is detached while handling, so writes made here (such as setting the SMTP
		// port) do not call back into this method; it is attached again at the end.
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		// Any key starting with "reminder_" reschedules the reminder.
		if (key.startsWith("reminder_")) {
			AndroidUtils.scheduleReminder(this);
		} else if (key.equals("EmailAction.authType")) {
			updateEmailSummary();

			final SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(this);
			// A missing type reads as an empty string, which matches none of the port branches
			// below.
			final String authType = sharedPref.getString(
					"EmailAction.authType", "");
			int smtpPort;
			try {
				smtpPort = Integer
						.parseInt(sharedPref.getString("EmailAction.smtpPort", "-1"));
			} catch (NumberFormatException ex) {
				smtpPort = -1;
			}

			// The port is overwritten only when it is unset or unparsable (-1) or still one of the
			// defaults, so a custom port survives. For example, "25" with type smtp_ssl becomes
			// "465", while "2525" stays.
			if (smtpPort == -1 || smtpPort == 25 || smtpPort == 465
					|| smtpPort == 587) {
				final EditTextPreference smtpPortPref = (EditTextPreference) this
						.findPreference("EmailAction.smtpPort");
				if (authType.equals("smtp")) {
					smtpPortPref.setText("25");
				} else if (authType.equals("smtp_ssl")) {
					smtpPortPref.setText("465");
				} else if (authType.equals("smtp_tls")) {
					smtpPortPref.setText("587");
				}
				updateSummary(smtpPortPref);
			}
		} else if (key.equals("speakerphone_can_speak_alert")
				|| key.equals("bluetooth_can_speak_alert")) {
			String pref = sharedPreferences.getString(key, null);

			if (pref != null) {
				if ("short".equals(pref)) {
					AndroidUtils
							.showAlert(
									this,
									null,
									this.getString(R.string.message_short_tone_problems));
				} else if ("long".equals(pref)) {
					AndroidUtils.showAlert(this, null, this.getString(R.string.message_long_tone_problems));
				}
			}
		}
		else if (key.equals("enable_voice_activation")) {
			// Starts or stops the service according to the stored setting, then refreshes every
			// activation widget to match.
			if (ActivatorService.isVoiceActivationEnabled(this.getApplicationContext())) {
				startService(new Intent(this.getApplicationContext(), ActivatorService.class));
			}
			else {
				stopService(new Intent(this.getApplicationContext(), ActivatorService.class));
			}
			VoiceActivationWidget.refreshAll(this);
		}
		else if (key.equals("bluetooth_disable_handling")) {
			if (sharedPreferences.getBoolean(key, false)) {
				// The final argument names the flag that lets the user suppress this warning for
				// good.
				AndroidUtils.showAlertUnlessDismissed(this, 
						this.getText(R.string.title_warning),
						this.getText(R.string.config_bluetooth_dis_audio_warning), 
						null, 
						"bluetooth_disable_handling.warn");
			}
		}
		else if (key.equals("bluetooth_custom_volume")) {
			if (sharedPreferences.getBoolean(key, false)) {
				AndroidUtils.showAlertUnlessDismissed(this,
						this.getString(R.string.title_warning),
						this.getString(R.string.config_bluetooth_custom_volume_warning),
						null,
						"bluetooth_custom_volume.warn"
				);
			}
		}
		else if (key.equals("bluetooth_forced_devices")) {
			AndroidUtils.showAlert(this, this.getText(R.string.title_info), this.getText(R.string.config_bluetooth_forced_devices_reminder));
		}
		else if (key.equals("config_statistic_usages")) {
			// The consent dialog appears only when the box is turned on; turning it off needs no
			// confirmation.
			boolean sendStats = sharedPreferences.getBoolean(key, false);
			if (sendStats) {
				showStatisticsDialog();
			}
		}
		else if (key.equals("language")) {
			Configuration config = getResources().getConfiguration();
			String languageCode = sharedPreferences.getString("language", "default");
			// Only the language part is compared, e.g. "zh-rCN" gives "zh". The warning appears
			// when a non-default choice differs from the current locale and no available locale
			// has that language.
			String languagePart = languageCode.split("-r")[0];
			if (!"default".equals(languageCode) && !config.locale.getLanguage().equals(languagePart)) {
				boolean supported = false;
				for (Locale locale : Locale.getAvailableLocales()) {
					if (locale.getLanguage().equalsIgnoreCase(languagePart)) 
					{
						supported = true;
						break;
					}
				}
				if (!supported) {
					Toast.makeText(getApplicationContext(), R.string.config_language_phone_not_supported_warning, Toast.LENGTH_LONG).show();
				}
			}
			
			AndroidUtils.applyLanguagePreference(this);		

			// The activity is finished and started again so its resources load in the newly
			// applied language.
			finish();
			startActivity(new Intent(getApplicationContext(), ConfigActivity.class));
		}
		// findPreference returns null for keys not on this screen; every instanceof test in
		// updateSummary fails for null, so nothing happens for them.
		updateSummary(this.findPreference(key));
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(this);
	}

}
