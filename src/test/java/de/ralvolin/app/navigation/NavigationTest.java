package de.ralvolin.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Parcel;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import de.elreno.shared.backend.navigation.Node_new;
import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;
import de.ralvolin.app.mapsforge.UniMapView;
import de.ralvolin.app.startpage.StartpageFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** Follow a route from C0-110 (floor 0) to C1-201 (floor 1) as the start page plans it. */
    @Test
    public void followRouteStepByStepAcrossFloors() {
        MainActivity main = AppHost.startMain();
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));
        View page = planRoute(main, "C0-110", "C1-201");

        assertEquals("In 20m turn left", text(page, R.id.navigation_main_row_direction_description));
        assertEquals("Distance: 136 m", text(page, R.id.navEntfernung));
        assertEquals("Duration: 1 min", text(page, R.id.navDauer));
        assertTrue(AppHost.texts(page).contains("Take the stairs to floor 1\nIn 48m turn right\n"));
        // floor 0: the solid line runs to the first node on floor 1, the marker sits on the start
        List<LatLong> floor0 = new ArrayList<>(layers(page, Polyline.class).get(1).getLatLongs());
        assertEquals(5, floor0.size());
        assertEquals(new LatLong(52.0374, 8.4927), marker(page));

        // the route keeps its nodes' flags through a parcel, as when the page's state is saved
        Parcel parcel = Parcel.obtain();
        AppHost.page(main).getArguments().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle saved = Bundle.CREATOR.createFromParcel(parcel);
        saved.setClassLoader(NavigationFragmentNode.class.getClassLoader());
        @SuppressWarnings("unchecked")
        List<Node_new> route = (List<Node_new>) saved.getSerializable("route");
        assertTrue(route.get(0).isBarrierFree());

        // one step moves the marker 1.11 m towards the next node and shortens the distance
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)).setValues(new float[]{1}).build());
        AppHost.settle();
        assertEquals(52.0374 + 0.0002 * 1.11 / 20, marker(page).latitude, 1e-7);
        assertEquals("In 19m turn left", text(page, R.id.navigation_main_row_direction_description));

        // read aloud on: check speaks the next instruction
        page.findViewById(R.id.navigation_abtn_tts).performClick();
        assertEquals("Instructions are read aloud", ShadowToast.getTextOfLatestToast());
        click(page, R.id.navigation_main_row_check_button);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("In 40 meters turn right", shadowOf(tts).getLastSpokenText());
        assertEquals("Distance: 116 m", text(page, R.id.navEntfernung));

        // past the stairs: the map shows floor 1 with the rest of the route and the flags
        for (int i = 0; i < 3; i++) {
            click(page, R.id.navigation_main_row_check_button);
        }
        assertEquals("In 48m turn right", text(page, R.id.navigation_main_row_direction_description));
        assertEquals("Distance: 68 m", text(page, R.id.navEntfernung));
        assertEquals("Duration: <1 min", text(page, R.id.navDauer));
        assertEquals(floor0.get(4), layers(page, Polyline.class).get(0).getLatLongs().get(0));
        assertEquals(3, layers(page, Marker.class).size());

        // previous goes back to the stairs on floor 0; read aloud off: check is silent
        click(page, R.id.navigation_main_row_last_instruction);
        assertEquals("To floor 1", text(page, R.id.navigation_main_row_direction_description));
        assertEquals(1, layers(page, Marker.class).size());
        page.findViewById(R.id.navigation_abtn_tts).performClick();
        assertEquals("Instructions are no longer read aloud", ShadowToast.getTextOfLatestToast());
        int spoken = shadowOf(tts).getSpokenTextList().size();
        click(page, R.id.navigation_main_row_check_button);
        assertEquals(spoken, shadowOf(tts).getSpokenTextList().size());

        // leaving the page stops the step detector and shuts the speech engine down
        main.onBackPressed();
        AppHost.settle();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertTrue(shadowOf(tts).isShutdown());
    }

    /** A long press on the route reports an obstacle (what, preview and save) and sends the mail. */
    @Test
    public void longPressReportsObstacleByMail() {
        MainActivity main = AppHost.startMain();
        View page = planRoute(main, "C0-110", "C1-201");
        page.findViewById(R.id.navigation_abtn_tts).performClick();

        // the default choice, a broken elevator, finds no elevator near the start room
        longPressOnCentre(main, page);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.report_btn_next);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.report_btn_save);
        assertTrue(AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains("There is no path near this place that could be blocked."));

        longPressOnCentre(main, page);
        AlertDialog what = ShadowAlertDialog.getLatestAlertDialog();
        what.findViewById(R.id.radio_not_accesible).performClick();
        click(what, R.id.report_btn_next);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.report_btn_save);
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.report_btn_send);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("obstacles@campus.example", mail.getData().getSchemeSpecificPart());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Stockwerk: 0\nNode ID: 130\n\nRoute - Start: 130 C0-110"));
        assertTrue(body, body.contains("Typ: " + main.getString(R.string.report_items_2)));
        // the start page opens again with the route's start and destination
        AppHost.settle();
        assertTrue(AppHost.page(main) instanceof StartpageFragment);
        assertEquals("C0-110", text(AppHost.page(main).getView(), R.id.startpage_edit_from));
        assertEquals("C1-201", text(AppHost.page(main).getView(), R.id.startpage_edit_to));

        // a route of two nodes (from a node id, as a report mid-route restarts) keeps its start;
        // with read aloud on, its first instruction is spoken once the speech engine is ready
        page = planRoute(main, "ID: 106", "D0-120");
        assertEquals("In 20m: You have reached your destination", text(page, R.id.navigation_main_row_direction_description));
        assertEquals("Distance: 20 m", text(page, R.id.navEntfernung));
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("In 20 meters: You have reached your destination", engine.getLastSpokenText());
    }

    /** Plans a route on the start page as a user does and returns the navigation page's view. */
    static View planRoute(MainActivity main, String from, String to) {
        ((TextView) main.findViewById(R.id.startpage_edit_from)).setText(from);
        ((TextView) main.findViewById(R.id.startpage_edit_to)).setText(to);
        main.findViewById(R.id.startpage_btn_search).performClick();
        AppHost.waitFor(() -> AppHost.page(main) instanceof NavigationFragment);
        AppHost.settle();
        return AppHost.page(main).getView();
    }

    private static void longPressOnCentre(MainActivity main, View page) {
        UniMapView map = page.findViewById(R.id.navigation_map);
        AppHost.draw(map);
        // the long press is projected with the page's offset added, so press that far below the centre
        AppHost.press(map, map.getWidth() / 2f, map.getHeight() / 2f - ((NavigationFragment) AppHost.page(main)).getOffset(), 1000);
    }

    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        AppHost.settle();
    }

    private static void click(AlertDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        AppHost.settle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The map's layers of one kind, in drawing order. */
    private static <T extends Layer> List<T> layers(View page, Class<T> kind) {
        List<T> found = new ArrayList<>();
        for (Layer layer : ((UniMapView) page.findViewById(R.id.navigation_map)).getLayerManager().getLayers()) {
            if (kind.isInstance(layer)) {
                found.add(kind.cast(layer));
            }
        }
        return found;
    }

    private static LatLong marker(View page) {
        return layers(page, Marker.class).get(0).getLatLong();
    }
}
