package de.ralvolin.app.startpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;
import de.ralvolin.app.mapsforge.UniMapView;
import de.ralvolin.app.navigation.NavigationFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

@RunWith(RobolectricTestRunner.class)
public class StartpageTest {

    /** Start and destination entered on page 12; the search calculates in the background, then shows page 10. */
    @Test
    public void plannedRouteOpensTheNavigationPage() {
        MainActivity main = AppHost.startMain();
        enter(main, R.id.startpage_edit_from, "C0-110");
        enter(main, R.id.startpage_edit_to, "C1-201");
        main.findViewById(R.id.startpage_btn_search).performClick();
        // the route is calculated once, off the UI thread: its progress dialog still shows after the tap
        assertTrue(latestDialog().isShowing());
        assertTrue(dialogText().contains(main.getString(R.string.mainPage_calculating_route)));
        AppHost.waitFor(() -> AppHost.page(main) instanceof NavigationFragment);
        AppHost.settle();
        assertEquals(main.getString(R.string.mainPage_destination, ":", "C1-201"), AppHost.title(main));
        assertTrue(AppHost.texts(AppHost.page(main).getView()).contains(main.getString(R.string.navigation_item_takeStairs) + " 1"));
    }

    /** Each wrong input gets its dialog; a room in a building without routing is renamed to the building. */
    @Test
    public void searchErrorsShowTheirDialogs() {
        MainActivity main = AppHost.startMain();
        assertEquals(main.getString(R.string.mainPage_error_emptyTextField), search(main, "", "C1-201"));
        assertEquals(main.getString(R.string.mainPage_error_destEqual), search(main, "C0-110", "C0-110"));
        assertEquals(main.getString(R.string.mainPage_error_startNotExisting), search(main, "C9-999", "C1-201"));
        assertEquals(main.getString(R.string.mainPage_error_destNotExisting), search(main, "C0-110", "C9-999"));
        assertEquals(main.getString(R.string.mainPage_error_invalidStart),
                search(main, main.getString(R.string.roomFunction_toilet), "C1-201"));
        String building = main.getString(R.string.h_building);
        assertEquals(main.getString(R.string.mainPage_building_not_availabe_yet, building), search(main, "C0-110", "Room: H-H0-101"));
        // OK calculates with the building the dialog named, which is no destination of the routing
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(main.getString(R.string.mainPage_error_destNotExisting), awaitDialog(main));
    }

    /** Avoid stairs (page 11) makes the next route take the lift, or find none; avoid lifts brings the stairs back. */
    @Test
    public void avoidStairsTakesTheLift() {
        MainActivity main = AppHost.startMain();
        main.findViewById(R.id.buttonChangeRestrictions).performClick();
        AppHost.settle();
        assertTrue(AppHost.page(main) instanceof LimitationsFragment);
        ((Switch) main.findViewById(R.id.switchStairs)).performClick();
        main.onBackPressed();
        AppHost.settle();
        assertEquals(main.getString(R.string.mainPage_error_noRouteFound), search(main, "CITEC 0.110", "CITEC 1.204"));
        assertTrue(route(main, "C0-110", "C1-201").contains(main.getString(R.string.navigation_item_takeElevator) + " 1"));

        main.onBackPressed();
        AppHost.settle();
        main.findViewById(R.id.buttonChangeRestrictions).performClick();
        AppHost.settle();
        ((Switch) main.findViewById(R.id.switchLifts)).performClick();
        assertFalse(((Switch) main.findViewById(R.id.switchStairs)).isChecked());
        main.onBackPressed();
        AppHost.settle();
        assertTrue(route(main, "C0-110", "C1-201").contains(main.getString(R.string.navigation_item_takeStairs) + " 1"));
    }

