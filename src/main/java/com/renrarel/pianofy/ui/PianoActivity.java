/*
 * Plays one piano and records takes on it. onCreate loads the requested piano and the full piano
 * list on the disk executor, then builds the toolbar on the UI thread. Each spinner selection,
 * including the one made during setup, calls setPiano, which rebuilds the SoundPool in one of
 * three ways: bundled asset samples for the preinstalled piano, one file per key for high-quality
 * pianos, or a single sample plus middle note and play count for the rest. While recording, the
 * note listener appends timed PlayEvents. Stopping asks for a target document, and the result is
 * passed to MyFileUtils for export on the disk executor.
 */
package com.renrarel.pianofy.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renrarel.pianofy.Pianofy;
import com.renrarel.pianofy.R;
import com.renrarel.pianofy.db.entity.PianoEntity;
import com.renrarel.pianofy.enums.Generic;
import com.renrarel.pianofy.enums.IntentExtras;
import com.renrarel.pianofy.model.Key;
import com.renrarel.pianofy.model.PlayEvent;
import com.renrarel.pianofy.ui.dialog.EditPianoDialog;
import com.renrarel.pianofy.util.MyFileUtils;
import com.renrarel.pianofy.util.PianoUtils;
import com.renrarel.pianofy.views.PianoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PianoActivity extends AppCompatActivity {
    /**
     * Assigned on the disk thread in onCreate and replaced by spinner selections. The settings
     * dialog's confirm listener persists this same object.
     */
    PianoEntity currentPiano;
    List<PianoEntity> allPianos;
    PianoView pianoView;
    SoundPool soundPool;
    ImageButton pianoSettingsButton;
    Toolbar toolbar;
    Spinner spinner;

    ImageButton pianoStartRecButton;
    ImageButton pianoStopRecButton;
    TextView startRecordingNotification;
    Chronometer pianoRecTime;
    /**
     * Request code tying the document picker opened in clickStopRecord to the check in
     * onActivityResult.
     */
    final int OPEN_FILE_DIALOG = 1337;

    /**
     * Holds the current take. It is cleared when recording starts, and its times are offsets from
     * the chronometer base set at the take's first note.
     */
    List<PlayEvent> playEvents = new ArrayList<>();
    boolean isRecording = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piano);
        // With no PIANO_ID extra, the preinstalled piano is loaded.
        int pianoToLoad = getIntent().getIntExtra(IntentExtras.PIANO_ID, Generic.PREINSTALLED_PIANO_ID);

        pianoView = findViewById(R.id.pianoView);
        // The listener is installed before any piano loads. It ignores notes until isRecording is
        // set.
        setOnNotePlay();

        ((Pianofy) getApplicationContext()).getAppExecutors().diskIO().execute(() -> {
            currentPiano = ((Pianofy) getApplicationContext()).getDatabase().pianoDao().getPianoById(pianoToLoad);
            allPianos = ((Pianofy) getApplicationContext()).getDatabase().pianoDao().getAllPianoWithoutLiveData();

            // The toolbar needs both query results, so it is built only after they return. It runs
            // on the UI thread because it touches views.
            runOnUiThread(() -> setCustomToolbar());
        });
    }

    private void setCustomToolbar() {
        toolbar = findViewById(R.id.piano_toolbar);
        spinner = findViewById(R.id.piano_list);
        pianoSettingsButton = findViewById(R.id.piano_settings);
        pianoStartRecButton = findViewById(R.id.piano_start_record);
        pianoStopRecButton = findViewById(R.id.piano_stop_record);
        // The stop button, timer and "starting" notice stay hidden until a recording starts.
        pianoStopRecButton.setVisibility(View.GONE);
        pianoRecTime = findViewById(R.id.piano_rec_time);
        pianoRecTime.setVisibility(View.GONE);
        startRecordingNotification = findViewById(R.id.piano_starting_recording);
        startRecordingNotification.setVisibility(View.GONE);

        toolbar.setTitle(currentPiano.getPianoName());
        ArrayAdapter<PianoEntity> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, allPianos);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each selection reloads the sounds for the chosen piano. Recording is offered
                // only for high-quality pianos, and position 0 hides the settings button.
                currentPiano = (PianoEntity) adapterView.getItemAtPosition(i);
                toolbar.setTitle(currentPiano.getPianoName());
                setPiano();
                pianoSettingsButton.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
                pianoStartRecButton.setVisibility(currentPiano.isHighQuality()?View.VISIBLE:View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Finds the loaded piano's index in the list. setSelection then triggers onItemSelected,
        // which sets the title and loads its sounds through setPiano. If two entries share the id,
        // the last match wins.
        for (int i=0; i < allPianos.size(); i++){
            if (allPianos.get(i).getPianoId() == currentPiano.getPianoId()){
                spinner.setSelection(i);
            }
        }
        setSupportActionBar(toolbar);
    }

    private void initializeSoundPool() {
        // The old pool is released before it is replaced, so switching pianos frees the previous
        // piano's samples.
        if (soundPool != null)
            soundPool.release();
        // SoundPool.Builder needs API 21. Older devices use the legacy constructor on the music
        // stream. Both allow at most 24 sounds playing at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(24)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            soundPool = new SoundPool(24,AudioManager.STREAM_MUSIC,0);
        }
    }

    private void setDemoSound() {
        initializeSoundPool();
        ArrayList<Key> keys = pianoView.getKeys();
        // An IOException ends the loop at the failing key, so the keys after it get no new sound
        // id.
        try {
            for (Key k : keys) {
                // A key whose sound maps through PianoUtils.getSoundName to X loads the asset
                // "Piano/X.mp3".
                String soundDir = "Piano" + File.separator + PianoUtils.getSoundName(k.getSound()) + ".mp3";
                AssetFileDescriptor assetFileDescriptor = getAssets().openFd(soundDir);
                // SoundPool.load is asynchronous and returns an id at once. PianoView plays that
                // id for the key because playById is set to true.
                k.setSoundId(soundPool.load(assetFileDescriptor, 1));
                assetFileDescriptor.close();
            }
        } catch (IOException e) {
        }
        pianoView.setSoundPool(soundPool);
        pianoView.setPlayById(true);
    }

    private void setHighQualityPiano() {
        initializeSoundPool();
        for (Key k : pianoView.getKeys()) {
            // fileLocation is treated as a directory with one mp3 per key. A key with sound value
            // s loads "<fileLocation>/s.mp3".
            String fileLocation = this.currentPiano.getFileLocation() + File.separator + k.getSound() + ".mp3";
            k.setSoundId(soundPool.load(fileLocation, 1));
        }
        pianoView.setSoundPool(soundPool);
        pianoView.setPlayById(true);
    }

    private void setSoundData(String fileLocation) {
        initializeSoundPool();
        // One sample serves every key. With playById false, PianoView uses this soundId together
        // with the piano's middle note and note play count.
        int soundId = soundPool.load(fileLocation, 1);
        pianoView.setSoundPool(soundPool);
        pianoView.setPlayById(false);
        pianoView.setSoundId(soundId);
        pianoView.setMiddleNote(currentPiano.getMiddleNote());
        pianoView.setNotePlayCount(currentPiano.getNotePlayCount());
    }

    private void setPiano() {
        // The preinstalled id is checked first, so that piano always uses the bundled assets, even
        // if it is flagged high quality.
        if (currentPiano.getPianoId() == Generic.PREINSTALLED_PIANO_ID)
            setDemoSound();
        else if (currentPiano.isHighQuality())
            setHighQualityPiano();
        else
            setSoundData(currentPiano.getFileLocation());

    }

    public void clickPianoSettings(View v) {
        EditPianoDialog editPianoDialog = new EditPianoDialog(currentPiano);
        // On confirm, the edited piano is written on the disk executor. The title and PianoView
        // settings are updated at once, without waiting for the write.
        editPianoDialog.setConfirmListener(() -> {
            ((Pianofy) getApplicationContext()).getAppExecutors().diskIO().execute(()-> {
                ((Pianofy) getApplicationContext()).getDatabase().pianoDao().updatePiano(currentPiano);
            });

            toolbar.setTitle(currentPiano.getPianoName());
            pianoView.setMiddleNote(currentPiano.getMiddleNote());
            pianoView.setNotePlayCount(currentPiano.getNotePlayCount());
        });
        editPianoDialog.show(getSupportFragmentManager(), "EditPianoDialogFragment");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees every sample held by the last pool built for this activity.
        if (soundPool != null)
            soundPool.release();
    }

    private void setOnNotePlay() {
        pianoView.setNoteListener(note -> {
            if(!isRecording)
                return;

            // The first note of a take starts the chronometer, so time zero is that note rather
            // than the press of record. The "starting" notice is swapped for the running timer at
            // that moment.
            if(playEvents.size() == 0){
                pianoRecTime.setBase(SystemClock.elapsedRealtime());
                pianoRecTime.start();
                startRecordingNotification.setVisibility(View.GONE);
                pianoRecTime.setVisibility(View.VISIBLE);
            }
            // For example, a note played 1.5 s after the first note is stored with an offset of
            // 1500 ms, while the first note gets about 0.
            long lastEventTime = SystemClock.elapsedRealtime() - pianoRecTime.getBase();

            playEvents.add(new PlayEvent(note,lastEventTime));
        });
    }

    public void clickStartRecord(View v) {
        // The settings button and spinner are disabled so the piano cannot change mid-take. The
        // export later reads currentPiano's file location.
        isRecording = true;
        playEvents.clear();
        pianoStartRecButton.setVisibility(View.GONE);
        pianoStopRecButton.setVisibility(View.VISIBLE);
        startRecordingNotification.setVisibility(View.VISIBLE);
        pianoSettingsButton.setEnabled(false);
        spinner.setEnabled(false);
    }

    public void clickStopRecord(View v) {
        isRecording = false;
        // If no note was played, the chronometer was never started and stopping it has no effect.
        pianoRecTime.stop();
        pianoStartRecButton.setVisibility(View.VISIBLE);
        pianoStopRecButton.setVisibility(View.GONE);
        pianoRecTime.setVisibility(View.GONE);
        startRecordingNotification.setVisibility(View.GONE);
        pianoSettingsButton.setEnabled(true);
        spinner.setEnabled(true);
        // A take with no note has nothing to export.
        if (playEvents.isEmpty())
            return;

        // The system document picker lets the user choose where the mp3 goes. EXTRA_TITLE only
        // pre-fills the suggested file name.
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/mpeg");
        intent.putExtra(Intent.EXTRA_TITLE, "TypeAudioName");

        startActivityForResult(intent, OPEN_FILE_DIALOG);
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled picker is ignored, and its take stays in playEvents until the next start
        // clears it.
        if (requestCode == OPEN_FILE_DIALOG && resultCode == Activity.RESULT_OK) {
            Uri uri = resultData.getData();
            ProgressDialog loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Generating audio recording...");
            loadingDialog.setCancelable(false);
            loadingDialog.setProgress(0);
            loadingDialog.show();
            ((Pianofy) getApplicationContext()).getAppExecutors().diskIO().execute(()->{
                try {
                    // The conversion writes to the chosen document's stream, using the current
                    // piano's file location and the recorded events.
                    MyFileUtils.convertRecordingToMP3(getContentResolver().openOutputStream(uri), this, currentPiano.getFileLocation(), playEvents);
                    runOnUiThread(() ->
                            Toast.makeText(this, "Audio saved successfully!", Toast.LENGTH_SHORT).show());
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any failure, the user sees a toast and the activity finishes.
                    runOnUiThread(() -> {
                        Toast.makeText(this, "Could not export song, check storage space!", Toast.LENGTH_LONG).show();
                        finish();
                    });
                }
                // The progress dialog is filled and dismissed after both success and failure.
                loadingDialog.setProgress(loadingDialog.getMax());
                loadingDialog.dismiss();
            });
        }
    }
}
