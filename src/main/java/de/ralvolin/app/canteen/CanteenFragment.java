/*
 * Shows the canteen menu for one selected canteen, one day at a time. onCreateView picks the
 * canteen from the arguments or the stored "last_canteen" value, and picks the starting day from
 * today's weekday. It fills a RecyclerView from the shared Backend.canteen parser, or shows a
 * loading screen and an empty list while that parser is not ready for this canteen. The fragment
 * registers with the activity as a canteen observer so canteenMenuParserHasContent can refill the
 * list later, and it unregisters in onDestroy. Arrow buttons step the day between 0 and
 * maxDisplayedDay, a dialog switches canteen through the activity, and a showcase sequence
 * explains the controls.
 */
package de.ralvolin.app.canteen;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.ExtendedBuilder;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.ralvolin.app.overlay.HelpOverlayInterface;
import de.elreno.shared.backend.canteen.CanteenCalendar_new;
import de.elreno.shared.backend.canteen.CanteenMenuParser_new;
import de.elreno.shared.backend.database.DBHandlerInterface_new;
import de.elreno.shared.internal.Backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class CanteenFragment extends Fragment implements HelpOverlayInterface, CanteenListenerInterface {
    public static final String ARG_SECTION_CURRENT_CANTEEN = "current canteen";
    /**
     * Has no initializer, so it holds Java's default 0. That matches index 0 of the canteen_places
     * array and of the parser's per-canteen lists.
     */
    public static int CANTEEN_X;
    /**
     * Like CANTEEN_X, these values double as indices into the canteen_places string array and into
     * isFinished(), so their order must match that resource.
     */
    private static int CAFETERIA_X = 1;
    private static int CAFETERIA_FHC = 2;
    private static int BISTRO_MORGENBREEDE = 3;
    private static int WESTEND = 4;
    /**
     * Passed to newInstance to mean "restore whatever canteen was shown last" instead of a fixed
     * one.
     */
    public static int CANTEEN_UNKNOWN = -1;

    private int displayedCanteen = 0; // 0: CANTEEN_X, 1: CAFETERIA_X, 2: CAFETERIA_FHC, 3: BISTRO_MORGENBREEDE,  4: WESTEND
    private int displayedDay; // 0: DAY0, 1: DAY1, 2: DAY2,  3: DAY3, 4: DAY4
    /**
     * Upper bound for displayedDay. onCreateView sets it to 5 for WESTEND, which allows a
     * Saturday, and to 4 for every other canteen.
     */
    private int maxDisplayedDay = 4; // this is dependent on the canteen and number of days available in the plan
    private CanteenCalendar_new cal;
    /**
     * Taken from Backend.canteen, which may still be null or unfinished when the view is created;
     * canteenMenuParserHasContent fetches it again once content exists.
     */
    private CanteenMenuParser_new canteenMenuParser;
    private ArrayList<String> listCanteens; //list of available canteens
    private String LOG_TAG = "CanteenFrgm";
    private RecyclerView mealRecyclerView;
    private CanteenRecyclerAdapter canteenRecyclerAdapter;
    private LinearLayout loadingscreen;
    private View rootView;
    private Context context;
    private MainActivityInterface activityInterface;
    /**
     * The black arrows mark a button that can move further, and the gray ones mark the first or
     * last day. They are built once per view in onCreateView and swapped by the click handlers.
     */
    private IconicsDrawable leftButtonDrawable;
    private IconicsDrawable rightButtonDrawable;
    private IconicsDrawable leftButtonDrawableGrayed;
    private IconicsDrawable rightButtonDrawableGrayed;

    /**
     * Returns a new instance of this fragment for the given canteen.
     */
    public static CanteenFragment newInstance(int canteenId) {
        CanteenFragment fragment = new CanteenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_CURRENT_CANTEEN, canteenId);
        fragment.setArguments(args);
        return fragment;
    }

    public CanteenFragment() {
        //required Fragment default constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activityInterface = (MainActivityInterface) getActivity();
        context = this.getContext();

        DBHandlerInterface_new backendDB = activityInterface.getBackendDatabaseHandler();

        //Load last displayed canteen
        displayedCanteen = getArguments().getInt(ARG_SECTION_CURRENT_CANTEEN);
        if (displayedCanteen == CanteenFragment.CANTEEN_UNKNOWN)
            try {
                // Restores the canteen stored on the previous visit. If that read throws, the
                // catch below falls back to index 0.
                displayedCanteen = backendDB.getInt("last_canteen");
            } catch (Exception ex) {
                Log.e(LOG_TAG, "There was an error in loading the last canteen flag.");
                displayedCanteen = CANTEEN_X; //we couldn't get any last_canteen flag
            }
        // Saved on every creation, so a later newInstance(CANTEEN_UNKNOWN) reopens this same
        // canteen.
        backendDB.saveInteger("last_canteen", displayedCanteen);
        if (displayedCanteen == CanteenFragment.WESTEND) {
            maxDisplayedDay = 5;
        } else {
            maxDisplayedDay = 4;
        }

        listCanteens = new ArrayList<String>(Arrays.asList
                (getResources().getStringArray(R.array.canteen_places)));
        cal = new CanteenCalendar_new();

        activityInterface.registerCanteenObserver(this);
        canteenMenuParser = Backend.canteen;

        rootView = inflater.inflate(R.layout.canteen, container, false);
        initializeOverlay(context);
        loadingscreen = rootView.findViewById(R.id.canteen_loading);
        // The loading screen stays hidden only when the parser exists and reports this canteen as
        // finished; canteenMenuParserHasContent hides it again later.
        if(canteenMenuParser == null || !canteenMenuParser.isFinished().get(displayedCanteen)) {
            //only display loading screen if isFinished is false
            loadingscreen.setVisibility(View.VISIBLE);
        }

        // Days past the plan wrap back to Monday. For example, a weekday number of 5 with
        // maxDisplayedDay 4 starts at day 0, while WESTEND (max 5) shows day 5 directly.
        if (cal.getTodayWeekdayNumber() > maxDisplayedDay) { // if the day is past the last day of the plan
            displayedDay = 0; //display monday's menu
        } else {
            displayedDay = cal.getTodayWeekdayNumber(); //if weekday then display today's canteen
        }
        mealRecyclerView = rootView.findViewById(R.id.canteen_menus_recyclerview);
        mealRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        if(canteenMenuParser!=null && canteenMenuParser.isFinished().get(displayedCanteen)) {
            canteenRecyclerAdapter = new CanteenRecyclerAdapter(canteenMenuParser.getWeekDayMenus(displayedCanteen, displayedDay), canteenMenuParser.getPropertyLookup(), context);
        } else {
            // An empty adapter is used until content arrives, so the item count is 0 and the
            // "unavailable" text shows beneath the loading screen. canteenMenuParserHasContent
            // later fills this same adapter instance.
            canteenRecyclerAdapter = new CanteenRecyclerAdapter(new ArrayList<>(), new HashMap<>(), context);
        }
        mealRecyclerView.setAdapter(canteenRecyclerAdapter);
        final TextView canteen_unavailable = rootView.findViewById(R.id.canteen_unavailable);
        if (canteenRecyclerAdapter.getItemCount() == 0) {
            canteen_unavailable.setVisibility(View.VISIBLE); //if canteen is unavailable display canteen_unavailable text view
        } else {
            canteen_unavailable.setVisibility(View.INVISIBLE);
        }
        final TextView currentDay = rootView.findViewById(R.id.canteen_currentDay);
        final TextView currentDate = rootView.findViewById(R.id.canteen_currentDate);
        currentDate.setText(cal.getDateAsString(displayedDay));
        currentDay.setText(numberToWeekday(context,displayedDay));
        FloatingActionButton fab_navigate = rootView.findViewById(R.id.navigation_btn);
        fab_navigate.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_map_marker_radius).color(Color.BLACK).paddingDp(8));
        fab_navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the start page and passes the displayed canteen's name, looked up by the
                // same index into canteen_places.
                activityInterface.openFragment(MainActivityInterface.FRAGMENT_STARTPAGE, getResources().getStringArray(R.array.canteen_places)[displayedCanteen]);
            }
        });

        //Initialize drawables for left and right button
        leftButtonDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_arrow_left).color(Color.BLACK).sizeDp(24);
        leftButtonDrawableGrayed = new IconicsDrawable(context, FontAwesome.Icon.faw_arrow_left).color(Color.GRAY).sizeDp(24);
        rightButtonDrawableGrayed = new IconicsDrawable(context, FontAwesome.Icon.faw_arrow_right).color(Color.GRAY).sizeDp(24);
        rightButtonDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_arrow_right).color(Color.BLACK).sizeDp(24);
        final ImageButton leftBtn = rootView.findViewById(R.id.canteen_button_left);
        final ImageButton rightBtn = rootView.findViewById(R.id.canteen_button_right);
        //set correct drawable for left button
        if (displayedDay == 0) {
            leftBtn.setImageDrawable(leftButtonDrawableGrayed);
        } else {
            leftBtn.setImageDrawable(leftButtonDrawable);
        }
        //Set correct drawable for right button
        if (displayedDay == maxDisplayedDay) {
            rightBtn.setImageDrawable(rightButtonDrawableGrayed);
        } else {
            rightBtn.setImageDrawable(rightButtonDrawable);
        }

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (displayedDay > 0) {
                    displayedDay--;
                    currentDay.setText(numberToWeekday(context,displayedDay));
                    currentDate.setText(cal.getDateAsString(displayedDay));
                    // Each step builds a fresh adapter for the new day instead of updating the old
                    // one, and the field is reassigned so canteenMenuParserHasContent refreshes
                    // the adapter currently shown.
                    canteenRecyclerAdapter = new CanteenRecyclerAdapter(canteenMenuParser.getWeekDayMenus(displayedCanteen,displayedDay), canteenMenuParser.getPropertyLookup(),context);
                    mealRecyclerView.setAdapter(canteenRecyclerAdapter);
                    if (canteenRecyclerAdapter.getItemCount() == 0) {
                        canteen_unavailable.setVisibility(View.VISIBLE); //if canteen is unavailable display canteen_unavailable text view
                    } else {
                        canteen_unavailable.setVisibility(View.INVISIBLE);
                    }
                    if (displayedDay == 0) {
                        leftBtn.setImageDrawable(leftButtonDrawableGrayed);
                    } else if (displayedDay == maxDisplayedDay-1) { //if displayedDay has just left the last day of the plan enable right button again
                        //right button was grayed out since the last possible day of the loaded plan was displayed
                        rightBtn.setImageDrawable(rightButtonDrawable);
                    }
                }
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at maxDisplayedDay, so for non-WESTEND canteens a click on day 4 does
                // nothing.
                if (displayedDay < maxDisplayedDay) {
                    displayedDay++;
                    currentDay.setText(numberToWeekday(context,displayedDay));
                    currentDate.setText(cal.getDateAsString(displayedDay));
                    canteenRecyclerAdapter = new CanteenRecyclerAdapter(canteenMenuParser.getWeekDayMenus(displayedCanteen,displayedDay), canteenMenuParser.getPropertyLookup(),context);
                    mealRecyclerView.setAdapter(canteenRecyclerAdapter);
                    if (canteenRecyclerAdapter.getItemCount() == 0) {
                        canteen_unavailable.setVisibility(View.VISIBLE); //if canteen is unavailable display canteen_unavailable text view
                    } else {
                        canteen_unavailable.setVisibility(View.INVISIBLE);
                    }
                    if (displayedDay == maxDisplayedDay) {
                        rightBtn.setImageDrawable(rightButtonDrawableGrayed);
                    } else if (displayedDay == 1){ //if displayedDay has just left the first day of the week enable left button again
                        //left button was grayed out since the first day of the week was displayed
                        leftBtn.setImageDrawable(leftButtonDrawable);
                    }
                }
            }
        });
        Utility.bold(context, rootView);
        return rootView;
    }

    /**
     * Sets the icons of the help overlay: one tap-gesture image and an up arrow in each of two
     * overlay layouts.
     */
    private void initializeOverlay(Context context) {
        ImageView overlay = rootView.findViewById(R.id.canteen_overlay_finger);
        overlay.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_gesture_tap).color(Color.WHITE).paddingDp(0));
        View layout = rootView.findViewById(R.id.canteen_overlay);
        // The same arrow id exists in both overlay layouts, so each one is looked up inside its
        // own parent layout rather than from rootView.
        overlay = layout.findViewById(R.id.canteen_overlay_arrow);
        overlay.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_up).color(Color.WHITE).paddingDp(12));

        layout = rootView.findViewById(R.id.canteen_overlay_loading);
        overlay = layout.findViewById(R.id.canteen_overlay_arrow);
        overlay.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_up).color(Color.WHITE).paddingDp(12));
    }

    @Override
    public void canteenMenuParserHasContent() {
        canteenMenuParser = Backend.canteen;
        canteenRecyclerAdapter.setCanteenGroups(canteenMenuParser.getWeekDayMenus(displayedCanteen,displayedDay));
        canteenRecyclerAdapter.setProperties(canteenMenuParser.getPropertyLookup());
        canteenRecyclerAdapter.notifyDataSetChanged();
        if (loadingscreen.getVisibility() == View.VISIBLE) {
            loadingscreen.setVisibility(View.INVISIBLE);
        }
        // The empty-list check is repeated because a finished parser can still have no meals for
        // this day.
        rootView.findViewById(R.id.canteen_unavailable).setVisibility(canteenRecyclerAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        try {
            // If activityInterface is null here, the catch below fetches the activity again and
            // retries, so the observer does not stay registered after the fragment is gone.
            activityInterface.unregisterCanteenObserver(this);
        } catch (NullPointerException ex) {
            activityInterface = (MainActivityInterface) getActivity();
            activityInterface.unregisterCanteenObserver(this);
        }
        super.onDestroy();
    }

    /**
     * Despite its name, this builds and shows a dialog of radio buttons, one per canteen, with the
     * displayed canteen preselected.
     */
    public void setTitleOnClickListener() {
        // Dialog content
        final LinearLayout l = new LinearLayout(context);
        l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        l.setOrientation(LinearLayout.VERTICAL);
        l.setPadding(getResources().getDimensionPixelSize(R.dimen.padding),
                getResources().getDimensionPixelSize(R.dimen.padding),
                getResources().getDimensionPixelSize(R.dimen.padding),
                getResources().getDimensionPixelSize(R.dimen.padding));
        TextView txt = new TextView(context);
        txt.setText(
                getResources().getString(R.string.canteen_choose_canteen));
        txt.setTextColor(getResources().getColor(R.color.text_color));
        txt.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.padding));
        l.addView(txt);

        // populate Dialog with selectable canteens
        final int[] canteenIdentifiers = {CANTEEN_X, CAFETERIA_X, CAFETERIA_FHC,
                BISTRO_MORGENBREEDE, WESTEND};
        for (final int canteenIdentifier : canteenIdentifiers) {
            String pickedCanteen =
                    getResources().getStringArray(R.array.canteen_places)[canteenIdentifier];
            RadioButton rb = new RadioButton(context);
            rb.setText(pickedCanteen);
            if (canteenIdentifier == displayedCanteen) rb.toggle();
            rb.setPadding(getResources().getDimensionPixelSize(R.dimen.text_padding),
                    getResources().getDimensionPixelSize(R.dimen.text_padding),
                    getResources().getDimensionPixelSize(R.dimen.text_padding),
                    getResources().getDimensionPixelSize(R.dimen.text_padding));
            rb.setTextColor(getResources().getColor(R.color.text_color));
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching canteen goes through the activity, which opens a new canteen
                    // fragment with the chosen id. performClick on the container then runs its
                    // listener, which dismisses the dialog.
                    activityInterface.openFragmentAndForceReload(MainActivityInterface.FRAGMENT_CANTEEN, canteenIdentifier);
                    l.performClick();
                }
            });
            l.addView(rb);
        }
        final ExtendedBuilder helpBuilder = new ExtendedBuilder(context);
        helpBuilder.setView(l);
        helpBuilder.create();

        // Set after the radio buttons are added; that is enough because the listener is only read
        // when performClick runs.
        l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpBuilder.dismiss();
            }
        });

        helpBuilder.show(l);
    }

    /**
     * Maps the day index to its title. 0 and any value outside 1 to 5 give Monday; for example 5
     * gives Saturday, which is reachable only for WESTEND.
     */
    private String numberToWeekday(Context context, int weekDayNumber) {
        switch (weekDayNumber) {
            case 1:
                return context.getString(R.string.canteen_tuesday_title);
            case 2:
                return context.getString(R.string.canteen_wednesday_title);
            case 3:
                return context.getString(R.string.canteen_thursday_title);
            case 4:
                return context.getString(R.string.canteen_friday_title);
            case 5:
                return context.getString(R.string.canteen_saturday_title);
            default:
                return context.getString(R.string.canteen_monday_title);

        }
    }

    @Override
    public void showMaterialShowcaseView() {

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity());
        sequence.setConfig(new ShowcaseConfig());

        View ShowcaseViewTarget = rootView.findViewById(R.id.canteen_menu_description);
        View ShowcaseViewTargetRight = rootView.findViewById(R.id.canteen_button_right);
        View ShowcaseViewTargetNavigate = rootView.findViewById(R.id.navigation_btn);
        View ShowcaseViewTargetBackup = rootView.findViewById(R.id.canteen_unavailable);

        //Disable accessibility around our showcases initially
        rootView.findViewById(R.id.canteen_main).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        try {
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                    .setTarget(ShowcaseViewTarget)
                    .setContentText(R.string.help_overlay_canteen_menu)
                    .setDismissText(R.string.help_overlay_next)
                    .withOvalShape()
                    .setShapePadding(600)
                    .build());
        } catch (NullPointerException e) {
            sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                    .setTarget(ShowcaseViewTargetBackup)
                    .setContentText(R.string.help_overlay_canteen_menu)
                    .setDismissText(R.string.help_overlay_next)
                    .withOvalShape()
                    .build());
        }

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(ShowcaseViewTargetRight)
                .setContentText(R.string.help_overlay_canteen_right)
                .setDismissText(R.string.help_overlay_next)
                .build());


        // The last item in the sequence carries the listener, so accessibility comes back only
        // after every step has been dismissed.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(ShowcaseViewTargetNavigate)
                .setContentText(R.string.help_overlay_canteen_navbtn)
                .setDismissText(R.string.help_overlay_next)
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                        rootView.findViewById(R.id.canteen_main).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                })
                .build());


        sequence.start();


    }

    @Override
    public int getTabId() {
        // Always reports tab 0 for this fragment.
        return 0;
    }
}
