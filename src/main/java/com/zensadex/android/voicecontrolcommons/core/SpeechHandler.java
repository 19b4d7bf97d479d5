/*
 * Runs one voice-control session. It speaks prompts through TextToSpeech, starts the
 * SpeechRecognizer, matches the recognizer's candidate strings against commands or parameter
 * values, and hands each matched command to an ActionManager whose results pick the next prompt.
 * The constructor builds every resource, and the TTS init callback releases any speech queued
 * before the engine was ready. startSession posts the welcome step to a worker thread; recognizer
 * callbacks arrive in onRecognitionError and handleResults; stop sets state to STOP and posts the
 * shutdown. Many entry points are synchronized on the instance and return at once on STOP. Spoken
 * steps are chained by registering a callback under each utterance id in utteranceCallbacks.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.MultipleResultAction;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParam;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.provider.chatlog.ChatLogContract;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.AudioUtils;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;
import com.zensadex.android.voicecontrolcommons.util.LogFileDialogs;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;
import com.zensadex.android.voicecontrolcommons.util.StatisticsHelper;
import com.zensadex.android.voicecontrolcommons.util.StringMatcher;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.acra.ACRA;

/**
 * Questa classe gestisce la sintesi e riconoscimento vocale.<br/> Per proseguire è necessario che venga chiamato il
 * metodo startSession; al termine dell'uso del motore di riconoscimento va chiamato il metodo stop.
 */
public final class SpeechHandler {

    /**
     * Runs parse results and keeps the current result, prompt and hint. handleResults and
     * handleActionResult read these to choose what to say next and whether a parameter is still
     * being collected.
     */
    public ActionManager actionManager;
    /**
     * Null when the app uses the default language. In that case onTtsInitialized skips setLanguage
     * and the engine keeps its own language.
     */
    private final Locale locale;
    /**
     * Set in the same branch as locale: null in default-language mode, otherwise the locale's
     * language code.
     */
    final String language;
    /**
     * Matcher used by matchCommands when no action is collecting parameters. In that mode every
     * matched value is a ParseResult.
     */
    final ParamAdapter<ParseResult> commandMatcher = new ResultProvider(this);

    /** The streamType to use for TTS utterance and audio notification output. */
    public final int streamType;

    public final Context context;

    /**
     * Read from preferences, default true. When true, a candidate whose weighted distance is 0
     * skips the confirmation question.
     */
    private boolean confirmSoloInDoubt;
    /**
     * Passed as the decline step to each confirmParseResult and askConfirmation call.
     */
    private Runnable idleRunnable = new ClearRepeatPendingRunnable(this);
    /**
     * Second lock, taken by speak, scheduleSoundLoop and stopSoundLoop. It keeps the utterance
     * queue and the sound timer consistent when they are reached from threads other than the one
     * holding the instance lock.
     */
    final Object speechLock = new Object();

    /**
     * Command of the recognition round in progress. handleResults resets it to null and fills it
     * from the match or from the action manager.
     */
    ParseResult currentCommand = null;
    /**
     * Holds the utterance or listen step that arrived while paused, so it can be run once the
     * session resumes.
     */
    public Runnable pendingAction = null;
    /**
     * Speak requests made before TTS finished initializing. onTtsInitialized drains them in FIFO
     * order after ttsReady turns true.
     */
    Queue<Runnable> pendingRunnables = new LinkedList<>();

    /**
     * The Text-to-Speech utterance callback map.
     */
    public Map<String, Runnable> utteranceCallbacks;

    /** The handler to which the worker-thread tasks are posted. */
    public static Handler workerHandler = null;

    /**
     * Elapsed-realtime stamp taken in the constructor. stop uses it to report the session length
     * in seconds.
     */
    private long startTime = 0L;

    RecognitionListenerImpl recognitionHelper = null;
    public SpeechRecognizer recognizer = null;

    /**
     * The interface through which notification callbacks are executed.
     */
    public SpeechCallback listener = null;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the
     * constructing thread, and that thread must have one. Listening, shutdown and the yes/no and
     * choice tasks are posted here.
     */
    Handler mainHandler = null;
    private boolean ttsReady = false;
    /**
     * Standard completion callback for prompts that should be followed by a new listening round.
     */
    public final Runnable listenRunnable = new ParentResultRemover(this);
    public ToneGenerator beeper = null;
    public MediaPlayer shortTonePlayer = null;
    MediaPlayer workingTonePlayer = null;
    /**
     * Posted on mainHandler by startListening once TTS is silent.
     */
    private final StartListeningRunnable listenStarter = new StartListeningRunnable(this);
    /**
     * True while the recognizer is capturing. reset and onRecognitionError use it to choose
     * between cancelling capture and just stopping the working tone.
     */
    public boolean listening = false;

    /** The log helper writing the recognizer parsing details to a log file. */
    LogFileDialogs fileLogger = null;
    /**
     * Counts consecutive rounds that ended without a valid command. A successful match resets it
     * to 0, and only the third miss in a row speaks the help message.
     */
    private int unrecognizedCount = 0;

    ConnectivityReceiver connectivityReceiver = null;
    /**
     * Non-null only while the working-tone loop runs, so it doubles as the "loop active" flag that
     * makes scheduleSoundLoop idempotent.
     */
    Timer soundTimer = null;

    /**
     * Three-valued decision consumed once by handleActionResult. Null means nothing pending, true
     * repeats the current command, false declines it; the field is cleared before it is acted on.
     */
    Boolean repeatPending = null;
    public boolean networkUnavailable;
    public TextToSpeech tts;
    TextToSpeech.OnInitListener ttsInitListener = null;
    UtteranceListener utteranceListener;

    /**
     * Parsed from a string preference with Integer.valueOf, so a stored value that is not a number
     * throws here during construction.
     */
    Integer maxResults = 5;
    /**
     * Starts at NONE, becomes READY once TTS initializes or the constructor takes its early path,
     * and becomes STOP in stop. STOP is never left.
     */
    public RecognizerState state = RecognizerState.NONE;
    /**
     * One of the strings compared in playListeningCue and playWelcome: "short", "long", "visual"
     * or "vibrate". Any other value reaches the tone branch in playWelcome and no branch in
     * playListeningCue.
     */
    String canSpeakAlert = null;

    /**
     * Last utterance built by speak while TTS is ready. While paused it is also stored in
     * pendingAction.
     */
    public Runnable currentUtterance = null;
    public boolean paused = false;


    /**
     * Costruisce un nuovo riconoscitore.
     *
     * @param ctx il contesto in cui verrà usato
     */

