/*
 * Drives StartActivity through its first-start tutorial, its double-back exit and the upgrade path
 * using Robolectric. Stored flags persist between activity builds within one test, so a later
 * build of StartActivity shows what a returning user sees. The upgrade test writes its flags
 * through DBHandler between two builds, and the second build reads them.
 */
package de.ralvolin.firststart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.database.DBHandler;
import de.ralvolin.app.mainactivity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /** A fresh install copies the assets and walks pages 1-5; the last one opens MainActivity. */
    @Test
    public void firstStartWalksTheTutorialThenLaterStartsGoStraightToMain() {
        ActivityController<StartActivity> first = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = first.get();
        // The first build copies routing.xml into the external files directory before the welcome
        // page is shown.
        assertTrue(new File(start.getExternalFilesDir(null), "routing.xml").exists());
        assertTrue(AppHost.texts(start.getWindow().getDecorView()).contains(start.getString(R.string.tutorial_welcome_title)));
        // One next button per tutorial page; four taps lead from the welcome page to the last one.
        int[] buttons = {R.id.first_boot_btn_next, R.id.first_boot_btn_next2, R.id.first_boot_btn_next3,
                R.id.first_boot_btn_next4};
        for (int button : buttons) {
            start.findViewById(button).performClick();
            AppHost.idle();
        }
        // the set-up pages carry the settings switches
        start.onBackPressed();
        AppHost.idle();
        assertTrue(start.findViewById(R.id.switchBold) != null);
        start.findViewById(R.id.first_boot_btn_next4).performClick();
        AppHost.idle();
        start.findViewById(R.id.first_boot_btn_next5).performClick();
        // The last page's button starts MainActivity and finishes the tutorial.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // A second build in the same test sees the stored first-start state and goes straight to
        // MainActivity.
        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    /** On the first page one back press only warns; a second one closes the app. */
    @Test
    public void doubleBackOnTheFirstPageExits() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The first back press only warns and keeps the activity open; the second one finishes it.
        start.onBackPressed();
        assertFalse(start.isFinishing());
        start.onBackPressed();
        assertTrue(start.isFinishing());
    }

    /** An upgrading user starts on page 5; back there only warns, a second one closes the app. */
    @Test
    public void upgradeStartsOnPageFiveWhereDoubleBackExits() {
        Robolectric.buildActivity(StartActivity.class).setup();
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.saveBoolean("not_first_start", true);
        // Stored together with not_first_start, these values make the next build open the tutorial
        // at its last page.
        db.saveInteger("last_version", 43);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.onBackPressed();
        AppHost.idle();
        assertFalse(start.isFinishing());
        // The page five button is present, which shows that the upgrade path started on that page.
        assertNotNull(start.findViewById(R.id.first_boot_btn_next5));
        start.onBackPressed();
        assertTrue(start.isFinishing());
    }
}
