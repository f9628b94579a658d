package com.renrarel.pianofy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.renrarel.pianofy.db.entity.PianoEntity;
import com.renrarel.pianofy.ui.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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
     * Static singletons live on between tests: the repository and the view model factory left by
     * an earlier test point at its app and database.
     */
    public static void resetRepository() throws Exception {
        for (Class<?> holder : new Class<?>[]{DataRepository.class, ViewModelProvider.AndroidViewModelFactory.class}) {
            Field instance = holder.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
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
     * Lets the disk executor, Room's threads and the main looper work until the condition holds; the
     * main looper's clock moves on 20 ms a round, so that screens lay out and delayed work runs.
     */
    public static void waitUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            onDisk(() -> null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the main screen's list shows this many rows, and returns them as text: each
     * piano's name, and the trailing add-new tile.
     */
    public static List<String> listRows(MainActivity main, int count) throws Exception {
        RecyclerView list = main.findViewById(R.id.rv_recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.piano_name);
            rows.add(name != null ? name.getText().toString()
                    : list.getChildAt(i).findViewById(R.id.add_piano) != null ? "+ add new piano" : "?");
        }
        return rows;
    }

    public static View listRow(MainActivity main, int position) {
        return ((RecyclerView) main.findViewById(R.id.rv_recycler_view)).getChildAt(position);
    }

    public static PianoEntity insertPiano(String name, String fileLocation, boolean highQuality) throws Exception {
        PianoEntity piano = new PianoEntity(name, fileLocation, new Date());
        piano.setHighQuality(highQuality);
        piano.setPianoId((int) (long) onDisk(() -> app().getDatabase().pianoDao().insertPiano(piano)));
        return piano;
    }
}
