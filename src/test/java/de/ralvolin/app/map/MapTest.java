package de.ralvolin.app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.TextView;

import de.elreno.shared.internal.Backend;
import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;
import de.ralvolin.app.mapsforge.UniMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.rendertheme.rule.Rule;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** Room D2-250 on floor 2 (routing.xml), and the corridor before it. */
    private static final LatLong ROOM = new LatLong(52.03774, 8.49470);
    private static final LatLong CORRIDOR = new LatLong(52.03760, 8.49460);

    /** A room search shows its floor and marker; the floor buttons hide and show it; recenter returns to it. */
    @Test
    public void roomSearchShowsFloorAndMarkerFloorButtonsAndRecenter() {
        MainActivity main = AppHost.startMain();
        View root = openMap(main);
        UniMapView map = root.findViewById(R.id.map_map);
        TextView floor = root.findViewById(R.id.map_floorcounter);
        assertEquals("1st floor", floor.getText().toString());

        search(root, "D2-250");
        assertEquals("2nd floor", floor.getText().toString());
        assertTrue(hasMarker(map, ROOM));
        assertEquals(ROOM, map.getModel().mapViewPosition.getCenter());

        click(root, R.id.map_btn_minus);
        assertEquals("1st floor", floor.getText().toString());
        assertFalse(hasMarker(map, ROOM));
        click(root, R.id.map_btn_plus);
        assertEquals("2nd floor", floor.getText().toString());
        assertTrue(hasMarker(map, ROOM));

        map.getModel().mapViewPosition.setCenter(CORRIDOR);
        click(root, R.id.map_abtn_uni);
        assertEquals(0, ROOM.sphericalDistance(map.getModel().mapViewPosition.getCenter()), 0.01);
    }

    /** The floor buttons stop at -5 and 10; a few floors' maps open in full and minimal mode, with the minimal map setting off and on. */
    @Test
    public void floorsStopAtMinus5And10AndFloorMapsOpenInBothModes() throws Exception {
        MainActivity main = AppHost.startMain();
        View root = openMap(main);
        UniMapView map = root.findViewById(R.id.map_map);
        TextView floor = root.findViewById(R.id.map_floorcounter);
        search(root, "C02-010");
        for (int i = 0; i < 4; i++) {
            click(root, R.id.map_btn_minus);
        }
        assertEquals("Floor -5", floor.getText().toString());
        search(root, "D3-320");
        for (int i = 0; i < 8; i++) {
            click(root, R.id.map_btn_plus);
        }
        assertEquals("10th floor", floor.getText().toString());

        // full mode (map page) and minimal mode (the navigation page's file set), each with the matching setting
        int[] rules = new int[2];
        for (int minimal = 0; minimal < 2; minimal++) {
            main.getBackendDatabaseHandler().saveBoolean("minimal_map", minimal == 1);
            for (int level : new int[] {-5, -1, 2, 4, 10}) {
                map.initMap(main, map, (byte) 16, level, null, minimal == 1);
                rules[minimal] = themeRules(map);
            }
        }
        AppHost.settle();
        // the setting switches the theme's map_default overlay for map_less_details
        assertNotEquals(rules[0], rules[1]);
    }

    /**
     * A filter switch changes the theme's overlays and keeps the room and obstacle markers; a long
     * press on the obstacle's X unblocks it; searching a place kind opens the filter panel.
     */
    @Test
    public void filterKeepsMarkersAndLongPressOnObstacleUnblocks() throws Exception {
        MainActivity main = AppHost.startMain();
        assertNotNull(Backend.navigation.block(CORRIDOR.latitude, CORRIDOR.longitude, 2, 2));
        View root = openMap(main);
        UniMapView map = root.findViewById(R.id.map_map);
        search(root, main.getString(R.string.roomFunction_defi));
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.map_fragment_alert_searched_for_poi)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.map_filter).getVisibility());

        search(root, "D2-250");
        assertTrue(hasMarker(map, ROOM) && hasMarker(map, CORRIDOR));
        int rules = themeRules(map);
        boolean shown = ((CheckBox) root.findViewById(R.id.map_filter_first_aid_and_defs)).isChecked();
        click(root, R.id.map_filter_first_aid_and_defs);
        assertEquals(rules + (shown ? -3 : 3), themeRules(map)); // defibrillator, first aid room, first aid kit
        assertTrue(hasMarker(map, ROOM) && hasMarker(map, CORRIDOR));

        // the map looks for the X a fifth of the screen above the finger (MapFragment.getOffset)
        map.getModel().mapViewPosition.setCenter(CORRIDOR);
        AppHost.draw(map);
        Point x = new MapViewProjection(map).toPixels(CORRIDOR);
        AppHost.press(map, (float) x.x, (float) x.y - ((MapFragment) AppHost.page(main)).getOffset(), 1100);
        Dialog unlock = ShadowDialog.getLatestDialog();
        unlock.findViewById(R.id.report_btn_save).performClick();
        AppHost.idle();
        assertFalse(unlock.isShowing());
        assertFalse(hasMarker(map, CORRIDOR));
        assertFalse(Backend.navigation.getNodeByID(406).isBlocked());
        assertTrue(main.getBackendDatabaseHandler().getObstacles().isEmpty());
    }

    private static View openMap(MainActivity main) {
        AppHost.open(main, 2);
        return AppHost.page(main).getView();
    }

    private static void search(View root, String text) {
        ((AutoCompleteTextView) root.findViewById(R.id.map_editText)).setText(text);
        click(root, R.id.map_btn_search);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        AppHost.settle();
    }

    private static boolean hasMarker(UniMapView map, LatLong position) {
        for (Layer layer : map.getLayerManager().getLayers()) {
            if (layer instanceof Marker && ((Marker) layer).getLatLong().equals(position)) {
                return true;
            }
        }
        return false;
    }

    /** The number of rules of the render theme the map draws with (its categories decide which are in). */
    private static int themeRules(UniMapView map) throws Exception {
        TileRendererLayer layer = (TileRendererLayer) map.getLayerManager().getLayers().get(0);
        int[] rules = {0};
        layer.getRenderThemeFuture().get().traverseRules(new Rule.RuleVisitor() {
            @Override
            public void apply(Rule rule) {
                rules[0]++;
            }
        });
        return rules[0];
    }
}
