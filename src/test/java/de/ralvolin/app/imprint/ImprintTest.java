/*
 * Opens page ids 9 and 13 in turn and expects the page's texts to hold the app name followed, as
 * the next text, by the version line, each ended by a newline.
 */
package de.ralvolin.app.imprint;

import static org.junit.Assert.assertTrue;

import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImprintTest {

    /** Page 9, and any unknown page id, shows the app's name and version. */
    @Test
    public void imprintShowsTheAppsNameAndVersion() {
        MainActivity main = AppHost.startMain();
        for (int page : new int[] {9, 13}) {
            AppHost.open(main, page);
            String shown = AppHost.texts(AppHost.page(main).getView());
            assertTrue(shown, shown.contains(main.getString(R.string.app_name) + "\nVersion 1.4.6 (Brigg) (49)\n"));
        }
    }
}
