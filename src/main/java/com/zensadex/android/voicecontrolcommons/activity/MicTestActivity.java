/*
 * Records a short microphone sample to voicecontrol_test.3gp and plays it back. The first record
 * click takes transient audio focus and, when the bluetoothInfo preferences count a connected
 * device and SCO is available off call, starts a bluetooth connection behind a wait dialog before
 * recording; otherwise it records at once. Later record clicks toggle between recording and
 * stopping, and stopping enables the listen button. releaseRecorder undoes everything once,
 * guarded by released, and finishes the activity.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.handler.HandlerFactory;
import com.zensadex.android.voicecontrolcommons.handler.VoiceHandler;
import com.zensadex.android.voicecontrolcommons.core.AudioRecorder;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.AudioUtils;

import java.io.File;
import java.io.IOException;

/**
 * Activity which records a short sample and lets the user
 * listen to it.
 *
 */
@SuppressWarnings("deprecation")
public class MicTestActivity extends Activity {
	/**
	 * Set by the first startRecording; before that a record click runs the full setup path.
	 */
	boolean started=false;
	private AudioRecorder recorder=null;
	/**
	 * Shared by the bluetooth wait, playback and teardown paths; each clears it after dismissing.
	 */
	ProgressDialog progressDialog=null;
	Handler handler=new Handler();
	private int originalVolume;
	/**
	 * Guards releaseRecorder so its cleanup runs once per record session; reset on the first
	 * record click.
	 */
	private boolean released;
	private VoiceHandler bluetoothHelper;
	public boolean bluetoothScoStarted;
	private boolean recording;
	private boolean volumeChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commons_mic_test);
		// Listen stays disabled until a recording has been stopped.
		this.findViewById(R.id.btnListen).setEnabled(false); // nothing to listen to yet
		
	}

	/**
	 * Event handler for the listen click. Plays the recorded sample.
	 * @param clickedView The clicked button view
	 * @throws IOException If playback fails
	 */
	public void handleListenClick(View clickedView) throws IOException {
		File sampleFile=new File(this.getExternalFilesDir(null),"voicecontrol_test.3gp");
		// Without a sample file the click does nothing.
		if(sampleFile.exists()) {
			MediaPlayer player;
			try {
				// createPlayer releases the player itself when the sample cannot be prepared.
				player=AudioUtils.createPlayer(this,Uri.fromFile(sampleFile),AudioUtils.getStreamType(this,AudioManager.STREAM_MUSIC));
			} catch(IOException e) {
				AndroidUtils.showAlert(this, this.getString(R.string.error_title), this.getString(R.string.error_mic_test_record_file,e.getLocalizedMessage()));
				return;
			}
			player.setOnCompletionListener(new PlaybackCompletionListener(this));
			player.start();
			// The playback dialog is cancelable, and cancelling it hands the player to
			// PlayerCancelListener.
			this.progressDialog=ProgressDialog.show(this, this.getString(R.string.diag_mic_playing), this.getString(R.string.attendere), true, true, new PlayerCancelListener(this, player));
			this.progressDialog.show();
		}
	}

	/**
	 * Event handler for the record click.
	 * Activates bluetooth microphone (if connected) and starts the recording process.
	 * @param clickedView The clicked button
	 */
	public void handleRecordClick(View clickedView) {
		if(!this.started) {
			this.released=false;
			this.volumeChanged=false;
			this.recorder=null;
			AudioManager audioManager=(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			SharedPreferences info=this.getSharedPreferences("bluetoothInfo", MODE_PRIVATE);
			long connectedDevices=info.getLong("connectedDevices", 0);
			// A stored count of 0 or no off-call SCO support means recording uses the built-in
			// microphone immediately.
			if(connectedDevices!=0 && audioManager.isBluetoothScoAvailableOffCall()) {
				// start bluetooth before starting the recorder
				this.progressDialog=ProgressDialog.show(this, this.getString(R.string.diag_mic_init_bluetooth), this.getString(R.string.attendere), true, false);
				this.progressDialog.show();
				this.bluetoothHelper = HandlerFactory.create(this);
				this.bluetoothHelper.setListener(new MicTestCallback(this));
				// Recording is left to the bluetooth listener callback in this path.
				this.bluetoothHelper.startConnection(false);
            } else {
                this.startRecording();
            }
		} else {
			if(!this.recording) {
				// not recording
				this.startRecording();
			} else {
				// in recording state
				this.resetRecordButton();
			}
		}
	}

	private void resetRecordButton() {
        this.recording=false;
        try {
            // Stop errors are ignored so the button still returns to its idle state.
            this.recorder.stopRecording();
        } catch(Exception e) {}
        this.recorder=null;
        Button button=(Button) this.findViewById(R.id.btnRecord);
        button.setText(R.string.diag_mic_registra_di_nuovo);
        button.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(android.R.drawable.ic_btn_speak_now), null, null);
        this.findViewById(R.id.btnListen).setEnabled(true);
	}

	final void startRecording() {
		this.recording=true;
		// Dismisses the bluetooth wait dialog if this start came after a bluetooth connection.
		if(this.progressDialog!=null) {
			try { this.progressDialog.dismiss(); } catch(Exception any) {}
			this.progressDialog=null;
		}
		this.started=true;
		this.recorder=new AudioRecorder(this,"voicecontrol_test.3gp");
		try {
			this.recorder.startRecording();
			Button button=(Button) this.findViewById(R.id.btnRecord);
			button.setText(R.string.diag_mic_stop_rec);
			button.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(android.R.drawable.ic_media_pause), null, null);
			this.findViewById(R.id.btnListen).setEnabled(false); // still recording, nothing to listen to yet
		} catch(IOException e) {
			// On a failed start the button is reset and the error text includes the exception's
			// message.
			this.resetRecordButton();
			AndroidUtils.showAlert(this, this.getString(R.string.error_title), this.getString(R.string.error_mic_test_record_file,e.getLocalizedMessage()));
		}
	}

	/**
	 * Called once the playback dialog is dismissed.
	 */
	static void onPlaybackFinished(MicTestActivity activity) {
		activity.progressDialog = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a finishing activity releases the recorder; a plain pause keeps recording.
		if(this.isFinishing()) this.releaseRecorder();
	}

    /**
     * Stops recording if it hasn't been already and releases resources.
     * This method may be called twice without harming the execution.
     */
    public final void releaseRecorder() {
        if(!this.released) {
            this.released=true;
            if(this.progressDialog!=null) {
                try { this.progressDialog.dismiss(); } catch(Exception any) {}
                this.progressDialog=null;
            }
            if(this.recorder!=null) {
                this.recorder.stopRecording();
                this.recorder=null;
            }
            if(this.bluetoothHelper!=null) {
                this.bluetoothHelper.setListener(null);
                this.bluetoothHelper.stopListening();
                this.bluetoothHelper.release();
                this.bluetoothHelper=null;
            }
            AudioManager audioManager=(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if(this.bluetoothScoStarted) audioManager.stopBluetoothSco();
            // The voice-call volume is restored only when volumeChanged was set, using
            // originalVolume.
            if(this.volumeChanged) audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, this.originalVolume, 0);
            audioManager.abandonAudioFocus(null);
            AndroidUtils.runInBackground(this);
            // Calling this from elsewhere therefore also ends the activity.
            if(!this.isFinishing()) this.finish();
        }
    }

}
