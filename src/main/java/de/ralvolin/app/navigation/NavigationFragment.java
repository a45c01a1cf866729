package de.ralvolin.app.navigation;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.ExtendedBuilder;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.ralvolin.app.mapsforge.MapObserverInterface;
import de.ralvolin.app.mapsforge.UniMapView;
import de.ralvolin.app.navigation.recyclerview.DividerItemDecoration;
import de.ralvolin.app.navigation.recyclerview.RecyclerAdapter;
import de.ralvolin.app.navigation.recyclerview.RecyclerItemSelectedInterface;
import de.ralvolin.app.overlay.HelpOverlayInterface;
import de.elreno.shared.backend.navigation.Navigation_new;
import de.elreno.shared.backend.navigation.Node_new;
import de.elreno.shared.backend.navigation.description.DescriptionGenerator_new;
import de.elreno.shared.backend.navigation.description.Instruction_new;
import de.elreno.shared.backend.obstacles.Obstacle_new;
import de.elreno.shared.internal.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Shows the step-by-step navigation along a route. The route is received by a bundle.
 */
public class NavigationFragment extends Fragment implements HelpOverlayInterface, MapObserverInterface, RecyclerItemSelectedInterface {

    //Section arguments
    private static final String ARG_ROUTE = "route";
    private static final String ARG_SECTION_DESTINATION_NAME = "section_destination_name";
    private static final String ARG_SECTION_START_NAME = "section_start_name";

    //Start zoom level
    private static final byte STARTING_ZOOM_LEVEL = 18;

    //Constants for polystroke adaption
    private static final double POLY_ROUTE_STROKE_WIDTH_FACTOR = 3.563247E-17;
    private static final double POLY_ROUTE_STROKE_WIDTH_EXPONENT = 13.8179;
    private static final int POLY_ROUTE_STROKE_WIDTH_DIVISOR = 550;

    //Constants for position and destination marker
    private static final double POSITION_MARKER_VERTICAL_OFFSET_FACTOR = -0.0275;
    private static final double DESTINATION_MARKER_VERTICAL_OFFSET_FACTOR = -0.03375;
    private static final double DESTINATION_MARKER_HORIZONTAL_OFFSET_FACTOR = 0.021195;

    //Constants for adaption of the map
    private static final int NAVIGATION_FRAGMENT_OFFSET = -5;
    private static final int SWIPE_DIFFERENCE_FACTOR = 58246570;
    private static final double SWIPE_DIFFERENCE_EXPONENT_FACTOR = -0.6492946;
    private static final double SWIPE_DIFFERENCE_ADDEND = -22.55049;
    private static final int SWIPE_DIFFERENCE_DIVISOR = 1000000;
    private static final int ROUNDING_FACTOR = 10;
    private static final int BOTTOM_SHEET_BEHAVIOR_PEEK_HEIGHT_IN_DP = 105;

    private static final String TAG_NAVIGATION_FRAGMENT = "Navigation_Fragment";

    //Helper Vars
    private View rootView;
    private Navigation_new navigation;

    private int displayHeight;
    private int displayWidth;

    //Resources for map
    private UniMapView mapView;
    private Polyline polyRoute;
    private Polyline backgroundPolyRoute;
    private Marker positionMarker;
    private Marker destinationMarker;
    private Marker destinationBackgroundMarker;
    private int currentZoomLevel = STARTING_ZOOM_LEVEL;
    private int currentFloor;

    //Resources for steps/text
    private ArrayList<Instruction_new> instructions;
    private DescriptionGenerator_new descriptionGenerator;
    private int currentInstructionShown = 0;
    private TextView navTextView;
    private ImageView listExpansionButton;
    private ImageView directionImage;
    private ImageView lastInstr;
    private ImageView checkInstr;
    private FloatingActionButton ttsButton;
    private TextToSpeech textToSpeech;
    private BottomSheetBehavior mBottomSheetBehavior;
    private int lastBottomSheetBehavior;
    private TextView remainingTimeTextView;
    private TextView remainingDistanceTextView;
    private IconicsDrawable listExpansionButtonDownDrawable;
    private IconicsDrawable listExpansionButtonUpDrawable;
    private String destinationName;
    private String startName;
    private RecyclerView instructionsRecyclerView;

    private RecyclerAdapter instructionsRecyclerAdapter;
    private MainActivityInterface mainActivityInterface;

    //Step detection fields
    private int steps = 0;
    private SensorEventListener stepListener;

    //Context field
    private Context context;

    /**
     * Return a new instance of this fragment with the given parameters.
     *
     * @param route           the nodes of the route
     * @param startName       name of the start
     * @param destinationName name of the destination
     * @return A new instance of fragment NavigationFragment.
     */
    public static NavigationFragment newInstance(ArrayList<Node_new> route, String startName, String destinationName) {

        NavigationFragment fragment = new NavigationFragment();

        // Each node is converted so the route can be put into the bundle as a parcelable list.
        ArrayList<NavigationFragmentNode> navigationRoute = new ArrayList<>();
        for (Node_new node : route) {
            navigationRoute.add(NavigationFragmentNode.nodeToNavigationFragmentNode(node));
        }

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ROUTE, navigationRoute);
        args.putString(ARG_SECTION_DESTINATION_NAME, destinationName);
        args.putString(ARG_SECTION_START_NAME, startName);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Executed when the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Getting the arguments to the layout
        ArrayList<Node_new> route = (ArrayList<Node_new>) getArguments().getSerializable(ARG_ROUTE);
        destinationName = getArguments().getString(ARG_SECTION_DESTINATION_NAME);
        startName = getArguments().getString(ARG_SECTION_START_NAME);

        //Inflate the layout of the fragment
        rootView = inflater.inflate(R.layout.navigation, container, false);
        //Get context
        context = this.getContext();
        mainActivityInterface = (MainActivityInterface) getActivity();

