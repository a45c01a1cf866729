/*
 * Maps free-text user input onto known rooms, person names, aliases and point-of-interest labels
 * used for navigation. The constructor builds two search lists from the database handler, the
 * navigation object and localized strings: all rooms, and a merged, de-duplicated list of every
 * searchable term. suggest filters one of these lists by case-insensitive substring. inputFormat
 * picks a single match, an exact match, or falls back to typoCheck, which uses
 * levenshteinDistance. addAlias and deleteAlias keep the merged list in step with the database, so
 * suggestions reflect alias changes without a rebuild.
 */
package de.ralvolin.backend.userinputmapper;

import de.ralvolin.backend.alias.Alias;
import de.ralvolin.backend.database.DBHandlerInterface;
import de.ralvolin.backend.mainactivity.BackendMainActivityInterface;
import de.ralvolin.backend.navigation.Navigation;
import de.ralvolin.backend.pevz.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class UserInputMapper {

	/**
	 * Rooms, person names, aliases and POI labels, without duplicates or nulls; its order is
	 * whatever the HashSet yields, not insertion order.
	 */
	public ArrayList<String> suggestionList;
	public ArrayList<String> onlyRooms;
	private DBHandlerInterface dbHandler;
	private BackendMainActivityInterface backendMainActivityInterface;
	private Navigation navigation;

	public UserInputMapper(BackendMainActivityInterface backendMainActivityInterface, Navigation navigation) {
		this.dbHandler = backendMainActivityInterface.getDatabaseHandler();
		this.backendMainActivityInterface = backendMainActivityInterface;
		this.navigation = navigation;
		createSuggestionList();
		// The lists are filled before the listener is told, so it can search right away.
		backendMainActivityInterface.userInputMapperIsCreated(this);
	}

	public void createSuggestionList() {
		ArrayList<String> aliases = getAllAliases();
		ArrayList<String> persons = dbHandler.getAllPersonsNames();

		// Kept separately so room-only searches skip persons, aliases and POIs.
		onlyRooms = navigation.getAllRooms();

		final ArrayList<String> all = new ArrayList<>();

		all.addAll(onlyRooms);
		all.addAll(persons);
		all.addAll(aliases);
		all.addAll(getPoiStrings());

		// Duplikate entfernen
		final HashSet<String> hs = new HashSet<>(all);
		all.clear();
		all.addAll(hs);

		suggestionList = all;
		onlyRooms.removeAll(Collections.singletonList(null));
		suggestionList.removeAll(Collections.singletonList(null));
	}

	/**
	 * Aliases take precedence over persons; for example a matching alias gives "input: location",
	 * otherwise a matched person's first office gives "input: office", else the trimmed input
	 * alone.
	 */
	public String addsRoomToUserInput(String userInput) {

		userInput = userInput.trim();

		String location = getRoomFromAlias(userInput);

		if (location != null) {
			return userInput + ": " + location;
		} else {
			String office = getOfficeByPersonName(userInput);
			// An empty string means no person or no office was found.
			if (!office.equals("")) {
				return userInput + ": " + office;
			} else {
				return userInput;
			}
		}
	}

	private String getRoomFromAlias(String alias_string) {
		Alias alias = dbHandler.getAlias(alias_string, false);
		if (alias != null) {
			return alias.getLocation();
		} else {
			return null;
		}
	}

	private String getOfficeByPersonName(String personName) {
		Person person = getPersonObjectByName(personName);
		String office = "";
		if (person != null) {
			ArrayList<String> offices = person.getOffices();
			// Only the first listed office is used.
			if (offices.size() >= 1) {
				office = offices.get(0);

				// nur den Teil vor dem ersten "/" behalten
				if (office.contains("/")) {
					// For example "ICB1.23/room" becomes "ICB1.23", then the last replace turns it
					// into "ICB 1.23".
					office = office.substring(0, office.indexOf("/"));
				}

				// Reduzierung (Akronyme)
				office = office.replace("[", "").replace("]", "");
				// Removed substrings are not trimmed, so "[UHG] 123" ends as " 123".
				office = office.replace("UHG", "");
				office = office.replace("Geb\u00e4ude", "");
				office = office.replace("ICB", "ICB ");
			}
		}
		return office;
	}

	/**
	 * Case-sensitive substring match on "first second"; the first person in database order wins,
	 * so a partial name like "Ann" may match several people.
	 */
	public Person getPersonObjectByName(String personName) {
		final ArrayList<Person> possibleResults = new ArrayList<>();

		for (Person person : dbHandler.getAllPersons()) {
			final String fullName = person.getFirstName() + " " + person.getSecondName();

			if (fullName.contains(personName)) {
				possibleResults.add(person);
			}
		}

		if (possibleResults.size() >= 1) {
			return possibleResults.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Returns the chosen term in slot 0; slot 1 is "1" only when the term came from typo
	 * correction, otherwise null.
	 */
	public String[] inputFormat(String userInput, boolean isRoomOnly) {
		userInput = userInput.trim();
		String[] result = new String[2];
		final ArrayList<String> suggestions = suggest(userInput, isRoomOnly);
		if (suggestions.size() == 1) {
			//nur ein Ergebnis -> wird komplett uebernommen
			result[0] = suggestions.get(0);
			result[1] = null;
		} else {
			//mehrere oder keine treffer: exakter treffer (ohne gross-/kleinschreibung)?
			for (String suggestion : suggestions) {
				// With several substring hits, an exact case-insensitive hit is preferred over
				// guessing.
				if (userInput.toLowerCase().equals(suggestion.toLowerCase())) {
					result[0] = suggestion;
					result[1] = null;
					return result;
				}
			}

			/* Tippfehlerkorrektur */
			result[0] = typoCheck(userInput, isRoomOnly);
			result[1] = "1";
		}

		return result;
	}

	/**
	 * bietet eine Korrektur von Tippfehlern an ...
	 * ... wenn der Nutzer nicht genau den String eingibt, wie er in der Datenbank ist
	 *
	 * @param userInput Der Nutzerinput, ohne irgendwelche Bearbeitungen
	 * @param isRoomOnly nur in den Raeumen suchen
	 * @return Der Input, wie er in der Datenbank steht
	 */
	private String typoCheck(String userInput, boolean isRoomOnly) {
		//suche den eintrag, dessen levenshtein-abstand zum userinput am kleinsten ist
		ArrayList<String> list = isRoomOnly ? onlyRooms : this.suggestionList;
		if (userInput == null || userInput.equals("")) {
			//leere eingaben nicht korrigieren
			return userInput;
		}
		// A candidate must be strictly closer than the input's own length, so for input "xyz" only
		// distances 0 to 2 replace it; otherwise the input is returned unchanged.
		int shortest = userInput.length();

		String probableMeaning = userInput;

		for (int i = 0; i < list.size(); i++) {
			String value = list.get(i);
			if (value == null || value.equals("")) {
				//leere eintraege ueberspringen
				continue;
			}
			// Each space- or hyphen-separated word is compared as well as the whole entry, so
			// "ce11" can match "CE11 building" with distance 0.
			String[] subStrings = value.split("[ \\-]");
			for (String s : subStrings) {
				// berechne den levenstein-abstand zu dem teilwort
				final int distance = levenshteinDistance(userInput, s);
				// falls dieses Wort dem userinput am naehsten ist
				// waehle dieses als das passendste wort
				if (distance == 0) {
					return value;
				} else if (distance < shortest) {
					shortest = distance;
					// Only a strictly smaller distance replaces the current best, so ties keep the
					// earlier list entry.
					probableMeaning = value;
				}
			}
			final int distance = levenshteinDistance(userInput, value);
			// ganzes wort == userinput
			if (distance == 0) {
				return value;
			} else if (distance < shortest) {
				shortest = distance;
				probableMeaning = value;
			}
		}

		return probableMeaning;
	}

	/**
	 * @param x string1
	 * @param y string2
	 * @return The edit distance of the two strings, ignoring case.
	 */
	private int levenshteinDistance(String x, String y) {
		int i, j;
		int cost;
		x = x.toLowerCase();
		y = y.toLowerCase();
		int[] left_column, right_column;
		int x_p1 = x.length() + 1;
		int y_p1 = y.length() + 1;
		// Only two columns of the edit-distance table are kept, indexed by positions in x, so
		// memory grows with x alone.
		left_column = new int[x_p1];
		right_column = new int[x_p1];

		for (i = 0; i < x_p1; ++i) {
			// First column: turning a prefix of length i into the empty string costs i deletions.
			left_column[i] = i;
		}

		for (j = 1; j < y_p1; ++j) {
			right_column[0] = j;

			for (i = 1; i < x_p1; ++i) {
				if (x.charAt(i - 1) == y.charAt(j - 1)) {
					cost = 0;
				} else {
					cost = 1;
				}

				final int x1 = left_column[i - 1] + cost; //substitution
				final int x2 = left_column[i] + 1; //deletion
				final int x3 = right_column[i - 1] + 1; //insertion
				right_column[i] = Math.min(Math.min(x1, x2), x3);
			}

			int[] tmpColumn = left_column;
			left_column = right_column;
			// After the swap, left_column holds the column just computed for y's first j
			// characters.
			right_column = tmpColumn;
		}
		// For example "ab" and "b" give 1 (one deletion); with an empty y the loop never runs and
		// the result is x's length.
		return (left_column[x.length()]);
	}

	public ArrayList<String> suggest(String userInput, boolean isRoomOnly) {

		// The debug prints below read both lists' sizes, so both must be non-null before this is
		// called.
		userInput = userInput.trim();

		ArrayList<String> listToSearchIn;
		if (isRoomOnly) {
			// sucht nur in den raeumen
			listToSearchIn = onlyRooms;
		} else {
			// sucht in der internen liste mit allen moeglichen eintraegen
			listToSearchIn = suggestionList;
		}
		System.out.println("UserInputMapper" + onlyRooms.size() + " " + suggestionList.size());

		userInput = userInput.toLowerCase();
		// Trenner wie Leerzeichen, Unterstrich und Gedankenstriche als Bindestrich suchen, z.B. "ce11 1 2"
		String ddSeperated = userInput.replace(" ", "-").replace("_", "-").replace("\u2013", "-").replace("\u2014", "-");
		ArrayList<String> possibleSuggestions = new ArrayList<>();

		for (String value : listToSearchIn) {
			if (value == null) {
				continue;
			}
			// A match on either the raw lowercase input or its hyphenated form is enough; each
			// entry is added at most once.
			if (value.toLowerCase().contains(userInput) ||
					value.toLowerCase().contains(ddSeperated)) {
				possibleSuggestions.add(value);
			}
		}

		System.out.println("UserInputMapper" + listToSearchIn.size() + " " + possibleSuggestions.size());

		return possibleSuggestions;
	}

	private ArrayList<String> getAllAliases() {
		ArrayList<String> aliases = new ArrayList<>();
		for (Alias alias : dbHandler.getAllAliases()) {
			aliases.add(alias.getAlias());
		}

		return aliases;
	}

	public boolean addAlias(Alias alias) {
		if (!dbHandler.addAlias(alias)) {
			return false;
		}
		// The suggestion list changes only after the database accepted the alias; onlyRooms is not
		// touched.
		suggestionList.add(alias.getAlias());
		return true;
	}

	public void deleteAlias(Alias alias) {
		// Removes one occurrence from the suggestion list before removing the alias from the
		// database.
		suggestionList.remove(alias.getAlias());
		dbHandler.removeAlias(alias);
	}

	/**
	 * Localized labels looked up by key, so POI search terms follow the current language.
	 */
	public ArrayList<String> getPoiStrings() {
		ArrayList<String> poiStrings = new ArrayList<>();

		poiStrings.add(backendMainActivityInterface.getString("roomFunction_exit"));
		poiStrings.add(backendMainActivityInterface.getString("roomFunction_toilet"));
		poiStrings.add(backendMainActivityInterface.getString("roomFunction_toilet_wc"));
		poiStrings.add(backendMainActivityInterface.getString("roomFunction_defi"));
		poiStrings.add(backendMainActivityInterface.getString("roomFunction_first_aid_room"));
		poiStrings.add(backendMainActivityInterface.getString("roomFunction_rallying_point"));
		poiStrings.add(backendMainActivityInterface.getString("roomFunction_tram"));
		poiStrings.add(backendMainActivityInterface.getString("roomFunction_lernort_einzelarbeit"));
		poiStrings.add(backendMainActivityInterface.getString("roomFunction_lernort_eltern_kind"));
		poiStrings.add(backendMainActivityInterface.getString("roomFunction_lernort_gruppenarbeit"));
		poiStrings.add(backendMainActivityInterface.getString("roomFunction_lernort_medien"));
		poiStrings.add(backendMainActivityInterface.getString("romFunction_lernort_pc_arbeitsplatz"));
		poiStrings.add(backendMainActivityInterface.getString("roomFunction_lernort_general"));
		poiStrings.add(backendMainActivityInterface.getString("lernrote_alternative_sitzplaetze"));
		poiStrings.add(backendMainActivityInterface.getString("lernorte_alternative_sitzmoeglichkeiten"));
		poiStrings.add(backendMainActivityInterface.getString("lernorte_alternative_arbeitsplaetze"));
		poiStrings.add(backendMainActivityInterface.getString("lernorte_alternative_gruppentische"));
		poiStrings.add(backendMainActivityInterface.getString("lernorte_alternative_gruppenraum"));
		poiStrings.add(backendMainActivityInterface.getString("lernorte_alternative_freie_raume"));
		poiStrings.add(backendMainActivityInterface.getString("lernorte_alternative_arbeitsraum"));
		poiStrings.add(backendMainActivityInterface.getString("poi_ruheraum"));
		poiStrings.add(backendMainActivityInterface.getString("poi_Stillraum"));
		poiStrings.add(backendMainActivityInterface.getString("poi_Wickelraum"));
		poiStrings.add(backendMainActivityInterface.getString("roomFunction_firstAidKit"));
		return poiStrings;
	}

	public String IdToName(String compOId) {
		return dbHandler.getSpecialRoomByID(compOId);
	}
}
