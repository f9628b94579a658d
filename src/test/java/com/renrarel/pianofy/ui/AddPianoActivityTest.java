/*
 * Drives AddPianoActivity under Robolectric: the microphone permission is granted or refused,
 * audio comes from a recording or from a file picked through the TestAudio provider, and Save with
 * a quality choice writes a piano to the database. A high quality save must produce a folder of
 * per-note files, while low quality keeps one file as long as the source. Other cases cover when
 * Save is enabled, recording and playback, a refused permission, and a pick with no file or with
 * an unreadable one. The tests read the activity's recordingStarted, state and mediaPlayer fields
 * directly.
 */
package com.renrarel.pianofy.ui;

import static com.renrarel.pianofy.TestSupport.app;
import static com.renrarel.pianofy.TestSupport.onDisk;
import static com.renrarel.pianofy.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.renrarel.pianofy.R;
import com.renrarel.pianofy.TestAudio;
import com.renrarel.pianofy.TestSupport;
import com.renrarel.pianofy.db.entity.PianoEntity;
import com.renrarel.pianofy.enums.Generic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Job 7: adding a piano from a recording or a picked audio file.
 */
@RunWith(RobolectricTestRunner.class)
public class AddPianoActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetRepository();
    }

    private static AddPianoActivity openWithMicrophone(String pianoName) {
        // Granted before the activity is built; without it the screen asks for the permission, as
        // the refused case shows.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AddPianoActivity add = Robolectric.buildActivity(AddPianoActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.input_piano_name)).setText(pianoName);
        return add;
    }

    private static Uri tone() throws Exception {
        return TestAudio.register(TestAudio.make(new File(app().getFilesDir(), "tone.mp3")));
    }

    private static void pick(AddPianoActivity add, Uri audio) {
        add.findViewById(R.id.select_audio).performClick();
        // The select button must have started an ACTION_GET_CONTENT request for a result; the test
        // answers it with RESULT_OK and the given URI as data, where null stands for a picker that
        // returned no file.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(audio));
    }

    /**
     * Save, then the dialog's High Quality (positive) or Low Quality (negative) button.
     */
    private static void save(AddPianoActivity add, int quality) {
        add.findViewById(R.id.save_piano).performClick();
        // Idles the main looper so the quality dialog is showing before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(quality).performClick();
        // Lets main-thread work posted by the quality button run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<PianoEntity> pianos() throws Exception {
        // Read straight from the DAO on the disk executor, so no observer is needed.
        return onDisk(() -> app().getDatabase().pianoDao().getAllPianoWithoutLiveData());
    }

    @Test
    public void addTileOpensTheScreenWhoseHighQualitySaveMakesEveryNote() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The add tile is the last row; with only the preinstalled piano present that is position
        // 1.
        TestSupport.listRow(main, TestSupport.listRows(main, 2).size() - 1).findViewById(R.id.add_piano).performClick();
        // Keeps the disk executor and looper turning until the main screen has recorded a started
        // activity.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AddPianoActivity.class.getName(), opened.getComponent().getClassName());

        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Built from the intent the main screen sent, so it starts as the tile started it.
        AddPianoActivity add = Robolectric.buildActivity(AddPianoActivity.class, opened).setup().get();
        ((EditText) add.findViewById(R.id.input_piano_name)).setText("Tone");
        pick(add, tone());
        save(add, DialogInterface.BUTTON_POSITIVE);
        // The save ends with the screen finishing; waitUntil keeps the background and main-thread
        // work going until then.
        waitUntil(add::isFinishing);

        // Index 1, since the preinstalled piano stays at index 0.
        PianoEntity saved = pianos().get(1);
        assertEquals("Tone", saved.getPianoName());
        assertTrue(saved.isHighQuality());
        // A high quality piano stores a folder as its fileLocation; each of 1.mp3 to 27.mp3 in it
        // must be a nonempty file.
        for (int note = 1; note <= 27; note++) {
            assertTrue(new File(saved.getFileLocation(), note + ".mp3").length() > 0);
        }
    }

    @Test
    public void saveNeedsNameAndAudioAndLowQualityKeepsTheOneFile() throws Exception {
        AddPianoActivity add = openWithMicrophone("Tone");
        Button save = add.findViewById(R.id.save_piano);
        EditText name = add.findViewById(R.id.input_piano_name);
        // Save starts disabled: a name is set but there is no audio yet.
        assertFalse(save.isEnabled());
        pick(add, tone());
        assertTrue(save.isEnabled());
        // Clearing the name disables Save again even with audio present, and restoring it enables
        // Save, so the button follows both inputs.
        name.setText("");
        assertFalse(save.isEnabled());
        name.setText("Tone");
        assertTrue(save.isEnabled());

        save(add, DialogInterface.BUTTON_NEGATIVE);
        waitUntil(add::isFinishing);
        PianoEntity saved = pianos().get(1);
        assertFalse(saved.isHighQuality());
        // Low quality stores the path of one file with the same length as the picked tone.mp3.
        assertEquals(new File(app().getFilesDir(), "tone.mp3").length(), new File(saved.getFileLocation()).length());
    }

    @Test
    public void recordButtonRecordsAudioThatPlaysBack() {
        AddPianoActivity add = openWithMicrophone("Voice");
        View record = add.findViewById(R.id.record_button);
        long now = SystemClock.uptimeMillis();
        // Down and up share one event time; the 500 ms of looper time after the release lets
        // delayed work from it run.
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(add.recordingStarted);
        record.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After the release the screen must be in LAST_RECORDED and Save enabled, the recording
        // counting as the audio.
        assertEquals(AddPianoActivity.State.LAST_RECORDED, add.state);
        assertTrue(((Button) add.findViewById(R.id.save_piano)).isEnabled());

        // Robolectric's MediaPlayer needs media info for each data source; this gives every source
        // 1000 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Button play = add.findViewById(R.id.check_recording);
        play.performClick();
        // The play button's text switches to Stop Recording while playing and back to Play
        // Recording when stopped.
        assertEquals("Stop Recording", play.getText().toString());
        play.performClick();
        assertEquals("Play Recording", play.getText().toString());
    }

    @Test
    public void refusedMicrophoneClosesTheScreen() {
        // No permission granted, so starting the screen requests RECORD_AUDIO.
        AddPianoActivity add = Robolectric.buildActivity(AddPianoActivity.class).setup().get();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
        // Answers the request as the system would after a refusal, with the screen's own request
        // code.
        add.onRequestPermissionsResult(Generic.PERMISSION_REQUEST_CODE, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(add.isFinishing());
        assertEquals("We can't add piano unless access to voice recorder is granted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickWithoutFileAndUnreadableAudioShowToastsAndPlayStillWorks() throws Exception {
        AddPianoActivity add = openWithMicrophone("Lost");
        // RESULT_OK with no data URI must show the toast and leave Save disabled.
        pick(add, null);
        assertEquals("Can't get song! :(", ShadowToast.getTextOfLatestToast());
        assertFalse(((Button) add.findViewById(R.id.save_piano)).isEnabled());

        // gone.mp3 is never created, so opening it through TestAudio throws FileNotFoundException.
        pick(add, TestAudio.register(new File(app().getFilesDir(), "gone.mp3")));
        // 60000 ms of length keeps playback running for the rest of the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        add.findViewById(R.id.check_recording).performClick();
        // From here the shadow player reacts to calls made in a wrong state as a real player
        // would, instead of ignoring them.
        shadowOf(add.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        save(add, DialogInterface.BUTTON_NEGATIVE);
        // The low quality save must fail: the toast text starts with "Could not save existing
        // audio!", the screen stays open and only the preinstalled piano is stored.
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Could not save existing audio!"));
        assertFalse(add.isFinishing());
        assertEquals(1, pianos().size());
        add.findViewById(R.id.check_recording).performClick();
        // After the failed save, the play button must still leave the player playing.
        assertTrue(add.mediaPlayer.isPlaying());
    }
}
