/*
 * Tests sharing through the action bar's share item and opening the shared links again. A route
 * typed on the start page and a room typed on the map each become a text ending in a link. Handing
 * that link back to MainActivity as a VIEW intent opens the matching page with its fields filled.
 * AppHost.startMain sets up a freshly installed app before each test, share taps the menu item and
 * reads the ACTION_SEND intent Robolectric recorded, and link cuts the link out of that text.
 */
package de.ralvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;
import de.ralvolin.app.map.MapFragment;
import de.ralvolin.app.startpage.StartpageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Every shared link starts with this prefix, followed by the fields of one or two rooms.
     */
    private static final String LINK = "https://rooms.example/ws/raumURL?&share=true&";

    /** Share a route from the start page and a room from the map, then open both links. */
    @Test
    public void sharedRouteAndRoomOpenFromTheirLinks() {
        MainActivity main = AppHost.startMain();
        assertNotNull(new FontAwesome().getTypeface(main)); // the share icon's font is packaged from its library
        ((TextView) main.findViewById(R.id.startpage_edit_from)).setText("C0-110");
        ((TextView) main.findViewById(R.id.startpage_edit_to)).setText("Seminar: X-E0-200");
        String route = share(main);
        // Each room is split into standort, bauteil, etage and raumnr: C0-110 gives UHG, C, 0, 110
        // and X-E0-200 gives X, E, 0, 200. A route joins its two rooms with "/fromto/", and the
        // text names only the destination.
        assertEquals("Find the way to Seminar: X-E0-200:\n \n" + LINK + "standort=UHG&bauteil=C&etage=0&raumnr=110"
                + "/fromto/standort=X&bauteil=E&etage=0&raumnr=200", route);

        AppHost.open(main, 2);
        ((TextView) main.findViewById(R.id.map_editText)).setText("C1-201");
        String room = share(main);
        assertEquals("Find the way to C1-201:\n \n" + LINK + "standort=UHG&bauteil=C&etage=1&raumnr=201", room);

        // the system hands the links to MainActivity
        Intent view = link(route);
        // The manifest must route a VIEW of this link to MainActivity, or the system would not
        // open shared links in the app.
        assertEquals(MainActivity.class.getName(),
                main.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Activity.onNewIntent is protected, so it is called by reflection, as the system would
        // call it on a running activity.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, view));
        AppHost.settle();
        assertTrue(AppHost.page(main) instanceof StartpageFragment);
        assertEquals("C0-110", text(main, R.id.startpage_edit_from));
        assertEquals("X-E0-200", text(main, R.id.startpage_edit_to));

        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, link(room)));
        AppHost.settle();
        assertTrue(AppHost.page(main) instanceof MapFragment);
        assertEquals("C1-201", text(main, R.id.map_editText));
        // The floor counter follows the link's etage: 1 reads "1st floor", and 0 in the next test
        // reads "Ground floor".
        assertEquals("1st floor", text(main, R.id.map_floorcounter));
    }

    /** A room link that starts the app opens the map on that room. */
    @Test
    public void roomLinkStartingTheAppOpensTheMap() {
        MainActivity main = AppHost.startMain(link(LINK + "standort=X&bauteil=E&etage=0&raumnr=200"));
        AppHost.settle();
        assertTrue(AppHost.page(main) instanceof MapFragment);
        assertEquals("X-E0-200", text(main, R.id.map_editText));
        assertEquals("Ground floor", text(main, R.id.map_floorcounter));
    }

    /** Taps the action bar's share item and returns the text sent. */
    private static String share(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        AppHost.settle();
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The VIEW intent of the link in a shared text. */
    private static Intent link(String text) {
        // For a bare link such as LINK plus fields, the index is 0 and the whole text is kept.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.indexOf("https://"))));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
