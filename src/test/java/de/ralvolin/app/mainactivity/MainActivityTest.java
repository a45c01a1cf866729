/*
 * Drives MainActivity's page navigation through AppHost. Drawer ids open pages and set the toolbar
 * title, and sub pages stack so that back pops them. Saving and recreating the activity must leave
 * tab pages with the same child tab fragments.
 */
package de.ralvolin.app.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.alias.AliasesListFragment;
import de.ralvolin.app.canteen.CanteenFragment;
import de.ralvolin.app.startpage.LimitationsFragment;
import de.ralvolin.app.startpage.StartpageFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each drawer page opens with its title; sub pages stack and back pops them; double back exits. */
    @Test
    public void drawerPagesOpenWithTheirTitlesAndBackPopsSubPages() {
        MainActivity main = AppHost.startMain();
        String[] titles = main.getResources().getStringArray(R.array.nav_items);
        String[] canteens = main.getResources().getStringArray(R.array.canteen_places);
        assertTrue(AppHost.page(main) instanceof StartpageFragment);
        // Ids 2 to 9 are drawer pages; each title is nav_items at id - 1, so id 2 expects the
        // second entry.
        for (int id = 2; id <= 9; id++) {
            AppHost.open(main, id);
            // the canteen page is titled with the canteen's name
            String title = id == 6 ? canteens[CanteenFragment.CANTEEN_X] + "  \u25be" : titles[id - 1];
            assertEquals(title, AppHost.title(main));
        }
        // Back to the start page first; 11 and 14 then push two sub pages that the back presses
        // below pop in reverse order.
        AppHost.open(main, 1);
        AppHost.open(main, 11);
        assertTrue(AppHost.page(main) instanceof LimitationsFragment);
        assertEquals(titles[10], AppHost.title(main));
        AppHost.open(main, 14);
        assertTrue(AppHost.page(main) instanceof AliasesListFragment);

        main.onBackPressed();
        AppHost.settle();
        assertTrue(AppHost.page(main) instanceof LimitationsFragment);
        main.onBackPressed();
        AppHost.settle();
        assertTrue(AppHost.page(main) instanceof StartpageFragment);
        assertEquals(titles[0], AppHost.title(main));
        // On the start page the first back press only arms the exit; the second finishes the
        // activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * A recreation on the obstacle, alias or tram page restores the page's tabs
     * once; the tabs restored with the page stay its tabs once its view is built again.
     */
    @Test
    public void recreationRestoresTheTabsOfTheTabPagesOnce() {
        AppHost.startMain();
        for (int page : new int[]{4, 7, 8}) {
            // A fresh activity per page keeps each round's saved state apart.
            ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup().visible();
            AppHost.settle();
            AppHost.open(shown.get(), page);
            Bundle state = new Bundle();
            shown.pause().saveInstanceState(state).stop();
            // create(state) alone restores the fragments; the tabs are captured before start, so
            // the check shows that resuming rebuilds the views without replacing them.
            ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).create(state);
            Fragment restored = AppHost.page(again.get());
            List<Fragment> tabs = new ArrayList<>(restored.getChildFragmentManager().getFragments());
            again.start().postCreate(state).resume().visible();
            AppHost.settle();
            assertEquals(2, tabs.size());
            // Fragment equality is identity, so the same fragment objects must stay, in the same
            // order.
            assertEquals(tabs, restored.getChildFragmentManager().getFragments());
        }
    }
}
