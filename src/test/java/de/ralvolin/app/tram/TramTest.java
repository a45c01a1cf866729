/*
 * Checks the tram timetable page against a schedule computed independently from the timetable data
 * file. Each scenario opens the page and goes through showDepartures, which selects a tab, sets
 * its time picker, taps refresh and waits for the loading dialog to close. The three times shown
 * for each direction are then compared with what timetable() derives from the route and service
 * rows of that file. A second scenario points the trip server property at a closed port and
 * expects the download error dialog instead of times.
 */
package de.ralvolin.app.tram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.elreno.shared.internal.Backend;
import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.ExtendedFragmentPagerAdapter;
import de.ralvolin.app.mainactivity.MainActivity;
import de.ralvolin.app.startpage.StartpageFragment;
import de.ralvolin.stubs.StubServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TramTest {

    /**
     * Stop keys as they appear in the route rows of the timetable file; timetable() looks for each
     * one followed by a space and its minute offset.
     */
    private static final String UNIVERSITY = "23005666";
    private static final String WELLENSIEK = "23005594";
    private static final String DUERKOPP = "23005500";
    private static final String LOHMANNSHOF = "23005341";

    /** Departures after a chosen time in both directions from both stops; the button routes to the stop. */
    @Test
    public void departuresInBothDirectionsFromBothStopsAndTheButtonRoutesToTheStop() throws IOException {
        MainActivity main = AppHost.startMain();
        AppHost.open(main, 8);
        View university = showDepartures(main, 0, 8, 5);
        // 8 * 60 + 5 = 485 minutes past midnight, the same 08:05 the picker was set to.
        assertEquals(timetable(UNIVERSITY, DUERKOPP, 8 * 60 + 5), shown(university, 1));
        assertEquals(timetable(UNIVERSITY, LOHMANNSHOF, 8 * 60 + 5), shown(university, 2));

        View wellensiek = showDepartures(main, 1, 17, 40);
        assertEquals(timetable(WELLENSIEK, DUERKOPP, 17 * 60 + 40), shown(wellensiek, 1));
        assertEquals(timetable(WELLENSIEK, LOHMANNSHOF, 17 * 60 + 40), shown(wellensiek, 2));

        wellensiek.findViewById(R.id.timetable_btn_to_tram).performClick();
        AppHost.settle();
        assertTrue(AppHost.page(main) instanceof StartpageFragment);
        String stop = main.getString(R.string.roomFunction_tram_Wellensiek);
        assertEquals(stop, ((TextView) main.findViewById(R.id.startpage_edit_to)).getText().toString());
        // The stop name put into the destination field must also be a routing node, or a search
        // from the start page could not use it.
        assertNotNull(Backend.navigation.getNodeByName(stop));
    }

    /** When the trip server can't be reached, the page says so. */
    @Test
    public void anUnreachableTripServerGivesTheErrorDialog() throws IOException {
        MainActivity main = AppHost.startMain();
        AppHost.open(main, 8);
        // Port 0 gets a free port; the socket is closed at the end of this block, so nothing
        // listens at the address the property now names and the fetch fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            View page = showDepartures(main, 0, 8, 5);
            assertFalse(page.findViewById(R.id.timetable_time_next1).isShown());
            assertTrue(AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                    .contains(main.getString(R.string.tram_error_downloading_tram)));
        } finally {
            // In finally, so the server is started again even when one of the assertions above
            // fails.
            StubServer.start();
        }
    }

    /** Selects the tab, sets its time picker and taps refresh; returns the tab's page once the fetch is over. */
    private static View showDepartures(MainActivity main, int tab, int hour, int minute) {
        ((TabLayout) main.findViewById(R.id.tab_layout_tabs)).getTabAt(tab).select();
        AppHost.idle();
        ViewPager pager = main.findViewById(R.id.tab_layout_spaceholder_content);
        View page = ((ExtendedFragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        // Confirms that selecting the tab also moved the pager, so the page read from the adapter
        // is the one on screen.
        assertEquals(tab, pager.getCurrentItem());
        TimePicker picker = page.findViewById(R.id.timetable_time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        page.findViewById(R.id.timetable_btn_refresh).performClick();
        // Taken right after the tap, so the latest dialog is the one the refresh opened; the wait
        // ends once it closes.
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        AppHost.waitFor(() -> !loading.isShowing());
        return page;
    }

    /** The three departures one side of the page shows (1 towards Dürkopp, 2 towards Lohmannshof). */
    private static List<String> shown(View page, int side) {
        TextView next = page.findViewById(side == 1 ? R.id.timetable_time_next1 : R.id.timetable_time_next2);
        TextView after = page.findViewById(side == 1 ? R.id.timetable_time_after_next1 : R.id.timetable_time_after_next2);
        List<String> times = new ArrayList<>(List.of(next.getText().toString()));
        // The after field holds the later departures as lines; with the next field they must add
        // up to three to match timetable().
        times.addAll(List.of(after.getText().toString().split("\n")));
        return times;
    }

    /**
     * The first three departures at or after the given minute of today from the stop towards the
     * line's end, read off the stand-in's timetable: trams leave the first stop as the service rows
     * say and reach the stop the route row's minutes later.
     */
    private static List<String> timetable(String stop, String towards, int after) throws IOException {
        List<String> days = List.of("Mo", "Di", "Mi", "Do", "Fr", "Sa", "So");
        int today = LocalDate.now().getDayOfWeek().ordinal();
        // A route row must come before the service rows it applies to, since each service row adds
        // the offset current at that point.
        int offset = -1;
        List<Integer> departures = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/host/data/tram.txt"))) {
            String[] cells = line.split("\\s*\\|\\s*");
            if (cells[0].equals("route") && cells[cells.length - 1].startsWith(towards)) {
                offset = Integer.parseInt(line.replaceAll(".*" + stop + " (\\d+).*", "$1"));
            } else if (cells[0].equals("service") && today >= days.indexOf(cells[1].split("-")[0])
                    && today <= days.indexOf(cells[1].replaceAll(".*-", ""))) {
                String[] first = cells[2].split(":");
                String[] last = cells[3].split(":");
                for (int m = Integer.parseInt(first[0]) * 60 + Integer.parseInt(first[1]);
                        m <= Integer.parseInt(last[0]) * 60 + Integer.parseInt(last[1]); m += Integer.parseInt(cells[4])) {
                    // Example: first 05:30 is 330, interval 10, offset 4 gives 334, 344 and so on;
                    // for 08:05 only values from 485 on are kept.
                    if (m + offset >= after) departures.add(m + offset);
                }
            }
        }
        departures.sort(null);
        List<String> times = new ArrayList<>();
        // Needs at least three kept departures, or subList throws IndexOutOfBoundsException; 485
        // formats as 08:05.
        for (int departure : departures.subList(0, 3)) {
            times.add(String.format("%02d:%02d", departure / 60, departure % 60));
        }
        return times;
    }
}
