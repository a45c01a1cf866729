/*
 * Contract the main activity offers its fragments: integer ids that pick the fragment which
 * openFragment or openFragmentAndForceReload shows, plus optional labels, a canteen id or nodes
 * passed with that id. It also covers canteen observer registration and keyboard and title
 * helpers, and inherits the database handler accessor.
 */
package de.ralvolin.app.mainactivity;

import de.ralvolin.app.canteen.CanteenListenerInterface;
import de.elreno.shared.backend.mainactivity.BackendMainActivityInterface_new;
import de.elreno.shared.backend.navigation.Node_new;

import java.util.ArrayList;

/**
 * Includes constants needed to load fragments.
 */
public interface MainActivityInterface extends BackendMainActivityInterface_new, GetDBHandlerInterface {

	/**
	 * These ids are plain ints passed as the id argument below, running 1 to 15 with 13
	 * unassigned; each must stay distinct so one id selects one fragment.
	 */
	int FRAGMENT_STARTPAGE = 1;
	int FRAGMENT_MAP = 2;
	int FRAGMENT_SETTINGS = 3;
	int FRAGMENT_OBSTACLES_AND_REPORT = 4;
	int FRAGMENT_HELP = 5;
	int FRAGMENT_CANTEEN = 6;
	int FRAGMENT_ALIAS = 7;
	int FRAGMENT_TRAM = 8;
	int FRAGMENT_IMPRINT = 9;
	int FRAGMENT_NAVIGATION = 10;
	int FRAGMENT_LIMITATIONS = 11;
	int FRAGMENT_START_DESTINATION = 12;
	int FRAGMENT_ALIASES_LIST = 14;
	int FRAGMENT_OBSTACLES = 15;


	void registerCanteenObserver(CanteenListenerInterface canteenListener);

	void unregisterCanteenObserver(CanteenListenerInterface canteenListener);

	void openFragment(int id);
	void openFragment(int id, String point2);
	void openFragment(int id, String point1, String point2);
	void openFragment(int id, String point1, String point2, boolean chooseDestinationPressed);
	/**
	 * This overload carries a node list with start and destination labels.
	 */
	void openFragment(int id, ArrayList<Node_new> nodes, String startLabel, String destinationLabel);
	void openFragmentAndForceReload(int id);
	void openFragmentAndForceReload(int id, int canteenId);
	void openFragmentAndForceReload(int id, String point1);
	void openFragmentAndForceReload(int id, String point1, String point2);
	void hideKeyboard();
	void setTitleAutosizing();

	String getPersonOfTheDay();
}
