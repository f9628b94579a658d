/*
 * Exercises MainActivity under Robolectric against the real database: the list of pianos with its
 * add tile, each row's settings, delete and play buttons, the rate prompt that depends on launch
 * counts held in preferences, opening the store page with or without the store app, and the
 * toolbar menu. Dialogs are found through ShadowDialog after idling the main looper, and rows are
 * read with TestSupport.listRows, which waits until the adapter and the laid-out children match
 * the expected count. Pianos are inserted straight through the DAO on the disk executor.
 */
package com.renrarel.pianofy.ui;

import static com.renrarel.pianofy.TestSupport.app;
import static com.renrarel.pianofy.TestSupport.insertPiano;
import static com.renrarel.pianofy.TestSupport.listRow;
import static com.renrarel.pianofy.TestSupport.listRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.renrarel.pianofy.R;
import com.renrarel.pianofy.TestSupport;
import com.renrarel.pianofy.db.entity.PianoEntity;
import com.renrarel.pianofy.enums.IntentExtras;
import com.renrarel.pianofy.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * Jobs 2, 3, 5, 6, 9 and 10: the main screen's list, its play, settings and delete buttons, the
 * rate prompt and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetRepository();
    }

    /**
     * Each call builds a new activity; in the rate tests each start counts as one more launch on
     * top of those added through PrefUtils.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AlertDialog latestDialog() {
        // Idles first so a dialog posted to the main looper is showing; the result is null when no
        // dialog was shown since the last reset.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsEachPianoAndFollowsTheDatabase() throws Exception {
        // highQuality is true, so this row's HQ icon must show.
        insertPiano("Guitar", "guitar", true);
        MainActivity main = start();
        assertEquals(List.of("Regular Piano", "Guitar", "+ add new piano"), listRows(main, 3));

        View preinstalled = listRow(main, 0);
        // The preinstalled row has no settings or delete buttons at all, while an added piano's
        // row shows both.
        assertNull(preinstalled.findViewById(R.id.piano_settings));
        assertNull(preinstalled.findViewById(R.id.delete_piano));
        View guitar = listRow(main, 1);
        assertEquals(View.VISIBLE, guitar.findViewById(R.id.hq_icon).getVisibility());
        assertTrue(guitar.findViewById(R.id.piano_settings).isShown());
        assertTrue(guitar.findViewById(R.id.delete_piano).isShown());

        // Inserted while the screen is open: the list must grow to four rows from the database
        // change alone, without a restart.
        insertPiano("Voice", "voice.aac", false);
        assertEquals(List.of("Regular Piano", "Guitar", "Voice", "+ add new piano"), listRows(main, 4));
        // A low quality piano's HQ icon is GONE, taking no space.
        assertEquals(View.GONE, listRow(main, 2).findViewById(R.id.hq_icon).getVisibility());
    }

    @Test
    public void settingsButtonRenamesThePianoInTheList() throws Exception {
        insertPiano("Guitar", "guitar.aac", false);
        MainActivity main = start();
        listRows(main, 3);
        listRow(main, 1).findViewById(R.id.piano_settings).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.input_piano_name)).setText("Bass");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The row's text changes only after the rename has gone through the database and back to
        // the list, hence the wait.
        TestSupport.waitUntil(() -> "Bass".equals(((TextView) listRow(main, 1).findViewById(R.id.piano_name)).getText().toString()));
    }

    @Test
    public void playButtonOpensPianoAfterTheAd() throws Exception {
        MainActivity main = start();
        listRows(main, 2);
        // The started intent is checked right after the click, with no waiting.
        listRow(main, 0).findViewById(R.id.play_piano).performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PianoActivity.class.getName(), opened.getComponent().getClassName());
        // Row 0's piano must arrive as id 1 in the PIANO_ID extra; -1 would mean the extra is
        // missing.
        assertEquals(1, opened.getIntExtra(IntentExtras.PIANO_ID, -1));
    }

    @Test
    public void deleteRemovesSoundsAndRowOnlyAfterYes() throws Exception {
        File sounds = new File(app().getFilesDir(), "guitar");
        // Both calls return true only when the folder and file didn't exist yet; the folder
        // becomes the piano's fileLocation so its deletion can be checked.
        assertTrue(new File(sounds, "1.mp3").getParentFile().mkdirs() && new File(sounds, "1.mp3").createNewFile());
        PianoEntity guitar = insertPiano("Guitar", sounds.getPath(), true);
        MainActivity main = start();
        listRows(main, 3);

        listRow(main, 1).findViewById(R.id.delete_piano).performClick();
        // No leaves the row and the folder as they were.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, listRows(main, 3).size());
        assertTrue(sounds.exists());

        listRow(main, 1).findViewById(R.id.delete_piano).performClick();
        // Yes removes the row, the folder and the database record, so getPianoById then returns
        // null.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Regular Piano", "+ add new piano"), listRows(main, 2));
        assertFalse(sounds.exists());
        assertNull(TestSupport.onDisk(() -> app().getDatabase().pianoDao().getPianoById(guitar.getPianoId())));
    }

    @Test
    public void ratePromptOnFourthLaunchLeadsToStorePage() throws Exception {
        // Three launches recorded in preferences; start makes the fourth, which must show the
        // prompt.
        for (int i = 0; i < 3; i++) {
            PrefUtils.addTimesLaunched(app());
        }
        MainActivity main = start();
        AlertDialog rate = latestDialog();
        assertEquals("Do you enjoy Pianofy? :)", ((TextView) rate.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        click(rate, DialogInterface.BUTTON_POSITIVE);
        // Yes to the first question leads to a second dialog, whose Yes opens the store page.
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The intent is bound to the store app's package, its data ends with the app's id, and the
        // prompt is marked shown in preferences.
        assertEquals("com.android.vending", store.getPackage());
        assertTrue(store.getDataString().endsWith("id=com.renrarel.pianofy"));
        assertTrue(PrefUtils.isRatePopupShown(app()));
    }

    @Test
    public void storePageOpensInABrowserWithoutTheStoreApp() {
        MainActivity main = start();
        // A browser becomes the only handler of the https page, and with activity checks on,
        // starting an intent nothing resolves fails; the package-bound intent can't resolve, so
        // rateApp must open the plain page, whose intent has no package.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.renrarel.pianofy"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(page, browser);
        shadowOf(app()).checkActivities(true);

        main.rateApp();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertNull(opened.getPackage());
        assertEquals(page.getData(), opened.getData());
    }

    @Test
    public void ratePromptWaitsForFourthLaunchAndStopsAfterNo() throws Exception {
        // Two recorded launches plus this start: no prompt yet.
        PrefUtils.addTimesLaunched(app());
        PrefUtils.addTimesLaunched(app());
        start();
        assertNull(latestDialog());

        // This start is the fourth launch and shows the prompt.
        start();
        AlertDialog rate = latestDialog();
        assertTrue(rate.isShowing());
        click(rate, DialogInterface.BUTTON_NEGATIVE);
        // Forgets the shown dialog, so null after the next start means no new prompt after No,
        // even past four launches.
        ShadowDialog.reset();
        start();
        assertNull(latestDialog());
    }

    @Test
    public void menuOpensPrivacyPolicyAndExits() throws Exception {
        MainActivity main = start();
        // Lets work posted during start-up run before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = main.findViewById(R.id.toolbar);

        // performIdentifierAction returns true when the item was handled; the link must match the
        // string resource.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_privacy_policy, 0));
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(main.getString(R.string.privacy_policy_link), policy.getDataString());

        // Exit must finish the activity.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_exit, 0));
        assertTrue(main.isFinishing());
    }
}
