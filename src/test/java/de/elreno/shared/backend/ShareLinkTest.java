package de.elreno.shared.backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import de.elreno.shared.backend.searchhistory.SearchHistoryItem_new;
import de.elreno.shared.internal.Backend;
import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.database.DBHandler;
import de.ralvolin.app.mainactivity.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Share links and the search history, through Utility_new as the app's screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {

    /** The link in the text Utility.share sends, opened as MainActivity.handleIntent opens it. */
    private static List<String> shareAndOpen(MainActivity main, String name, String code, boolean onlyName)
            throws Exception {
        Utility.share(main, name, code, onlyName, Backend.inputMapper);
        String text = shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        return open(main, text.substring(text.indexOf("https://")));
    }

    private static List<String> open(MainActivity main, String link) {
        return Utility.getRoomStringFromShareLink(link.replaceAll("_", " "), Backend.inputMapper, main);
    }

    /**
     * Routes to a place and between buildings come back as they went (X-E0-200 is shared in
     * de.ralvolin.app.ShareTest); a kvvraumid in a link names the room of the room server.
     */
    @Test
    public void sharedRoutesOpenAsTheyWentAndRoomIdsResolve() throws Exception {
        MainActivity main = AppHost.startMain();
        String toilet = main.getString(R.string.roomFunction_toilet);
        assertEquals(Arrays.asList("C01-226", toilet), shareAndOpen(main, "C01-226", toilet, false));
        assertEquals(Arrays.asList("CITEC 1.204", "Z-0-123"), shareAndOpen(main, "CITEC 1.204", "Z-0-123", false));
        assertEquals(Arrays.asList("X-E0-200", ""), open(main,
                "https://rooms.example/ws/raumURL?&share=true&standort=UHG&bauteil=C&etage=0&raumnr=110&kvvraumid=5203"));
    }

    /** Room names written in another form map to the one the campus uses. */
    @Test
    public void roomNamesMapToTheCampusForm() {
        assertEquals("StW 1.23", Utility_new.mapRoomToCommonStandard("StW-VWG-1.23"));
    }

    /** A typed entry is shown without its "n:" id; the history keeps the newest 15. */
    @Test
    public void searchHistoryShowsTypedEntriesAndKeepsFifteen() {
        MainActivity main = AppHost.startMain();
        DBHandler db = main.getBackendDatabaseHandler();
        long now = System.currentTimeMillis();
        for (int i = 0; i <= 15; i++) {
            db.addSearchHistoryItem(new SearchHistoryItem_new("n:Meeting point " + i, false, now + i, "Meeting point " + i));
        }
        List<SearchHistoryItem_new> history = db.getSearchHistory();
        assertEquals(15, history.size());
        assertEquals("Meeting point 15", Utility.mapIDtoName(history.get(0), db, Backend.navigation, Backend.inputMapper));
        assertEquals("Meeting point 1", Utility.mapIDtoName(history.get(14), db, Backend.navigation, Backend.inputMapper));
    }
}
