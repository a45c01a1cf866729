/*
 * Lets the user pick a start or destination by typing, from the search history, or, when choosing
 * a destination, from a fixed near-me list, and hands the result back to the start page.
 * onCreateView registers ready callbacks on the navigation and input-mapper backends, then wires
 * up the text field, star button, Next button and both lists. Typed input goes through
 * performCorrection to handleInput, which stores a history item with a type-prefixed ID and opens
 * the start page. The new value goes into the start or the destination slot, depending on the isTo
 * argument. The clickedSearch and loadingScreen fields tie a Next tap made before the backends are
 * ready to the two ready callbacks, which run the search once both backends are ready.
 */
package de.ralvolin.app.startpage.startdestination;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.ExtendedBuilder;
import de.ralvolin.app.database.DBHandlerInterface;
import de.ralvolin.app.mainactivity.GetDBHandlerInterface;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.ralvolin.app.userinput.SuggestionAdapter;
import de.ralvolin.app.userinput.correction.CorrectionAbleFragment;
import de.elreno.shared.backend.searchhistory.SearchHistoryItem_new;
import de.elreno.shared.backend.userinputmapper.UserInputMapper_new;
import de.elreno.shared.internal.Backend;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/**
 * Page for picking a start or destination. It offers text input with suggestions, the search
 * history and, for destinations, a near-me list. The choice is passed on through openFragment(FRAGMENT_STARTPAGE,
 * ...).
 */
public class StartDestinationFragment extends CorrectionAbleFragment {

    /**
     * Bundle keys written by newInstance and read in onCreateView, initializeUserInputEditText,
     * handleInput and the list click handlers.
     */
    private static final String ARG_SECTION_FROM = "section_from";
    private static final String ARG_SECTION_TO = "section_to";
    private static final String ARG_SECTION_IS_TO = "section_is_to";


    /**
     * The start and destination passed in; whichever one is not being edited is handed back
     * unchanged to openFragment.
     */
    private String from;
    private String to;
    private DBHandlerInterface dbHandler;
    private View rootView;
    private SearchHistoryListAdapter searchHistoryListAdapter;
    /**
     * Flipped by the star button and copied into the next history item that handleInput creates;
     * the flag alone stores nothing.
     */
    private boolean isInputMarkedAsFavorite = false;
    private boolean clickedFrom;
    /**
     * Assigned in addImagesToPage, which therefore has to run before its click listener is set in
     * onCreateView.
     */
    private ImageButton imageButtonNext;
    /**
     * Set when Next is tapped; onInputMapperReady clears it when it finally runs the pending
     * search, so the search happens once.
     */
    private boolean clickedSearch = false;
    /**
     * Stays null until Next is tapped while a backend is still loading; the ready callbacks
     * dismiss it only if it exists.
     */
    private AlertDialog loadingScreen;

    /**
     * Keeps the values in the fragment arguments rather than in fields, so they survive the
     * fragment being recreated. Example: newInstance("A", "B", true) edits the destination, and
     * picking X later calls openFragment(FRAGMENT_STARTPAGE, "A", X).
     */
    public static StartDestinationFragment newInstance(String from, String to, boolean isTo) {
        StartDestinationFragment fragment = new StartDestinationFragment();

        Bundle data = new Bundle();
        data.putString(ARG_SECTION_FROM, from);
        data.putString(ARG_SECTION_TO, to);
        data.putBoolean(ARG_SECTION_IS_TO, isTo);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.start_destination_list, container, false);

        // Both inherited fields are set first because the ready callbacks,
        // initializeUserInputEditText and the listeners below all read them.
        context = getContext();
        autoCompleteTextView = rootView.findViewById(R.id.editTextSearch);

