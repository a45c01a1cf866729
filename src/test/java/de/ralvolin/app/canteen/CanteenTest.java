/*
 * Drives the canteen page, page id 6, and checks what it shows against the stub server's plan
 * files, which menus() and property() read straight from disk. assertShowsMenus compares the day
 * title, the date and every menu of one canteen and day number. Two tests point
 * StubServer.PROPERTY elsewhere before a fresh MainActivity starts: one uses a port nothing
 * listens on, and one uses a gate that holds requests. Both start the stub server again in
 * finally.
 */
package de.ralvolin.app.canteen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import de.elreno.shared.backend.canteen.canteenitems.CanteenItem_new;
import de.elreno.shared.internal.Backend;
import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;
import de.ralvolin.app.startpage.StartpageFragment;
import de.ralvolin.firststart.StartActivity;
import de.ralvolin.stubs.StubServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CanteenTest {

    /**
     * Weekday names as the plan's rows spell them; the list index is the day number used
     * throughout, Monday 0 to Saturday 5.
     */
    private static final List<String> DAYS = List.of("Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag");

    /** Today's menus of the canteen, a meal's prices and allergens, and the route to the canteen. */
    @Test
    public void todaysMenusAMealsPricesAndAllergensAndTheRouteToTheCanteen() throws IOException {
        MainActivity main = AppHost.startMain();
        AppHost.open(main, 6);
        int day = today();
        assertShowsMenus(main, "bie_canteen_x", day);

        // the first meal: its prices by customer group, its components with their allergens
        String[] meal = menus("bie_canteen_x", DAYS.get(day)).get(0);
        ((View) main.findViewById(R.id.canteen_menu_title).getParent()).performClick();
        AppHost.idle();
        // The checks below expect each label and its value as neighbouring texts joined by a
        // newline.
        String dialog = AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        // The prices cell holds space-separated amounts; index 0 is the student price and index 2
        // the guest price, e.g. "2,10 3,50 4,20" gives 2,10 and 4,20.
        String[] prices = meal[3].split(" ");
        assertTrue(dialog, dialog.contains(main.getString(R.string.canteen_prices_student) + "\n" + prices[0] + " €"));
        assertTrue(dialog, dialog.contains(main.getString(R.string.canteen_prices_guest) + "\n" + prices[2] + " €"));
        String first = meal[2].split("\\+")[0];
        // From the first '+'-separated component, e.g. "Soup [Gl,Ei]", this keeps the word right
        // after '[' ("Gl"); the next check expects the bare name "Soup", that identifier and its
        // title from properties.txt on consecutive lines.
        String allergen = first.replaceAll(".*\\[(\\w+).*", "$1");
        assertTrue(dialog, dialog.contains(first.replaceAll("\\[.*", "").trim() + "\n" + allergen + "\n" + property(allergen)));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The page's navigation button hands over to the start page with the first canteen place
        // as destination; that name must also be a node the router knows.
        main.findViewById(R.id.navigation_btn).performClick();
        AppHost.settle();
        assertTrue(AppHost.page(main) instanceof StartpageFragment);
        String canteen = main.getResources().getStringArray(R.array.canteen_places)[0];
        assertEquals(canteen, ((TextView) main.findViewById(R.id.startpage_edit_to)).getText().toString());
        assertNotNull(Backend.navigation.getNodeByName(canteen));
    }

    /** The title switches the canteen; the arrows step through its plan's days and stop at its ends. */
    @Test
    public void titleSwitchesTheCanteenAndArrowsStopAtThePlansEnds() throws IOException {
        MainActivity main = AppHost.startMain();
        AppHost.open(main, 6);
        choose(main, "Westend");
        assertEquals("Westend  \u25be", AppHost.title(main));
        assertEquals(4, main.getBackendDatabaseHandler().getInt("last_canteen"));

        // Westend's plan reaches Saturday; past either end an arrow does nothing
        for (int i = 0; i < 7; i++) click(main, R.id.canteen_button_right);
        assertShowsMenus(main, "bie_westend", 5);
        for (int i = 0; i < 7; i++) click(main, R.id.canteen_button_left);
        assertShowsMenus(main, "bie_westend", 0);
        click(main, R.id.canteen_button_right);
        assertShowsMenus(main, "bie_westend", 1);

        // the other canteens' plans end on Friday
        choose(main, "Cafeteria X");
        for (int i = 0; i < 7; i++) click(main, R.id.canteen_button_right);
        assertShowsMenus(main, "bie_cafeteria_x", 4);
    }

    /** With the server down the week's menus come from the database. */
    @Test
    public void withTheServerDownTheWeeksMenusComeFromTheDatabase() throws IOException {
        AppHost.startMain();
        // Port 0 picks a free port; closing the socket at the end of the try leaves an address
        // where nothing listens, so the fresh activity's requests fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            AppHost.waitFor(() -> Backend.canteen.isReady());
            AppHost.open(again, 6);
            assertShowsMenus(again, "bie_canteen_x", today());
        } finally {
            StubServer.start();
        }
    }

    /** On a page opened before the menus arrive, the "unavailable" text goes once they do. */
    @Test
    public void unavailableTextGoesOnceTheMenusArrive() throws Exception {
        // Requests wait at this gate until the page is open, then go on to the stand-in.
        String stub = StubServer.start();
        // asked opens once a request whose path contains "mensa" reaches the gate; open holds
        // every request until the page is shown.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch open = new CountDownLatch(1);
        HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets several held requests wait at once; on the server's default executor
        // one waiting handler would stall all others.
        gate.setExecutor(Executors.newCachedThreadPool());
        gate.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().contains("mensa")) asked.countDown();
            try {
                open.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Forwards path and query to the stub server and relays its body with status 200.
            byte[] body = new URL(stub + exchange.getRequestURI()).openStream().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        gate.start();
        System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + gate.getAddress().getPort());
        try {
            Robolectric.buildActivity(StartActivity.class).setup();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            // Opening the page only after a canteen request is held makes sure it opens before any
            // menus arrive.
            assertTrue(asked.await(30, TimeUnit.SECONDS));
            AppHost.open(main, 6);
            assertTrue(main.findViewById(R.id.canteen_unavailable).isShown());
            open.countDown();
            AppHost.waitFor(() -> Backend.canteen.isReady() && Backend.pevz.isReady());
            assertShowsMenus(main, "bie_canteen_x", today());
            assertFalse(main.findViewById(R.id.canteen_loading).isShown());
        } finally {
            // Counting down again releases held requests when a check failed before the gate
            // opened; on a latch already at zero it does nothing.
            open.countDown();
            gate.stop(0);
            StubServer.start();
        }
    }

    /** A meal row bound again for a meal without prices keeps no price of the meal before. */
    @Test
    public void aRowBoundAgainForAMealWithoutPricesShowsNoPrice() {
        MainActivity main = AppHost.startMain();
        CanteenItem_new priced = new CanteenItem_new();
        priced.setPrices(Arrays.asList("3,10", "", "", "", "", ""));
        CanteenItem_new unpriced = new CanteenItem_new();
        unpriced.setPrices(Arrays.asList("", "", "", "", "", ""));
        CanteenGroupRecyclerAdapter adapter = new CanteenGroupRecyclerAdapter(Arrays.asList(priced, unpriced), new HashMap<>(), main);
        // One row holder is bound to the priced meal, then reused for the unpriced one, as a
        // scrolling list recycles rows.
        CanteenGroupRecyclerAdapter.CanteenMenuViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, row.canteenMenuView.findViewById(R.id.canteen_submenu_price).getVisibility());
    }

    /** The day the page opens on: today, or Monday past the plan's Friday. */
    private static int today() {
        // DayOfWeek ordinals run from Monday 0 to Sunday 6, so Saturday (5) and Sunday (6) both
        // give 0.
        int today = LocalDate.now().getDayOfWeek().ordinal();
        return today > 4 ? 0 : today;
    }

    /** Taps the page's title and picks the canteen in the dialog it opens. */
    private static void choose(MainActivity main, String canteen) {
        main.findViewById(R.id.title_textview).performClick();
        AppHost.idle();
        // findViewsWithText matches texts containing the name, ignoring case; the first match is
        // pressed as the radio button.
        ArrayList<View> found = new ArrayList<>();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()
                .findViewsWithText(found, canteen, View.FIND_VIEWS_WITH_TEXT);
        ((RadioButton) found.get(0)).performClick();
        AppHost.settle();
    }

    private static void click(MainActivity main, int button) {
        main.findViewById(button).performClick();
        AppHost.idle();
    }

    /** The page shows the day's title and date and each of the canteen's menus for it, as the stand-in's plan has them. */
    private static void assertShowsMenus(MainActivity main, String canteen, int day) throws IOException {
        // Day number to the name of its title string resource, looked up at run time.
        String[] titles = {"canteen_monday_title", "canteen_tuesday_title", "canteen_wednesday_title",
                "canteen_thursday_title", "canteen_friday_title", "canteen_saturday_title"};
        assertEquals(main.getString(main.getResources().getIdentifier(titles[day], "string", main.getPackageName())),
                ((TextView) main.findViewById(R.id.canteen_currentDay)).getText().toString());
        // DayOfWeek.of counts from 1, hence day + 1; the date is that weekday of the current week,
        // e.g. day 0 on a Wednesday gives the Monday two days before.
        assertEquals(LocalDate.now().with(DayOfWeek.of(day + 1)).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")),
                ((TextView) main.findViewById(R.id.canteen_currentDate)).getText().toString());
        String page = AppHost.texts(main.findViewById(R.id.canteen_main));
        List<String[]> menus = menus(canteen, DAYS.get(day));
        assertFalse(menus.isEmpty());
        for (String[] menu : menus) {
            // The title must end a text; for components only the name before the first '[' or '+'
            // is sought, e.g. "Pasta [Gl] + Salad" gives "Pasta".
            assertTrue(page, page.contains(menu[1] + "\n"));
            assertTrue(page, page.contains(menu[2].split("[\\[+]")[0].trim()));
        }
        assertFalse(main.findViewById(R.id.canteen_unavailable).isShown());
    }

    /** The stand-in's menu rows (weekday | title | components | prices | info) of one canteen and day. */
    private static List<String[]> menus(String canteen, String day) throws IOException {
        List<String[]> menus = new ArrayList<>();
        String current = null;
        for (String line : Files.readAllLines(Path.of("stubs/host/data/menus.txt"))) {
            // Cells split at '|' with surrounding spaces dropped; a "canteen | name" row starts a
            // block, and rows of the wanted day are kept until the next header; rows before any
            // header are skipped since current is null.
            String[] cells = line.split("\\s*\\|\\s*");
            if (cells[0].equals("canteen")) current = cells[1];
            else if (canteen.equals(current) && cells[0].equals(day)) menus.add(cells);
        }
        return menus;
    }

    /** The title the stand-in's legend gives a property. */
    private static String property(String identifier) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/host/data/properties.txt"))) {
            // The trailing space stops an identifier matching a longer one that starts with it;
            // the second cell is the title.
            if (line.startsWith(identifier + " ")) return line.split("\\s*\\|\\s*")[1];
        }
        throw new AssertionError(identifier);
    }
}
