package de.ralvolin.app.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.alias.AliasesListFragment;
import de.ralvolin.app.canteen.CanteenFragment;
import de.ralvolin.app.startpage.LimitationsFragment;
import de.ralvolin.app.startpage.StartpageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** J2: each drawer page opens with its title; sub pages stack and back pops them; double back exits. */
    @Test
    public void drawerPagesOpenWithTheirTitlesAndBackPopsSubPages() {
        MainActivity main = AppHost.startMain();
        String[] titles = main.getResources().getStringArray(R.array.nav_items);
        String[] canteens = main.getResources().getStringArray(R.array.canteen_places);
        assertTrue(AppHost.page(main) instanceof StartpageFragment);
        for (int id = 2; id <= 9; id++) {
            AppHost.open(main, id);
            // the canteen page is titled with the canteen's name
            String title = id == 6 ? canteens[CanteenFragment.CANTEEN_X] + "  \u25be" : titles[id - 1];
            assertEquals(title, AppHost.title(main));
        }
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
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
