package com.renrarel.pianofy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrarel.pianofy.db.entity.PianoEntity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests: the app, its disk executor and the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Pianofy app() {
        return (Pianofy) RuntimeEnvironment.getApplication();
    }

    /**
     * The repository is a static singleton: one left by an earlier test points at its database.
     */
    public static void resetRepository() throws Exception {
        Field instance = DataRepository.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs work on the app's disk executor, where Room allows queries, and waits for its result.
     */
    public static <T> T onDisk(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        app().getAppExecutors().diskIO().execute(task);
        return task.get();
    }

    /**
     * Lets the disk executor, Room's threads and the main looper work until the condition holds.
     */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            onDisk(() -> null);
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static PianoEntity insertPiano(String name, String fileLocation, boolean highQuality) throws Exception {
        PianoEntity piano = new PianoEntity(name, fileLocation, new Date());
        piano.setHighQuality(highQuality);
        piano.setPianoId((int) (long) onDisk(() -> app().getDatabase().pianoDao().insertPiano(piano)));
        return piano;
    }
}
