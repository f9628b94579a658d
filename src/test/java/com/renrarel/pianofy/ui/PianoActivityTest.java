/*
 * Drives the piano screen under Robolectric, with sound output shadowed by RecordingSoundPool so
 * the tests can inspect its plays, rates and stream calls. Each test starts from a reset
 * repository, inserts any pianos it needs and opens PianoActivity on a piano id. It then waits for
 * the activity's sound pool and drives the screen through synthetic touches, the piano spinner,
 * the settings dialog or the record buttons. Touches are given as white-key indices and turned
 * into pixel points. Recording tests copy the bundled note files into app storage and answer the
 * document-create request with a local file. They then wait for the result toast.
 */
package com.renrarel.pianofy.ui;

import static com.renrarel.pianofy.TestSupport.app;
import static com.renrarel.pianofy.TestSupport.insertPiano;
import static com.renrarel.pianofy.TestSupport.onDisk;
import static com.renrarel.pianofy.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.renrarel.pianofy.R;
import com.renrarel.pianofy.RecordingSoundPool;
import com.renrarel.pianofy.TestAudio;
import com.renrarel.pianofy.TestSupport;
import com.renrarel.pianofy.db.entity.PianoEntity;
import com.renrarel.pianofy.enums.Generic;
import com.renrarel.pianofy.enums.IntentExtras;
import com.renrarel.pianofy.model.Key;
import com.renrarel.pianofy.util.MyFileUtils;
import com.renrarel.pianofy.util.PianoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Jobs 4, 5 and 8 on the piano screen: playing, editing and recording a performance.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class PianoActivityTest {

    /**
     * Each test inserts its own pianos, so the repository must be emptied first or the spinner
     * counts and ids would carry over.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetRepository();
    }

    /**
     * The pool is checked for null after setup, because it can still be unset when setup returns;
     * callers of pool() need it set.
     */
    private static PianoActivity open(int pianoId) throws Exception {
        Intent intent = new Intent(app(), PianoActivity.class).putExtra(IntentExtras.PIANO_ID, pianoId);
        PianoActivity piano = Robolectric.buildActivity(PianoActivity.class, intent).setup().get();
        waitUntil(() -> piano.soundPool != null);
        return piano;
    }

    private static RecordingSoundPool pool(PianoActivity piano) {
        return Shadow.extract(piano.soundPool);
    }

    /**
     * Touches the middle of a white key, counted from the left: key 0 sounds note 1, key 1 note 3.
     */
    private static void touch(PianoActivity piano, int whiteKey, int action) {
        fingers(piano, action, 0, whiteKey);
    }

    /**
     * Sends a touch of one or more fingers, given as pairs of pointer id and white key; key -1 is a
     * point below the piano.
     */
    private static void fingers(PianoActivity piano, int action, int... idsAndKeys) {
        // Each pair in idsAndKeys is pointer id then key, so an odd trailing value is dropped by
        // the halving.
        View view = piano.pianoView;
        int count = idsAndKeys.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = idsAndKeys[2 * i];
            coords[i] = new MotionEvent.PointerCoords();
            // The width is integer-divided into sixteenths before the float multiply, so key k
            // lands at the middle of its sixteenth: with a width of 1600, key 1 gives 100 × 1.5 =
            // 150. A key of -1 is clamped to 0 for x.
            coords[i].x = view.getWidth() / 16 * (Math.max(idsAndKeys[2 * i + 1], 0) + 0.5f);
            // A y of 0.9 of the height stays inside the piano, while twice the height is outside
            // the view, which is how key -1 lifts a finger off every key.
            coords[i].y = view.getHeight() * (idsAndKeys[2 * i + 1] < 0 ? 2 : 0.9f);
        }
        long now = SystemClock.uptimeMillis();
        // All pointers share one timestamp; after the pointer count, properties and coords, the
        // arguments are meta state 0, buttons 0, x/y precision 1, and zero device id, edge flags,
        // source and flags.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The expected path is taken from the asset's file descriptor, so it matches however the
     * activity opened the same bundled note.
     */
    private static boolean played(PianoActivity piano, int note) throws Exception {
        return pool(piano).wasPathPlayed(RecordingSoundPool.assetPath(
                app().getAssets().openFd("Piano/" + PianoUtils.getSoundName(note) + ".mp3")));
    }

    /**
     * Choosing a piano replaces the sound pool, so the wait watches for a different shadow rather
     * than for a fixed delay.
     */
    private static void select(PianoActivity piano, int position) throws Exception {
        RecordingSoundPool old = pool(piano);
        ((Spinner) piano.findViewById(R.id.piano_list)).setSelection(position);
        waitUntil(() -> pool(piano) != old);
    }

    private static AlertDialog openSettings(PianoActivity piano) {
        piano.findViewById(R.id.piano_settings).performClick();
        // The click only posts the dialog; idling the main looper lets it show before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static CharSequence title(PianoActivity piano) {
        return ((Toolbar) piano.findViewById(R.id.piano_toolbar)).getTitle();
    }

    @Test
    public void keysPlayEachPianosSoundsAndReleaseFadesThemOut() throws Exception {
        insertPiano("Guitar", "/sounds/guitar", true);
        insertPiano("Voice", "/sounds/voice.aac", false);
        PianoActivity piano = open(Generic.PREINSTALLED_PIANO_ID);
        assertEquals("Regular Piano", title(piano));
        // One preinstalled piano plus the two inserted ones.
        assertEquals(3, ((Spinner) piano.findViewById(R.id.piano_list)).getCount());

        touch(piano, 0, MotionEvent.ACTION_DOWN);
        RecordingSoundPool demo = pool(piano);
        assertTrue(played(piano, 1));
        touch(piano, 0, MotionEvent.ACTION_UP);
        waitUntil(() -> demo.streamCalls.contains("stop 1"));
        // Release does not stop stream 1 at once: the first call on it sets its volume to 0.9, and
        // the stop comes later, hence the wait above.
        assertEquals("volume 1 0.9", demo.streamCalls.get(0));

        select(piano, 1);
        assertEquals("Guitar", title(piano));
        touch(piano, 1, MotionEvent.ACTION_DOWN);
        assertTrue(pool(piano).wasPathPlayed("/sounds/guitar/3.mp3"));
        touch(piano, 1, MotionEvent.ACTION_UP);

        select(piano, 2);
        touch(piano, 1, MotionEvent.ACTION_DOWN);
        // The Voice piano has one file and is not high quality, so key 1 plays that file at a rate
        // from getPitch(25, 3) rather than a per-note file.
        assertEquals(PianoUtils.getPitch(25, 3), pool(piano).getPathPlaybacks("/sounds/voice.aac").get(0).rate, 0.0001);
    }

    @Test
    public void fingersAreFollowedByTheirIdsAndLiftedAnywhere() throws Exception {
        PianoActivity piano = open(Generic.PREINSTALLED_PIANO_ID);
        touch(piano, 0, MotionEvent.ACTION_DOWN);
        // The pointer-index shift puts 1 in the action, so the new finger is the second pointer,
        // id 1 on key 1.
        fingers(piano, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 0, 1, 1);
        // No index shift here means pointer index 0, so finger id 0 is the one lifted.
        fingers(piano, MotionEvent.ACTION_POINTER_UP, 0, 0, 1, 1);
        fingers(piano, MotionEvent.ACTION_MOVE, 1, 2);
        assertTrue(played(piano, 5));
        // Finger 1 is lifted below the piano, not over a key it pressed, yet every key must end up
        // released.
        fingers(piano, MotionEvent.ACTION_UP, 1, -1);
        assertTrue(piano.pianoView.getKeys().stream().noneMatch(Key::isPressed));
    }

    @Test
    public void keysFollowANewSizeOfThePiano() throws Exception {
        PianoActivity piano = open(Generic.PREINSTALLED_PIANO_ID);
        // Halving the width means touch() now aims at key 1 of the new layout; note 3 sounding
        // proves the key bounds were recomputed.
        piano.pianoView.layout(0, 0, piano.pianoView.getWidth() / 2, piano.pianoView.getHeight());
        touch(piano, 1, MotionEvent.ACTION_DOWN);
        assertTrue(played(piano, 3));
    }

    @Test(timeout = 60000)
    public void aConverterThatPrintsMuchIsWaitedFor() throws Exception {
        // seq 100000 prints nearly 600 KB (588,895 bytes); the test passes only if executeProcess
        // returns within the timeout despite that much output.
        MyFileUtils.executeProcess(new String[]{"seq", "100000"});
    }

    @Test
    public void settingsRenameAndRepitchTheOpenPiano() throws Exception {
        PianoEntity voice = insertPiano("Voice", "/sounds/voice.aac", false);
        PianoActivity piano = open(voice.getPianoId());
        AlertDialog dialog = openSettings(piano);
        EditText name = dialog.findViewById(R.id.input_piano_name);
        assertEquals("Voice", name.getText().toString());
        name.setText("Choir");
        ((SeekBar) dialog.findViewById(R.id.pitch_seekbar)).setProgress(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Choir", title(piano));
        // The title changes at once but the database write is asynchronous, so the name is polled
        // before the middle note is read.
        waitUntil(() -> "Choir".equals(stored(voice).getPianoName()));
        assertEquals(30, stored(voice).getMiddleNote());
        touch(piano, 0, MotionEvent.ACTION_DOWN);
        // The seekbar value 30 becomes the new middle note, and key 0 (note 1) is now pitched
        // against it.
        assertEquals(PianoUtils.getPitch(30, 1), pool(piano).getPathPlaybacks("/sounds/voice.aac").get(0).rate, 0.0001);
    }

    private static PianoEntity stored(PianoEntity piano) {
        try {
            return onDisk(() -> app().getDatabase().pianoDao().getPianoById(piano.getPianoId()));
        } catch (Exception e) {
            // Checked exceptions become an AssertionError, so stored() can be used inside the
            // waitUntil lambda.
            throw new AssertionError(e);
        }
    }

    @Test
    public void settingsNeedANameAndKeepAHighQualityPianosMiddleNote() throws Exception {
        PianoEntity guitar = insertPiano("Guitar", "/sounds/guitar", true);
        AlertDialog dialog = openSettings(open(guitar.getPianoId()));
        // A high-quality piano has one file per note, so its pitch control is disabled and the
        // notice shown.
        assertFalse(dialog.findViewById(R.id.pitch_seekbar).isEnabled());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cannot_change_notification).getVisibility());

        ((EditText) dialog.findViewById(R.id.input_piano_name)).setText("");
        // An empty name must disable Save.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    private static PianoActivity openWithSounds() throws Exception {
        File sounds = new File(app().getFilesDir(), "guitar");
        // mkdirs returns false if the folder already exists, so this also checks that the test
        // starts from an empty files dir.
        assertTrue(sounds.mkdirs());
        // Notes 1 to 27 are copied as 1.mp3 to 27.mp3, the per-note layout of a high-quality
        // piano.
        for (int note = 1; note <= 27; note++) {
            try (InputStream asset = app().getAssets().open("Piano/" + PianoUtils.getSoundName(note) + ".mp3")) {
                Files.copy(asset, new File(sounds, note + ".mp3").toPath());
            }
        }
        return open(insertPiano("Guitar", sounds.getPath(), true).getPianoId());
    }

    private static void stopAndSaveTo(PianoActivity piano, File document) {
        piano.findViewById(R.id.piano_stop_record).performClick();
        // Stopping must ask for a document to create; the test plays the picker by answering with
        // a URI for the given file.
        Intent create = shadowOf(piano).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        shadowOf(piano).receiveResult(create, Activity.RESULT_OK, new Intent().setData(TestAudio.register(document)));
    }

    @Test
    public void recordedNotesAreMixedIntoTheChosenDocument() throws Exception {
        PianoActivity piano = openWithSounds();
        piano.findViewById(R.id.piano_start_record).performClick();
        touch(piano, 0, MotionEvent.ACTION_DOWN);
        touch(piano, 0, MotionEvent.ACTION_UP);
        // Advancing the looper clock by 300 ms gives the second press a known offset from the
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(piano, 1, MotionEvent.ACTION_DOWN);
        assertEquals(0, piano.playEvents.get(0).getTime());
        assertEquals(3, piano.playEvents.get(1).getSoundId());
        // Key 1 plays note 3, recorded 300 ms after the first press at time 0.
        assertEquals(300, piano.playEvents.get(1).getTime());

        File song = new File(app().getFilesDir(), "song.mp3");
        stopAndSaveTo(piano, song);
        waitUntil(() -> "Audio saved successfully!".equals(ShadowToast.getTextOfLatestToast()));
        // Two notes must be mixed into one output, so only a non-trivial size is checked.
        assertTrue(song.length() > 1000);
    }

    @Test
    public void aSingleRecordedNoteIsSavedAsItIs() throws Exception {
        PianoActivity piano = openWithSounds();
        piano.findViewById(R.id.piano_start_record).performClick();
        touch(piano, 0, MotionEvent.ACTION_DOWN);

        File song = new File(app().getFilesDir(), "note.mp3");
        stopAndSaveTo(piano, song);
        waitUntil(() -> "Audio saved successfully!".equals(ShadowToast.getTextOfLatestToast()));
        // With a single note there is nothing to mix, so the saved file must equal guitar/1.mp3
        // byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(app().getFilesDir(), "guitar/1.mp3").toPath()), Files.readAllBytes(song.toPath()));
    }

    @Test
    public void failedExportClosesThePiano() throws Exception {
        PianoActivity piano = openWithSounds();
        piano.findViewById(R.id.piano_start_record).performClick();
        touch(piano, 0, MotionEvent.ACTION_DOWN);
        // The target folder does not exist, so writing the document fails; the activity must
        // finish and show the storage toast.
        stopAndSaveTo(piano, new File(app().getFilesDir(), "missing/song.mp3"));
        waitUntil(piano::isFinishing);
        assertEquals("Could not export song, check storage space!", ShadowToast.getTextOfLatestToast());
    }
}
