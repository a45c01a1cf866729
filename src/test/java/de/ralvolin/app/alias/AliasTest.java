package de.ralvolin.app.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import de.elreno.shared.InitializationKt;
import de.elreno.shared.backend.alias.Alias_new;
import de.elreno.shared.backend.navigation.Node_new;
import de.elreno.shared.internal.Backend;
import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AliasTest {

    /** An alias for a room is saved, suggested and routes; the list deletes one, then all. */
    @Test
    public void aliasIsSavedSuggestedRoutesAndDeleted() throws Exception {
        MainActivity main = AppHost.startMain();
        create(main, "My office", "D2-250");
        assertTrue(shown(main, R.string.user_profile_link_saved));
        ok();
        create(main, "Lab", "C01-226");
        ok();
        assertTrue(Backend.inputMapper.suggest("my off", false).contains("My office"));
        List<Node_new> route = Backend.navigation.navigate("C1-201", Backend.inputMapper.addsRoomToUserInput("My office"));
        assertTrue(route.contains(Backend.navigation.getNodeByName("D2-250")));

        AppHost.open(main, 14);
        ListView list = AppHost.page(main).getView().findViewById(R.id.aliases_list_view);
        assertEquals(2, list.getCount());
        assertTrue(AppHost.texts(list).contains("My office\nD2-250"));
        String first = ((Alias_new) list.getItemAtPosition(0)).getAlias();
        longPress(list);
        assertTrue(shown(main, "2 aliases"));
        ShadowDialog.getLatestDialog().findViewById(R.id.list_delete_btn_entry).performClick();
        AppHost.idle();
        assertEquals(1, list.getCount());
        assertFalse(Backend.inputMapper.suggest(first, false).contains(first));

        longPress(list);
        ShadowDialog.getLatestDialog().findViewById(R.id.list_delete_btn_all_entries).performClick();
        AppHost.settle();
        list = AppHost.page(main).getView().findViewById(R.id.aliases_list_view);
        assertEquals(0, list.getCount());
        assertTrue(main.getBackendDatabaseHandler().getAllAliases().isEmpty());
        assertFalse(Backend.inputMapper.suggest("my off", false).contains("My office"));
    }

    /**
     * Empty fields, a ':', a name the suggestions already hold and a place that is no room are refused; a typo in
     * the room is corrected; a name equal to an alias once quotes are dropped is refused.
     */
    @Test
    public void wrongInputIsRefusedAndRoomTypoCorrected() {
        MainActivity main = AppHost.startMain();
        create(main, "", "D2-250");
        assertTrue(shown(main, R.string.user_profile_fields_empty));
        create(main, "Room: mine", "D2-250");
        assertTrue(shown(main, R.string.alias_illegal_characters));
        create(main, "Defibrillator", "D2-250");
        assertTrue(shown(main, R.string.user_profile_alert_alias_in_list_of_all_stuff));
        create(main, "Mine", "Defibrillator");
        assertTrue(shown(main, R.string.user_profile_not_overwriteable));

        create(main, "Teams", "D3-32O");
        Dialog correction = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.texts(correction.getWindow().getDecorView()).contains("D3-320"));
        correction.findViewById(R.id.input_correction_btn_ok).performClick();
        AppHost.idle();
        assertTrue(shown(main, R.string.user_profile_link_saved));
        ok();
        assertEquals("D3-320", main.getBackendDatabaseHandler().getAllAliases().get(0).getLocation());
        create(main, "Team's", "D2-250");
        assertTrue(shown(main, R.string.user_profile_alert));
        assertEquals(1, main.getBackendDatabaseHandler().getAllAliases().size());
    }

    /** The page opened while the input mapper loads waits for it, then saves nothing unasked. */
    @Test
    public void pageOpenedWhileTheMapperLoadsSavesNothingUnasked() {
        MainActivity main = AppHost.startMain();
        loading();
        AppHost.open(main, 7);
        ready(main);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Clearing the list while the input mapper loads deletes every alias once it is ready, behind one loading screen. */
    @Test
    public void clearingWhileTheMapperLoadsDeletesEveryAlias() {
        MainActivity main = AppHost.startMain();
        create(main, "My office", "D2-250");
        ok();
        create(main, "Lab", "C01-226");
        ok();
        AppHost.open(main, 14);
        loading();
        longPress(AppHost.page(main).getView().findViewById(R.id.aliases_list_view));
        ShadowDialog.getLatestDialog().findViewById(R.id.list_delete_btn_all_entries).performClick();
        AppHost.settle();
        ready(main);
        assertTrue(main.getBackendDatabaseHandler().getAllAliases().isEmpty());
        assertEquals(0, ((ListView) AppHost.page(main).getView().findViewById(R.id.aliases_list_view)).getCount());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    /** The input mapper loads again, as it does right after a start, until {@link #ready}. */
    private static void loading() {
        ReflectionHelpers.setField(Backend.inputMapper, "isReady", false);
    }

    /** The backend starts as MainActivity starts it, and the input mapper gets ready. */
    private static void ready(MainActivity main) {
        InitializationKt.initializeAndroid(main, main.getApplication());
        AppHost.waitFor(() -> Backend.inputMapper.isReady());
    }

    /** Opens the alias page (when not shown) and saves the alias for the room as a user types them. */
    private static void create(MainActivity main, String alias, String room) {
        if (!(AppHost.page(main) instanceof AliasFragment)) {
            AppHost.open(main, 7);
        }
        View root = AppHost.page(main).getView();
        ((EditText) root.findViewById(R.id.aliases_create_edit_alias)).setText(alias);
        ((EditText) root.findViewById(R.id.aliases_create_edit_room)).setText(room);
        root.findViewById(R.id.aliases_create_button).performClick();
        AppHost.idle();
    }

    private static boolean shown(MainActivity main, int text) {
        return shown(main, main.getString(text));
    }

    private static boolean shown(MainActivity main, String text) {
        return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text);
    }

    /** OK in the latest dialog. */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    private static void longPress(ListView list) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AppHost.idle();
    }
}
