/*
 * Lets the user supply audio for a new piano, either by recording from the microphone or by
 * picking an existing audio file, and then saves it as a PianoEntity. The state field tracks which
 * source was chosen last, and playback, the save path and the button rules all branch on it.
 * Saving runs on the disk executor. Low quality stores the path of the single audio file. High
 * quality first renders 27 pitch-shifted WAV and MP3 files into a folder named by audioPath. The
 * views are built only once the record-audio permission is granted.
 */
package com.renrarel.pianofy.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.WaveformSimilarityBasedOverlapAdd;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.resample.RateTransposer;
import be.tarsos.dsp.writer.WriterProcessor;

import com.emrekose.recordbutton.OnRecordListener;
import com.emrekose.recordbutton.RecordButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renrarel.pianofy.Pianofy;
import com.renrarel.pianofy.R;
import com.renrarel.pianofy.db.entity.PianoEntity;
import com.renrarel.pianofy.enums.Generic;
import com.renrarel.pianofy.util.MyFileUtils;
import com.renrarel.pianofy.util.PermissionUtils;
import com.renrarel.pianofy.util.PianoUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public class AddPianoActivity extends Activity {

    /**
     * Recordings are AAC audio in an MPEG-4 container, and this suffix is added to audioPath to
     * name the recorded file.
     */
    static final String RECORDED_EXTENSION = "aac";
    /**
     * The audio source that a save or playback uses: none yet, the last microphone recording, or
     * the last picked file.
     */
    enum State {
        NO_AUDIO, LAST_RECORDED, LAST_EXISTING
    }
    AdView bannerAd;
    /**
     * audioPath is a base path with no extension. The recorded or copied file adds an extension to
     * it, and high-quality output uses it as a folder.
     */
    String audioName, audioPath;
    MediaRecorder mediaRecorder;
    MediaPlayer mediaPlayer;
    /**
     * True only between a successful MediaRecorder.start and the delayed stop, so onRecord does
     * not start a second recorder.
     */
    boolean recordingStarted = false;
    State state = State.NO_AUDIO;
    EditText pianoName;
    Button checkRecordingButton, savePianoButton, selectExistingAudioButton;
    RecordButton recordButton;
    Uri existingAudioUri;
    String existingAudioExtension;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the permission no layout is set here. onRequestPermissionsResult calls setViews
        // once the permission is granted, or finishes the activity.
        if (PermissionUtils.isPermissionGrantedElseAsk(this, Manifest.permission.RECORD_AUDIO))
            setViews();
    }

    private void setViews() {
        setContentView(R.layout.activity_add_piano);
        setAds();
        setRecordButton();
        setPianoName();
        checkRecordingButton = findViewById(R.id.check_recording);
        savePianoButton = findViewById(R.id.save_piano);
        selectExistingAudioButton = findViewById(R.id.select_audio);
        // The current time in milliseconds gives each visit its own base name; for example, 12345
        // gives filesDir/12345.aac for a recording.
        audioName = Long.toString(System.currentTimeMillis());
        audioPath = getFilesDir().getAbsolutePath() + File.separator + audioName;
    }

    private void setAds() {
        bannerAd = findViewById(R.id.adBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    public void playStopPlaying(View view) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            checkRecordingButton.setText("Play Recording");
        } else {
            startPlaying();
        }
    }
    public void selectAudio(View view) {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // onActivityResult checks for request code 1 to pick up the chosen file.
        startActivityForResult(intent, 1);
    }
    public void savePianoDialog(View view) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.baseline_save_white_48)
                .setTitle("How to generate piano?")
                .setMessage(R.string.save_piano_message)
                .setPositiveButton("High Quality", (dialog, which) -> savePiano(true))
                .setNegativeButton("Low Quality", (dialog, which) -> savePiano(false))
                .show();
    }
    /**
     * Stops any playback, then builds and inserts the piano on the disk executor behind a progress
     * dialog that cannot be cancelled. On any exception the dialog closes, a toast is shown on the
     * UI thread, and nothing is inserted.
     */
    public void savePiano(boolean highQuality) {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (RuntimeException ignored) {}
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Generating piano sound...");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.show();
        ((Pianofy) getApplicationContext()).getAppExecutors().diskIO().execute(() -> {
            PianoEntity piano;
            try {
                piano = tryToSavePiano(highQuality, progressDialog);
            } catch (Exception ex) {
                progressDialog.dismiss();
                runOnUiThread(() -> Toast.makeText(getApplicationContext(),
                        "Could not save existing audio! Please record or select different existing audio! Also check if you have enough space!",
                        Toast.LENGTH_SHORT)
                        .show());
                return;
            }
            ((Pianofy) getApplicationContext()).getRepository().insertPiano(piano);
            progressDialog.setProgress(progressDialog.getMax());
            progressDialog.dismiss();
            // finish has to run on the UI thread, so it is posted there from the executor.
            runOnUiThread(this::finish);
        });
    }

    /**
     * A picked file is first copied through the content resolver to audioPath plus its extension,
     * so both sources end up as a local file. In high quality the stored location is audioPath
     * itself, the folder that generatePianoSounds fills; in low quality it is the single audio
     * file.
     */
    private PianoEntity tryToSavePiano(boolean highQuality, ProgressDialog progressDialog) throws Exception {
        PianoEntity entity = new PianoEntity();
        entity.setPianoName(pianoName.getText().toString());
        entity.setCreatedAt(new Date());
        entity.setHighQuality(highQuality);
        if (state == State.LAST_EXISTING) {
            try (ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(existingAudioUri, "r")) {
                MyFileUtils.copyUriToFile(descriptor.getFileDescriptor(), audioPath + "." + existingAudioExtension);
            }
            if (highQuality) {
                generatePianoSounds(audioPath + "." + existingAudioExtension, progressDialog);
                entity.setFileLocation(audioPath);
            } else {
                entity.setFileLocation(audioPath + "." + existingAudioExtension);
            }
        } else {
            if (highQuality) {
                generatePianoSounds(audioPath + "." + RECORDED_EXTENSION, progressDialog);
                entity.setFileLocation(audioPath);
            } else {
                entity.setFileLocation(audioPath + "." + RECORDED_EXTENSION);
            }
        }
        return entity;
    }

    /**
     * Renders one version of the source for each i from 1 to 27, writes it as i.wav in the
     * audioPath folder, and converts it to i.mp3.
     */
    private void generatePianoSounds(String audioFilePath, ProgressDialog progressDialog) throws Exception {
        for (int i = 1; i <= 27; i++) {
            // Multiplying before dividing keeps the early steps above zero: with a max of 100, i =
            // 9 gives 900 / 27 = 33.
            progressDialog.setProgress(progressDialog.getMax() * i / 27);
            // The speed factor is the inverse of the pitch that PianoUtils.getPitch gives for
            // sound i against middle note 15.
            double rate = 1f / PianoUtils.getPitch(15, i);
            RateTransposer rateTransposer = new RateTransposer(rate);
            // WSOLA stretches the duration by rate, and RateTransposer then resamples by the same
            // rate, so together they shift the pitch and keep the length.
            WaveformSimilarityBasedOverlapAdd wsola = new WaveformSimilarityBasedOverlapAdd(
                    WaveformSimilarityBasedOverlapAdd.Parameters.musicDefaults(rate, 44100));
            AudioDispatcher dispatcher = AudioDispatcherFactory.fromPipe(audioFilePath,
                    44100,
                    wsola.getInputBufferSize(),
                    wsola.getOverlap());

            File audioFile = new File(audioPath + File.separator + i + ".wav");
            // mkdirs creates the audioPath folder on the first pass, and later passes find it
            // already there.
            audioFile.getParentFile().mkdirs();
            audioFile.createNewFile();
            WriterProcessor writerProcessor = new WriterProcessor(dispatcher.getFormat(),
                    new RandomAccessFile(audioFile, "rw"));

            // WSOLA needs the dispatcher to adjust its step size. The processors run in the order
            // they are added: stretch, resample, write.
            wsola.setDispatcher(dispatcher);
            dispatcher.addAudioProcessor(wsola);
            dispatcher.addAudioProcessor(rateTransposer);
            dispatcher.addAudioProcessor(writerProcessor);
            // run blocks this executor thread until the whole file has been processed.
            // processingFinished then completes the WAV file before it is converted.
            dispatcher.run();
            writerProcessor.processingFinished();
            MyFileUtils.convertWavToMP3(this, audioFile, audioPath + File.separator + i + ".mp3");
        }
    }

    private void startPlaying() {
        // A player that finished on its own is released before a new one takes its place.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        // Natural completion only resets the label. The player is kept and is released by the next
        // startPlaying.
        mediaPlayer.setOnCompletionListener(mediaPlayer -> checkRecordingButton.setText("Play Recording"));
        try {
            // A recording plays from its local file; otherwise the picked URI plays directly.
            if (state == State.LAST_RECORDED)
                mediaPlayer.setDataSource(audioPath + "." + RECORDED_EXTENSION);
            else
                mediaPlayer.setDataSource(this, existingAudioUri);
            mediaPlayer.prepare();
            mediaPlayer.start();
            checkRecordingButton.setText("Stop Recording");
        } catch (IOException e) {
            Log.e("ERROR", "prepare() failed");
        }
    }

    void setPianoName() {
        pianoName = findViewById(R.id.input_piano_name);
        pianoName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Saving needs both a non-empty name and playable audio, and the check button's
                // enabled state is what shows the audio is playable.
                if (s.toString().isEmpty() || !checkRecordingButton.isEnabled())
                    savePianoButton.setEnabled(false);
                else
                    savePianoButton.setEnabled(true);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
    }

    void deleteFiles() {
        // Removes the copied picked file and the recording under the current base path before a
        // new recording takes their place.
        new File(audioPath + "." + existingAudioExtension).delete();
        new File(audioPath + "." + RECORDED_EXTENSION).delete();
    }
    void setRecordButton() {
        recordButton = findViewById(R.id.record_button);
        recordButton.setRecordListener(new OnRecordListener() {
            @Override
            public void onRecord() {
                // Record presses are ignored while a recorder is already running.
                if (!recordingStarted) {
                    deleteFiles();
                    startRecording();
                    // With no picked file to fall back on, check and save stay disabled until the
                    // recording stops.
                    if (existingAudioUri == null) {
                        checkRecordingButton.setEnabled(false);
                        savePianoButton.setEnabled(false);
                    }
                }
            }
            @Override
            public void onRecordCancel() {
                stopRecording();
            }
            @Override
            public void onRecordFinish() {
                stopRecording();
            }
        });
    }
    private void startRecording() {
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFile(audioPath + "." + RECORDED_EXTENSION);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Records 128 kbit/s AAC at 44100 Hz, the same rate that generatePianoSounds decodes
            // at.
            mediaRecorder.setAudioEncodingBitRate(128000);
            mediaRecorder.setAudioSamplingRate(44100);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Set only after start succeeds, so stopRecording never calls stop on a recorder that
            // failed to start.
            recordingStarted = true;
            Log.e("START", "recording");
        } catch (RuntimeException | IOException e) {
            // The recorder is released and dropped so that a later press creates a fresh one.
            if (mediaRecorder != null)
                mediaRecorder.release();
            mediaRecorder = null;
            Toast.makeText(this, "Could not start microphone :(", Toast.LENGTH_SHORT).show();
            Log.e("ERROR", "prepare() failed");
        }
    }
    private void stopRecording() {
        // Delayed so the recorder has captured some audio before stopping
        new Handler().postDelayed(() -> {
            // Cancel and finish both lead here. Once the first delayed run clears the flag, the
            // second one does nothing.
            if (recordingStarted) {
                try {
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    // A successful stop makes the recording the active source, even if a file was
                    // picked earlier.
                    state = State.LAST_RECORDED;
                    existingAudioExtension = RECORDED_EXTENSION;
                    checkRecordingButton.setEnabled(true);
                    if (!pianoName.getText().toString().isEmpty())
                        savePianoButton.setEnabled(true);
                    Log.e("STOP", "recording");
                } catch (RuntimeException ex) {
                    // MediaRecorder.stop throws a RuntimeException when no valid data was
                    // captured. The partial file is deleted and saving is blocked.
                    new File(audioPath + "." + RECORDED_EXTENSION).delete();
                    Toast.makeText(this, "Error while recording file, please try again or free some space!", Toast.LENGTH_LONG).show();
                    checkRecordingButton.setEnabled(false);
                    savePianoButton.setEnabled(false);
                } finally {
                    // Runs whether stop succeeds or throws, so each started recorder is released.
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                recordingStarted = false;
            }
        }, 500);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for PermissionUtils' request code are handled here.
        if (requestCode == Generic.PERMISSION_REQUEST_CODE) {
            // Only the first result is checked, which matches the single permission passed in
            // onCreate.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setViews();
            } else {
                finish();
                Toast.makeText(this, "We can't add piano unless access to voice recorder is granted.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Detects request codes
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A result with no data only shows a toast and leaves the previous source unchanged.
            if (data.getData() != null) {
                existingAudioUri = data.getData();
                existingAudioExtension = MyFileUtils.getExtensionFromURI(this, existingAudioUri);
                state = State.LAST_EXISTING;
                checkRecordingButton.setEnabled(true);
                if (!pianoName.getText().toString().isEmpty())
                    savePianoButton.setEnabled(true);
                // A picked file replaces any earlier recording, so that recording's file is
                // deleted.
                new File(audioPath + "." + RECORDED_EXTENSION).delete();
            } else {
                Toast.makeText(this, "Can't get song! :(", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
