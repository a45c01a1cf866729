package de.elreno.shared.backend.navigation.description;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.elreno.shared.internal.Backend;
import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The instructions of DescriptionGenerator_new over a calculated route, as NavigationFragment makes them. */
@RunWith(RobolectricTestRunner.class)
public class DescriptionTest {

    private static List<String> texts(MainActivity main, String start, String destination) throws Exception {
        List<Instruction_new> instructions = new DescriptionGenerator_new(main)
                .makeDescription(Backend.navigation.navigate(start, destination));
        return instructions.stream().map(Instruction_new::getLongDescription).collect(Collectors.toList());
    }

    /**
     * Stairs that end two nodes before the destination still name their floor ("1", not "01").
     * A route of two nodes (StW 0.12 to its entrance) keeps its start and its 25 m.
     */
    @Test
    public void stairsNameTheirFloorAndATwoNodeRouteKeepsItsStart() throws Exception {
        MainActivity main = AppHost.startMain();
        assertTrue(texts(main, "C0-150", "C1-230").contains(main.getString(R.string.navigation_item_takeStairs) + " 1"));

        String reached = main.getString(R.string.navigation_item_reached_destination);
        List<Instruction_new> instructions = new DescriptionGenerator_new(main)
                .makeDescription(Backend.navigation.navigate("StW 0.12", main.getString(R.string.roomFunction_exit)));
        assertEquals("StW 0.12", instructions.get(0).getNode().getRoomName());
        assertEquals("In 25m: " + reached, instructions.get(0).getLongDescription());
        assertEquals(reached, instructions.get(1).getLongDescription());
    }

    /** Leaving the lift at 746, the way bends slightly right at 504 towards C3-310, and is told so. */
    @Test
    public void aSlightRightBendReadsAsRight() throws Exception {
        MainActivity main = AppHost.startMain();
        assertTrue(texts(main, "D0-120", "C3-310").contains(main.getString(R.string.navigation_item_after_in) + " 31"
                + main.getString(R.string.navigation_item_meter_right)));
    }
}
