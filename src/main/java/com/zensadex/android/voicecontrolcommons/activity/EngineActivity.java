/*
 * Shows the voice engine's progress on screen. It starts and binds to EngineService, receives
 * engine events through dispatchIntent, and turns them into status text, a level visualizer, hint
 * and choice entries in the chat list, and error dialogs. The chat list is fed by a CursorLoader
 * over the chat log provider. Until the first cursor arrives there is no adapter, so chat updates
 * are parked in a single pendingAction that setChatCursor runs once the adapter exists. Engine
 * error events set errorShown, which keeps INTENT_STOP from finishing the activity and lets a new
 * launch intent restart the engine. stopVisualizer tears everything down and is safe to run
 * repeatedly.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.eula.EulaAcceptedCallback;
import com.zensadex.android.voicecontrolcommons.activity.eula.EulaHelper;
import com.zensadex.android.voicecontrolcommons.activity.view.DelayedPostTask;
import com.zensadex.android.voicecontrolcommons.activity.view.VisualizerAnimTask;
import com.zensadex.android.voicecontrolcommons.activity.view.VisualizerResetTask;
import com.zensadex.android.voicecontrolcommons.activity.view.VisualizerView;
import com.zensadex.android.voicecontrolcommons.activity.visualizer.VisualizerActivity;
import com.zensadex.android.voicecontrolcommons.core.ExtraHolder;
import com.zensadex.android.voicecontrolcommons.core.RecognizerState;
import com.zensadex.android.voicecontrolcommons.core.SpeechHandler;
import com.zensadex.android.voicecontrolcommons.provider.chatlog.ChatLogContract;
import com.zensadex.android.voicecontrolcommons.service.EngineEventListener;
import com.zensadex.android.voicecontrolcommons.service.EngineService;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;
import com.zensadex.android.voicecontrolcommons.util.StatisticsHelper;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The engine activity.
 * Gives visual feedback to the user while the engine is listening, parsing or speaking.
 * Also displays a chat log.
 */
