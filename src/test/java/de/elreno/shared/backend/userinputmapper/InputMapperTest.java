package de.elreno.shared.backend.userinputmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.elreno.shared.backend.alias.Alias_new;
import de.elreno.shared.backend.navigation.Node_new;
import de.elreno.shared.internal.Backend;
import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Suggestions and typo correction, and the directory's persons, as StartDestinationFragment uses the input mapper. */
@RunWith(RobolectricTestRunner.class)
public class InputMapperTest {

    /** Rooms, persons, aliases and places are suggested; rooms only leaves persons out; a typo gets its correction. */
    @Test
    public void suggestionsAndTypoCorrection() {
        MainActivity main = AppHost.startMain();
        UserInputMapper_new mapper = Backend.inputMapper;
        assertTrue(mapper.addAlias(new Alias_new("C1-201", "Teamraum")));
        assertEquals(Arrays.asList("C0-110", "C0-140", "C0-141", "C0-150"), mapper.suggest("C0-1", false));
        assertEquals(Collections.singletonList("Max Mustermann"), mapper.suggest("Muster", false));
        assertEquals(Collections.emptyList(), mapper.suggest("Muster", true));
        assertEquals(Collections.singletonList("Teamraum"), mapper.suggest("team", false));
        assertTrue(mapper.suggest("Toil", false).contains(main.getString(R.string.roomFunction_toilet)));
        assertEquals("Teamraum: C1-201", mapper.addsRoomToUserInput("Teamraum"));

        assertEquals(Arrays.asList("C0-110", null), mapper.inputFormat("c0-110", false));
        assertEquals(Arrays.asList("C0-110", "1"), mapper.inputFormat("C0-1", false));
        assertEquals(Arrays.asList("C0-110", "1"), mapper.inputFormat("C0-11O", false));
        assertEquals(Arrays.asList("Max Mustermann", "1"), mapper.inputFormat("Mustermsnn", false));
    }

    /**
     * A directory person's name becomes "Name: office", which routes to the office;
     * the person of the day is one of the directory's names.
     */
    @Test
    public void personsRouteToTheirOffice() throws Exception {
        MainActivity main = AppHost.startMain();
        UserInputMapper_new mapper = Backend.inputMapper;
        assertEquals("Erika Beispiel: C1-201", mapper.addsRoomToUserInput("Erika Beispiel"));
        assertEquals("Max Mustermann: D2-240", mapper.addsRoomToUserInput("Max Mustermann"));
        assertEquals("Jana Sommer: X-E1-210", mapper.addsRoomToUserInput("Jana Sommer"));
        List<Node_new> route = Backend.navigation.navigate("C0-110", mapper.addsRoomToUserInput("Max Mustermann"));
        assertEquals("D2-240", route.get(route.size() - 1).getRoomName());
        assertTrue(main.getBackendDatabaseHandler().getAllPersonsNames().contains(main.getPersonOfTheDay()));
    }
}
