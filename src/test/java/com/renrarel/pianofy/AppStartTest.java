package com.renrarel.pianofy;

import static com.renrarel.pianofy.TestSupport.app;
import static com.renrarel.pianofy.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrarel.pianofy.db.entity.PianoEntity;
import com.renrarel.pianofy.enums.Generic;
import com.renrarel.pianofy.ui.MainActivity;
import com.renrarel.pianofy.ui.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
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
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        waitUntil(splash::isFinishing);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        PianoEntity seed = TestSupport.onDisk(() -> app().getDatabase().pianoDao().getPianoById(Generic.PREINSTALLED_PIANO_ID));
        assertEquals("Regular Piano", seed.getPianoName());

        List<String> shown = mainScreen(Robolectric.buildActivity(MainActivity.class, next).setup().get());
        System.out.println("Main screen: " + shown);
        assertEquals(List.of("Regular Piano", "+ add new piano"), shown);
    }

    /**
     * The rows of the piano list as text: each piano's name, and the trailing add-new tile.
     */
    static List<String> mainScreen(MainActivity main) throws Exception {
        RecyclerView list = main.findViewById(R.id.rv_recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.piano_name);
            rows.add(name != null ? name.getText().toString() : "+ add new piano");
        }
        assertTrue(list.getChildAt(rows.size() - 1).findViewById(R.id.add_piano) != null);
        return rows;
    }
}