public class EngineActivity extends VisualizerActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks, EulaAcceptedCallback, EngineEventListener {
	/**
	 * Null until a connection supplies the service and again after stopVisualizer, so every use
	 * below checks it first.
	 */
	EngineService engineService=null;
	private ProgressDialog progressDialog;
	/**
	 * Kept so stopVisualizer can unbind exactly the connection made in startEngineService; it is
	 * nulled after unbinding so a second teardown does not unbind twice.
	 */
	private EngineServiceConnection serviceConnection;
	/**
	 * Once set it is never cleared here: it stays true for the rest of this activity's life, which
	 * blocks the finish on INTENT_STOP and forces the chat-reset branch at the end of
	 * dispatchIntent.
	 */
	private boolean errorShown=false;
	/**
	 * Acquired in onCreate and released in stopVisualizer; nulled there so the repeated teardown
	 * calls release it at most once.
	 */
	private PowerManager.WakeLock wakeLock=null;
	/**
	 * Holds only one deferred chat update: each call made while chatAdapter is null replaces the
	 * previous one, so only the last stored runnable runs when the adapter is created.
	 */
	private Runnable pendingAction=null;
	/**
	 * Created lazily on the first loader result; before that, chat methods store a pendingAction
	 * instead of touching it.
	 */
	ChatListAdapter chatAdapter;

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object value) {
		// The loader is created in onCreateLoader as a Cursor loader, so the value is always a
		// Cursor here.
		this.setChatCursor((Cursor) value);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Added before super.onCreate and setContentView so the window can appear over the lock
		// screen, turn the screen on and keep it on while the engine works.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		);
		super.onCreate(savedInstanceState);
		// The wake lock uses the class name as its tag and asks the screen to wake on acquire and
		// stay on briefly after release.
		this.wakeLock=((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE,EngineActivity.class.getName());
		this.wakeLock.acquire();
		this.setContentView(R.layout.commons_engine);
		// Loader id 0 with no arguments; results arrive in onLoadFinished, which creates the chat
		// adapter.
		this.getSupportLoaderManager().initLoader(0, null, this);
		this.startVisualizer();
        this.setCapturing(false);
		((TextView) findViewById(R.id.txtEngineStatus)).setText(R.string.status_wait);
		// When this returns true the engine starts at once; otherwise starting is left to
		// onEulaAccepted.
		if(EulaHelper.showEulaIfNeeded(this)) {
			this.startEngineService();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// New launch intents are ignored while the engine runs normally; only after an error has
		// been shown does one restart the engine.
		if(this.errorShown) {
			DebugLog.debug(this.getClass().getSimpleName(), "New recognition requested while displaying error. Restarting engine.");
			// if engine stopped displaying an error but an intent was received, it can now be started
			this.abortAndFinish(); // kill the old engine...
			this.startActivity(intent); //...then start again
		}
	}

	@Override
	public void onBackPressed() {
		// Stops the engine before the default back handling finishes the activity, so recognition
		// does not keep running without this screen.
		if(this.engineService!=null) this.engineService.stop();
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.main_menu,menu);
		// The quick help entry of the shared menu is hidden on this screen.
		menu.findItem(R.id.optQuickHelp).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=true;
		// Each option only opens a confirmation dialog; the chosen action runs in its listener
		// when the user confirms, and the negative button has no listener.
		if(item.getItemId()== R.id.optOpzioni) {
			AndroidUtils.createConfirmDialog(
					(Context) this,
					this.getString(R.string.title_info),
					this.getString(R.string.message_open_preferences),
					(DialogInterface.OnClickListener) new OpenConfigClickListener(this),
					(DialogInterface.OnClickListener) null
			);
		} else if(item.getItemId()==R.id.optHelp) {
			AndroidUtils.createConfirmDialog(
					(Context) this,
					this.getString(R.string.title_warning),
					this.getString(R.string.message_open_help),
					(DialogInterface.OnClickListener) new OpenHelpClickListener(this),
					(DialogInterface.OnClickListener) null
			);
		} else if(item.getItemId() == R.id.optOpenMainScreen) {
			AndroidUtils.createConfirmDialog(
					(Context) this,
					this.getString(R.string.title_info),
					this.getString(R.string.message_open_main_screen),
					(DialogInterface.OnClickListener) new OpenMainClickListener(this),
					(DialogInterface.OnClickListener) null
			);
		} else if(item.getItemId()==R.id.optCustomize) {
			AndroidUtils.createConfirmDialog(
					(Context) this,
					this.getString(R.string.title_warning),
					this.getString(R.string.message_open_customize),
					(DialogInterface.OnClickListener) new OpenCustomizeClickListener(this),
					(DialogInterface.OnClickListener) null
			);
		} else result=super.onOptionsItemSelected(item);
		return result;
	}

	/**
	 * Starts the engine service, creates a service connection
	 * and displays an init wait dialog.
	 */
	private void startEngineService() {
		// show a progress dialog while the engine starts
		this.progressDialog=ProgressDialog.show(this, this.getString(R.string.title_init_wait), this.getString(R.string.message_init_wait), true, false);
		// start the engine
		Intent intent=new Intent(this,EngineService.class);
		// Only extras the launching intent actually carries are copied, so the service intent
		// never gets an empty action ID or a null parcelable.
		if (this.getIntent().hasExtra("com.zensadex.android.voicecontrolcommons.EXTRA_ACTION_ID")) {
			// pass the action ID extra on to the service
			intent.putExtra("com.zensadex.android.voicecontrolcommons.EXTRA_ACTION_ID", this.getIntent().getStringExtra("com.zensadex.android.voicecontrolcommons.EXTRA_ACTION_ID"));
		}
		// the launching intent (RecognitionLaunchActivity) is read by the service for its statistics
		if (this.getIntent().hasExtra("originalIntent")) {
			intent.putExtra("originalIntent", (android.os.Parcelable) this.getIntent().getParcelableExtra("originalIntent"));
		}
		// The service is started explicitly before binding, so it stays started when this activity
		// later unbinds.
		this.startService(intent);
		// connect to the running service
		this.serviceConnection=new EngineServiceConnection(this, (byte) 0);
		// BIND_AUTO_CREATE binds to the service started just above; the connection is unbound in
		// stopVisualizer.
		this.bindService(intent,this.serviceConnection,BIND_AUTO_CREATE);
	}

	/**
	 * Stop the engine and end this activity.
	 */
	public void handleBtnCancelClick(View clickedView) {
		if(this.engineService!=null) this.engineService.stop();
		this.finish();
	}

	@Override
	protected void onPause() {
		// Teardown happens in onPause only when the activity is finishing; a plain pause keeps the
		// engine connection and visualizer alive.
		if(this.isFinishing()) this.stopVisualizer();
		super.onPause();
	}

	@Override
	protected void onStop() {
		if(this.isFinishing()) this.stopVisualizer();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// onPause, onStop and onDestroy can all call stopVisualizer; its null checks make the
		// later calls do almost nothing.
		this.stopVisualizer();
		super.onDestroy();
	}

	@Override
	public final synchronized void stopVisualizer() {
		DebugLog.debug(this.getClass().getSimpleName(), "Releasing resources");
		super.stopVisualizer();
		VisualizerView vizView=(VisualizerView) this.findViewById(R.id.visualizerView1);
		// Marks the view as stopping; the view may already be gone during destruction, hence the
		// null check.
		if(vizView!=null) vizView.stopping=true;
		this.resetUi();
		// The listener is detached before dropping the reference so the service no longer calls
		// back into this activity.
		if(this.engineService!=null) {
			this.engineService.setListener((EngineEventListener) null);
			this.engineService=null;
		}
		// Unbinding the same connection twice throws IllegalArgumentException, so the field is
		// cleared right after unbinding.
		if(this.serviceConnection!=null) {
			this.unbindService(this.serviceConnection);
			this.serviceConnection=null;
		}
		// Releasing a wake lock that is not held throws, so isHeld is checked first.
		if(this.wakeLock!=null) {
			if(this.wakeLock.isHeld()) this.wakeLock.release();
			this.wakeLock=null;
		}
	}

	@Override
	public final void onAudioLevel(float audioAmplitude) {
		VisualizerView vizView=(VisualizerView) this.findViewById(R.id.visualizerView1);
		// The first audio level switches the view to mirrored mode, using the stored maximum as
		// its dB range and 300 ms smoothing.
		vizView.levelsEnabled=true;
		if(!vizView.mirrored) {
			vizView.mirrored=true;
			vizView.dbRange=vizView.maxRecognitionDb;
			vizView.smoothingMillis=300;
		}
		float absAmpl=Math.abs(audioAmplitude);
		// The largest amplitude seen is kept as the new maximum and saved in the visualizerInfo
		// preferences for later sessions; for example a stored 40 and an amplitude of 52.7 give 52
		// after the int cast, and dbRange becomes 52.
		if(vizView.maxRecognitionDb<absAmpl) {
			vizView.maxRecognitionDb=(int)absAmpl;
			AndroidUtils.applyEditor(vizView.getContext().getSharedPreferences("visualizerInfo", Context.MODE_PRIVATE).edit().putInt("maxRecognitionDb", vizView.maxRecognitionDb));
			vizView.dbRange=vizView.maxRecognitionDb;
		}
		// A positive amplitude becomes the target level only when it differs from the current
		// target, which avoids needless redraws; a zero or negative amplitude drops the target to
		// 0 once.
		if(audioAmplitude>0 && absAmpl!=vizView.targetLevel) {
			vizView.targetLevel=absAmpl;
			vizView.scheduleRedraw();
		} else if(audioAmplitude<=0 && vizView.targetLevel!=0.0) {
			vizView.targetLevel=0.0;
			vizView.scheduleRedraw();
		}
	}

	@Override
	public final void onCallPaused() {
		this.updatePausedIndicator();
	}

	@Override
	public final void dispatchIntent(Intent intent) {
		if(this.engineService!=null) {
			// Stays true for most events; the listening and parsing events that clear it make the
			// tail reset the chat view instead of showing hints and recognized text.
			boolean shouldUpdate=true;
			String action=intent.getAction();
			// Each error event resets the UI and sets errorShown before showing its dialog, so a
			// later INTENT_STOP leaves the error visible instead of finishing.
			if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_MISSING_TTS_DATA")) {
				this.resetUi();
				this.errorShown=true;
				AndroidUtils.createConfirmDialogWithCancel(
					this,
					this.getString(R.string.errore_di_avvio),
					this.getString(R.string.message_installa_tts),
					new InstallTtsDataClickListener(this,intent),
					new DismissDialogClickListener(this),
					new DialogCancelListener(this)
				);
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_ERROR_TTS")) {
				this.resetUi();
				this.errorShown=true;
				AndroidUtils.showErrorMessage(this, this.getString(R.string.message_errore_tts));
				AndroidUtils.showAlertThenRun(this, this.getString(R.string.errore_di_avvio), this.getString(R.string.message_errore_tts), new HideEngineRunnable(this));
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_TTS_LANGUAGE_NOT_SUPPORTED")) {
				this.resetUi();
				this.errorShown=true;
				AndroidUtils.showErrorMessage(this, this.getString(R.string.message_errore_tts_lingua_non_supportata));
				AndroidUtils.showAlertThenRun(this, this.getString(R.string.errore_di_avvio), this.getString(R.string.message_errore_tts_lingua_non_supportata), new DisposeEngineRunnable(this));
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_MISSING_RECOGNIZER")) {
				this.resetUi();
				this.errorShown=true;
				AndroidUtils.createConfirmDialog(
					this,
					this.getString(R.string.errore_di_avvio),
					this.getString(R.string.message_installa_recognizer),
					new InstallRecognizerClickListener(this),
					new DismissClickListener(this)
				);
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_LICENSE_ERROR")) {
				this.resetUi();
				this.errorShown=true;
				// The numeric license error defaults to 0 when the extra is absent and is
				// formatted into both the toast and the alert text.
				int licenseError=intent.getIntExtra("com.zensadex.android.voicecontrolcommons.EXTRA_LICENSE_ERROR_MESSAGE",0);
				AndroidUtils.showErrorMessage(this, this.getString(R.string.check_license_error,licenseError));
				AndroidUtils.showAlertThenRun(this, this.getString(R.string.errore_di_licenza), this.getString(R.string.check_license_error,licenseError), new ReleaseEngineRunnable(this));
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_SIGNATURE_ERROR")) {
				this.resetUi();
				this.errorShown=true;
				AndroidUtils.showErrorMessage(this, this.getString(R.string.check_signature_error));
				AndroidUtils.showAlertThenRun(this, this.getString(R.string.errore_di_licenza), this.getString(R.string.check_signature_error), new StopEngineRunnable(this));
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_LICENSE_NOT_ALLOW")) {
				this.resetUi();
				this.errorShown=true;
				AndroidUtils.showErrorMessage(this, this.getString(R.string.check_license_not_valid));
				AndroidUtils.showAlertThenRun(this, this.getString(R.string.errore_di_licenza), this.getString(R.string.check_license_not_valid), new ShutdownEngineRunnable(this));
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_LICENSE_MISSING_ACCOUNT")) {
				this.resetUi();
				this.errorShown=true;
				AndroidUtils.showErrorMessage(this, this.getString(R.string.check_license_not_valid));
				AndroidUtils.showAlertThenRun(this, this.getString(R.string.errore_di_licenza), this.getString(R.string.check_license_missing_account), new ResetEngineRunnable(this));
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_BLUETOOTH_ERROR")) {
				this.resetUi();
				this.errorShown=true;
				AndroidUtils.showErrorMessage(this, this.getString(R.string.errore_bluetooth_cannot_connect));
				AndroidUtils.showAlertThenRun(this, this.getString(R.string.errore_bluetooth), this.getString(R.string.errore_bluetooth_cannot_connect), new UnbindEngineRunnable(this));
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_READY")) {
				this.dismissInitDialog();
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_START")) {
				// The stream extra falls back to Integer.MIN_VALUE when absent, which is passed on
				// to setVolumeControlStream unchanged.
				this.setVolumeControlStream(intent.getIntExtra("stream",Integer.MIN_VALUE));
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_STOP")) {
				this.resetUi();
				// A normal stop closes the screen; after an error the activity stays so the user
				// can read the message.
				if(!this.errorShown) this.finish();
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_START_PRE_LISTENING")) {
                this.setCapturing(false);
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_START_LISTENING")) {
				// The hints may be null or empty, in which case showHints does nothing.
				ArrayList<CharSequence> actionHints=intent.getCharSequenceArrayListExtra("availableActionHints");
                showHints(actionHints);
                TextView speakTextView=(TextView) this.findViewById(R.id.txtEngineStatus);
                speakTextView.setText(R.string.status_speak);
                speakTextView.setTextColor(Color.rgb(0, 120, 0));
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_STOP_LISTENING")) {
                this.clearHints();
                TextView speakTextView=(TextView) this.findViewById(R.id.txtEngineStatus);
                speakTextView.setTextColor(Color.rgb(150, 0, 0));
                speakTextView.setText(null);
                // While listening has just stopped, the tail clears choices and confirmation from
                // the chat instead of showing them.
                shouldUpdate=false;
            } else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_START_PARSING")) {
                this.clearHints();
                this.setCapturing(false);
                VisualizerView vizView = (VisualizerView) this.findViewById(R.id.visualizerView1);
                vizView.animating = true;
                vizView.stopping = false;
                // Any earlier animation timer is cancelled and purged before a new one is created,
                // so at most one timer drives the parsing animation.
                if (vizView.animationTimer != null) {
                    vizView.animationTimer.cancel();
                    vizView.animationTimer.purge();
                    vizView.animationTimer = null;
                }
                // The view is reset on the UI thread, then the animation task is posted every 100
                // ms with no initial delay through the new timer.
                vizView.post(new VisualizerResetTask(vizView));
                vizView.animationTimer = new Timer();
                VisualizerAnimTask animTask = new VisualizerAnimTask(vizView);
                vizView.animationTimer.schedule(new DelayedPostTask(vizView,animTask), 0, 100);
                TextView workTextView = (TextView) this.findViewById(R.id.txtEngineStatus);
                workTextView.setText(R.string.status_working);
                workTextView.setTextColor(Color.rgb(150, 0, 0));
                shouldUpdate=false;
            } else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_STOP_PARSING")) {
                this.clearHints();
                VisualizerView vizView=(VisualizerView) this.findViewById(R.id.visualizerView1);
                vizView.stopping=true;
                TextView waitTextView=(TextView) this.findViewById(R.id.txtEngineStatus);
                waitTextView.setText(R.string.status_wait);
                waitTextView.setTextColor(Color.rgb(150, 0, 0));
                shouldUpdate=false;
            } else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_START_SPEAKING")) {
				this.clearHints();
				VisualizerView vizView=(VisualizerView) this.findViewById(R.id.visualizerView1);
				vizView.stopping=true;
				this.setCapturing(true);
				TextView waitTextView=(TextView) this.findViewById(R.id.txtEngineStatus);
				waitTextView.setText(R.string.status_wait);
				waitTextView.setTextColor(Color.rgb(150,0,0));
			} else if(action.equals("com.zensadex.android.voicecontrolcommons.INTENT_STOP_SPEAKING")) {
				this.clearHints();
				this.setCapturing(false);
				TextView waitTextView=(TextView) this.findViewById(R.id.txtEngineStatus);
				waitTextView.setText(R.string.status_wait);
				waitTextView.setTextColor(Color.rgb(150,0,0));
			} else shouldUpdate=true;
			
			// Clearing the chat view after an error keeps stale choices from sitting under the
			// error dialog; otherwise the engine's current choices and any pending confirmation
			// prompt are shown.
			if(!shouldUpdate || this.errorShown) {
				this.resetChatView();
				this.refreshChatView();
			} else {
				this.showActionHints();
				this.showRecognizedText();
			}
			this.updatePausedIndicator();
		}
	}

	/**
	 * Stops the engine and ends this activity.
	 */
	final void abortAndFinish() {
		if(this.engineService!=null) this.engineService.stop();
		this.finish();
	}

    public final synchronized void showHints(ArrayList<CharSequence> actionHints) {
        // Null or empty hint lists leave the chat untouched.
        if(actionHints!=null && actionHints.size()>0) {
            if(this.chatAdapter!=null) {
                ChatListAdapter adapter=this.chatAdapter;
                CharSequence hint=TextUtils.concat(this.getText(R.string.hint_message),"\n",VoiceTextUtils.toBulletList(actionHints));
                // The hint is set only when none is shown, so a second call keeps the first text
                // until clearHints removes it.
                if(!adapter.showHint) {
                    adapter.hintText=hint;
                    adapter.showHint=true;
                    adapter.hasFooter=true;
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Without an adapter the hints are deferred; this replaces any other pending chat
                // update.
                this.pendingAction=new EngineListUpdateRunnable(this,actionHints);
            }
        }
    }

    public final synchronized void clearHints() {
        if(this.chatAdapter!=null) {
            ChatListAdapter adapter=this.chatAdapter;
            // Only an active hint is removed, avoiding a redundant list refresh.
            if(adapter.showHint) {
                adapter.showHint=false;
                adapter.hintText=null;
                adapter.notifyDataSetChanged();
            }
        } else this.pendingAction=new StartEngineRunnable(this);
    }

	/**
	 * Show last recognized text in chat.
	 */
	final synchronized void showRecognizedText() {
		String prompt=null;
		if(this.engineService!=null) {
			EngineService service=this.engineService;
			if(service.speechEngine!=null) {
				SpeechHandler speechHandler=service.speechEngine;
				// A prompt is read only when the recognizer is not stopped and the action manager
				// is waiting for a confirmation.
				if(speechHandler.state!=RecognizerState.STOP && speechHandler.actionManager!=null && speechHandler.actionManager.isConfirming()) {
					prompt=speechHandler.actionManager.getCurrentPrompt();
				}
			}
			// A blank or null prompt leaves the chat as it is; otherwise the UI is reset first so
			// the confirmation replaces earlier choices.
			if(!VoiceTextUtils.isBlank(prompt)) {
				this.resetUi();
				if(this.chatAdapter!=null) {
					ChatListAdapter.showConfirm(this.chatAdapter, prompt);
				} else this.pendingAction=new PauseEngineRunnable(this);
			}
		}
	}

	/**
	 * Update the visibility of the "paused" indicator from the engine state.
	 */
	private void updatePausedIndicator() {
		if(this.engineService!=null) {
			// The paused label is visible when the service reports isReady and hidden otherwise;
			// without a service the label is left unchanged.
			if(this.engineService.isReady()) {
				this.findViewById(R.id.txtPaused).setVisibility(View.VISIBLE);
			} else this.findViewById(R.id.txtPaused).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the choices of the current engine state in the chat log.
	 */
	final synchronized void showActionHints() {
		if(this.engineService!=null) {
			ExtraHolder currentState = this.engineService.getCurrentState();
			// A state without values has no choices to show, so nothing changes.
			if(currentState!=null && currentState.values!=null) {
				if(this.chatAdapter!=null) {
					// The numbering is written into a copy of the state's values array. i+1 is evaluated
					// as an int before concatenation, so the first entry becomes "1 - " followed
					// by the capitalized value.
					String[] choices=currentState.values.clone();
					for(int i=0; i<choices.length; i++) {
						choices[i]=i+1+" - "+VoiceTextUtils.capitalize(choices[i]);
					}
					// show the requested values in the chat
					this.resetUi();
					ChatListAdapter adapter=this.chatAdapter;
					String label=currentState.label;
					// Choices are written only when the adapter has none, so repeated events do
					// not rebuild the same list.
					if(!adapter.hasChoices) {
						adapter.choices=choices;
						adapter.choicePrompt=label;
						adapter.hasChoices=true;
						adapter.hasFooter=true;
						adapter.notifyDataSetChanged();
					}
				} else this.pendingAction=new LoadEngineRunnable(this);
			}
		}
	}

	/**
	 * Discards the engine init dialog and clears the chat list.
	 */
	private void resetUi() {
		this.dismissInitDialog();
		this.resetChatView();
		this.refreshChatView();
	}

	/**
	 * Hides the engine init dialog.
	 */
	final void dismissInitDialog() {
		if(this.progressDialog!=null) {
			// Dismiss errors are swallowed so teardown and error paths continue, and the field is
			// cleared either way.
			try {
				this.progressDialog.dismiss();
			} catch(Exception any) {
				// ignore errors
			}
			this.progressDialog=null;
		}
	}

	/**
	 * Clears all choices from the chat list view.
	 */
	final synchronized void resetChatView() {
		if(this.chatAdapter!=null) {
			this.chatAdapter.clearChoices();
		} else this.pendingAction=new ClearEngineRunnable(this);
	}

	/**
	 * Forces the log view to redraw itself.
	 */
	final synchronized void refreshChatView() {
		if(this.chatAdapter!=null) {
			ChatListAdapter.hideConfirm(this.chatAdapter);
		} else this.pendingAction=new RestartEngineRunnable(this);
	}

	@Override
	public final android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only these four chat log columns are loaded; _id is the column cursor adapters expect as
		// row id.
		String[] projection=new String[] {
			"_id",
			"log_source",
			"log_text",
			"log_time"
		};
		// No selection, arguments or sort order: every chat log row is loaded in the provider's
		// default order.
		return new android.support.v4.content.CursorLoader(this,ChatLogContract.getContentUri(this),projection,null,null,null);
	}

	/**
	 * Sets the chat log cursor.
	 * Allocates a new chat list adapter if necessary.
	 * @param cursor The cursor to set
	 */
	private synchronized void setChatCursor(Cursor cursor) {
		// The first cursor builds the adapter, wraps it in a swing-in animation adapter and
		// scrolls the list to the bottom on data changes; later cursors are only swapped in.
		if(this.chatAdapter==null) {
			ListView lstChat=(ListView) this.findViewById(R.id.lstEngineChatLog);
			this.chatAdapter=new ChatListAdapter(this,this,cursor);
			com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter swingBottomAnimator=new com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter(this.chatAdapter);
			swingBottomAnimator.setAbsListView(lstChat);
			swingBottomAnimator.registerDataSetObserver(new ScrollToBottomObserver(this,lstChat));
			lstChat.setAdapter(swingBottomAnimator);
			// Runs the one update deferred while no adapter existed, then clears it so it cannot
			// run again.
			if(this.pendingAction!=null) {
				this.pendingAction.run();
				this.pendingAction=null;
			}
		} else this.chatAdapter.swapCursor(cursor);
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// Drops the adapter's reference to the cursor the loader is about to close.
		this.chatAdapter.swapCursor(null);
	}

	@Override
	public final void onEulaAccepted() {
		// Once the EULA is accepted the statistics consent prompt is shown and the engine is
		// started.
		StatisticsHelper.promptStatisticsConsent(this);
		this.startEngineService();
	}

}
