package de.ralvolin.app.startpage.startdestination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.elreno.shared.InitializationKt;
import de.elreno.shared.backend.alias.Alias_new;
import de.elreno.shared.backend.navigation.Node_new;
import de.elreno.shared.internal.Backend;
import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;
import de.ralvolin.app.navigation.NavigationFragment;
import de.ralvolin.app.startpage.StartpageFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartDestinationTest {

    /** Typing suggests rooms, persons, aliases and places; a typo is corrected on OK and becomes the destination. */
    @Test
    public void typedEntryIsSuggestedCorrectedAndTaken() {
        MainActivity main = AppHost.startMain();
        // an alias as the alias page adds it
        Backend.inputMapper.addAlias(new Alias_new("D2-240", "Team room"));
        main.findViewById(R.id.startpage_edit_to).performClick();
        AppHost.settle();
        assertTrue(AppHost.page(main) instanceof StartDestinationFragment);
        AutoCompleteTextView search = main.findViewById(R.id.editTextSearch);
        suggests(search, "C1-2", "C1-201");
        suggests(search, "muster", "Max Mustermann");
        suggests(search, "team", "Team room");
        suggests(search, "learn", main.getString(R.string.roomFunction_lernort_general));

        // text of colons only leaves nothing to check: the page stays
        search.setText(":");
        main.findViewById(R.id.report_btn_next).performClick();
        AppHost.idle();
        assertTrue(AppHost.page(main) instanceof StartDestinationFragment);

        search.setText("C0-11O");
        main.findViewById(R.id.report_btn_next).performClick();
        AppHost.idle();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertTrue(AppHost.texts(dialog).contains("C0-110"));
        dialog.findViewById(R.id.input_correction_btn_ok).performClick();
        AppHost.settle();
        assertTrue(AppHost.page(main) instanceof StartpageFragment);
        assertEquals("C0-110", field(main, R.id.startpage_edit_to));

        // an alias is taken with its room
        enter(main, R.id.startpage_edit_to, "Team room", false);
        assertEquals("Team room: D2-240", field(main, R.id.startpage_edit_to));
    }

    /** Next tapped while the backend loads again (as on each start of the main page) waits for it, then takes the entry once. */
    @Test
    public void nextWhileTheBackendLoadsWaitsForIt() {
        MainActivity main = AppHost.startMain();
        InitializationKt.initializeAndroid(main, main.getApplication());
        main.findViewById(R.id.startpage_edit_to).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        ((AutoCompleteTextView) main.findViewById(R.id.editTextSearch)).setText("C0-110");
        main.findViewById(R.id.report_btn_next).performClick();
        assertTrue(AppHost.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.wait_dialog_general)));

        AppHost.waitFor(() -> AppHost.page(main) instanceof StartpageFragment);
        AppHost.settle();
        assertEquals("C0-110", field(main, R.id.startpage_edit_to));
        assertEquals(1, main.getBackendDatabaseHandler().getSearchHistory().size());
    }

    /** Confirmed entries land in the history; a favourite keeps its star through delete one and clear all. */
    @Test
    public void historyKeepsFavouritesThroughDeleteAndClear() {
        MainActivity main = AppHost.startMain();
        enter(main, R.id.startpage_edit_from, "C0-110", true);
        enter(main, R.id.startpage_edit_to, "C1-201", false);
        enter(main, R.id.startpage_edit_to, "D2-240", false);

        main.findViewById(R.id.startpage_edit_from).performClick();
        AppHost.settle();
        ListView history = main.findViewById(R.id.listViewSearchHistory);
        assertEquals(3, history.getCount());
        int favourite = row(history, "C0-110");
        View favouriteRow = history.getChildAt(favourite);
        assertTrue(((ImageButton) favouriteRow.findViewById(R.id.imageButtonFavoriteItem)).getDrawable() instanceof BitmapDrawable);

        longPress(history, row(history, "C1-201"), R.id.list_delete_btn_entry);
        assertFalse(AppHost.texts(history).contains("C1-201"));
        assertEquals(2, history.getCount());
        longPress(history, row(history, "D2-240"), R.id.list_delete_btn_all_entries);
        assertEquals(1, history.getCount());

        // a tap on the entry left takes it as the start
        int left = row(history, "C0-110");
        history.performItemClick(history.getChildAt(left), left, 0);
        AppHost.settle();
        assertEquals("C0-110", field(main, R.id.startpage_edit_from));
    }

    /** A "near me" place on the destination page routes to the nearest room of its kind. */
    @Test
    public void nearMePlaceRoutesToTheNearestSuchRoom() {
        MainActivity main = AppHost.startMain();
        enter(main, R.id.startpage_edit_from, "C0-110", false);
        main.findViewById(R.id.startpage_edit_to).performClick();
        AppHost.settle();
        ListView near = main.findViewById(R.id.start_dest_near_list);
        int learning = row(near, main.getString(R.string.roomFunction_lernort_general));
        near.performItemClick(near.getChildAt(learning), learning, 0);
        AppHost.settle();
        assertEquals(main.getString(R.string.roomFunction_lernort_general), field(main, R.id.startpage_edit_to));
        main.findViewById(R.id.startpage_btn_search).performClick();
        AppHost.waitFor(() -> AppHost.page(main) instanceof NavigationFragment);
        AppHost.settle();
        @SuppressWarnings("unchecked")
        List<Node_new> route = (List<Node_new>) AppHost.page(main).getArguments().getSerializable("route");
        // from C0-110 the library is the nearest of the learning places
        assertEquals("University library", route.get(route.size() - 1).getRoomName());
    }

    /** Waits until typing the text suggests the expected entry. */
    private static void suggests(AutoCompleteTextView search, String text, String expected) {
        search.setText(text);
        AppHost.waitFor(() -> items(search.getAdapter()).contains(expected));
    }

    private static List<String> items(ListAdapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    /** Enters a field as the user does: tap it, type on page 12, maybe star it, confirm with the arrow. */
    private static void enter(MainActivity main, int field, String text, boolean favourite) {
        main.findViewById(field).performClick();
        AppHost.settle();
        ((AutoCompleteTextView) main.findViewById(R.id.editTextSearch)).setText(text);
        if (favourite) {
            main.findViewById(R.id.imageButtonFavorite).performClick();
        }
        main.findViewById(R.id.report_btn_next).performClick();
        AppHost.settle();
    }

    /** Long-presses a history row and taps a button of its delete menu. */
    private static void longPress(ListView history, int position, int button) {
        history.getOnItemLongClickListener().onItemLongClick(history, history.getChildAt(position), position, 0);
        AppHost.idle();
        ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(button).performClick();
        AppHost.settle();
    }

    /** The position of the row that shows the text. */
    private static int row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.texts(list.getChildAt(i)).startsWith(text + "\n")) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + AppHost.texts(list));
    }

    private static String field(MainActivity main, int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }
}
