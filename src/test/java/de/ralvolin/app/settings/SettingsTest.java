/*
 * Checks the settings page against the stored preferences read through the activity's backend
 * database handler. One test flips three switches, checks their stored values, leaves the page and
 * reopens it to see them restored, and checks that bold text follows the switch at once. The other
 * test steps the three toilet switches through a sequence, checking the rules that tie male and
 * female together.
 */
package de.ralvolin.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.widget.Switch;
import android.widget.TextView;

import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** A switch stores its setting, the page shows the stored settings again, bold text applies at once. */
    @Test
    public void switchesStoreTheirSettingsAndBoldTextAppliesAtOnce() {
        MainActivity main = AppHost.startMain();
        AppHost.open(main, 3);
        assertTrue(AppHost.page(main) instanceof SettingsFragment);
        // Each switch starts off, so one click stores true.
        click(main, R.id.switchHandicap);
        click(main, R.id.switchMap);
        click(main, R.id.switchBold);
        assertTrue(main.getBackendDatabaseHandler().getBoolean("setting_handicap"));
        assertTrue(main.getBackendDatabaseHandler().getBoolean("minimal_map"));
        assertTrue(main.getBackendDatabaseHandler().getBoolean("setting_bold"));
        assertTrue(bold(main));

        // Opening another page and coming back rebuilds the settings views, so their checked state
        // must come from storage.
        AppHost.open(main, 9);
        AppHost.open(main, 3);
        assertTrue(((Switch) main.findViewById(R.id.switchHandicap)).isChecked());
        assertTrue(((Switch) main.findViewById(R.id.switchMap)).isChecked());
        assertTrue(((Switch) main.findViewById(R.id.switchBold)).isChecked());
        // Turning bold off both stores false and un-bolds the texts without reopening the page.
        click(main, R.id.switchBold);
        assertFalse(main.getBackendDatabaseHandler().getBoolean("setting_bold"));
        assertFalse(bold(main));
    }

    /** Male and female are never both on, and turning off the last toilet switch turns another on. */
    @Test
    public void toiletSwitchesKeepTheirRules() {
        MainActivity main = AppHost.startMain();
        AppHost.open(main, 3);
        // With nothing stored, female is the default.
        assertToilets(main, false, true, false); // none set yet: female
        click(main, R.id.switchMale);
        assertToilets(main, true, false, false);
        click(main, R.id.switchGender);
        assertToilets(main, true, false, true);
        click(main, R.id.switchMale);
        assertToilets(main, false, false, true);
        click(main, R.id.switchGender);
        assertToilets(main, false, true, false);
        // Female was the only switch on, so turning it off switches male on, and turning male off
        // at 581 switches female back on.
        click(main, R.id.switchFemale);
        assertToilets(main, true, false, false);
        click(main, R.id.switchMale);
        assertToilets(main, false, true, false);
    }

    /** Whether the page's texts are bold. */
    private static boolean bold(MainActivity main) {
        // A null typeface counts as not bold; the style bit is tested with a mask because the
        // style may also carry ITALIC.
        Typeface typeface = ((TextView) main.findViewById(R.id.switchMap)).getTypeface();
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        AppHost.idle();
    }

    /** The three toilet switches and their stored settings are as given. */
    private static void assertToilets(MainActivity main, boolean male, boolean female, boolean gender) {
        // Three parallel arrays indexed together; the key doubles as the failure message to name
        // the switch that is wrong.
        int[] switches = {R.id.switchMale, R.id.switchFemale, R.id.switchGender};
        String[] keys = {"setting_male", "setting_female", "setting_gender"};
        boolean[] expected = {male, female, gender};
        for (int i = 0; i < 3; i++) {
            assertEquals(keys[i], expected[i], ((Switch) main.findViewById(switches[i])).isChecked());
            assertEquals(keys[i], expected[i], main.getBackendDatabaseHandler().getBoolean(keys[i]));
        }
    }
}
