/*
 * Runs the app under Robolectric from its launch: the splash screen must finish and start the main
 * screen, the first database creation must have stored the preinstalled piano, and the main list
 * must show it followed by the add tile. A second case closes the database and builds a new one on
 * the same file, and requires the list to arrive again. Each test first clears the static
 * repository and view model factory, so no database from an earlier test is reused.
 */
package com.renrarel.pianofy;

import static com.renrarel.pianofy.TestSupport.app;
import static com.renrarel.pianofy.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrarel.pianofy.db.AppDatabase;
import com.renrarel.pianofy.db.entity.PianoEntity;
import com.renrarel.pianofy.enums.Generic;
import com.renrarel.pianofy.ui.MainActivity;
import com.renrarel.pianofy.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 1: the app started from its launcher activity, as a tap on its icon starts it. Run alone, it
 * prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetRepository();
    }

    @Test
    public void launcherSeedsDatabaseAndOpensMainScreen() throws Exception {
        // Uses the launcher's own intent, with its action and category, as the splash screen's
        // starting intent.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // waitUntil keeps the disk executor and the main looper turning until the splash screen
        // reaches finishing on its own.
        waitUntil(splash::isFinishing);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Room refuses queries on the main thread, so the lookup runs on the disk executor and
        // blocks for its result.
        PianoEntity seed = TestSupport.onDisk(() -> app().getDatabase().pianoDao().getPianoById(Generic.PREINSTALLED_PIANO_ID));
        assertEquals("Regular Piano", seed.getPianoName());

        // Two rows are expected: the seeded piano and the trailing add tile.
        List<String> shown = TestSupport.listRows(Robolectric.buildActivity(MainActivity.class, next).setup().get(), 2);
        System.out.println("Main screen: " + shown);
        assertEquals(List.of("Regular Piano", "+ add new piano"), shown);
    }

    /**
     * A later start opens the existing database file: the list must still be delivered.
     */
    @Test
    public void restartOnExistingDatabaseShowsSameList() throws Exception {
        TestSupport.insertPiano("Guitar", "guitar.aac", false);
        TestSupport.onDisk(() -> app().getDatabase().pianoDao().getAllPianoWithoutLiveData());
        // Closing ends the first session; the database file stays on disk holding both pianos.
        app().getDatabase().close();

        TestSupport.resetRepository();
        // A new database object on the existing file, given to the repository before the main
        // screen is built; this open runs the onOpen callback but not onCreate, so no seed is
        // inserted again.
        DataRepository.getInstance(AppDatabase.buildDatabase(app()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Order: the preinstalled piano first, then Guitar, then the add tile.
        assertEquals(List.of("Regular Piano", "Guitar", "+ add new piano"), TestSupport.listRows(main, 3));
    }
}