    /** Swap exchanges the fields; a long press on the map makes the room under the finger the start, a slow drag does not. */
    @Test
    public void swapAndLongPressSetTheStart() {
        MainActivity main = AppHost.startMain();
        enter(main, R.id.startpage_edit_from, "C0-110");
        enter(main, R.id.startpage_edit_to, "C1-201");
        main.findViewById(R.id.startpage_swap_entry).performClick();
        AppHost.settle();
        assertEquals("C1-201", field(main, R.id.startpage_edit_from));
        assertEquals("C0-110", field(main, R.id.startpage_edit_to));

        // the map now shows floor 1 around the new start; press on the group room C1-215 there
        UniMapView map = main.findViewById(R.id.startpage_map);
        AppHost.draw(map);
        Point point = new MapViewProjection(map).toPixels(new LatLong(52.03774, 8.49310));
        AppHost.press(map, (float) point.x, (float) point.y - ((StartpageFragment) AppHost.page(main)).getOffset(), 1100);
        assertEquals("C1-215", field(main, R.id.startpage_edit_from));

        // a finger moving 4 px every 100 ms for 1.2 s
        ((EditText) main.findViewById(R.id.startpage_edit_from)).setText("");
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) point.x, (float) point.y, 0));
        for (int i = 1; i <= 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, MotionEvent.ACTION_MOVE, (float) point.x + 4 * i, (float) point.y, 0));
        }
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, (float) point.x + 48, (float) point.y, 0));
        AppHost.settle();
        assertEquals("", field(main, R.id.startpage_edit_from));
    }

    /** The ? button shows the start page's steps one by one; after the last the overlay is gone, also after page 12 and back. */
    @Test
    public void helpOverlayWalksTheStartPage() {
        MainActivity main = AppHost.startMain();
        String[] steps = {main.getString(R.string.help_overlay_startpage_qr),
                main.getString(R.string.help_overlay_startpage_swap), main.getString(R.string.help_overlay_startpage_settings)};
        help(main);
        for (String step : steps) {
            assertTrue(AppHost.texts(showcase(main)).contains(step));
            findText(showcase(main), main.getString(R.string.help_overlay_next)).performClick();
            AppHost.idle();
        }
        assertNull(showcase(main));

        main.findViewById(R.id.startpage_edit_from).performClick();
        AppHost.settle();
        main.onBackPressed();
        AppHost.settle();
        help(main);
        assertNotNull(showcase(main));
        assertTrue(AppHost.texts(showcase(main)).contains(steps[0]));
    }

    /** Enters a field as the user does: tap it, type on page 12, confirm with the arrow. */
    private static void enter(MainActivity main, int field, String text) {
        main.findViewById(field).performClick();
        AppHost.settle();
        ((AutoCompleteTextView) main.findViewById(R.id.editTextSearch)).setText(text);
        main.findViewById(R.id.report_btn_next).performClick();
        AppHost.settle();
    }

    /** Fills the start page's fields and taps search; returns the text of the dialog that answers. */
    private static String search(MainActivity main, String from, String to) {
        ((EditText) main.findViewById(R.id.startpage_edit_from)).setText(from);
        ((EditText) main.findViewById(R.id.startpage_edit_to)).setText(to);
        main.findViewById(R.id.startpage_btn_search).performClick();
        return awaitDialog(main);
    }

    /** Waits until the route calculation's dialog is gone and another one shows; returns its text. */
    private static String awaitDialog(MainActivity main) {
        AppHost.waitFor(() -> latestDialog().isShowing()
                && !dialogText().contains(main.getString(R.string.mainPage_calculating_route)));
        String text = dialogText().split("\n")[0];
        latestDialog().dismiss();
        return text;
    }

    /** Searches a route and returns the texts of the navigation page that shows it. */
    private static String route(MainActivity main, String from, String to) {
        ((EditText) main.findViewById(R.id.startpage_edit_from)).setText(from);
        ((EditText) main.findViewById(R.id.startpage_edit_to)).setText(to);
        main.findViewById(R.id.startpage_btn_search).performClick();
        AppHost.waitFor(() -> AppHost.page(main) instanceof NavigationFragment);
        AppHost.settle();
        return AppHost.texts(AppHost.page(main).getView());
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String dialogText() {
        return AppHost.texts(latestDialog().getWindow().getDecorView());
    }

    private static String field(MainActivity main, int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    /** Taps the ? in the action bar. */
    private static void help(MainActivity main) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        AppHost.idle();
    }

    private static MaterialShowcaseView showcase(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
