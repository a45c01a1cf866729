package de.elreno.shared.backend.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import de.elreno.shared.PriorityQueue;
import de.elreno.shared.internal.Backend;
import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.database.DBHandler;
import de.ralvolin.app.mainactivity.MainActivity;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Navigation_new.navigate on the shipped campus, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {

    private static String ids(List<Node_new> route) {
        return route.stream().map(node -> String.valueOf(node.getId())).collect(Collectors.joining(" "));
    }

    /** The room the route ends in. */
    private static String end(String start, String destination) throws Exception {
        List<Node_new> route = Backend.navigation.navigate(start, destination);
        return route.get(route.size() - 1).getRoomName();
    }

    /** A route from floor 0 to floor 1 comes back over the west stairs; each wrong input throws its exception. */
    @Test
    public void routeAcrossFloorsAndInputErrors() throws Exception {
        MainActivity main = AppHost.startMain();
        Navigation_new navigation = Backend.navigation;
        assertEquals("130 102 101 703 713 704 201 202 230", ids(navigation.navigate("C0-110", "C1-201")));

        assertThrows(Navigation_new.InputEmptyException.class, () -> navigation.navigate("", "C1-201"));
        assertThrows(Navigation_new.InputEqualException.class, () -> navigation.navigate("C0-110", "C0-110"));
        assertThrows(Navigation_new.StartPointNotExistException.class, () -> navigation.navigate("C9-999", "C1-201"));
        assertThrows(Navigation_new.EndpointNoExistException.class, () -> navigation.navigate("C0-110", "C9-999"));
        assertThrows(Navigation_new.InvalidStartPointException.class,
                () -> navigation.navigate(main.getString(R.string.roomFunction_toilet), "C1-201"));
    }

    /** A room function leads to the nearest such room; toilets follow the wheelchair and gender settings. */
    @Test
    public void roomFunctionsAndToiletSettings() throws Exception {
        MainActivity main = AppHost.startMain();
        assertEquals("D0-150", end("C0-110", main.getString(R.string.roomFunction_first_aid_room)));
        assertEquals("C1-230", end("C0-110", main.getString(R.string.poi_Wickelraum)));
        assertEquals("D0-130", end("C0-110", main.getString(R.string.roomFunction_lernort_pc_arbeitsplatz)));

        DBHandler db = main.getBackendDatabaseHandler();
        String toilet = main.getString(R.string.roomFunction_toilet);
        String[] keys = {"setting_female", "setting_male", "setting_gender", "setting_handicap"};
        String[][] settingsAndToilet = {{"setting_female", "C0-140"}, {"setting_male", "C0-141"},
                {"setting_gender", "C1-240"}, {"setting_handicap setting_male", "D0-141"}};
        for (String[] settingAndToilet : settingsAndToilet) {
            for (String key : keys) {
                db.saveBoolean(key, settingAndToilet[0].contains(key));
            }
            assertEquals(settingAndToilet[1], end("C0-110", toilet));
        }
        for (String key : keys) {
            db.saveBoolean(key, false);
        }
        assertThrows(Navigation_new.EndpointNoExistException.class, () -> end("C0-110", toilet));
    }

    /** The limitations stored under stairs / lifts / people each change the next route. */
    @Test
    public void limitationsChangeTheRoute() throws Exception {
        MainActivity main = AppHost.startMain();
        DBHandler db = main.getBackendDatabaseHandler();
        Navigation_new navigation = Backend.navigation;
        db.saveBoolean("stairs", true);
        // the centre lift instead of the west stairs
        assertEquals("130 102 103 104 105 743 750 744 205 204 203 202 230", ids(navigation.navigate("C0-110", "C1-201")));
        db.saveBoolean("stairs", false);
        assertEquals("330 303 304 305 742 750 745 405 431", ids(navigation.navigate("C01-226", "D2-240")));
        db.saveBoolean("lifts", true);
        // the west stairs instead of the centre lift
        assertEquals("330 303 302 301 702 712 703 713 704 714 705 401 402 403 404 405 431",
                ids(navigation.navigate("C01-226", "D2-240")));
        db.saveBoolean("lifts", false);
        assertEquals("130 102 103 104 105 106 131", ids(navigation.navigate("C0-110", "D0-120")));
        db.saveBoolean("people", true);
        // the back corridor instead of the crowded hall (104)
        assertEquals("130 102 101 111 112 113 107 106 131", ids(navigation.navigate("C0-110", "D0-120")));
    }

    /**
     * A* returns the shortest route. Node ids 404 (floor 2) to 912 (X building) go down the west
     * stairs, D0-141 to C02-010 over the ground floor and the west stairs, not the longer east stairs.
     */
    @Test
    public void aStarReturnsTheShortestRoute() throws Exception {
        AppHost.startMain();
        assertEquals("404 403 402 401 705 714 704 713 703 101 102 103 104 121 800 807 802 900 911 912",
                ids(Backend.navigation.navigate("404", "912")));
        assertEquals("137 107 106 105 104 103 102 101 703 712 702 711 701 601 630",
                ids(Backend.navigation.navigate("D0-141", "C02-010")));
    }

    /** A*'s queue grows past the slots it was made with, and iterating it yields just the nodes it holds. */
    @Test
    public void queueGrowsAndYieldsItsNodes() throws Throwable {
        AppHost.startMain();
        List<Node_new> nodes = Backend.navigation.getAllNodes().subList(0, 3);
        PriorityQueue queue = new PriorityQueue(2, Comparator.comparingInt(Node_new::getId));
        // Kotlin's add(Node_new) stands beside Collection's, so Java names it by its void type.
        MethodHandle add = MethodHandles.lookup().findVirtual(PriorityQueue.class, "add",
                MethodType.methodType(void.class, Node_new.class));
        for (Node_new node : nodes) {
            add.invoke(queue, node);
        }
        List<Node_new> held = new ArrayList<>();
        queue.forEach(held::add);
        assertEquals(new HashSet<>(nodes), new HashSet<>(held));
    }
}