        // onReady takes a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        Backend.navigation.onReady(() -> {
            onNavigationReady();
            return Unit.INSTANCE;
        });

        Backend.inputMapper.onReady(() -> {
            onInputMapperReady();
            return Unit.INSTANCE;
        });

        // The hosting activity must implement GetDBHandlerInterface; otherwise this cast throws a
        // ClassCastException.
        dbHandler = ((GetDBHandlerInterface) context).getBackendDatabaseHandler();

        final ImageButton imageButtonFavorite = rootView.findViewById(R.id.imageButtonFavorite);
        imageButtonFavorite.setImageDrawable(new IconicsDrawable(context, FontAwesome.Icon.faw_star_o).color(Color.BLACK));
        Bundle args = this.getArguments();


        // Without arguments, from and to stay null and the isTo checks further down are skipped.
        if (args != null) {
            from = args.getString(ARG_SECTION_FROM);
            to = args.getString(ARG_SECTION_TO);
        }

        // The hint is a format string filled with the name the activity supplies, so the host must
        // also implement MainActivityInterface.
        String person = getString(R.string.mainPage_hint_person);
        String personOfTheDay = ((MainActivityInterface) context).getPersonOfTheDay();
        autoCompleteTextView.setHint(String.format(person, personOfTheDay));

        addImagesToPage(rootView);

        autoCompleteTextView.requestFocus();

        // Only a key-down Enter in the search field triggers correction and consumes the event.
        // Key-up events and all other keys return false, so the text field still handles them as
        // usual.
        autoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((v.getId() == R.id.editTextSearch) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            performCorrection();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // Suggestions are set up here only if the input mapper is already ready; otherwise the
        // ready callbacks do it later.
        initializeUserInputEditText();

        imageButtonFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field the tap does nothing, so only text that exists can be marked
                // as a favorite.
                if (autoCompleteTextView.getText().length() != 0) {
                    if (!isInputMarkedAsFavorite) {
                        imageButtonFavorite.setImageBitmap(Utility.getFilledStar(context));
                        Snackbar.make(v, R.string.searchHistory_add_item_to_favorites, Snackbar.LENGTH_LONG).show();
                        isInputMarkedAsFavorite = true;
                    } else {
                        imageButtonFavorite.setImageDrawable(new IconicsDrawable(context, FontAwesome.Icon.faw_star_o).color(Color.BLACK));
                        Snackbar.make(v, R.string.searchHistory_remove_item_from_favorites, Snackbar.LENGTH_LONG).show();
                        isInputMarkedAsFavorite = false;
                    }
                }
            }
        });

        imageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field ignores Next, so clickedSearch is never set and no loading screen
                // appears.
                if (autoCompleteTextView.getText().length() != 0) {
                    clickedSearch = true;
                    // When the backends are not ready, only the loading screen is shown. The
                    // pending search is then started from onInputMapperReady once both are ready.
                    if (Backend.inputMapper.isReady() && Backend.navigation.isReady()) {
                        performCorrection();
                    } else {
                        loadingScreen = Utility.showLoadingScreen(context);
                    }
                }
            }
        });

        // If the database returns null, the history list gets no adapter or listeners, but the
        // near-me list below is still set up.
        List<SearchHistoryItem_new> searchHistory = dbHandler.getSearchHistory();
        if (searchHistory != null) {
            ListView listViewSearchHistory = rootView.findViewById(R.id.listViewSearchHistory);
            searchHistoryListAdapter = new SearchHistoryListAdapter(searchHistory, getContext(), Backend.inputMapper);
            listViewSearchHistory.setAdapter(searchHistoryListAdapter);
            listViewSearchHistory.setEmptyView(rootView.findViewById(R.id.searchHistoryEmptyList));
            listViewSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Hides the keyboard before leaving the page.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

                    // The entry's timestamp is refreshed and saved first. Its stored ID is then
                    // turned back into a display name and completed with addsRoomToUserInput, as
                    // handleInput does. This path skips handleInput, so no new history item is
                    // created.
                    SearchHistoryItem_new searchHistoryItem = searchHistoryListAdapter.searchHistory.get(position);
                    searchHistoryItem.updateTimestamp();
                    dbHandler.updateSearchHistoryItem(searchHistoryItem);
                    String newInput = Utility.mapIDtoName(searchHistoryItem, dbHandler, Backend.navigation, Backend.inputMapper);
                    String correctedInput = Backend.inputMapper.addsRoomToUserInput(newInput);

                    if (getArguments() != null) {
                        if (getArguments().getBoolean(ARG_SECTION_IS_TO)) {
                            ((MainActivityInterface) context).openFragment(MainActivityInterface.FRAGMENT_STARTPAGE, from, correctedInput);
                        } else {
                            ((MainActivityInterface) context).openFragment(MainActivityInterface.FRAGMENT_STARTPAGE, correctedInput, to);
                        }
                    }
                }
            });

            listViewSearchHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    // The long-press dialog offers three choices: delete this entry, clear all
                    // non-favourite entries, or cancel. Returning true keeps the short-click
                    // handler from firing as well.
                    final ExtendedBuilder builder = new ExtendedBuilder(getContext());
                    View dialogLayout = LayoutInflater.from(getContext()).inflate(R.layout.general_list_delete_menu, null);
                    builder.setView(dialogLayout);
                    builder.create();

                    builder.setCancelable(false);

                    TextView questionView = dialogLayout.findViewById(R.id.list_delete_question);
                    questionView.setText(getString(R.string.searchHistory_list_delete_menu));

                    Button btnDelete = dialogLayout.findViewById(R.id.list_delete_btn_entry);
                    btnDelete.setText(getString(R.string.searchHistory_list_delete_entry));

                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the row that was long-pressed when the dialog opened.
                            // The entry is removed from the database and from the adapter, then
                            // the list is redrawn.
                            dbHandler.removeSearchHistoryItem(searchHistoryListAdapter.searchHistory.get(position));
                            searchHistoryListAdapter.remove(searchHistoryListAdapter.searchHistory.get(position));
                            searchHistoryListAdapter.notifyDataSetChanged();
                            builder.dismiss();
                        }
                    });

                    SearchHistoryItem_new historyItem = searchHistoryListAdapter.getItem(position);
                    String name = Utility.mapIDtoName(historyItem, dbHandler, Backend.navigation, Backend.inputMapper);

                    TextView entryView = dialogLayout.findViewById(R.id.list_delete_entry);
                    entryView.setText(name);

                    Button btnDeleteAll = dialogLayout.findViewById(R.id.list_delete_btn_all_entries);
                    btnDeleteAll.setText(getString(R.string.searchHistory_list_clear));
                    btnDeleteAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearSearchHistory();
                            builder.dismiss();
                        }
                    });

                    TextView listSizeView = dialogLayout.findViewById(R.id.list_delete_nr_entries);
                    // Picks the singular or plural string from the database count at the moment
                    // the dialog opens. Example: a count of 1 uses searchHistory_list_entry, while
                    // 0 or 3 uses searchHistory_list_entries.
                    if (dbHandler.getSearchHistory().size() == 1) {
                        listSizeView.setText(getString(R.string.searchHistory_list_entry, dbHandler.getSearchHistory().size()));
                    } else {
                        listSizeView.setText(getString(R.string.searchHistory_list_entries, dbHandler.getSearchHistory().size()));
                    }

                    Button btnCancel = dialogLayout.findViewById(R.id.list_delete_btn_cancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    });
                    builder.show(dialogLayout);

                    return true;
                }
            });
        }

        // The near-me section is shown only when choosing a destination, and the history list is
        // then pinned above its title. For a start, the section is made INVISIBLE, which keeps its
        // layout space, so the history list and its empty view are stretched to the parent's
        // bottom.
        if (args != null) {
            if (args.getBoolean(ARG_SECTION_IS_TO)) {
                rootView.findViewById(R.id.start_dest_near_title_with_icon).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.start_dest_near_divider).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.start_dest_near_list).setVisibility(View.VISIBLE);

                ConstraintLayout layout = rootView.findViewById(R.id.start_dest_constraint);
                ConstraintSet constrSet = new ConstraintSet();
                constrSet.clone(layout);

                //keep the search history list above the near-me title, so they do NOT overlap
                constrSet.connect(R.id.listViewSearchHistory, ConstraintSet.BOTTOM, R.id.start_dest_near_title_with_icon, ConstraintSet.TOP);

                constrSet.applyTo(layout);
            } else {
                rootView.findViewById(R.id.start_dest_near_title_with_icon).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.start_dest_near_divider).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.start_dest_near_list).setVisibility(View.INVISIBLE);

                ConstraintLayout layout = rootView.findViewById(R.id.start_dest_constraint);
                ConstraintSet constrSet = new ConstraintSet();
                constrSet.clone(layout);

                // The empty view gets the same bottom constraint, so it fills the same area when
                // the history is empty.
                constrSet.connect(R.id.listViewSearchHistory, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                constrSet.connect(R.id.searchHistoryEmptyList, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);

                constrSet.applyTo(layout);
            }
        }

        //recommended near me views:
        ListView listView = rootView.findViewById(R.id.start_dest_near_list);
        // Three fixed entries. Their order must match the case numbers in the click switch below,
        // since the position alone picks the string passed on.
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(getString(R.string.roomFunction_toilet));
        arrayList.add(getString(R.string.roomFunction_defi));
        arrayList.add(getString(R.string.roomFunction_lernort_general));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context,
                R.layout.start_destination_list_item,
                R.id.textViewRoomNr,
                arrayList
        );

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the other paths, this calls openFragment with a single value. Positions
                // other than 0 to 2 do nothing, and so does a fragment without arguments.
                if (getArguments() != null) {
                    switch (position) {
                        case 0:
                            ((MainActivityInterface) context).openFragment(MainActivityInterface.FRAGMENT_STARTPAGE, getString(R.string.roomFunction_toilet));
                            break;
                        case 1:
                            ((MainActivityInterface) context).openFragment(MainActivityInterface.FRAGMENT_STARTPAGE, getString(R.string.roomFunction_defi));
                            break;
                        case 2:
                            ((MainActivityInterface) context).openFragment(MainActivityInterface.FRAGMENT_STARTPAGE, getString(R.string.roomFunction_lernort_general));
                            break;
                    }
                }
            }
        });
        // With no history to pick from, the field gets focus and the keyboard is forced open so
        // the user can type at once.
        if (searchHistory == null || searchHistory.isEmpty()) {
            autoCompleteTextView.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
        Utility.bold(getContext(), rootView);
        return rootView;
    }

    /**
     * Does nothing until the input mapper is ready, and it reads the isTo flag straight from the
     * arguments, so newInstance must have set them. The filter runs on the text already in the
     * field, so anything typed before the mapper was ready still gets suggestions. The threshold
     * of 1 shows suggestions after one character, and the dropdown opens at once only if the field
     * is not empty.
     */
    private void initializeUserInputEditText() {
        if (Backend.inputMapper.isReady()) {
            SuggestionAdapter userInputAdapter = new SuggestionAdapter(Backend.inputMapper, context, getArguments().getBoolean(ARG_SECTION_IS_TO));
            userInputAdapter.getFilter().filter(autoCompleteTextView.getText(), null);
            autoCompleteTextView.setThreshold(1);
            autoCompleteTextView.setAdapter(userInputAdapter);
            if (autoCompleteTextView.getText().toString().length() > 0) {
                autoCompleteTextView.showDropDown();
            }
        }
    }

    /**
     * Removes only entries not marked as favourite; favourites stay in both the database and the
     * list. Adapter rows are matched by getId rather than by object, since the database list and
     * the adapter list may hold different instances. Looping over a toArray copy keeps adapter
     * removals from disturbing the loop. An empty history returns without redrawing the list.
     */
    private void clearSearchHistory() {
        List<SearchHistoryItem_new> searchHistory = dbHandler.getSearchHistory();

        if (!searchHistory.isEmpty()) {
            for (SearchHistoryItem_new item : searchHistory) {
                if (!item.getFavorite()) {
                    dbHandler.removeSearchHistoryItem(item);
                    for (SearchHistoryItem_new searchHistoryItem : searchHistoryListAdapter.searchHistory.toArray(new SearchHistoryItem_new[0])) {
                        if (searchHistoryItem.getId().equals(item.getId())) {
                            searchHistoryListAdapter.remove(searchHistoryItem);
                        }
                    }
                }
            }
            searchHistoryListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the input chosen by the correction step. It hides the keyboard, saves a history
     * item and then opens the start page with the input in the slot given by isTo.
     */
    @Override
    protected void handleInput(String userInput) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        //region Adds userInput to history
        String correctedInput = Backend.inputMapper.addsRoomToUserInput(userInput);

        // The ID prefix records which source matched, tested in this order, and the first match
        // wins. Examples: a name in onlyRooms gives "r:" plus its node ID, a person gives "p:"
        // plus the person's ID, the third POI string gives "o:2", and unmatched text "xyz" gives
        // "n:xyz".
        String correctedUserInputID = "";
        if (UserInputMapper_new.onlyRooms.contains(userInput)) {
            correctedUserInputID = "r:" + Backend.navigation.getNodeByName(userInput).getId();
        } else if (dbHandler.getRoomIDHashMap().containsKey(userInput)) {
            correctedUserInputID = "s:" + dbHandler.getRoomIDHashMap().get(userInput);
        } else if (dbHandler.getAllAliasStrings().contains(userInput)) {
            correctedUserInputID = "a:" + dbHandler.getAlias(userInput, true).getTimestamp();
        } else if (dbHandler.getAllPersonsNames().contains(userInput)) {
            correctedUserInputID = "p:" + Backend.inputMapper.getPersonObjectByName(userInput).getId();
        } else if (Backend.inputMapper.getPoiStrings().contains(userInput)) {
            // The ID is the position in the POI string list, so it depends on that list keeping
            // its order.
            int index = Backend.inputMapper.getPoiStrings().indexOf(userInput);
            correctedUserInputID = "o:" + index;
        } else {
            correctedUserInputID = "n:" + userInput;
        }

        // Stores the raw input as well, together with the current favourite flag.
        SearchHistoryItem_new searchHistoryItem = new SearchHistoryItem_new(correctedUserInputID, isInputMarkedAsFavorite, userInput);
        dbHandler.addSearchHistoryItem(searchHistoryItem);
        //endregion

        if (autoCompleteTextView.getText().toString().length() == 0) {
            return;
        }
        // Without arguments the input is still recorded, but the page stays open.
        Bundle args = this.getArguments();
        if (args != null) {
            if (args.getBoolean(ARG_SECTION_IS_TO)) {
                ((MainActivityInterface) context).openFragment(MainActivityInterface.FRAGMENT_STARTPAGE, from, correctedInput);
            } else {
                ((MainActivityInterface) context).openFragment(MainActivityInterface.FRAGMENT_STARTPAGE, correctedInput, to);
            }
        }
    }

    /**
     * Sets every icon on the page: white ones for the overlay views and black ones for the page's
     * own buttons and section icons. It also assigns the imageButtonNext field, which onCreateView
     * needs before it can attach the Next click listener.
     */
    private void addImagesToPage(View rootView) {
        imageButtonNext = rootView.findViewById(R.id.report_btn_next);
        imageButtonNext.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_right).color(Color.BLACK).paddingDp(4));

        //finger
        ImageView finger = rootView.findViewById(R.id.aliases_overlay_list_finger);
        finger.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_gesture_tap).color(Color.WHITE).paddingDp(0));

        //arrow top right
        ImageView arrowTopRight = rootView.findViewById(R.id.imageView13);
        arrowTopRight.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_top_right).color(Color.WHITE).paddingDp(14));

        //arrow up
        ImageView arrowUp = rootView.findViewById(R.id.imageView14);
        arrowUp.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_up).color(Color.WHITE).paddingDp(12));

        //arrow right
        ImageView right = rootView.findViewById(R.id.start_dest_overlay_ar_right);
        right.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_right).color(Color.WHITE).paddingDp(4));


        ImageView star = rootView.findViewById(R.id.start_dest_overlay_star);
        star.setImageDrawable(new IconicsDrawable(context, FontAwesome.Icon.faw_star_o).color(Color.WHITE));

        ImageView clock = rootView.findViewById(R.id.start_dest_clock_icon);
        clock.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_clock).color(Color.BLACK));

        ImageView logo = rootView.findViewById(R.id.start_dest_near_icon);
        logo.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_map_marker_radius).color(Color.BLACK));
    }

    /**
     * Both ready callbacks follow the same rule. The loading screen closes only once the other
     * backend is ready too, so whichever finishes second dismisses it. A pending search runs once,
     * here, when navigation is ready too; otherwise each callback sets up suggestions.
     */
    public void onInputMapperReady() {
        // Closes the loading screen only if navigation is ready too; the field is not cleared
        // afterwards.
        if (loadingScreen != null) {
            if (Backend.navigation.isReady()) {
                loadingScreen.dismiss();
            }
        }
        // A pending search runs only once navigation is ready too; clickedSearch is cleared first
        // so it cannot run twice.
        if (clickedSearch && Backend.navigation.isReady()) {
            clickedSearch = false;
            performCorrection();
        } else {
            initializeUserInputEditText();
        }
    }

    /**
     * Mirror of onInputMapperReady for the navigation backend: it dismisses the loading screen if
     * the input mapper is also ready, then either waits for the input mapper or sets up
     * suggestions.
     */
    public void onNavigationReady() {
        if (loadingScreen != null) {
            if (Backend.inputMapper.isReady()) {
                loadingScreen.dismiss();
            }
        }
        if (clickedSearch) {
            // The input mapper loads again once navigation is ready, so the pending search waits
            // for it.
            Backend.inputMapper.onReady(() -> {
                onInputMapperReady();
                return Unit.INSTANCE;
            });
        } else {
            // With no pending search, this only sets up suggestions, and even that waits until the
            // input mapper is ready.
            initializeUserInputEditText();
        }
    }
}
