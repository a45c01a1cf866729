/*
 * Drives the obstacle report flow through the real main activity and then checks the shared
 * navigation backend directly. The first test walks the report wizard to block a corridor node,
 * follows the mail hand-off, checks that routing avoids the node, and then deletes the obstacle
 * from the list page. The second test covers the refusal when no path is near, and the rule that a
 * node held by two obstacles stays blocked until both are removed. Helpers step the wizard, find
 * its nested map and turn a map position into a pixel press.
 */
package de.ralvolin.app.obstacles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.elreno.shared.backend.navigation.Node_new;
import de.elreno.shared.backend.obstacles.Obstacle_new;
import de.elreno.shared.internal.Backend;
import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;
import de.ralvolin.app.mapsforge.UniMapView;
import de.ralvolin.app.obstacles.report.ReportFragment;
import de.ralvolin.app.obstacles.report.ReportWhereFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ObstaclesTest {

    /** The corridor node 204 on floor 1, between C1-201 and D1-150 (routing.xml). */
    private static final int CORRIDOR = 204;

    /** The wizard blocks the corridor, offers the mail, the next route goes round it; the list shows it and delete unblocks it. */
    @Test
    public void reportBlocksCorridorRouteAvoidsItListDeleteUnblocks() {
        MainActivity main = AppHost.startMain();
        // Precondition: the plain route must pass through the corridor, otherwise its absence from
        // the route later would prove nothing.
        assertTrue(route().contains(Backend.navigation.getNodeByID(CORRIDOR)));
        AppHost.open(main, 4);
        View root = AppHost.page(main).getView();
        // This choice is what later shows the report_items_3 type on the summary step and in the
        // list row.
        root.findViewById(R.id.radio_passage_closed).performClick();
        next(root);
        Node_new corridor = Backend.navigation.getNodeByID(CORRIDOR);
        // Looks the node up again so its coordinates, and later its blocked flag, come from the
        // backend's own object.
        touch(whereMap(main), new LatLong(corridor.getLat(), corridor.getLon()));
        next(root);
        assertTrue(AppHost.texts(root).contains(main.getString(R.string.report_items_3)));
        root.findViewById(R.id.report_btn_save).performClick();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_btn_send).performClick();
        AppHost.settle();

        // The started activity is a chooser that carries the actual mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("obstacles@campus.example", mail.getData().getSchemeSpecificPart());
        // The mail body names the node the touch selected, which ties the press position to the
        // corridor.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Node ID: " + CORRIDOR));
        assertTrue(corridor.isBlocked());
        List<Node_new> route = route();
        assertFalse(route.isEmpty());
        // A non-empty route without the corridor shows that routing went round it rather than
        // failing.
        assertFalse(route.contains(corridor));

        AppHost.open(main, 15);
        ListView list = AppHost.page(main).getView().findViewById(R.id.obstacles_list_view);
        assertEquals(1, list.getCount());
        String row = AppHost.texts(list);
        assertTrue(row, row.contains(main.getString(R.string.report_items_3)) && row.contains("C1-"));
        // A long press on the first row is what opens the delete dialog used on the next line.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.obstacles_list_delete_btn_delete).performClick();
        AppHost.idle();
        assertEquals(0, list.getCount());
        assertFalse(corridor.isBlocked());
        // Deleting clears the stored obstacle as well as the node's flag, so nothing comes back on
        // the next load.
        assertTrue(main.getBackendDatabaseHandler().getObstacles().isEmpty());
    }

    /**
     * A point without paths near is refused and the page starts anew, as is one on a floor without rooms; a broken lift blocks the lift on every floor;
     * a node two obstacles share stays blocked until both are deleted.
     */
    @Test
    public void nothingNearIsRefusedLiftBlocksAllFloorsSharedNodeStaysBlocked() {
        MainActivity main = AppHost.startMain();
        AppHost.open(main, 4);
        Fragment page = AppHost.page(main);
        View root = page.getView();
        next(root);
        next(root); // the marker stays at the start position, 9 m from the nearest path
        root.findViewById(R.id.report_btn_save).performClick();
        AppHost.idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(refused.getWindow().getDecorView()).contains(main.getString(R.string.mainPage_report_obstacle_nothing_near_to_block)));
        // The refusal happens before anything is stored.
        assertTrue(main.getBackendDatabaseHandler().getObstacles().isEmpty());
        ((android.app.AlertDialog) refused).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // Confirming the dialog replaces the page with a fresh ObstacleFragment, so the wizard
        // starts anew instead of staying on its last step.
        assertTrue(AppHost.page(main) instanceof ObstacleFragment && AppHost.page(main) != page);
        // For these arguments block returns null instead of an obstacle.
        assertNull(Backend.navigation.block(52.03768, 8.49400, 5, 2));

        // the lift at 52.03768 8.49400: its nodes on floors -2..3 and the shaft node 750
        Obstacle_new lift = Backend.navigation.block(52.03768, 8.49400, 1, 1);
        // Worked count: floors -2 to 3 give six lift nodes, plus shaft node 750, for 7.
        assertEquals(7, lift.getBlockedNodesIDs().size());
        assertTrue(Backend.navigation.getNodeByID(741).isBlocked() && Backend.navigation.getNodeByID(746).isBlocked());
        Obstacle_new closed = Backend.navigation.block(52.03768, 8.49400, 1, 3);
        assertEquals(List.of(744), closed.getBlockedNodesIDs());
        // Node 744 is also one of the lift's nodes, so removing only the closed obstacle must
        // leave it blocked.
        Backend.navigation.unBlock(closed);
        assertTrue(Backend.navigation.getNodeByID(744).isBlocked());
        Backend.navigation.unBlock(lift);
        assertFalse(Backend.navigation.getNodeByID(744).isBlocked());
    }

    /**
     * Wraps navigate's checked exception in an AssertionError so that a routing failure fails the
     * test.
     */
    private static List<Node_new> route() {
        try {
            return Backend.navigation.navigate("C1-201", "D1-150");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void next(View root) {
        root.findViewById(R.id.report_btn_next).performClick();
        AppHost.settle();
    }

    /**
     * The where map sits two fragment levels down: the page's ReportFragment child, then that
     * child's ReportWhereFragment. The helper fails loudly if either step is missing.
     */
    private static UniMapView whereMap(MainActivity main) {
        for (Fragment tab : AppHost.page(main).getChildFragmentManager().getFragments()) {
            if (tab instanceof ReportFragment) {
                for (Fragment step : tab.getChildFragmentManager().getFragments()) {
                    if (step instanceof ReportWhereFragment) {
                        return step.getView().findViewById(R.id.report_map);
                    }
                }
            }
        }
        throw new AssertionError("no report where page");
    }

    /** Touches the map at the position, once the screen shows the map's current frame (projections read it). */
    private static void touch(UniMapView map, LatLong position) {
        AppHost.draw(map);
        // Converts the geographic position into view pixels with the map's current projection, so
        // the press lands on the node.
        Point p = new MapViewProjection(map).toPixels(position);
        AppHost.press(map, (float) p.x, (float) p.y, 50);
    }
}