        //Initialize Drawables for the button
        listExpansionButtonUpDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_chevron_circle_up)
                .color(Utility.getColorWrapper(context, R.color.colorPrimary)).sizeDp(40);
        listExpansionButtonDownDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_chevron_circle_down)
                .color(Utility.getColorWrapper(context, R.color.colorPrimary)).sizeDp(40);

        navTextView = rootView.findViewById(R.id.navigation_main_row_direction_description);
        // enable auto resizing of the text
        TextViewCompat.setAutoSizeTextTypeWithDefaults(navTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // set alignment of the text
        navTextView.setGravity(Gravity.START | Gravity.CENTER);
        //Get screen size parameters
        initializeScreenSize();
        //Get the navigation backend
        navigation = Backend.navigation;
        remainingTimeTextView = rootView.findViewById(R.id.navDauer);
        remainingDistanceTextView = rootView.findViewById(R.id.navEntfernung);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(remainingTimeTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // set alignment time with auto resizing
        remainingTimeTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(remainingDistanceTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // set alignment distance with auto resizing
        remainingDistanceTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

        // generate instruction descriptions
        descriptionGenerator = new DescriptionGenerator_new(mainActivityInterface);
        instructions = descriptionGenerator.makeDescription(route);
        // set needed variables for drawing map and first instructions
        Instruction_new firstInstruction = instructions.get(0);
        currentFloor = firstInstruction.getNode().getIndoorLevel();

        //Add the arrows icons to the page
        addImagesToPage(rootView);

        //Get the button for TTS and set the listener
        if (ttsButton != null)
            ttsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean readInstructions = mainActivityInterface.getBackendDatabaseHandler().getBoolean("read_instructions");
                    Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
                    //If readInstructions is true, change it to false, show a Toast notification and update button icon
                    if (readInstructions) {
                        mainActivityInterface.getBackendDatabaseHandler().saveBoolean("read_instructions", false);
                        toast.setText(R.string.navigation_sound_muted_toast);
                        ttsButton.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_volume_off)
                                .color(Utility.getColorWrapper(context, R.color.colorPrimary)).paddingDp(8));
                    }
                    //Otherwise change readInstructions to true. Show Toast and update button icon
                    else {
                        mainActivityInterface.getBackendDatabaseHandler().saveBoolean("read_instructions", true);
                        toast.setText(R.string.navigation_sound_unmuted_toast);
                        ttsButton.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_volume_high)
                                .color(Utility.getColorWrapper(context, R.color.colorPrimary)).paddingDp(8));
                    }
                    toast.show();
                }
            });

        //Initialise textToSpeech
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // set language after initialization of TextToSpeech (0: German, 2: Spanish, otherwise English)
                    if (mainActivityInterface.getLanguage() == 0)
                        textToSpeech.setLanguage(Locale.GERMAN);
                    else if (mainActivityInterface.getLanguage() == 2)
                        textToSpeech.setLanguage(new Locale("es", "ES"));
                    else
                        textToSpeech.setLanguage(Locale.ENGLISH);

                    // if read_instructions was true in the settings, then read instructions directly
                    if (mainActivityInterface.getBackendDatabaseHandler().getBoolean("read_instructions")) {
                        // Read the first step
                        String text = Utility.longDescriptionWithMeters(instructions.get(currentInstructionShown).getLongDescription(), context);
                        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }
        });

        // SensorManager for getting SensorEvents
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        //Step detection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Sensor stepDetector = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

            if (stepDetector != null) {
                sensorManager.registerListener(stepListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(SensorEvent sensorEvent) {
                        // Every step event increments steps and moves the marker along the current
                        // segment. Steps are only counted on KitKat and later, and only when the
                        // device has a step detector.
                        if (sensorEvent.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                            steps++;
                            updateMapAndDescriptionByMovement();
                        }
                    }

                    @Override
                    public void onAccuracyChanged(Sensor sensor, int i) {
                    }
                }, stepDetector, SensorManager.SENSOR_DELAY_FASTEST);
            }
        }

        listExpansionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseInstructionList();
            }
        });

        navTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseInstructionList();
            }
        });

        ImageView navImageView = rootView.findViewById(R.id.navigation_main_row_direction_icon);
        navImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandOrCollapseInstructionList();
            }
        });

        NestedScrollView bottomSheet = rootView.findViewById(R.id.navigation_bottom_sheet);
        // disable nested scrolling of the bottom sheet
        bottomSheet.setNestedScrollingEnabled(false);
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        mBottomSheetBehavior.setPeekHeight(Utility.dpToPixels(BOTTOM_SHEET_BEHAVIOR_PEEK_HEIGHT_IN_DP));
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        lastBottomSheetBehavior = BottomSheetBehavior.STATE_COLLAPSED;

        // change expansion button and map position according to bottom sheet behavior
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                //If new state is collapsed, change image and map position
                if (newState == BottomSheetBehavior.STATE_COLLAPSED && newState != lastBottomSheetBehavior) {
                    listExpansionButton.setImageDrawable(listExpansionButtonUpDrawable);
                    moveMapAfterNavigationListChanged(false);
                    lastBottomSheetBehavior = newState;
                }
                //If new state is expanded, change image and map position
                else if (newState == BottomSheetBehavior.STATE_EXPANDED && newState != lastBottomSheetBehavior) {
                    listExpansionButton.setImageDrawable(listExpansionButtonDownDrawable);
                    moveMapAfterNavigationListChanged(true);
                    lastBottomSheetBehavior = newState;
                }
            }
        });

        final RelativeLayout navigationMainRow = rootView.findViewById(R.id.navigation_main_row);

        // set the peek height once the main row has been laid out
        ViewTreeObserver vto = navigationMainRow.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the peek height be set only once, from the first
                // layout. The 105 dp set earlier is used until then. The older method name is the
                // only one available before Jelly Bean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    navigationMainRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    navigationMainRow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // add padding to peek height
                mBottomSheetBehavior.setPeekHeight(navigationMainRow.getHeight() + (int) getResources().getDimension(R.dimen.padding_big));
            }
        });

        // set up for scrolling through list
        instructionsRecyclerView = rootView.findViewById(R.id.navigation_route_description);
        RecyclerView.LayoutManager instructionsRecyclerViewLayoutManager = new LinearLayoutManager(context);
        instructionsRecyclerView.setLayoutManager(instructionsRecyclerViewLayoutManager);
        setUpRecyclerView();

        // set up map
        mapView = rootView.findViewById(R.id.navigation_map);
        mapView.addMapObserver(this);
        mapView.initMap(context, mapView, (byte) currentZoomLevel, currentFloor, null, true);

        //Mark all blocked nodes in this level
        Utility.markBlockedNodes(context, mainActivityInterface.getBackendDatabaseHandler(), mapView, currentFloor);
        // set offset before getting Map Position and centering
        mapView.setCurrentLevelWithOffset(route.get(0).getOffset());

        //Set the view of the route text
        updateTimeAndDistance();
        setTextAndImage(firstInstruction);

        // init poly Route
        initPolyRoute(instructions);

        // initialize the position Marker on the user's coordinates
        initializePositionMarker(firstInstruction.getNode());

        // initialize the destination Marker on the destination's coordinates
        initializeDestinationMarker(instructions.get(instructions.size() - 1).getNode());

        // add Layers
        // order down up:
        // positionMarker
        mapView.addLayer(positionMarker);
        if (currentFloor == instructions.get(instructions.size() - 1).getNode().getIndoorLevel()) {
            // Background marker first so the checkered flag is drawn over the white one.
            mapView.addLayer(destinationBackgroundMarker);
            mapView.addLayer(destinationMarker);
        }

        // The first centre is the unshifted marker position, matching the sheet's initial
        // collapsed state.
        mapView.getModel().mapViewPosition.setCenter(positionMarker.getLatLong());

        //Set the actions to for the step (check) and back (step back) buttons
        checkInstr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // increase the position of the current step
                if (currentInstructionShown < instructions.size() - 1) {
                    // current step changes, so resetting steps means new instruction, so it has to start at 0 steps
                    steps = 0;
                    currentInstructionShown++;
                    Instruction_new currentInstruction = instructions.get(currentInstructionShown);
                    // remove finished step from instructionsRecyclerView
                    instructionsRecyclerAdapter.removeFirstInstruction();
                    updateRoute(currentInstruction);

                    // talk at each check instruction
                    // read current step if read_instructions is true
                    if (mainActivityInterface.getBackendDatabaseHandler().getBoolean("read_instructions")) {
                        // read new step
                        String text = Utility.longDescriptionWithMeters(currentInstruction.getLongDescription(), context);
                        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                    }
                }
            }
        });

        lastInstr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentInstructionShown > 0) {
                    // current step changes, so resetting steps means new instruction, so it has to start at 0 steps
                    steps = 0;
                    currentInstructionShown--;
                    Instruction_new currentInstruction = instructions.get(currentInstructionShown);
                    // add old step to instructionsRecyclerView
                    instructionsRecyclerAdapter.addFirstInstruction(instructions.get(currentInstructionShown + 1));
                    updateRoute(currentInstruction);
                }
            }
        });

        Utility.bold(context, rootView);

        return rootView;
    }

    /**
     * Get the state of bottom sheet
     *
     * @return true, if bottom sheet is expanded; false, otherwise
     */
    public boolean isExpanded() {
        // Reports the last state handled by the sheet callback, not the live state, so it keeps
        // the previous value while the sheet is dragging or settling.
        return lastBottomSheetBehavior == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Expand or collapses the instruction list depending on its current state
     */
    private void expandOrCollapseInstructionList() {
        // Taps while the sheet is dragging, settling or hidden do nothing.
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        else if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Initialize the displays screen size in the displayHeight, and displayWidth variables.
     */
    private void initializeScreenSize() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display;
        display = wm.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        displayWidth = size.x;
        displayHeight = size.y;
    }

    private void setUpRecyclerView() {
        ArrayList<Instruction_new> trimmedInstructions = new ArrayList<>(instructions);
        // remove first instruction which is currently shown in main view
        if (trimmedInstructions.size() > 0) {
            trimmedInstructions.remove(0);
        }

        instructionsRecyclerAdapter = new RecyclerAdapter(context, trimmedInstructions, NavigationFragment.this);
        instructionsRecyclerView.setAdapter(instructionsRecyclerAdapter);
        // recycler view size is not fixed
        instructionsRecyclerView.setHasFixedSize(false);
        // enable nested scrolling inside recycler view
        instructionsRecyclerView.setNestedScrollingEnabled(true);

        instructionsRecyclerView.addItemDecoration(new DividerItemDecoration(context));

        // implementation for collapsing bottom sheet, if list should be scrolled up
        final GestureDetector ges = new GestureDetector(context, new GestureListener());

        // The gesture detector only watches touches on the list; the list's own scrolling and item
        // clicks still get every event.
        instructionsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ges.onTouchEvent(event);
                /*
                With this on touch listener we don't overwrite the return value of onTouchEvent, which is false.
                Otherwise the list will be not clickable.
                 */
                return false;
            }
        });
    }

    /**
     * Initializes the polyRoute with a default paint
     */
    private void initPolyRoute(ArrayList<Instruction_new> instructionList) {

        // paint for normal route
        int red = Color.red(Color.BLUE);
        int green = Color.green(Color.BLUE);
        int blue = Color.blue(Color.BLUE);

        Paint paintStroke = AndroidGraphicFactory.INSTANCE.createPaint();
        paintStroke.setColor(Color.BLUE);
        paintStroke.setStyle(Style.STROKE);
        // Stroke width grows steeply with zoom and linearly with screen width. Worked example: at
        // zoom 18, 3.563247E-17 * 18^13.8179 is about 7.89; with a 1080 px wide screen, times 1080
        // / 550 gives about 15.5, cast to 15 px. At zoom 20 the same screen gives about 66 px.
        paintStroke.setStrokeWidth((int) (POLY_ROUTE_STROKE_WIDTH_FACTOR * Math.pow(currentZoomLevel,
                POLY_ROUTE_STROKE_WIDTH_EXPONENT) * displayWidth / POLY_ROUTE_STROKE_WIDTH_DIVISOR));
        polyRoute = new Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);

        // paint for background route
        Paint paintFill = AndroidGraphicFactory.INSTANCE.createPaint();
        paintFill.setColor(Color.argb(100, red, green, blue));
        paintFill.setStyle(Style.STROKE);
        paintFill.setStrokeWidth((int) (POLY_ROUTE_STROKE_WIDTH_FACTOR * Math.pow(currentZoomLevel,
                POLY_ROUTE_STROKE_WIDTH_EXPONENT) * displayWidth / POLY_ROUTE_STROKE_WIDTH_DIVISOR));
        backgroundPolyRoute = new Polyline(paintFill, AndroidGraphicFactory.INSTANCE);

        // get Latitude/Longitude of route
        List<LatLong> geoPoints = polyRoute.getLatLongs();
        List<LatLong> fillPoints = backgroundPolyRoute.getLatLongs();

        // add every instruction to fill polyline
        for (int i = 0; i < instructionList.size(); i++) {
            Node_new node = instructionList.get(i).getNode();
            fillPoints.add(new LatLong(node.getLat(), node.getLon()));
        }

        // add instruction only to the instructions of the current level to stroke polyline
        int i = 0;
        // The stroke line takes instructions only until the first one on another floor, so nodes
        // on a later return to this floor are not included. Example: levels [0, 0, 0, 1, 1] on
        // floor 0 put the first three nodes into the stroke.
        while (i < instructionList.size() && instructionList.get(i).getNode().getIndoorLevel() == currentFloor) {
            Node_new node = instructionList.get(i).getNode();
            geoPoints.add(new LatLong(node.getLat(), node.getLon()));
            i++;
        }

        // add first instruction of the 'next floor route' to connect both routes
        if (i != instructionList.size()) {
            geoPoints.add(new LatLong(instructionList.get(i).getNode().getLat(), instructionList.get(i).getNode().getLon()));
        }

        mapView.addLayer(backgroundPolyRoute);
        mapView.addLayer(polyRoute);
    }

    /**
     * Loads the new map if the floor changes and updates the route, the marker and the description.
     *
     * @param instruction The instruction which should be shown
     */
    private void updateRoute(Instruction_new instruction) {
        setTextAndImage(instruction);

        Node_new node = instruction.getNode();
        // A floor change rebuilds the whole map for the new level. Destination markers and blocked
        // nodes therefore have to be added again below, and only on the destination floor for the
        // markers.
        if (node.getIndoorLevel() != currentFloor) {
            currentFloor = node.getIndoorLevel();
            Node_new destinationNode = instructions.get(instructions.size() - 1).getNode();

            LatLong newCenter;
            // if bottom sheet is collapsed, then center is current position of positionMarker
            if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                newCenter = positionMarker.getLatLong();
            }
            // if bottom sheet is expanded, then we have to change the center of the new map
            else {
                newCenter = new LatLong(
                        // shift the map down so that the route stays in the visible part
                        positionMarker.getLatLong().latitude - calcSwipeDifference(currentZoomLevel),
                        positionMarker.getLatLong().longitude
                );
            }

            //Setup the layout and the map
            mapView.initMap(context, mapView, (byte) currentZoomLevel, currentFloor, newCenter, true);

            // after initialization of map on new floor, the destination marker have to be added if it is the destination floor
            if (currentFloor == destinationNode.getIndoorLevel()) {
                mapView.addLayer(destinationBackgroundMarker);
                mapView.addLayer(destinationMarker);
            }

            //Mark all blocked nodes in this level
            Utility.markBlockedNodes(context, mainActivityInterface.getBackendDatabaseHandler(), mapView, currentFloor);
        }

        // get the points of the current polyRoute
        List<LatLong> geoPoints = polyRoute.getLatLongs();

        // remove old poly Route from map
        mapView.getLayerManager().getLayers().remove(backgroundPolyRoute);
        mapView.getLayerManager().getLayers().remove(polyRoute);
        geoPoints.clear();

        // add new coordinates from current instruction until the next floor change
        int i = currentInstructionShown;
        // The stroke line restarts at the current instruction, so already passed parts disappear.
        // It also stops at the first floor change, as in initPolyRoute.
        while (i < instructions.size() && instructions.get(i).getNode().getIndoorLevel() == currentFloor) {
            Node_new shownNode = instructions.get(i).getNode();
            geoPoints.add(new LatLong(shownNode.getLat(), shownNode.getLon()));
            i++;
        }

        // add first instruction of the 'next floor route' to connect both routes
        if (i != instructions.size()) {
            geoPoints.add(new LatLong(instructions.get(i).getNode().getLat(), instructions.get(i).getNode().getLon()));
        }

        // add new poly Route to map
        mapView.getLayerManager().getLayers().add(1, backgroundPolyRoute);
        mapView.getLayerManager().getLayers().add(1, polyRoute);

        // update PositionMarker
        updateMarker(node.getLat(), node.getLon());

        // set offset before getting Map Position and centering
        mapView.setCurrentLevelWithOffset(node.getOffset());

        // update timer
        updateTimeAndDistance();
    }

    /**
     * Updates the position of the position marker and moves the map to it.
     *
     * @param lat The new latitude of the marker
     * @param lon The new longitude of the marker
     */
    private void updateMarker(double lat, double lon) {
        // remove old marker
        mapView.getLayerManager().getLayers().remove(positionMarker);

        // update positionMarker to new position
        positionMarker.setLatLong(new LatLong(lat, lon));

        // add new marker to map
        mapView.addLayer(positionMarker);

        // Same centring rule as in updateRoute. With the sheet not collapsed, the centre is moved
        // by the swipe difference so the marker stays in the part of the map not covered by the
        // list.
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            mapView.getModel().mapViewPosition.animateTo(positionMarker.getLatLong());
        } else {
            LatLong newCenter = new LatLong(
                    // shift the map down so that the route stays in the visible part
                    positionMarker.getLatLong().latitude - calcSwipeDifference(currentZoomLevel),
                    positionMarker.getLatLong().longitude
            );
            mapView.getModel().mapViewPosition.animateTo(newCenter);
        }
    }

    /**
     * Updates the position of the positionMarker based on the movement of the user. Additionally the remaining
     * distance to the next instruction is shown.
     */
    private void updateMapAndDescriptionByMovement() {
        // On the last instruction there is no next node to move towards, so step events are
        // ignored.
        if (currentInstructionShown == instructions.size() - 1) return;

        Node_new a = instructions.get(currentInstructionShown).getNode();
        Node_new b = instructions.get(currentInstructionShown + 1).getNode();

        // distance, which users walked since reaching current Node
        double walkedDistance = getStepLengthMeter() * steps;

        // current instruction, which is shown in swipe-up menu/ at top bottom sheet
        Instruction_new currentInstruction = instructions.get(currentInstructionShown);

        // remaining Distance to the next node = distance of current instruction minus distance walked by the user since reaching current Node
        double remainingDistance = currentInstruction.getDistance() - walkedDistance;

        // exit the function if user has walked too far and does not encounter another Node
        if (remainingDistance <= -getStepLengthMeter()) return;
        // do not show a negative remaining distance
        if (remainingDistance < 0) remainingDistance = 0;

        double changeLat = b.getLat() - a.getLat();
        double changeLon = b.getLon() - a.getLon();

        // factor for position of user between two nodes
        double p = walkedDistance / currentInstruction.getDistance();

        // new distance between point a and current position
        double newLat = p * changeLat;
        double newLon = p * changeLon;
        // If already walked too far, set position to b
        if (Math.abs(newLat) > Math.abs(changeLat)) {
            newLat = changeLat;
            newLon = changeLon;
        }

        updateMarker(a.getLat() + newLat, a.getLon() + newLon);

        // generate instruction
        Instruction_new instruction = descriptionGenerator.generateInstruction(remainingDistance, currentInstruction.getDirection(), currentInstruction.getNode());

        navTextView.setText(instruction.getShortDescription());
    }

    /**
     * Initializes the positionMarker on a given Node
     */
    private void initializePositionMarker(Node_new node) {
        IconicsDrawable userLocationDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_street_view).sizeDp(30);
        Bitmap locationBitmap = AndroidGraphicFactory.convertToBitmap(userLocationDrawable);

        LatLong destinationPosition = new LatLong(node.getLat(),
                node.getLon());

        // Offsets are scaled to screen width. Example: on a 1080 px wide screen the position
        // marker is moved by -0.0275 * 1080 = -29.7, cast to -29 px.
        int difference = (int) (POSITION_MARKER_VERTICAL_OFFSET_FACTOR * displayWidth);
        positionMarker = new Marker(destinationPosition, locationBitmap, 0, difference);
    }

    /**
     * Initializes the destinationMarker on a given Node
     */
    private void initializeDestinationMarker(Node_new node) {
        IconicsDrawable whiteFlagDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_flag)
                .color(Color.WHITE).sizeDp(30);
        IconicsDrawable flagDrawable = new IconicsDrawable(context, FontAwesome.Icon.faw_flag_checkered).sizeDp(30);

        Bitmap whiteFlagBackgroundBitmap = AndroidGraphicFactory.convertToBitmap(whiteFlagDrawable);
        Bitmap flagBitmap = AndroidGraphicFactory.convertToBitmap(flagDrawable);

        LatLong destinationPosition = new LatLong(node.getLat(), node.getLon());

        // The vertical offset scales with display width and the horizontal one with display
        // height. Example: 1080 x 1920 gives -36 px vertical and 40 px horizontal. Both flag
        // markers share them, so the white flag stays exactly behind the checkered one.
        int verticalOffset = (int) (DESTINATION_MARKER_VERTICAL_OFFSET_FACTOR * displayWidth);
        int horizontalOffset = (int) (DESTINATION_MARKER_HORIZONTAL_OFFSET_FACTOR * displayHeight);

        destinationBackgroundMarker = new Marker(destinationPosition, whiteFlagBackgroundBitmap, horizontalOffset, verticalOffset);
        destinationMarker = new Marker(destinationPosition, flagBitmap, horizontalOffset, verticalOffset);
    }

    /**
     * Updates the time and distance messages based on the current instruction
     */
    private void updateTimeAndDistance() {
        // Sums the distance of the current and all following instructions. Example: 0.4 m left
        // shows 1 m, so a remaining bit is never shown as 0 m.
        ArrayList<Instruction_new> remainingInstructions = new ArrayList<>(instructions.subList(currentInstructionShown, instructions.size()));
        double distance = 0;
        // calculate the time and distance from the instructions and display it
        for (int i = 0; i < remainingInstructions.size(); i++) {
            distance = distance + remainingInstructions.get(i).getDistance();
        }
        // Be clear when less than a meter,
        // so give at least 1 meter as displayed length
        // show good rounded value
        if (distance < 1.0 && distance > 0) {
            distance = 1;
        } else if (distance < 0) {
            distance = 0;
        } else {
            distance = Math.round(distance * ROUNDING_FACTOR) / (double) ROUNDING_FACTOR;
        }
        //TODO generate time correctly
        changeTime((int) distance / 100);
        changeDistance(distance);
    }

    /**
     * Sets the time shown on the main page to the new value
     *
     * @param minutes remaining time in minutes
     */
    private void changeTime(int minutes) {
        if (remainingTimeTextView != null) {
            // Any value under one minute, including 0, is shown as "<1". The content description
            // still carries the plain number.
            if (minutes < 1) {
                //Note: Here using "<1" may alter the accessibility of the displayed description. For now, however, this seems
                // to be not a problem. This is also far less complicated than to use the plurals syntax (for this use case).
                String timeString = ": <1";

                remainingTimeTextView.setText(getString(R.string.mainPage_duration, timeString,
                        (getString(R.string.navigation_item_minutes))));
                remainingTimeTextView.setContentDescription(getString(R.string.mainPage_time_contentDescription,
                        String.format(Locale.getDefault(), "%d", minutes)));
            } else {
                String timeString = ": " + minutes;

                remainingTimeTextView.setText(getString(R.string.mainPage_duration, timeString,
                        (getString(R.string.navigation_item_minutes))));
                remainingTimeTextView.setContentDescription(getString(R.string.mainPage_time_contentDescription,
                        String.format(Locale.getDefault(), "%d", minutes)));

            }
        }
    }

    /**
     * Sets the distance shown on the main page to the new value
     *
     * @param distance remaining distance in meters
     */
    private void changeDistance(double distance) {
        // The distance is shown with no decimals in both the text and the content description.
        String distanceString = ": " + String.format(Locale.getDefault(), "%.0f", distance);
        if (remainingDistanceTextView != null) {
            remainingDistanceTextView.setText(getString(R.string.mainPage_distance, distanceString,
                    (getString(R.string.navigation_item_meter))));
            remainingDistanceTextView.setContentDescription(getString(R.string.mainPage_distance_contentDescription,
                    String.format(Locale.getDefault(), "%.0f", distance)));
        }
    }

    /**
     * Changes the shown text and arrow based on the distance and direction of a given instruction.
     *
     * @param instruction The instruction which should be shown
     */
    private void setTextAndImage(Instruction_new instruction) {
        navTextView.setText(instruction.getShortDescription());
        directionImage.setImageDrawable(Utility.getInstructionImage(context, instruction));
        // Set content description
        directionImage.setContentDescription(Utility.getContentDescriptionForNavigationImage(instruction.getDirection(), context));
    }

    /**
     * Executed on ending the fragment. Destroys the resources of the map view, shuts the speech
     * engine down and stops the step detection.
     */
    @Override
    public void onDestroy() {
        // mapView is null if the fragment is destroyed before its view was created.
        if (mapView != null)
            mapView.destroyAll();
        if (textToSpeech != null)
            textToSpeech.shutdown();
        if (stepListener != null)
            ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(stepListener);
        super.onDestroy();
    }

    /**
     * Method which will be called whenever there is a map change.
     * Tap type 2 opens the dialog for reporting an obstacle, tap type 0 adapts the route to the zoom level.
     */
    @Override
    public void updateMapState(final LatLong position, int tapType) {
        Log.d("LongTouchEvent", "updating map state");
        // open the dialog for reporting an obstacle at the tapped position
        if (tapType == EVENT_LONG_CLICK) {
            Log.d("LongTouchEvent", "starting dialog");
            showErrorEncounteredPopUp(position);
        }

        // on zooming the size of the route has to be recalculated
        if (tapType == EVENT_UP) {
            // If new zoom level unequal old zoom level then recalculate route size
            byte actualZoomLevel = mapView.getModel().mapViewPosition.getZoomLevel();
            if (actualZoomLevel != currentZoomLevel) {
                // Widths at or below the starting level are all drawn as the starting-level width
                // (updateRouteSize clamps to it). A change that stays within that range only
                // records the new level and skips the redraw, because the width would not change.
                if (currentZoomLevel <= STARTING_ZOOM_LEVEL && actualZoomLevel <= STARTING_ZOOM_LEVEL) {
                    currentZoomLevel = actualZoomLevel;
                } else {
                    currentZoomLevel = actualZoomLevel;
                    // the size of the route changes on zooming
                    updateRouteSize();
                }
            }
        }
    }

    /*
    Offset of the map depending on the display height
     */
    @Override
    public int getOffset() {
        // NAVIGATION_FRAGMENT_OFFSET is negative, so the offset is negative. Example: a 1920 px
        // tall display gives -384.
        return displayHeight / NAVIGATION_FRAGMENT_OFFSET;
    }

    /**
     * Update the size of the route according the actual zoom level.
     */
    private void updateRouteSize() {
        int zoomLevel = currentZoomLevel;
        // Clamp to the starting level so the route never becomes thinner than its initial width
        // when zoomed out.
        if (currentZoomLevel < STARTING_ZOOM_LEVEL) zoomLevel = STARTING_ZOOM_LEVEL;
        double strokeWidth = POLY_ROUTE_STROKE_WIDTH_FACTOR * Math.pow(zoomLevel,
                POLY_ROUTE_STROKE_WIDTH_EXPONENT) * displayWidth / POLY_ROUTE_STROKE_WIDTH_DIVISOR;
        mapView.getLayerManager().getLayers().remove(polyRoute);
        Paint paintStrokeW = polyRoute.getPaintStroke();
        paintStrokeW.setStrokeWidth((int) strokeWidth);
        mapView.getLayerManager().getLayers().remove(backgroundPolyRoute);
        Paint paintFillW = backgroundPolyRoute.getPaintStroke();
        paintFillW.setStrokeWidth((int) strokeWidth);

        // Here the order is the reverse of updateRoute: the background ends up at index 1 and
        // polyRoute at index 2.
        mapView.getLayerManager().getLayers().add(1, polyRoute);
        mapView.getLayerManager().getLayers().add(1, backgroundPolyRoute);
    }

    /**
     * Show a custom dialog in which the user can say which kind of error he found.
     */
    private void showErrorEncounteredPopUp(final LatLong position) {
        final ExtendedBuilder helpBuilder = new ExtendedBuilder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View showErrorView = layoutInflater.inflate(R.layout.navigation_report_what, null);

        helpBuilder.setView(showErrorView);

        // create the dialog
        helpBuilder.create();
        final RadioGroup radioGroup = showErrorView.findViewById(R.id.radioGroup);

        // set the default choice
        radioGroup.check(R.id.radio_broken_elevator);
        Button btnNext = showErrorView.findViewById(R.id.report_btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int obstacleType;
                // Obstacle codes: 1 broken elevator, 2 not accessible, 3 passage closed. Any other
                // checked button, including the last option, maps to 4.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radio_broken_elevator:
                        obstacleType = 1;
                        break;
                    case R.id.radio_not_accesible:
                        obstacleType = 2;
                        break;
                    case R.id.radio_passage_closed:
                        obstacleType = 3;
                        break;
                    default:
                        obstacleType = 4;
                }
                checkAndSaveObstacle(position, obstacleType);
                helpBuilder.dismiss();
            }
        });
        Button btnCanceled = showErrorView.findViewById(R.id.report_btn_cancel);
        btnCanceled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpBuilder.dismiss();
            }
        });
        // display dialog with proper layout
        helpBuilder.show(showErrorView);
    }

    private void checkAndSaveObstacle(final LatLong position, final int obstacleType) {
        final ExtendedBuilder helpBuilder = new ExtendedBuilder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // setup the alert builder
        final View showErrorView = layoutInflater.inflate(R.layout.navigation_report, null);
        helpBuilder.setView(showErrorView);
        // create the dialog
        helpBuilder.create();

        TextView errorType = showErrorView.findViewById(R.id.type);
        final String reportedObstacleText = Utility.obstacleAsString(obstacleType, context);
        errorType.setText(reportedObstacleText);

        UniMapView edit_map_view = showErrorView.findViewById(R.id.navigation_map);

        // The preview map always opens at zoom 18, centred on the tapped point, on the current
        // floor.
        edit_map_view.initMap(context, edit_map_view, (byte) 18, currentFloor, position, true);

        //Mark all blocked nodes in this level
        Utility.markBlockedNodes(context, mainActivityInterface.getBackendDatabaseHandler(), edit_map_view, currentFloor);
        Marker marker = Utility.initializePositionMarker(position, context);
        edit_map_view.addLayer(marker);

        Button btnSave = showErrorView.findViewById(R.id.report_btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks at the tapped position on the currently shown floor.
                Obstacle_new obstacle = navigation.block(position.getLatitude(), position.getLongitude(), currentFloor, obstacleType);
                // nearest node is too far away
                if (obstacle == null) {
                    Utility.createAlertDialog(context, context.getString(R.string.mainPage_report_obstacle_nothing_near_to_block))
                            .setPositiveButton(context.getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).create().show();
                } else {
                    showReportDialog(reportedObstacleText, obstacle);
                }
                // This dialog is closed in both outcomes; the follow-up dialog or alert is shown
                // on its own.
                helpBuilder.dismiss();
            }
        });

        Button btnCanceled = showErrorView.findViewById(R.id.report_btn_cancel);
        btnCanceled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpBuilder.dismiss();
            }
        });

        // display dialog with proper layout
        helpBuilder.show(showErrorView);
    }

    /**
     * Shows a dialog asking whether the report of the obstacle should be sent.
     * In both cases the navigation is started again.
     */
    private void showReportDialog(final String typeOfError, final Obstacle_new obstacle) {

        final ExtendedBuilder helpBuilder = new ExtendedBuilder(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // setup the alert builder
        final View showErrorView = layoutInflater.inflate(R.layout.report_dialog, null);
        helpBuilder.setView(showErrorView);
        // create the dialog
        helpBuilder.create();
        Button btnSend = showErrorView.findViewById(R.id.report_btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Node_new startNode = instructions.get(0).getNode();
                Node_new destinationNode = instructions.get(instructions.size() - 1).getNode();

                // Only the first blocked node ID is sent, so the obstacle must have at least one.
                Utility.sendErrorMail(obstacle.getLatitude(), obstacle.getLongitude(), obstacle.getLevel(), obstacle.getBlockedNodesIDs().get(0), typeOfError, obstacle.getNearestRoom(), getContext(), true, startNode, destinationNode);
                startNewNavigation();
                helpBuilder.dismiss();
            }
        });

        Button btnCanceled = showErrorView.findViewById(R.id.report_btn_cancel);
        btnCanceled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling restarts navigation just as sending does; only the mail is skipped.
                startNewNavigation();
                helpBuilder.dismiss();
            }
        });

        // display dialog with proper layout
        helpBuilder.show(showErrorView);
    }

    private void startNewNavigation() {
        //Restart the navigation process with the original inputs
        if (currentInstructionShown == 0 || currentInstructionShown == instructions.size() - 1) {
            // If first instruction or last is shown, then start at begin
            mainActivityInterface.openFragmentAndForceReload(MainActivityInterface.FRAGMENT_STARTPAGE, startName, destinationName);
        } else {
            int nearestNodeID = instructions.get(currentInstructionShown).getNode().getId();
            //Start from the ID of the current node
            String inputActStart = "ID: " + nearestNodeID;
            mainActivityInterface.openFragmentAndForceReload(MainActivityInterface.FRAGMENT_STARTPAGE, inputActStart, destinationName);
        }
    }

    /**
     * Shifts the center of the map according to zoom level and state of instruction list.
     *
     * @param shiftUp if true, map centre gets shifted up; otherwise down
     */
    private void moveMapAfterNavigationListChanged(boolean shiftUp) {
        // get the current center of map
        LatLong actualCenter = mapView.getModel().mapViewPosition.getCenter();
        // Lowering the centre latitude puts the current centre point above the middle of the
        // screen. Raising it undoes that when the sheet collapses. Both use the current zoom, so a
        // zoom change while expanded leaves a different shift to undo.
        if (shiftUp) {
            mapView.getModel().mapViewPosition.animateTo(
                    new LatLong(
                            actualCenter.latitude - calcSwipeDifference(currentZoomLevel),
                            actualCenter.longitude
                    )
            );
        } else {
            mapView.getModel().mapViewPosition.animateTo(
                    new LatLong(
                            actualCenter.latitude + calcSwipeDifference(currentZoomLevel),
                            actualCenter.longitude
                    )
            );
        }
    }

    /**
     * Calculates for the current zoom level the factor on which the map gets moved, if bottom sheet state changed.
     *
     * @param zoom current zoom level
     * @return difference to move map
     */
    private double calcSwipeDifference(int zoom) {
        // Result is in degrees of latitude, used to move the map centre when the sheet opens or
        // closes. Worked example: at zoom 18, exp(-0.6492946 * 18) is about 8.40E-6; times
        // 58246570 gives about 489.2; minus 22.55 gives 466.7; divided by 1000000 gives about
        // 0.000467 degrees. At zoom 19 it is about 0.000233, so the shift roughly halves per zoom
        // level, as the map scale does.
        return (SWIPE_DIFFERENCE_FACTOR * Math.exp(SWIPE_DIFFERENCE_EXPONENT_FACTOR * zoom)
                + SWIPE_DIFFERENCE_ADDEND) / SWIPE_DIFFERENCE_DIVISOR;
    }

    /**
     * Add the arrows Icons to the app
     */
    private void addImagesToPage(View buttonsView) {
        directionImage = buttonsView.findViewById(R.id.navigation_main_row_direction_icon);
        directionImage.setImageDrawable(Utility.getUpNavigationItem(context));

        // Get instruction_last_button and configure it
        lastInstr = buttonsView.findViewById(R.id.navigation_main_row_last_instruction);
        lastInstr.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_skip_previous_circle_outline)
                .color(Utility.getColorWrapper(context, R.color.colorPrimary)).sizeDp(45));

        // Get instruction_check_button and configure it
        checkInstr = buttonsView.findViewById(R.id.navigation_main_row_check_button);
        checkInstr.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_check_circle_outline)
                .color(Utility.getColorWrapper(context, R.color.colorPrimary)).sizeDp(45));

        // Get tts_button and set drawable to it
        ttsButton = buttonsView.findViewById(R.id.navigation_abtn_tts);
        // Set drawable based on preference
        if (mainActivityInterface.getBackendDatabaseHandler().getBoolean("read_instructions")) {
            ttsButton.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_volume_high)
                    .color(Utility.getColorWrapper(context, R.color.colorPrimary)).paddingDp(8));
        } else {
            ttsButton.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_volume_off)
                    .color(Utility.getColorWrapper(context, R.color.colorPrimary)).paddingDp(8));
        }

        // Sets image and background for expansion button
        listExpansionButton = buttonsView.findViewById(R.id.navigation_list_expansion);
        listExpansionButton.setImageDrawable(
                new IconicsDrawable(context, FontAwesome.Icon.faw_chevron_circle_up)
                        .color(Utility.getColorWrapper(context, R.color.colorPrimary)).sizeDp(40)
        );
        // setBackground exists only from Jelly Bean; older versions need setBackgroundDrawable.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            listExpansionButton.setBackgroundDrawable(
                    new IconicsDrawable(context, FontAwesome.Icon.faw_circle)
                            .color(Color.WHITE).sizeDp(30)
            );

        } else {
            listExpansionButton.setBackground(
                    new IconicsDrawable(context, FontAwesome.Icon.faw_circle)
                            .color(Color.WHITE).sizeDp(30)
            );
        }

        // set hint icon
        ImageView hintIcon = buttonsView.findViewById(R.id.navigation_overlay_list_collapsed_hold_icon);
        hintIcon.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_gesture_tap)
                .color(Color.WHITE).paddingDp(0));

        // The same drawable is set on both the expanded and the collapsed overlay copies of each
        // view.
        IconicsDrawable check = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_check_circle_outline)
                .color(Color.WHITE).sizeDp(45);
        IconicsDrawable skipPrevious = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_skip_previous_circle_outline)
                .color(Color.WHITE).sizeDp(45);
        IconicsDrawable arrowLeft = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_bottom_left)
                .color(Color.WHITE).paddingDp(14);
        IconicsDrawable arrowRight = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_bottom_right)
                .color(Color.WHITE).paddingDp(14);

        // overlay layouts for the expanded and the collapsed list
        RelativeLayout oExpandedList = buttonsView.findViewById(R.id.navigation_overlay_list_expanded_include);
        RelativeLayout oCollapsedList = buttonsView.findViewById(R.id.navigation_overlay_list_collapsed_include);

        ImageView nextStepExpanded = oExpandedList.findViewById(R.id.navigation_overlay_next_step);
        ImageView nextStepCollapsed = oCollapsedList.findViewById(R.id.navigation_overlay_next_step);
        nextStepExpanded.setImageDrawable(check);
        nextStepCollapsed.setImageDrawable(check);

        ImageView lastStepExpanded = oExpandedList.findViewById(R.id.navigation_overlay_last_step);
        ImageView lastStepCollapsed = oCollapsedList.findViewById(R.id.navigation_overlay_last_step);
        lastStepExpanded.setImageDrawable(skipPrevious);
        lastStepCollapsed.setImageDrawable(skipPrevious);

        ImageView arrowsLeftExpanded = oExpandedList.findViewById(R.id.navigation_overlay_arrows_left);
        ImageView arrowsLeftCollapsed = oCollapsedList.findViewById(R.id.navigation_overlay_arrows_left);
        arrowsLeftExpanded.setImageDrawable(arrowLeft);
        arrowsLeftCollapsed.setImageDrawable(arrowLeft);

        ImageView arrowsRightExpanded = oExpandedList.findViewById(R.id.navigation_overlay_arrows_right);
        ImageView arrowsRightCollapsed = oCollapsedList.findViewById(R.id.navigation_overlay_arrows_right);
        arrowsRightExpanded.setImageDrawable(arrowRight);
        arrowsRightCollapsed.setImageDrawable(arrowRight);
    }

    /**
     * Jump to instruction step in way points if element in recycler view tapped
     *
     * @param tappedItemPosition item position relative to the current instruction
     */
    @Override
    public void recyclerListItemClicked(int tappedItemPosition) {
        // current step changes, so resetting steps means new instruction, so it has to start at 0 steps
        steps = 0;
        // because tapped instruction is announced, the current instruction increases to the tapped instruction
        currentInstructionShown = currentInstructionShown + tappedItemPosition;
        Instruction_new currentInstruction = instructions.get(currentInstructionShown);
        // remove skipped steps from instructionsRecyclerView
        instructionsRecyclerAdapter.removeFirstInstructions(tappedItemPosition);
        // read current step if read_instructions is true
        if (mainActivityInterface.getBackendDatabaseHandler().getBoolean("read_instructions")) {
            // read new step
            String text = Utility.longDescriptionWithMeters(currentInstruction.getLongDescription(), context);
            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }

        updateRoute(currentInstruction);
    }

    /**
     * Shows a material showcase sequence explaining the navigation buttons.
     */
    @Override
    public void showMaterialShowcaseView() {
        // Create a material showcase view for the layout
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity());
        ShowcaseConfig config = new ShowcaseConfig();
        sequence.setConfig(config);

        // ids referring to the three views on the screen that should be explained by the showcase view
        int idNextStep = R.id.navigation_main_row_check_button;
        int idLastStep = R.id.navigation_main_row_last_instruction;
        int idTTS = R.id.navigation_abtn_tts;

        final View nextStepView = rootView.findViewById(idNextStep);
        final View lastStepView = rootView.findViewById(idLastStep);
        final View ttsButtonView = rootView.findViewById(idTTS);

        // hide the background views from accessibility services while the showcase is shown
        int idBackground = R.id.navigation_main;
        // The background stays hidden from accessibility until the last showcase item is
        // dismissed. Its listener is the only place that restores it.
        rootView.findViewById(idBackground).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        MaterialShowcaseView nextStepShowcase = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(nextStepView)
                .setContentText(R.string.nav_items_overlay_check_btn)
                .setDismissText(R.string.help_overlay_next)
                .build();
        sequence.addSequenceItem(nextStepShowcase);


        MaterialShowcaseView lastStepShowcase = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(lastStepView)
                .setContentText(R.string.nav_items_overlay_undo_btn)
                .setDismissText(R.string.help_overlay_next)
                .build();
        sequence.addSequenceItem(lastStepShowcase);


        MaterialShowcaseView ttsButtonShowcase = new MaterialShowcaseView.Builder(getActivity())
                .setTarget(ttsButtonView)
                .setContentText(R.string.nav_items_overlay_tts_button)
                .setDismissText(R.string.help_overlay_next)
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                        //Not needed here
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                        rootView.findViewById(R.id.navigation_main).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                })
                .build();
        sequence.addSequenceItem(ttsButtonShowcase);

        //show material showcases successively
        sequence.start();
    }


    /**
     * Not needed in this fragment.
     */
    @Override
    public int getTabId() {
        return 0;
    }

    /**
     * Method which returns the length of a step of the user. Currently this is just a rough estimate.
     *
     * @return length of a step of the user
     */
    private double getStepLengthMeter() {
        // Fixed step length of 1.11 m; the literal is the double closest to 1.11.
        return 1.1099999999999999;
    }

    /**
     * Class to detect gestures on the instruction list.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is needed for GestureDetector to keep delivering the rest
            // of the gesture, including onFling.
            return true;
        }

        // Determines the fling velocity and then fires the corresponding action
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Either event can be null, so the fling is ignored then.
            if (e1 == null || e2 == null) {
                return false;
            }
            boolean result = false;
            float diffY = e2.getY() - e1.getY();

            // A fling counts only if it moves more than 100 px vertically and faster than 100 px
            // per second.
            if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {

                if (diffY > 0) {
                    // onSwipeDown
                    // collapse sheet, if the first visible item is at position 0
                    LinearLayoutManager instructionsRecyclerViewLayoutManager = (LinearLayoutManager) instructionsRecyclerView.getLayoutManager();

                    if (instructionsRecyclerViewLayoutManager != null) {
                        int firstVisibleItemPosition = instructionsRecyclerViewLayoutManager
                                .findFirstVisibleItemPosition();
                        // item, which is currently the first in instruction list
                        View firstVisibleItem = instructionsRecyclerViewLayoutManager
                                .findViewByPosition(firstVisibleItemPosition);

                        // bottom sheet should only be collapsed, if the first item is fully visible at the top of the list
                        if (firstVisibleItem != null && firstVisibleItem.getTop() == 0) {
                            if (firstVisibleItemPosition == 0 && mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                LatLong actualCenter = mapView.getModel().mapViewPosition.getCenter();
                                mapView.getModel().mapViewPosition.animateTo(
                                        new LatLong(
                                                actualCenter.latitude + calcSwipeDifference(currentZoomLevel),
                                                actualCenter.longitude
                                        )
                                );
                                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                // to stop gesture listener and not trigger another event if bottom sheet is switched to state collapsed
                                result = true;
                            }
                        }
                    }
                }
            }
            return result;
        }
    }
}