    public SpeechHandler(final Context ctx, final SpeechCallback callback) {
        // The whole setup runs under the instance lock. The synchronized callbacks such as
        // onTtsInitialized therefore cannot run on this object until every field below is
        // assigned.
        synchronized (this) {
            this.streamType = AudioUtils.getStreamType(ctx, AudioManager.STREAM_MUSIC);
            startTime = SystemClock.elapsedRealtime();
            // Drops objects that another session may have left in the shared cache; stop clears it
            // again.
            SharedObjectCache.clearCache();

            this.fileLogger = new LogFileDialogs(ctx, "voice_control_speech.log");
            utteranceCallbacks = new ConcurrentHashMap<>();

            // workerHandler is static, so each new instance replaces the handler, and its
            // background thread, seen by every caller.
            HandlerThread serviceHandlerThread = new HandlerThread("working_thread", Process.THREAD_PRIORITY_BACKGROUND);
            serviceHandlerThread.start();
            workerHandler = new Handler(serviceHandlerThread.getLooper());

            listener = callback;
            this.context = ctx;

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            this.confirmSoloInDoubt = prefs.getBoolean("conferma_solo_in_dubbio", true);
            final AudioManager mgr = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

            // Any headset or Bluetooth route reads the headset alert preference, default "long".
            // The loudspeaker case reads a separate preference, default "visual".
            if (mgr.isBluetoothScoOn() || mgr.isBluetoothA2dpOn() || mgr.isWiredHeadsetOn()) {
                this.canSpeakAlert = prefs.getString("bluetooth_can_speak_alert", "long");
            } else {
                this.canSpeakAlert = prefs.getString("speakerphone_can_speak_alert", "visual");
            }
            this.maxResults = Integer.valueOf(prefs.getString("recognizer_results", "5"));
            this.mainHandler = new Handler();
            // Default-language mode needs both the preference to be "default" and the bundled
            // language resource to be "current"; otherwise the app locale is used.
            boolean defaultLanguage =
                    "default".equals(PreferenceManager.getDefaultSharedPreferences(ctx).getString("language", "default")) &&
                    ctx.getString(R.string.language).equals("current");
            if (defaultLanguage) {
                this.locale = null;
                this.language = null;
            } else {
                this.locale = AndroidUtils.getAppLocale(ctx);
                this.language = locale.getLanguage();
            }
            this.actionManager = new ActionManager(ctx, new CommandCallback(this));
            this.utteranceListener = new UtteranceListener(this);

            // One receiver handles both connectivity changes and the broadcast asking the
            // recognizer to exit.
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mFilter.addAction("com.zensadex.android.voicecontrolcommons.INTENT_EXIT_RECOGNIZER");
            this.connectivityReceiver = new ConnectivityReceiver(this);
            ctx.registerReceiver(this.connectivityReceiver, mFilter);

            // The boolean passed tells the listener whether the device runs Jelly Bean or later.
            this.recognitionHelper = new RecognitionListenerImpl(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
            this.recognizer = SpeechRecognizer.createSpeechRecognizer(ctx);
            this.beeper = new ToneGenerator(this.streamType);
            this.loadShortTone(ctx, prefs);
            this.loadWorkingTone(ctx, prefs);

            this.ttsInitListener = new TtsInitListener(this);
            // TTS initialization is asynchronous and ends in onTtsInitialized through
            // TtsInitListener. Until then, speak only queues.
            this.tts = new TextToSpeech(ctx, this.ttsInitListener);

            // The constructor returns here, with state still NONE, when the welcome has not been
            // played yet or the welcome message is enabled. Only a session whose welcome was
            // already played and is now disabled goes READY at once and posts the cleanup task.
            // For example, played=true and enabled=false skips the return.
            if (!prefs.getBoolean("firstTime.welcomeMessagePlayed", false) || prefs.getBoolean("enable_welcome_message", true)) {
                return;
            }

            this.state = RecognizerState.READY;
            this.mainHandler.post(new SpeechCleanupTask(this));
        }

    }

    /**
     * Carica il tono "working" in base alle preferenze.
     * @param ctx - the current context.
     * @param prefs - the shared preference object.
     */
    private void loadWorkingTone(Context ctx, SharedPreferences prefs) {
        // Releases any previous player first, so reloading never leaves two working-tone players
        // alive.
        if (this.workingTonePlayer != null) {
            this.workingTonePlayer.reset();
            this.workingTonePlayer.release();
            this.workingTonePlayer = null;
        }
        // With the working tone disabled, workingTonePlayer stays null, and stopSoundLoop's reload
        // check then does nothing.
        if (prefs.getBoolean("notification_working_enabled", true)) {
            if (prefs.getBoolean("notification_working_custom", false)) {
                // A custom tone URI that fails to load removes the "custom" flag. Later loads then
                // go straight to the bundled tone instead of failing again.
                try {
                    Uri workingTone = Uri.parse(prefs.getString("notification_working_tone", Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
                    this.workingTonePlayer = AudioUtils.createPlayer(ctx, workingTone, streamType);
                } catch (Exception e) {
                    Log.w("Klets.SpeechHandler", "Error loading custom working tone. Clearing preference and falling back to default.", e);
                    AndroidUtils.removePreference(prefs, "notification_working_custom");
                }
            }
            // Falls back to the bundled raw tone when no custom tone was requested or loading it
            // failed.
            if (this.workingTonePlayer == null) {
                this.workingTonePlayer = AudioUtils.createRawPlayer(ctx, R.raw.working, streamType);
            }
        }
    }

    /**
     * (Re)loads the canSpeak tone from the specified preferences.
     * @param ctx - the current context.
     * @param prefs - the shared preference object.
     */
    public final void loadShortTone(Context ctx, SharedPreferences prefs) {
        // Same release-then-load order as loadWorkingTone. Unlike the working tone, this player is
        // loaded whether or not any preference enables it.
        if (this.shortTonePlayer != null) {
            this.shortTonePlayer.reset();
            this.shortTonePlayer.release();
            this.shortTonePlayer = null;
        }
        // On failure the custom flag is removed from preferences, so the next reload uses the
        // bundled tone directly.
        if (prefs.getBoolean("notification_short_can_speak_custom", false)) {
            try {
                Uri canSpeakTone = Uri.parse(prefs.getString("notification_short_can_speak_tone", Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
                this.shortTonePlayer = AudioUtils.createPlayer(ctx, canSpeakTone, streamType);
            } catch (Exception e) {
                Log.w("Klets.SpeechHandler", "Error loading custom short can speak tone. Clearing preference and falling back to default.", e);
                AndroidUtils.removePreference(prefs, "notification_short_can_speak_custom");
            }
        }

        if (this.shortTonePlayer == null) {
            this.shortTonePlayer = AudioUtils.createRawPlayer(ctx, R.raw.can_speech, streamType);
        }
    }

    /**
     * Callback di inizializzazione del motore di sintesi vocale.
     *
     * @param statusCode the response code returned by the initialization.
     */
    synchronized void onTtsInitialized(int statusCode) {
        // A callback arriving after stop is ignored, so a stopped session never becomes READY
        // again.
        if (this.state == RecognizerState.STOP) {
            return;
        }
        DebugLog.debug("Klets.SpeechHandler", "TTS initializing callback status: %d", statusCode);

        if (statusCode == TextToSpeech.SUCCESS) {
            // The language check runs only for an explicit locale. In default-language mode the
            // engine's current language is used unchanged.
            if (this.locale != null) { // only if an explicit locale is set.
                int langAvailable = this.tts.isLanguageAvailable(this.locale);
                DebugLog.verbose("Klets.SpeechHandler", "Language available response for '%s': %d", this.locale.toString(), langAvailable);
                switch (langAvailable) {
                case (TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE):
                case (TextToSpeech.LANG_COUNTRY_AVAILABLE):
                case (TextToSpeech.LANG_AVAILABLE):
                    this.tts.setLanguage(this.locale);
                    break;
                // Missing data and unsupported language both report an error and return before
                // ttsReady is set, so queued speech stays queued.
                case (TextToSpeech.LANG_MISSING_DATA):
                    if (this.listener != null) {
                        this.listener.showResult(TtsError.TTS_MISSING_DATA, this.tts.getDefaultEngine());
                    }
                    return;
                default:
                    if (this.listener != null) {
                        this.listener.showResult(TtsError.TTS_LANGUAGE_NOT_SUPPORTED, this.tts.getDefaultEngine());
                    }
                    return;
                }
            }
            // Completion events go to utteranceListener, which runs the callbacks registered in
            // utteranceCallbacks by speak.
            this.tts.setOnUtteranceCompletedListener(this.utteranceListener);
            this.tts.setSpeechRate(1.0f);
            // Stops any speech already under way and polls every 100 ms until the engine is
            // silent, so the session starts without leftover audio.
            while (this.tts.isSpeaking()) {
                this.tts.stop();
                DebugLog.debug("Klets.SpeechHandler", "Waiting for TTS to end speaking.");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
            this.ttsReady = true;

            // Only the first transition NONE→READY happens here; a state already READY or changed
            // elsewhere is kept.
            if (this.state == RecognizerState.NONE) {
                this.state = RecognizerState.READY;
                if (this.listener != null) {
                    this.listener.showIdle();
                }
            }
            // Each queued request runs now that ttsReady is true, so it goes straight to the
            // engine instead of being queued again. poll returning null ends the loop.
            if (!pendingRunnables.isEmpty()) {
                while (true) {
                    Runnable next = pendingRunnables.poll();
                    if (next == null) {
                        break;
                    }
                    next.run();
                }
            }
        } else {
            // On a failed init ttsReady stays false, and every later speak call only adds to
            // pendingRunnables.
            if (this.listener != null) {
                this.listener.showResult(TtsError.TTS_INIT_ERROR, this.tts.getDefaultEngine());
            }
        }
    }

    /**
     * Returns false on STOP or when state is not READY, for example while TTS is still
     * initializing. Only a READY session broadcasts the start and posts the welcome task.
     */
    public final synchronized boolean startSession(final String welcomeMessage) {
        if (this.state == RecognizerState.STOP) {
            return false;
        }

        if (this.state != RecognizerState.READY) {
            Log.wtf("Klets.SpeechHandler", "Not ready: " + this.state, new Throwable("stack dump"));
            return false;
        }

        context.sendBroadcast(new Intent("com.voicecontrolapp.klets.api.INTENT_SESSION_START"));
        AudioUtils.startAudioSession(context, this.streamType);

        // The welcome runs on the worker thread, so this synchronized method returns without
        // waiting for speech.
        workerHandler.post(new WelcomeTask(this, welcomeMessage));
        return true;
    }

    /**
     * Speaks the first-time welcome message and marks it as played.
     * @param onComplete - the step to run once the message has been spoken.
     * @param action - the action to announce, or null if none.
     */
    void playWelcome(final Runnable onComplete, final String action) {
        // The played flag is written before anything is spoken, so an interrupted welcome is not
        // repeated next time.
        Runnable finalStep = null;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
        editor.putBoolean("firstTime.welcomeMessagePlayed", true);
        AndroidUtils.applyEditor(editor);

        // The first message uses QUEUE_FLUSH to drop anything queued; the messages after it use
        // QUEUE_ADD to follow in order.
        if (action == null) {
            speak(this.context.getString(R.string.welcome_voice_message_first_time), TextToSpeech.QUEUE_FLUSH, null, true);
        } else {
            String actionLabel = this.actionManager.getActionDescription(action);
            speak(this.context.getString(R.string.welcome_voice_message_first_time_with_action, actionLabel), TextToSpeech.QUEUE_FLUSH, null, true);
        }
        // When an action is given, onComplete runs after the alert-type sentence. Without one,
        // finalStep stays null and onComplete waits for the final addendum. So exactly one
        // utterance carries onComplete.
        if (action != null) {
            finalStep = onComplete;
        }

        // The sentence about how the user will be told to speak depends on canSpeakAlert. Every
        // value other than "visual" and "vibrate" gets the tone wording.
        if ("visual".equals(this.canSpeakAlert)) {
            speak(this.context.getString(R.string.welcome_voice_message_first_time_can_speech_visual), TextToSpeech.QUEUE_ADD, finalStep, true);
        } else if ("vibrate".equals(this.canSpeakAlert)) {
            speak(this.context.getString(R.string.welcome_voice_message_first_time_can_speech_vibrate), TextToSpeech.QUEUE_ADD, finalStep, true);
        } else {
            speak(this.context.getString(R.string.welcome_voice_message_first_time_can_speech_tone), TextToSpeech.QUEUE_ADD, finalStep, true);
        }

        if (action == null) {
            speak(this.context.getString(R.string.welcome_voice_message_first_time_addendum_no_action), TextToSpeech.QUEUE_ADD, onComplete, true);
        }
    }

    /**
     * Callback di ricezione errori.
     *
     * @param errorCode the error code caught.
     */
    synchronized void onRecognitionError(int errorCode) {
        // Errors are ignored on STOP and while paused. A paused session therefore does not speak
        // error messages or restart listening from here.
        if (this.state == RecognizerState.STOP || paused) {
            return;
        }
        this.beeper.requestFadeOut();

        // Pulsing the parsing state true then false resets the busy indicator. When not listening,
        // any working-tone loop is stopped instead.
        if (listening) {
            // Cancel listening and reset sound if currently listening
            this.listening = false;
            notifyListeningChange(false);
            notifyParsingChange(true);
            notifyParsingChange(false);
        } else {
            stopSoundLoop();
        }

        if (errorCode == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
            // A busy recognizer ends the session through RecognitionStartTask rather than
            // listening again.
            speak(this.context.getString(R.string.errore_recognizer_occupato), TextToSpeech.QUEUE_ADD, new RecognitionStartTask(this), true);
        } else if (errorCode == SpeechRecognizer.ERROR_AUDIO) {
            speak(this.context.getString(R.string.errore_audio), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
        } else if (errorCode == SpeechRecognizer.ERROR_CLIENT) {
            speak(this.context.getString(R.string.errore_client), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
        } else if (errorCode == SpeechRecognizer.ERROR_NETWORK) {
            // A network error with a live connection just retries. Without one, networkUnavailable
            // is set and TimeoutRestartTask takes over, and onNetworkRestored later clears the
            // flag.
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info != null && info.isConnected()) {
                speak(this.context.getString(R.string.errore_rete), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
            } else {
                this.networkUnavailable = true;
                speak(this.context.getString(R.string.errore_rete_attesa), TextToSpeech.QUEUE_ADD, new TimeoutRestartTask(this), true);
            }
        } else if (errorCode == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
            speak(this.context.getString(R.string.errore_rete), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
        } else if (errorCode == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || errorCode == SpeechRecognizer.ERROR_NO_MATCH) {
            speak(this.context.getString(R.string.errore_nessuna_corrispondenza), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
        } else if (errorCode == SpeechRecognizer.ERROR_SERVER) {
            speak(this.context.getString(R.string.errore_server), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
        } else {
            // Unknown codes are spoken with the numeric code formatted into the message, then
            // listening restarts.
            speak(this.context.getString(R.string.errore_sconoscuto, errorCode), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
        }
    }

    /**
     * Clears the network flag and any working tone, then announces the restored connection and
     * listens again.
     */
    final synchronized void onNetworkRestored() {
        if (this.state == RecognizerState.STOP) {
            return;
        }
        this.networkUnavailable = false;
        stopSoundLoop();
        speak(this.context.getString(R.string.connessione_ristabilita), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
    }

    /**
     * Marks listening as ended and starts the working-tone loop with a 2500 ms period while
     * results are awaited.
     */
    final synchronized void resetListening() {
        if (this.state == RecognizerState.STOP) {
            return;
        }
        this.listening = false;
        notifyListeningChange(false);
        scheduleSoundLoop(2500);
    }

    /**
     * Runs only while listening is true. It shows the choices view and then gives the "you can
     * speak" alert that canSpeakAlert selects.
     */
    public final synchronized void playListeningCue() {
        if (this.state == RecognizerState.STOP || !this.listening) {
            return;
        }

        if (this.listener != null) {
            try {
                this.listener.showChoices(true, false, null);
            } catch (Exception e) {
                Log.e("Klets.SpeechHandler", "Error executing listener onListeningChange.", e);
            }
        }

        AudioManager mgr = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // In "short" mode the microphone is muted and 200 ms pass before the tone plays. The
        // completion listener takes over afterwards, and this branch does not call
        // notifyListeningChange.
        if (canSpeakAlert.equals("short")) {
            mgr.setMicrophoneMute(true);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.shortTonePlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
            this.shortTonePlayer.start();
        } else {
            if (canSpeakAlert.equals("long")) {
                this.beeper.requestFadeOut();
            } else if (canSpeakAlert.equals("visual")) {
                if (this.listener != null) {
                    try {
                        this.listener.showError();
                    } catch (Exception e) {
                        Log.e("Klets.SpeechHandler", "Error executing listener onVisualCanSpeakNotification.", e);
                    }
                }
            } else if (canSpeakAlert.equals("vibrate")) {
                // The microphone is muted around the vibration only when no Bluetooth audio route
                // is active.
                if (!mgr.isBluetoothA2dpOn() && !mgr.isBluetoothScoOn()) {
                    mgr.setMicrophoneMute(true);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The pattern waits 0 ms, then vibrates 100, pauses 50, vibrates 100, pauses 50
                // and vibrates 300, for 600 ms in all. The -1 disables repeating. The 550 ms sleep
                // keeps the microphone muted for most of it.
                vibrator.vibrate(new long[] { 0, 100, 50, 100, 50, 300 }, -1);
                try {
                    Thread.sleep(550);
                } catch (InterruptedException e) {
                }
                if (!mgr.isBluetoothA2dpOn() && !mgr.isBluetoothScoOn()) {
                    mgr.setMicrophoneMute(false);
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Every non-"short" mode reports listening as started here, right after its alert.
            notifyListeningChange(true);
        }
    }

    /**
     * Handles the results from the recognizer.
     * @param pResultList the results to handle.
     */
    synchronized void handleResults(List<String> pResultList) {
        VariableSpec nextSpec = null;
        SpeechState item = null;

        try {
            // The STOP check sits inside the try, so the catch below never runs for a stopped
            // session.
            if (this.state == RecognizerState.STOP) {
                return;
            }

            currentCommand = null;

            // Without an action collecting parameters, candidates are matched as commands.
            // Otherwise they are matched by CommandParamProvider, which can yield a parameter
            // value (VariableSpec) or a new command (ParseResult).
            if (!this.actionManager.isCurrentContinue()) {

                item = matchCommands(pResultList, commandMatcher);
                if (item != null) {
                    currentCommand = (ParseResult)item.value;
                }
            } else {
                currentCommand = this.actionManager.getCurrentParseResult();
                item = matchCommands(pResultList, new CommandParamProvider(this));

                if (item != null) {
                    if (item.value instanceof VariableSpec) {
                        nextSpec = (VariableSpec)item.value;
                    } else {
                        currentCommand = (ParseResult)item.value;
                    }
                }
            }

            // Logs the label of the matched item, or else the recognizer's top candidate, as the
            // user's line in the chat log.
            if (item != null) {
                logMessage(item.text, true);
            } else if (pResultList != null && pResultList.size() != 0) {
                logMessage(pResultList.get(0), true);
            }

            // A round fails when nothing matched, when there is no command, or when the parse
            // result is already marked confirmed. In that last case, category holds the text to
            // speak.
            if (item == null || currentCommand == null || currentCommand.parseResult.confirmed) {
                stopSoundLoop();

                if (!this.actionManager.isCurrentContinue()) {
                    this.unrecognizedCount++;

                    // item.index is the weighted edit distance from matchCommands, so index 0
                    // means an exact match on some candidate.
                    if (item != null && currentCommand != null && currentCommand.parseResult.confirmed && currentCommand.parseResult.category != null) {
                        if ((this.confirmSoloInDoubt && item.index == 0) || !this.actionManager.needsConfirmation(currentCommand)) {
                            speak(currentCommand.parseResult.category, TextToSpeech.QUEUE_FLUSH, null, true);
                            speak(VoiceTextUtils.randomLine(this.context.getString(R.string.recognition_command_not_valid_retry_addendum)), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
                        } else {
                            // Confirmation is asked once: the flag is cleared before
                            // confirmParseResult is registered with ActivatePendingTask as accept
                            // step and idleRunnable as decline step.
                            currentCommand.confirmRequired = false;
                            this.actionManager.confirmParseResult(currentCommand, new ActivatePendingTask(this, currentCommand), this.idleRunnable);

                            speak(this.actionManager.getCurrentPrompt(), TextToSpeech.QUEUE_FLUSH, this.listenRunnable, true);
                        }
                    } else if (this.unrecognizedCount == 3) {
                        speak(this.context.getString(R.string.recognition_command_not_recognized_with_help), TextToSpeech.QUEUE_FLUSH, this.listenRunnable, true);
                    } else {
                        speak(VoiceTextUtils.randomLine(this.context.getString(R.string.recognition_command_not_recognized)), TextToSpeech.QUEUE_FLUSH, this.listenRunnable, true);
                    }
                } else {
                    // While collecting a parameter, the generic invalid-value message is replaced
                    // by the format of the parameter whose id equals the current hint, with the
                    // top candidate formatted into it.
                    String resource = this.context.getString(R.string.recognition_info_not_valid_generic);
                    if (pResultList != null && pResultList.size() > 0) {
                        String hint = this.actionManager.getCurrentHint();
                        for (final ActionParam spec : this.currentCommand.action.parameters) {
                            if (spec.id.equals(hint) && spec.format != null) {
                                resource = String.format(spec.format, pResultList.get(0));
                                break;
                            }
                        }
                    }
                    speak(resource, TextToSpeech.QUEUE_FLUSH, null, true);
                    speak(VoiceTextUtils.randomLine(this.context.getString(R.string.recognition_info_not_valid_retry_addendum)), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
                }
            } else {
                unrecognizedCount = 0;

                // A matched parameter value is stored under the current hint, and its required
                // flag decides whether confirmation is forced.
                if (item.value instanceof VariableSpec) {
                    VariableSpec spec = (VariableSpec)item.value;
                    currentCommand.parseResult.variables.put(this.actionManager.getCurrentHint(), spec);
                    currentCommand.confirmRequired = spec.required;
                }

                // Confirmation is asked when the command requires it, or when the action manager
                // wants it and the match was not an exact one with confirmSoloInDoubt on. For
                // example, with confirmSoloInDoubt true and index 26, needsConfirmation alone
                // decides.
                if (currentCommand.confirmRequired || (this.actionManager.needsConfirmation(currentCommand) && (!this.confirmSoloInDoubt || item.index != 0))) {
                    stopSoundLoop();
                    currentCommand.confirmRequired = false;

                    if (item.value instanceof ParseResult) {
                        this.actionManager.confirmParseResult(currentCommand, new ActivatePendingTask(this, currentCommand), this.idleRunnable);
                    } else {
                        // Look up the parameter currently being requested.
                        ActionParam parameter = null;
                        // Finds the parameter whose id equals the actionId on top of resultStack.
                        // When none matches, its display text falls back to an empty string.
                        for (final ActionParam candidate : this.actionManager.currentAction().parameters) {
                            if (candidate.id.equals(this.actionManager.resultStack.peek().actionId)) {
                                parameter = candidate;
                                break;
                            }
                        }
                        String param = parameter != null ? parameter.displayText : "";
                        this.actionManager.askConfirmation(this.actionManager.context.getString(R.string.speak_confirm_parametro, param, nextSpec.type),
                            new ActivatePendingTask(this, currentCommand), this.idleRunnable);
                    }

                    speak(this.actionManager.getCurrentPrompt(), TextToSpeech.QUEUE_FLUSH, this.listenRunnable, true);
                } else {
                    // Reached when no confirmation is needed; handleInvalidCommand either speaks
                    // the confirmed category or executes the command.
                    handleInvalidCommand();
                }
            }
        } catch (Exception e) {
            // Any failure is logged, reported silently through ACRA and spoken as an unexpected
            // error. ResetRunnable then runs once that message is spoken.
            Log.e("Klets.SpeechHandler", "Error executing action: ", e);
            stopSoundLoop();
            ACRA.getErrorReporter().handleSilentException(e);
            speak(this.context.getString(R.string.errore_imprevisto), TextToSpeech.QUEUE_ADD, new ResetRunnable(this), true);
        }
    }

    /**
     * Adds one row to the chat-log provider. Spanned text is stored as HTML and String text as
     * capitalized plain text; any other CharSequence type leaves log_text unset.
     */
    void logMessage(CharSequence influencerText, boolean fromUser) {
        // write to the chat log
        ContentValues v = new ContentValues();
        // Source is stored as byte 1 for user lines and 0 for spoken lines.
        v.put("log_source", fromUser ? (byte)1 : (byte)0);

        if (influencerText instanceof Spanned) {
            v.put("log_text", Html.toHtml(VoiceTextUtils.capitalizeSpanned((Spanned)influencerText)).trim());
        } else if (influencerText instanceof String) {
            v.put("log_text", VoiceTextUtils.capitalize((String)influencerText).trim());
        }

        v.put("log_time", System.currentTimeMillis());

        this.context.getContentResolver().insert(ChatLogContract.getContentUri(context), v);
    }

    /**
     * Matches candidates in recognizer order and keeps the closest value per confirm-mode
     * priority. Closeness is the edit distance to the display text, weighted by the candidate's
     * position. The result is the holder under the largest priority key that has a value, or null
     * when none matched.
     */
    private <T> SpeechState matchCommands(List<String> pResultList, ParamAdapter<T> pCommandMatcher) {
        Locale locale = AndroidUtils.getAppLocale(this.context);
        Map<Integer, ValueHolder<T>> confirmMap = new TreeMap<Integer, ValueHolder<T>>();
        SpeechState newSpeech = null;

        this.fileLogger.log("");
        this.fileLogger.log("Parsing recognizer results.");
        DebugLog.debug("Klets.SpeechHandler", "Parsing recognizer results.");
        if (pResultList != null) {
            // The weight starts at 10 and grows by 3 per non-blank candidate. A distance of 2 on
            // the second non-blank result counts as 26, and on the first as 20; distance 0 stays 0
            // at any position.
            int factor = 10;
            for (String candidate : pResultList) {
                if (VoiceTextUtils.isBlank(candidate)) {
                    this.fileLogger.log("Received an empty result... skipping.");
                    DebugLog.debug("Klets.SpeechHandler", "Received an empty result... skipping.");
                    continue;
                }
                // Lower-casing uses the app locale, so matching and the distance below compare in
                // the same case.
                candidate = candidate.toLowerCase(locale).trim();
                this.fileLogger.log("Result from recognizer: '" + candidate + "'.");
                DebugLog.debug("Klets.SpeechHandler", "Result from recognizer: '" + candidate + "'.");

                T value = pCommandMatcher.parseValue(candidate);
                if (value == null) {
                    // When a candidate fails to match, one trailing punctuation character is
                    // stripped and matching is tried again; a second trailing mark is not removed.
                    char last = candidate.charAt(candidate.length() - 1);
                    if (last == '.' || last == '?' || last == '!' || last == ':' || last == '_' || last == '-') {
                        candidate = candidate.substring(0, candidate.length() - 1);
                        this.fileLogger.log("Removing last punctuation character: '" + candidate + "'.");
                        value = pCommandMatcher.parseValue(candidate);
                    }
                }
                if (value != null) {
                    String commandText = pCommandMatcher.getDisplayText(value);
                    // The matcher's needsConfirmation result decides here whether a zero-distance
                    // match may end the scan early.
                    boolean hasPerfectMatch = pCommandMatcher.needsConfirmation(value);
                    int priority = pCommandMatcher.getConfirmMode(value);

                    ValueHolder<T> valueHolder = confirmMap.get(priority);
                    if (valueHolder == null) {
                        valueHolder = new ValueHolder<>();
                        confirmMap.put(priority, valueHolder);
                    }

                    this.fileLogger.log(String.format("Command found with priority '%s': '%s'", priority, commandText));
                    DebugLog.verbose("Klets.SpeechHandler", "Command found: '%s'; can use perfect match: %s; priority: %s", commandText, hasPerfectMatch, priority);

                    int distance = StringMatcher.levenshteinDistance(candidate, commandText, -1, locale) * factor;
                    // The first value seen for a priority is always kept, and a later one replaces
                    // it only with a strictly smaller weighted distance, so ties keep the earlier
                    // candidate.
                    if (valueHolder.value == null || distance < valueHolder.index) {
                        valueHolder.value = value;
                        valueHolder.index = distance;
                        // A zero distance with early stopping allowed ends the scan. Later
                        // candidates, and the factor increment below, are skipped.
                        if (hasPerfectMatch && distance == 0) {
                            this.fileLogger.log("Perfect command match. Parsing interrupted.");
                            DebugLog.debug("Klets.SpeechHandler", "Perfect command match. Parsing interrupted.");
                            break;
                        }
                    }
                } else {
                    this.fileLogger.log("No command found for result.");
                    DebugLog.debug("Klets.SpeechHandler", "No command found for result.");
                }
                factor += 3;
            }
        } else {
            this.fileLogger.log("No results from recognizer...");
            DebugLog.debug("Klets.SpeechHandler", "No results from recognizer...");
        }
        ValueHolder<T> minHolder = null;
        // TreeMap values come in ascending key order and the loop keeps overwriting, so the last
        // non-null holder, the one with the highest priority key, wins.
        for (ValueHolder<T> valueHolder : confirmMap.values()) {
            if (valueHolder.value != null) {
                minHolder = valueHolder;
            }
        }

        if (minHolder != null) {
            // index carries the weighted distance, which handleResults tests against 0.
            newSpeech = new SpeechState(this);
            newSpeech.value = minHolder.value;
            newSpeech.index = minHolder.index;
            newSpeech.name = pCommandMatcher.getSpokenText(minHolder.value);
            newSpeech.text = pCommandMatcher.getLabel(minHolder.value);

            this.fileLogger.log("Best matching command is: '" + newSpeech.name + "'.");
            DebugLog.debug("Klets.SpeechHandler", "Best matching command is: '%s'", newSpeech.name);
        } else {
            this.fileLogger.log("No matching command found.");
            DebugLog.debug("Klets.SpeechHandler", "No matching command found.");
        }
        return newSpeech;
    }

    /**
     * Called only after handleResults has set currentCommand. A confirmed parse result speaks its
     * category and listens again; otherwise the working tone starts while the command executes.
     */
    private synchronized void handleInvalidCommand() {
        if (this.state == RecognizerState.STOP) {
            return;
        }

        if (this.currentCommand.parseResult.confirmed) {
            speak(this.currentCommand.parseResult.category, TextToSpeech.QUEUE_FLUSH, null, true);
            speak(VoiceTextUtils.randomLine(this.context.getString(R.string.recognition_command_not_valid_retry_addendum)),
                TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
        } else {
            scheduleSoundLoop(2500);
            this.actionManager.executeParseResult(this.currentCommand);
            handleActionResult();
        }
    }

    /**
     * Speaks the pending prompt, if any, with DelayedResetRunnable as its completion step, or runs
     * that step at once when there is no prompt.
     */
    private synchronized void speakNextPrompt() {
        if (this.state == RecognizerState.STOP) {
            return;
        }
        Runnable tempStep = new DelayedResetRunnable(this);
        // there is a next item.
        if (this.actionManager.getCurrentPrompt() != null) {
            speak(this.actionManager.getCurrentPrompt(), TextToSpeech.QUEUE_ADD, tempStep, true);
        } else {
            tempStep.run();
        }
    }

    @SuppressWarnings("unchecked")
    final void handleActionResult() {
        DebugLog.debug("Klets.SpeechHandler", "Handling execute action result");
        if (!this.actionManager.isAsync()) {
            stopSoundLoop();

            // repeatPending is cleared before it is acted on, so a decision is used only once even
            // if a later call comes back here.
            if (this.repeatPending != null) {
                boolean repeat = this.repeatPending;
                this.repeatPending = null;
                if (repeat) {
                    handleInvalidCommand();
                } else if (!this.actionManager.isCurrentContinue()) {
                    ActionManager manager = this.actionManager;
                    ActionResult result = manager.currentResult();
                    if (result != null) {
                        // The frame below the declined confirmation is still on the stacks; only
                        // its choices or post actions are published again.
                        if (result.result == ResultStatus.MULTIPLE) {
                            MultipleResultAction.registerResults(result.followUps, result.nextResults, manager.context);
                        } else if (result.result == ResultStatus.CONFIRM) {
                            Map<String, Object> cache = SharedObjectCache.getCache();
                            cache.put("positivePostAction", result.successAction);
                            cache.put("negativePostAction", result.failureAction);
                        }
                    }

                    if (this.actionManager.getCurrentPrompt() != null) {
                        speak(this.actionManager.getCurrentPrompt(), TextToSpeech.QUEUE_ADD, listenRunnable, true);
                    } else {
                        speak(this.context.getString(R.string.ripetere_azione), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
                    }
                } else {
                    // When a parameter confirmation is declined, the value stored under the
                    // current hint is removed and its prompt is spoken again.
                    this.actionManager.getCurrentParseResult().parseResult.variables.remove(this.actionManager.getCurrentHint());
                    speak(this.actionManager.getCurrentPrompt(), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
                }
            } else {
                // post action followups.
                ActionResult followup = this.actionManager.currentResult();
                boolean hasPostAction = followup != null && followup.postAction != null;

                if (hasPostAction) {
                    speakNextPrompt();
                } else if (this.actionManager.isCurrentContinue()) {
                    if (this.actionManager.getCurrentPrompt() != null) {
                        speak(this.actionManager.getCurrentPrompt(), TextToSpeech.QUEUE_ADD, this.listenRunnable, true);
                    } else {
                        this.listenRunnable.run();
                    }
                } else {
                    Runnable tempStep = new PromptOrListenRunnable(this);
                    if (this.actionManager.getCurrentPrompt() != null) {
                        speak(this.actionManager.getCurrentPrompt(), TextToSpeech.QUEUE_ADD, tempStep, true);
                    } else {
                        tempStep.run();
                    }
                }
            }
        } else {
            // If module is async, wait for followup result.
            DebugLog.debug("Klets.SpeechHandler", "Handling async result. waiting...");

            // With an async prompt, the working tone stops for the prompt and
            // ScheduleSoundLoopRunnable resumes it after the prompt is spoken. Without a prompt,
            // the tone stops only if the async task reports running.
            if (this.actionManager.getCurrentPrompt() != null) {
                stopSoundLoop();
                speak(this.actionManager.getCurrentPrompt(), TextToSpeech.QUEUE_ADD, new ScheduleSoundLoopRunnable(this), true);
            } else {
                if (this.actionManager.isAsyncRunning()) {
                    stopSoundLoop();
                }
            }
        }
    }
    /**
     * Returns the pending intent of the current action result, or null when there is no action
     * manager or no result.
     */
    public final PendingIntent getPendingIntent() {
        PendingIntent result = null;
        if (this.actionManager != null) {
            ActionResult intentResult = this.actionManager.currentResult();
            if (intentResult != null) {
                result = intentResult.pendingIntent;
            }
        }
        return result;
    }

    public final synchronized void stop() {
        if (this.state == RecognizerState.STOP) {
            return;
        }
        // State is set first, so every method checking for STOP, including the TTS and recognizer
        // callbacks, becomes a no-op from here on.
        this.state = RecognizerState.STOP;
        context.sendBroadcast(new Intent("com.voicecontrolapp.klets.api.INTENT_SESSION_STOP"));
        AudioUtils.stopAudioSession(context, this.streamType);
        if (StatisticsHelper.isStatisticsEnabled(this.context)) {
            com.google.analytics.tracking.android.Tracker tracker = StatisticsHelper.getTracker(this.context);
            // Session length is sent in whole seconds; 125400 ms elapsed reports 125.
            tracker.sendEvent("recognition",
                    "stop",
                    null,
                    Long.valueOf((SystemClock.elapsedRealtime() - this.startTime) / 1000));
            tracker.setStartSession(false);
            com.google.analytics.tracking.android.GoogleAnalytics.getInstance(this.context).closeTracker(tracker);
            com.google.analytics.tracking.android.GAServiceManager.getInstance().dispatch();
        }
        DebugLog.debug("Klets.SpeechHandler", "Stopping freeing used resources.");
        SharedObjectCache.clearCache();
        stopSoundLoop();


        // Releasing the engines is posted to the main thread instead of running inside this
        // synchronized method.
        this.mainHandler.post(new ShutdownRunnable(this));
    }

    @SuppressWarnings("deprecation")
    final synchronized void speak(final String text, final int method, final Runnable callback, final boolean sync) {
        synchronized (this.speechLock) {
            if (this.state == RecognizerState.STOP || utteranceCallbacks == null) {
                return;
            }

            // sync controls chat logging; recursive calls for split parts pass false, so a long
            // text is logged only once.
            if (sync) {
                logMessage(text, false);
            }
            // SpeakRunnable replays the same arguments once onTtsInitialized drains the queue.
            if (!this.ttsReady) { // TTS not initialized yet: queue until ready.
                this.pendingRunnables.add(new SpeakRunnable(this, text, method, callback));
            } else {
                this.currentUtterance = new SpeakOnceRunnable(this, text, method, callback);
                // When paused, only the latest utterance is kept in pendingAction, replacing any
                // earlier one.
                if (this.paused) {
                    this.pendingAction = this.currentUtterance;
                    return;
                }
                notifySpeakingChange(true);
                String sentence = VoiceTextUtils.normalizeSentence(text);

                // Texts of 4000 or more characters are split after punctuation. The first part is
                // spoken here and QueuedSpeakRunnable speaks the rest in turn, finally running the
                // original callback.
                if (sentence.length() >= 4000) {
                    LinkedList<String> mExtraParts = new LinkedList<>(Arrays.asList(VoiceTextUtils.splitAfterPunctuation(context, sentence)));
                    Runnable retval = new QueuedSpeakRunnable(this, mExtraParts, callback);
                    speak(mExtraParts.poll(), method, retval, false);
                } else {
                    // A flush drops the engine's queue, so callbacks of dropped utterances are
                    // cleared too and can never fire.
                    if (method == TextToSpeech.QUEUE_FLUSH) {
                        utteranceCallbacks.clear();
                    }
                    HashMap<String, String> params = new HashMap<>();

                    params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(this.streamType));
                    // The id combines the current time, a random number from 0 to 100 and the
                    // text, so repeated identical texts get distinct keys in utteranceCallbacks.
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "{" + System.currentTimeMillis() + "-" + Math.round(Math.random() * 100.0d) + "} " + text);
                    AudioUtils.applyTtsParams(this.context, params);


                    if (callback != null) {
                        DebugLog.debug("Klets.SpeechHandler", "Queueing action");
                        utteranceCallbacks.put(params.get(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID), callback);
                    }
                    DebugLog.debug("Klets.SpeechHandler", "Saying: %1$s", sentence);


                    this.tts.speak(sentence, method, params);
                }
            }

        }
    }

    /**
     * Starts listening.
     */
    final synchronized void startListening() {
        // While paused, the listen step is parked in pendingAction. While TTS still speaks,
        // listenRunnable is re-posted on the worker every 100 ms until the engine is silent.
        if (this.state == RecognizerState.STOP) {
            return;
        }
        if (this.paused) {
            this.pendingAction = this.listenRunnable;
            return;
        }
        if (this.tts.isSpeaking()) {
            DebugLog.debug("Klets.SpeechHandler", "TextToSpeech is speaking. Listening delayed by 100ms.");
            workerHandler.postDelayed(this.listenRunnable, 100);
        } else {
            this.mainHandler.post(this.listenStarter);
        }
    }

    /**
     * Starts the working-tone timer only when none runs. The first tick fires at once and then
     * every period ms, and the parsing indicator turns on.
     */
    void scheduleSoundLoop(long period) {
        synchronized (speechLock) {
            if (this.soundTimer == null) {
                notifyParsingChange(true);
                final TimerTask soundTask = new WorkingToneLoopTask(this);
                this.soundTimer = new Timer("soundThread");
                this.soundTimer.schedule(soundTask, 0, period);
            }
        }
    }

    /**
     * Stops the loop sound scheduled by {@link #scheduleSoundLoop(long)}. This method is synchronized using
     * {@link #speechLock}.
     */
    final void stopSoundLoop() {
        // Cancels and forgets the timer and turns the parsing indicator off. A working-tone player
        // that is still playing but no longer valid is reloaded from preferences.
        synchronized (speechLock) {
            if (this.soundTimer != null) {
                this.soundTimer.cancel();
                this.soundTimer.purge();
                this.soundTimer = null;
                notifyParsingChange(false);

                if (this.workingTonePlayer != null  && this.workingTonePlayer.isPlaying() &&
                        !AudioUtils.isPlayerValid(this.workingTonePlayer)) {
                    // Reload the working tone.
                    loadWorkingTone(this.context, PreferenceManager.getDefaultSharedPreferences(this.context));
                }
            }
        }
    }

    /**
     * Forwards to the callback's showListening and logs instead of propagating any exception it
     * throws; the other notify helpers below do the same.
     */
    void notifyStop() {
        if (this.listener != null) {
            try {
                this.listener.showListening();
            } catch (Exception e) {
                Log.e("Klets.SpeechHandler", "Error executing listener onStop.", e);
            }
        }
    }

    void notifyCaptureData(float level) {
        if (this.listener != null) {
            try {
                this.listener.setVolume(level);
            } catch (Exception e) {
                Log.e("Klets.SpeechHandler", "Error executing listener onCaptureData.", e);
            }
        }
    }

    /**
     * Help items are fetched only when listening starts; on stop, null is passed.
     */
    void notifyListeningChange(boolean listening) {
        if (this.listener != null) {
            try {
                Collection actions = null;
                if (listening) {
                    actions = actionManager.getHelpItems(false);
                }
                this.listener.showChoices(false, listening, actions);
            } catch (Exception e) {
                Log.e("Klets.SpeechHandler", "Error executing listener onListeningChange.", e);
            }
        }
    }


    private void notifyParsingChange(boolean parsing) {
        if (this.listener != null) {
            try {
                this.listener.setBusy(parsing);
            } catch (Exception e) {
                Log.e("Klets.SpeechHandler", "Error executing listener onParsingChange.", e);
            }
        }
    }

    /**
     * Forwards the speaking flag to the callback's setConfirmMode.
     */
    final void notifySpeakingChange(boolean speaking) {
        if (this.listener != null) {
            try {
                this.listener.setConfirmMode(speaking);
            } catch (Exception e) {
                Log.e("Klets.SpeechHandler", "Error executing listener onSpeakingChange.", e);
            }
        }
    }


    /**
     * Passes fromUser to the callback's setEnabled.
     */
    public final void notifyPause(final boolean fromUser) {
        if (this.listener != null) {
            try {
                this.listener.setEnabled(fromUser);
            } catch (Exception e) {
                Log.e("Klets.SpeechHandler", "Error executing listener notifyOnPause.", e);
            }
        }
    }

    /**
     * Ottiene le informazioni sul comando corrente.
     *
     * @return un oggetto contenente le informazioni sul comando corrente.
     */
    public final ExtraHolder getCurrentCommandInfo() {
        // Returns null unless the session is running and the current result offers multiple
        // choices. The label is that result's hint and the values are its follow-ups.
        ExtraHolder extras = null;
        if (this.state != RecognizerState.STOP && this.actionManager != null) {
            if (this.actionManager.isMultiple()) {
                extras = new ExtraHolder();
                extras.label = this.actionManager.isMultiple() ? this.actionManager.currentResult().hint : null;
                extras.values = this.actionManager.isMultiple() ? (String[]) this.actionManager.currentResult().followUps.toArray(
                    new String[this.actionManager.currentResult().followUps.size()]) : null;
            }
        }
        return extras;
    }

    /**
     * Logs the localized yes or no as the user's line and posts ResetThenConfirmRunnable with the
     * answer on the main thread.
     */
    public final synchronized void speakYesNo(final boolean confirm) {
        if (this.state == RecognizerState.STOP) {
            return;
        }
        logMessage(confirm ? this.context.getString(android.R.string.yes) : this.context.getString(android.R.string.no), true);
        this.mainHandler.post(new ResetThenConfirmRunnable(this, confirm));

    }

    /**
     * Speaks the selection of a multiple option action.
     * @param pIndex - the ordinal of the selected value.
     */
    public final synchronized void selectChoice(final int pIndex) {
        // Requires a multiple-choice result and pIndex within its values, because
        // getCurrentCommandInfo returns null otherwise and the array is indexed directly.
        if (this.state == RecognizerState.STOP) {
            return;
        }
        logMessage(this.getCurrentCommandInfo().values[pIndex], true);
        this.mainHandler.post(new ResetThenMultipleRunnable(this, pIndex));
    }

    /**
     * Resets the text to speech engine.
     */
    final synchronized void reset() {
        // Under the engine's lock, clears every pending callback before stopping speech, so no
        // interrupted utterance triggers its next step.
        synchronized (this.tts) {
            this.utteranceCallbacks.clear();
            if (this.tts.isSpeaking()) {
                this.tts.stop();
                notifySpeakingChange(false);
            }
        }

        // An active capture is cancelled, the short tone is reloaded if its player is no longer
        // valid, and listening is reported as ended.
        if (this.listening) {
            cancelRecognition();
            if (!AudioUtils.isPlayerValid(this.shortTonePlayer)) {
                loadShortTone(this.context, PreferenceManager.getDefaultSharedPreferences(this.context));
            }
            this.beeper.requestFadeOut();
            this.listening = false;
            notifyListeningChange(false);
        }
        // The working tone starts afterwards whether or not anything was cancelled.
        scheduleSoundLoop(2500);
    }

    /**
     * Cancels the helper's timeout and detaches the listener before cancel, so no late recognizer
     * events reach this object.
     */
    public final void cancelRecognition() {
        this.recognitionHelper.cancelTimeout();
        this.recognitionHelper.listening = false;
        this.recognizer.setRecognitionListener(null);
        this.recognizer.cancel();
    }
}
