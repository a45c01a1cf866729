/*
 * Shows an indoor map where the user changes floors, filters map symbols, searches a room, or
 * scans a QR code, and then marks the found room on the map. onCreateView wires the views and
 * listeners. The Enter key, the search button, a QR result, the share button and a preset text
 * from the arguments all feed the search field and start the parent's correction. handleInput then
 * moves floor, center and zoom to the found node and places the room marker. Actions that need the
 * backend input mapper or navigation wait behind a loading screen in flags that the two ready
 * callbacks check and replay. Floor, zoom, marker floor and marker visibility are shared by all
 * listeners, and each initMap redraw is followed by redrawing the blocked-node markers.
 */
package de.ralvolin.app.map;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.ExtendedBuilder;
import de.ralvolin.app.database.DBHandlerInterface;
import de.ralvolin.app.location.LocationTracker;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.ralvolin.app.mapsforge.MapObserverInterface;
import de.ralvolin.app.mapsforge.SvgHandler;
import de.ralvolin.app.mapsforge.UniMapView;
import de.ralvolin.app.overlay.HelpOverlayInterface;
import de.ralvolin.app.qrcode.ScanQRActivity;
import de.ralvolin.app.userinput.SuggestionAdapter;
import de.ralvolin.app.userinput.correction.CorrectionAbleFragment;
import de.elreno.shared.backend.mainactivity.BackendMainActivityInterface_new;
import de.elreno.shared.backend.navigation.Node_new;
import de.elreno.shared.backend.obstacles.Obstacle_new;
import de.elreno.shared.internal.Backend;

import java.util.List;

import kotlin.Unit;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Marker;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * The host activity must implement MainActivityInterface, which onCreateView casts to. The QR path
 * also casts it to BackendMainActivityInterface_new. context and autoCompleteTextView are not
 * declared here, so they come from CorrectionAbleFragment.
 */
public class MapFragment extends CorrectionAbleFragment implements HelpOverlayInterface, MapObserverInterface {

    /**
     * Argument key under which newInstance stores the preset search text; onCreateView reads it
     * back into from.
     */
    private static final String ARG_SECTION_FROM = "section_from";

    private LocationTracker locationTracker;
    private UniMapView mapView;
    private Marker positionMarker;
    /**
     * floor starts at 1 but is replaced by the tracker's floor in onCreateView. The floor buttons
     * keep it within -5..10, while a found room sets it directly. currentZoomLevel is the zoom
     * passed to every initMap redraw and follows the user's zoom through updateMapState.
     */
    private int floor = 1, currentZoomLevel = 16;
    /**
     * isMarkerVisible tells whether positionMarker is currently among the map layers. It only
     * becomes true once positionMarker exists. clickedSearch records a search-button press made
     * before the input mapper was ready, so onInputMapperReady can run the correction then.
     */
    private boolean isMarkerVisible = false, clickedSearch = false;
    private View rootView;
    /**
     * Preset search text from the fragment arguments; null or empty means no automatic search.
     */
    private String from = null;
    /**
     * Target of the recenter button. It is first the map center right after the initial initMap,
     * which is the tracker position, and later the position of the last found room.
     */
    private LatLong initCenter;
    /**
     * Most recent loading dialog shown while waiting for the backend. Both ready callbacks and
     * nothing else dismiss it, and a new dialog replaces the stored reference.
     */
    private AlertDialog loadingScreen;
    /**
     * qrReturned marks a scan result parked until both backend parts are ready. waitingToShare
     * marks a share request made before navigation was ready, which onNavigationReady completes.
     */
    private boolean qrReturned, waitingToShare;
    private MenuItem shareMenu;
    /**
     * Together with data below, these hold the parked onActivityResult arguments so a ready
     * callback can replay the call unchanged.
     */
    private int requestCode, resultCOde;
    private TextView floorCounterTextView;
    private Menu menu;
    private Intent data;
    private FloatingActionButton fab_recenter, fab_filter;
    private ScrollView filterScrollView;
    private ImageButton btnQRCode, searchRoom;
    private DBHandlerInterface dbHandler;
    /**
     * Floor the room marker belongs to. The floor buttons compare it with floor to remove or
     * re-add the marker.
     */
    private int markerFloor;
    private MainActivityInterface mainActivityInterface;

    /**
     * Builds the fragment with the preset search text stored in its arguments; onCreateView picks
     * it up later and starts a search if it is non-empty.
     */
    public static MapFragment newInstance(String from) {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.map, container, false);
        // context must be set before addImagesToPage, which builds its icon drawables from it, and
        // before the later casts and system-service lookups.
        context = getContext();
        // Throws ClassCastException if the host activity does not implement MainActivityInterface.
        mainActivityInterface = (MainActivityInterface) context;
        dbHandler = mainActivityInterface.getBackendDatabaseHandler();

        // Search field initialization
        Bundle args = getArguments();
        if (args != null) {
            from = args.getString(ARG_SECTION_FROM);
        }

        // Needed so onCreateOptionsMenu is called, which wires the share item.
        setHasOptionsMenu(true);

        // Must run before the listener setup below: it assigns fab_recenter, fab_filter,
        // searchRoom and btnQRCode, which would otherwise still be null.
        addImagesToPage(rootView);

        //////////////////////////////////////////////
        //////////////// Editor View /////////////////
        //////////////////////////////////////////////

        autoCompleteTextView = (AutoCompleteTextView) rootView.findViewById(R.id.map_editText);

        // Registers onInputMapperReady for when the input mapper finishes loading; the Kotlin
        // lambda must return Unit.
        Backend.inputMapper.onReady(() -> {
            onInputMapperReady();
            return Unit.INSTANCE;
        });

        // Registers onNavigationReady, which finishes deferred shares and QR results.
        Backend.navigation.onReady(() -> {
            onNavigationReady();
            return Unit.INSTANCE;
        });

        //////////////////////////////////////////////
        //////////////// ELRENO /////////////////////
        //////////////////////////////////////////////

        // initialize the map view and add map Observer
        this.mapView = rootView.findViewById(R.id.map_map);
        // Makes this fragment receive updateMapState calls for long clicks and touch-up events.
        mapView.addMapObserver(this);
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the map hides the soft keyboard opened by the search field.
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
        });


        locationTracker = new LocationTracker(context, this.getActivity());
        // Starts on the floor reported by the location tracker instead of the field default of 1.
        this.floor = locationTracker.getFloor();

        /*
          Variables for the floor changing buttons
         */
        floorCounterTextView = (TextView) rootView.findViewById(R.id.map_floorcounter);
        Utility.updateFloorCounterTextfield(context, floorCounterTextView, this.floor);

        // First draw: tracker floor, zoom 16, centered on the tracker position. Every initMap call
        // in this class passes false as the last argument.
        this.mapView.initMap(context, mapView, (byte) this.currentZoomLevel, this.floor, locationTracker.getLatLong(), false);

        fab_recenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Animates back to initCenter, so after a search this returns to the found room
                // rather than the starting position.
                mapView.getModel().mapViewPosition.animateTo(initCenter);
            }
        });


        //////////////////////////////////////////////////
        //////////////////// Filter //////////////////////
        //////////////////////////////////////////////////

        filterScrollView = (ScrollView) rootView.findViewById(R.id.map_filter);

        this.fab_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the filter panel. When it is shown, the button is brought to the front
                // so it stays above the panel and can close it again.
                if (MapFragment.this.filterScrollView.getVisibility() == View.VISIBLE) {
                    MapFragment.this.filterScrollView.setVisibility(View.INVISIBLE);
                } else {
                    MapFragment.this.filterScrollView.setVisibility(View.VISIBLE);
                    MapFragment.this.fab_filter.bringToFront();
                }
            }
        });


        //////////////////////////////////////////////////
        /////////////////// QR Code //////////////////////
        //////////////////////////////////////////////////

        btnQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With camera permission, the scanner starts with the stored open-in-browser
                // choice and request code 1. Without it, permission is requested and
                // onRequestPermissionsResult starts the scanner once it is granted.
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(MapFragment.this.context, ScanQRActivity.class);
                    intent.putExtra("SAVED_QR_RADIO_BUTTON_INDEX", dbHandler.getInt("qr_code_open_browser"));
                    startActivityForResult(intent, 1);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, ScanQRActivity.REQUEST_CAMERA_PERMISSION);
                }
            }
        });


        // Read after the initial initMap so it holds the tracker-based center that was just
        // applied.
        initCenter = mapView.getModel().mapViewPosition.getCenter();


        // Draws the blocked-node markers for the starting floor.
        Utility.markBlockedNodes(context, mainActivityInterface.getBackendDatabaseHandler(), mapView, floor);
        Button btnMinus = (Button) rootView.findViewById(R.id.map_btn_minus);
        Button btnPlus = (Button) rootView.findViewById(R.id.map_btn_plus);

        // Minus-button for floorCounter:
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Access only floors from -5 to +10
                if (floor > -5) {
                    // Example: at floor 0 a press gives -1; at -5 the guard leaves the floor
                    // unchanged.
                    floor--;
                    Utility.updateFloorCounterTextfield(context, floorCounterTextView, floor);
                    // The map is redrawn on the new floor around the current center and zoom, so
                    // the user keeps their view position.
                    LatLong mapCenter = mapView.getModel().mapViewPosition.getCenter();
                    mapView.initMap(context, mapView, (byte) currentZoomLevel, floor, mapCenter, false);
                    Utility.markBlockedNodes(context, mainActivityInterface.getBackendDatabaseHandler(), mapView, floor);

                    // if there is a positionMarker and it is on the current floor -> set it visible
                    if (positionMarker != null && floor != markerFloor && isMarkerVisible) {
                        // Leaving the room's floor removes the marker so it is not shown on a
                        // floor where the room is not.
                        mapView.getLayerManager().getLayers().remove(positionMarker);
                        isMarkerVisible = false;
                    } else if (positionMarker != null && floor == markerFloor && !isMarkerVisible) {
                        // Returning to markerFloor puts the marker back if it was hidden.
                        mapView.addLayer(positionMarker);
                        isMarkerVisible = true;
                    }
                }
            }
        });

        // Plus-button for floorCounter:
        btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upper limit: at floor 10 a press does nothing; at 9 it gives 10.
                if (floor < 10) {
                    floor++;
                    Utility.updateFloorCounterTextfield(context, floorCounterTextView, floor);
                    LatLong latLong = mapView.getModel().mapViewPosition.getCenter();
                    mapView.initMap(context, mapView, (byte) currentZoomLevel, floor, latLong, false);
                    Utility.markBlockedNodes(context, mainActivityInterface.getBackendDatabaseHandler(), mapView, floor);

                    // if there is a positionMarker and it is on the current floor -> set it visible
                    if (positionMarker != null && floor != markerFloor && isMarkerVisible) {
                        mapView.getLayerManager().getLayers().remove(positionMarker);
                        isMarkerVisible = false;
                    } else if (positionMarker != null && floor == markerFloor && !isMarkerVisible) {
                        mapView.addLayer(positionMarker);
                        isMarkerVisible = true;
                    }
                }
            }
        });

        // Attaches the search field and search button listeners; the preset search below depends
        // on them being in place.
        initUserInputEditText();
        // Restores the saved filter choices and attaches their listeners.
        initFilterCheckboxes();

        Utility.bold(context, rootView);


        //----------------------------------------------------------------------------------------------------------
        // if there is data from another Fragment activity contains data (e.g. a room for the matched popular list),
        // search for its match
        if (from != null && from.length() > 0) {
            // A preset from the arguments is written into the field and searched through
            // performClick, so it takes the same path as a tap, including the loading screen if
            // the input mapper is not ready.
            autoCompleteTextView.setText(from);
            autoCompleteTextView.requestFocus();
            searchRoom.performClick();

        }
        //----------------------------------------------------------------------------------------------------------

        if (Backend.inputMapper.isReady()) {
            // Covers an input mapper that is already ready; onInputMapperReady installs the
            // adapter in the other case.
            initializeUserInputEditText();
        }


        return rootView;

    }

    /**
     * Runs when navigation becomes ready. It first completes a share the user requested earlier,
     * taking the text after the first colon as the room. For example, "X:Y" shares "Y", and text
     * without a colon is shared whole. A failure to open the share menu shows an error and exits.
     */
    private void onNavigationReady() {
        if (waitingToShare) {
            waitingToShare = false;
            String room;
            if (autoCompleteTextView.getText().toString().contains(":")) {
                room = autoCompleteTextView.getText().toString().split(":")[1];
            } else {
                room = autoCompleteTextView.getText().toString();
            }

            try {
                Utility.share(context, room, "", true, Backend.inputMapper);
            } catch (Exception e) {
                Utility.displayErrorAndExit(getString(R.string.could_not_open_share_menu), context);
            }
        }
        // Dismisses the loading screen shown for the deferred share, long click or QR result.
        if (loadingScreen != null) {
            loadingScreen.dismiss();
        }

        if (qrReturned) {
            // Replays the parked scan result; onActivityResult parks it again if the input mapper
            // is still not ready.
            onActivityResult(requestCode, resultCOde, data);
        }
    }

    /**
     * Runs when the input mapper becomes ready and resumes at most one pending action. A parked QR
     * result has priority, then a search-button press, and only when neither is pending is the
     * suggestion adapter installed.
     */
    private void onInputMapperReady() {
        if (loadingScreen != null) {
            loadingScreen.dismiss();
        }
        if (qrReturned) {
            onActivityResult(requestCode, resultCOde, data);
        } else if (clickedSearch) {
            performCorrection();
        } else {
            initializeUserInputEditText();
        }
    }

    private void initFilterCheckboxes() {
        // The icon size scales with the user's font scale. For example, 24 px at font scale 1.3
        // gives 31.2, truncated to 31 px.
        int filter_dimension = (int) (this.getResources().getDimensionPixelSize(R.dimen.help_legend_icon_size) * this.getResources().getConfiguration().fontScale);

        //Retrieve Pictures
        Bitmap picElevator = SvgHandler.bitmapFromSvg(this.context, SvgHandler.elevatorSvgPath);
        Bitmap picToilet = SvgHandler.bitmapFromSvg(this.context, SvgHandler.toiletsSvgPath);
        Bitmap picFirstAid = SvgHandler.bitmapFromSvg(this.context, SvgHandler.firstaidSvgPath);
        Bitmap picLernort = SvgHandler.bitmapFromSvg(this.context, SvgHandler.lernortSvgPath);

        //scaling pictures
        Bitmap picElevatorScaled = Bitmap.createScaledBitmap(picElevator, filter_dimension, filter_dimension, true);
        Bitmap picToiletScaled = Bitmap.createScaledBitmap(picToilet, filter_dimension, filter_dimension, true);
        Bitmap picFirstAidScaled = Bitmap.createScaledBitmap(picFirstAid, filter_dimension, filter_dimension, true);
        Bitmap picLernortScaled = Bitmap.createScaledBitmap(picLernort, filter_dimension, filter_dimension, true);

        //setting pictures to checkbox
        CheckBox firstAidFD = (CheckBox) rootView.findViewById(R.id.map_filter_first_aid_and_defs);
        Drawable firstAid_draw = new BitmapDrawable(getResources(), picFirstAidScaled);
        // Puts the icon to the left of the checkbox text.
        firstAidFD.setCompoundDrawablesWithIntrinsicBounds(firstAid_draw, null, null, null);
        // The saved state is restored before the listener is attached, so the restore neither
        // writes back to the database nor redraws the map.
        firstAidFD.setChecked(dbHandler.getBoolean("filter first aid and defis"));
        firstAidFD.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each filter change is saved first, then the map is redrawn at the current
                // center, zoom and floor, so the map can pick up the new setting. reAddMarkers
                // then restores the markers the redraw lost.
                dbHandler.saveBoolean("filter first aid and defis", isChecked);
                LatLong mapcenter = mapView.getModel().mapViewPosition.getCenter();
                mapView.initMap(context, mapView, (byte) currentZoomLevel, floor, mapcenter, false);
                reAddMarkers();
            }
        });

        CheckBox toilet = (CheckBox) rootView.findViewById(R.id.map_filter_toilet);

        Drawable toilet_draw = new BitmapDrawable(getResources(), picToiletScaled);
        toilet.setCompoundDrawablesWithIntrinsicBounds(toilet_draw, null, null, null);
        toilet.setChecked(dbHandler.getBoolean("filter toilette"));
        toilet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dbHandler.saveBoolean("filter toilette", isChecked);
                LatLong mapcenter = mapView.getModel().mapViewPosition.getCenter();
                mapView.initMap(context, mapView, (byte) currentZoomLevel, floor, mapcenter, false);
                reAddMarkers();
            }
        });

        CheckBox elevator = (CheckBox) rootView.findViewById(R.id.map_filter_stairs);

        Drawable elevator_draw = new BitmapDrawable(getResources(), picElevatorScaled);
        elevator.setCompoundDrawablesWithIntrinsicBounds(elevator_draw, null, null, null);
        elevator.setChecked(dbHandler.getBoolean("filter stairs and elevators"));
        elevator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dbHandler.saveBoolean("filter stairs and elevators", isChecked);
                LatLong mapcenter = mapView.getModel().mapViewPosition.getCenter();
                mapView.initMap(context, mapView, (byte) currentZoomLevel, floor, mapcenter, false);
                reAddMarkers();
            }
        });

        CheckBox lernorte = (CheckBox) rootView.findViewById(R.id.map_filter_learning_venues);

        Drawable learning_draw = new BitmapDrawable(getResources(), picLernortScaled);
        lernorte.setCompoundDrawablesWithIntrinsicBounds(learning_draw, null, null, null);

        final LinearLayout lernorteDetails = (LinearLayout) rootView.findViewById(R.id.map_filter_learning_venue_general);
        // The detail checkboxes below are also restored before any listener is attached.
        lernorte.setChecked(dbHandler.getBoolean("filter learning venues"));


        final CheckBox gruppenarbeit = (CheckBox) rootView.findViewById(R.id.map_filter_learning_venue_group_work);
        gruppenarbeit.setChecked(dbHandler.getBoolean("filter learning venues group work"));

        final CheckBox einzelarbeit = (CheckBox) rootView.findViewById(R.id.map_filter_learning_venue_single_work);
        einzelarbeit.setChecked(dbHandler.getBoolean("filter learning venues single work"));

        final CheckBox pcArbeitsplatz = (CheckBox) rootView.findViewById(R.id.map_filter_learning_venue_pc_working_station);
        pcArbeitsplatz.setChecked(dbHandler.getBoolean("filter learning venues pc"));

        final CheckBox eltern = (CheckBox) rootView.findViewById(R.id.map_filter_learning_venue_parent_child);
        eltern.setChecked(dbHandler.getBoolean("filter learning venues parent child"));

        final CheckBox mediensammlung = (CheckBox) rootView.findViewById(R.id.map_filter_learning_venue_media);
        mediensammlung.setChecked(dbHandler.getBoolean("filter learning venues media"));

        CompoundButton.OnCheckedChangeListener generalLernortOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dbHandler.saveBoolean("filter learning venues", isChecked);
                // Turning the general option off hides and clears all five detail options. Their
                // listeners are already attached when the user can tap this, so each detail box
                // that was checked also runs its own save and redraw.
                if (!isChecked) {
                    lernorteDetails.setVisibility(View.GONE);

                    gruppenarbeit.setChecked(false);
                    dbHandler.saveBoolean("filter learning venues group work", false);

                    einzelarbeit.setChecked(false);
                    dbHandler.saveBoolean("filter learning venues single work", false);

                    pcArbeitsplatz.setChecked(false);
                    dbHandler.saveBoolean("filter learning venues pc", false);

                    eltern.setChecked(false);
                    dbHandler.saveBoolean("filter learning venues parent child", false);

                    mediensammlung.setChecked(false);
                    dbHandler.saveBoolean("filter learning venues media", false);
                } else {
                    lernorteDetails.setVisibility(View.VISIBLE);
                }
                // One redraw after the detail options are handled, so the map reflects the general
                // choice.
                LatLong mapcenter = mapView.getModel().mapViewPosition.getCenter();
                mapView.initMap(context, mapView, (byte) currentZoomLevel, floor, mapcenter, false);
                reAddMarkers();
            }
        };

        lernorte.setOnCheckedChangeListener(generalLernortOnCheckedChangeListener);

        // Initial visibility must be set here, because the restore on the general checkbox ran
        // before its listener existed and so did not show or hide the details.
        if (lernorte.isChecked()) {
            lernorteDetails.setVisibility(View.VISIBLE);
        } else {
            lernorteDetails.setVisibility(View.GONE);
        }

        gruppenarbeit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dbHandler.saveBoolean("filter learning venues group work", isChecked);
                LatLong mapcenter = mapView.getModel().mapViewPosition.getCenter();
                mapView.initMap(context, mapView, (byte) currentZoomLevel, floor, mapcenter, false);
                reAddMarkers();
            }
        });

        einzelarbeit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dbHandler.saveBoolean("filter learning venues single work", isChecked);
                LatLong mapcenter = mapView.getModel().mapViewPosition.getCenter();
                mapView.initMap(context, mapView, (byte) currentZoomLevel, floor, mapcenter, false);
                reAddMarkers();
            }
        });

        pcArbeitsplatz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dbHandler.saveBoolean("filter learning venues pc", isChecked);
                LatLong mapcenter = mapView.getModel().mapViewPosition.getCenter();
                mapView.initMap(context, mapView, (byte) currentZoomLevel, floor, mapcenter, false);
                reAddMarkers();
            }
        });

        eltern.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dbHandler.saveBoolean("filter learning venues parent child", isChecked);
                LatLong mapcenter = mapView.getModel().mapViewPosition.getCenter();
                mapView.initMap(context, mapView, (byte) currentZoomLevel, floor, mapcenter, false);
                reAddMarkers();
            }
        });

        mediensammlung.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dbHandler.saveBoolean("filter learning venues media", isChecked);
                LatLong mapcenter = mapView.getModel().mapViewPosition.getCenter();
                mapView.initMap(context, mapView, (byte) currentZoomLevel, floor, mapcenter, false);
                reAddMarkers();
            }
        });
    }

    /**
     * Re-adds the obstacle markers and the searched room's marker, which initMap has cleared, as
     * the floor buttons do.
     */
    private void reAddMarkers() {
        Utility.markBlockedNodes(context, mainActivityInterface.getBackendDatabaseHandler(), mapView, floor);
        // Because isMarkerVisible is only true after positionMarker was created, no null check is
        // needed. It is false while the user is on a floor other than markerFloor, so the marker
        // stays off there.
        if (isMarkerVisible) {
            mapView.addLayer(positionMarker);
        }
    }

    /**
     * Attaches the search listeners to the field and the search button. These are needed before
     * the preset search and the QR path, which both click searchRoom.
     */
    private void initUserInputEditText() {
        // Listener for searching
        autoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down of Enter in this field starts the correction. Returning true
                // consumes it, so the key-up and the default Enter handling do not follow.
                if ((v.getId() == R.id.map_editText)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    performCorrection();

                    return true;
                }
                return false;
            }
        });

        // Empty input fields onClick
        autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field clears any previous search so a new one can be typed.
                if (autoCompleteTextView.getText().length() != 0) {
                    autoCompleteTextView.setText("");
                }
            }
        });

        //----------------------------------------------------------------------------------------------------------
        // if user clicks on the search button, search for matching data
        searchRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is ignored. Otherwise clickedSearch is set, and the correction
                // runs now or, behind a loading screen, from onInputMapperReady.
                if (autoCompleteTextView.getText().length() != 0) {
                    clickedSearch = true;
                    if (Backend.inputMapper.isReady()) {
                        performCorrection();
                    } else {
                        loadingScreen = Utility.showLoadingScreen(context);
                    }
                }
            }
        });
        //----------------------------------------------------------------------------------------------------------

    }

    /**
     * Wires the share action of the menu to share the searched room.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //set menu variable
        this.menu = menu;

        //set icon
        MenuItem shareButton = menu.findItem(R.id.action_share);
        // A white 22 dp share icon from the Font Awesome set.
        shareButton.setIcon(new IconicsDrawable(context, FontAwesome.Icon.faw_share).color(Color.WHITE).sizeDp(22));

        shareButton.setVisible(true);
        shareMenu = shareButton;
        shareButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                //Following statement searches the typed in input but it is not set as autocompletion (user forgot to click the suggestion)
                if (!autoCompleteTextView.getText().toString().contains(":")) {
                    // The search is first started through the button so the map shows the room
                    // before it is shared.
                    searchRoom.performClick();
                }

                if (!autoCompleteTextView.getText().toString().isEmpty()) {
                    try {
                        // If navigation is not ready, the share is deferred to onNavigationReady
                        // through waitingToShare.
                        if (Backend.navigation.isReady()) {
                            String roomoutputname = "";

                            if (autoCompleteTextView.getText().toString().contains(":")) {
                                // Text after the first colon is the room name. For example, "X: Y"
                                // becomes " Y", which is then trimmed to "Y".
                                roomoutputname = autoCompleteTextView.getText().toString().split(":")[1];
                            } else {
                                roomoutputname = autoCompleteTextView.getText().toString();
                            }
                            roomoutputname = roomoutputname.trim();
                            Utility.share(context, roomoutputname, "", true, Backend.inputMapper);
                        } else {
                            waitingToShare = true;
                            loadingScreen = Utility.showLoadingScreen(context);
                        }

                    } catch (Exception e) {
                        // Display error message
                        Utility.createAlertDialog(MapFragment.this.context, getString(R.string.share_alert_dialog_general_error))
                                .setPositiveButton(getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                                    // The OK button only closes the dialog.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create().show();
                    }
                } else {
                    // If search text line was empty: show an alert dialog as notification
                    Utility.createAlertDialog(MapFragment.this.context, getString(R.string.map_share_alert_dialog))
                            .setPositiveButton(getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            }).create().show();
                }
                // Returns true to mark the menu click as handled.
                return true;
            }
        });

        super.onCreateOptionsMenu(this.menu, inflater);
    }


    @Override
    public void onDestroy() {
        if (this.mapView != null) {
            this.mapView.destroyAll();
        }
        mainActivityInterface.setTitleAutosizing();

        super.onDestroy();
    }


    /*
    Map actions and listeners
 */

    @Override
    public void updateMapState(LatLong latLong, int eventType) {
        //When LongTouch on the Map occurs the block or unblock-dialog should appear
        Log.d("LongTouchEvent", "updating map state");
        // 2: long touch on the map
        if (eventType == EVENT_LONG_CLICK) {

            // A long click looks up the nearest obstacle within range on the current floor at the
            // current zoom, and opens the unblock dialog only when one is found.
            if (Backend.navigation.isReady()) {

                Obstacle_new obstacle = Backend.navigation.getNextObstacleInRange(latLong.latitude, latLong.longitude, floor, currentZoomLevel);
                if (obstacle != null) {
                    openQuestionDialog(obstacle);
                }
            } else {
                // Without navigation only a loading screen is shown; the long click itself is not
                // replayed once navigation is ready.
                loadingScreen = Utility.showLoadingScreen(context);
            }
        }


        // 0: map status changed, keep track of the zoom level
        if (eventType == EVENT_UP) {
            // Keeps currentZoomLevel in step with user zooming, so later redraws from floor
            // buttons and filters keep the zoom the user chose.
            byte zoomLevelJustNow = mapView.getModel().mapViewPosition.getZoomLevel();
            if (zoomLevelJustNow != currentZoomLevel) {
                currentZoomLevel = zoomLevelJustNow;
            }
        }
    }

    @Override
    public int getOffset() {
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);

        return -p.y / 5;
    }

    @Override
    protected void handleInput(String userInput) {
        for (String poiString : Backend.inputMapper.getPoiStrings()) {
            // Only an exact match with a POI string counts. It shows a notice, opens the filter
            // panel if it is hidden and returns without moving the map.
            if (userInput.equals(poiString)) {
                Utility.createAlertDialog(context, getString(R.string.map_fragment_alert_searched_for_poi))
                        .setPositiveButton(getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        }).create().show();
                // The panel is opened through the filter button's click listener, so it is also
                // brought to the front the same way.
                if (filterScrollView.getVisibility() == View.INVISIBLE) {
                    fab_filter.performClick();
                }
                mainActivityInterface.hideKeyboard();
                return;
            }
        }
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (rootView != null) {
            inputManager.hideSoftInputFromWindow(
                    rootView.getWindowToken(), 0);
        }

        // The input mapper may add a room part to the input before the node lookup.
        userInput = Backend.inputMapper.addsRoomToUserInput(userInput);

        // Only acts when the search field still holds text; otherwise nothing on the map changes.
        if (autoCompleteTextView.getText().toString().length() != 0) {
            autoCompleteTextView.dismissDropDown();
            String destinationStr;
            String[] split = userInput.split(":");
            // The part after the colon is the node name. For example, "X: Y" splits into two parts
            // and gives "Y". Input with no colon or with several colons is used whole.
            if (split.length == 2) {
                destinationStr = split[1].trim();
            } else {
                destinationStr = userInput;
            }
            autoCompleteTextView.setText(userInput);
            // A null result means no node has that name. An alert is shown and the map and marker
            // stay unchanged.
            Node_new destination = Backend.navigation.getNodeByName(destinationStr);

            if(destination == null){
                Utility.createAlertDialog(context, getString(R.string.mainPage_error_destNotExisting))
                        .setPositiveButton(getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        }).create().show();
                return;
            }

            // The shown floor is the node's level minus its offset. For example, level 3 with
            // offset 1 shows floor 2. This bypasses the -5..10 range of the floor buttons.
            floor = destination.getIndoorLevel()-destination.getOffset();
            Utility.setFloorCounterTextfield(context, floorCounterTextView, floor);
            initCenter = new LatLong(destination.getLat(), destination.getLon());
            // Zoom 21 shows the room up close. It stays the zoom for later redraws until the user
            // zooms.
            currentZoomLevel = 21;

            // Redraws without a center; the center is set explicitly once the marker is in place.
            mapView.initMap(context, mapView, (byte) currentZoomLevel, floor, null, false);

            // The marker now belongs to this floor, so the floor buttons hide it elsewhere.
            markerFloor = floor;

            // An existing marker is removed before it is moved, so the addLayer below never adds
            // it twice; only the first search creates one.
            if (positionMarker != null) {
                mapView.getLayerManager().getLayers().remove(positionMarker);
                positionMarker.setLatLong(initCenter);
            } else {
                positionMarker = Utility.initializeRoomMarker(initCenter, context);
            }
            mapView.addLayer(positionMarker);
            isMarkerVisible = true;
            mapView.getModel().mapViewPosition.setCenter(initCenter);
            // Blocked-node markers for the new floor are drawn after the redraw.
            Utility.markBlockedNodes(context, mainActivityInterface.getBackendDatabaseHandler(), mapView, floor);
        }
    }

    /**
     * Shows a dialog for an obstacle found by a long click. Save unblocks it in navigation and
     * removes its map marker, and cancel only closes the dialog.
     */
    private void openQuestionDialog(final Obstacle_new obstacle) {
        final ExtendedBuilder helpBuilder = new ExtendedBuilder(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View newLayout = inflater.inflate(R.layout.map_unlocking_dialog, null);
        helpBuilder.setView(newLayout);
        helpBuilder.create();

        Button btnSave = (Button) newLayout.findViewById(R.id.report_btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The obstacle is unblocked in navigation before its marker is removed, so the map
                // matches navigation's state.
                Backend.navigation.unBlock(obstacle);
                Utility.removeBlockedNode(mapView, obstacle);
                helpBuilder.dismiss();
            }
        });

        Button btnCancel = (Button) newLayout.findViewById(R.id.report_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpBuilder.dismiss();
            }
        });

        helpBuilder.show(newLayout);
    }

    /**
     * Installs the suggestion adapter backed by the input mapper, so it must only run once the
     * mapper is ready.
     */
    private void initializeUserInputEditText() {
        SuggestionAdapter adapter = new SuggestionAdapter(Backend.inputMapper, context, false);
        // Suggestions appear from the first typed character on.
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(adapter);
    }

    /**
     * load all the images for the overlay fragment
     */

    private void addImagesToPage(View rootView) {
        // Besides the icons, this assigns fab_recenter, fab_filter, searchRoom and btnQRCode, the
        // fields onCreateView later attaches listeners to.
        fab_recenter = (FloatingActionButton) rootView.findViewById(R.id.map_abtn_uni); // display controls
        fab_recenter.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_map_marker_radius).color(Color.BLACK).paddingDp(8));

        fab_filter = (FloatingActionButton) rootView.findViewById(R.id.map_abtn_filter); // display controls
        fab_filter.setImageDrawable(new IconicsDrawable(context, FontAwesome.Icon.faw_filter).color(Color.BLACK).paddingDp(8));

        ImageView iv = (ImageView) rootView.findViewById(R.id.map_overlay_arrow_down_left); // arrow left
        iv.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_bottom_left).color(Color.WHITE).paddingDp(14));
        iv.setContentDescription(getString(R.string.map_arrow_left_contentDescription));

        iv = (ImageView) rootView.findViewById(R.id.map_overlay_arrow_down_right); // arrow right
        iv.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_bottom_right).color(Color.WHITE).paddingDp(14));
        iv.setContentDescription(getString(R.string.map_arrow_right_contentDescription));

        iv = (ImageView) rootView.findViewById(R.id.map_overlay_arrow_top); // Arrow top
        iv.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_up).color(Color.WHITE).paddingDp(14));

        TextView tv = (TextView) rootView.findViewById(R.id.map_overlay_tv_filter); // FilterText
        // Puts a 60 dp square arrow to the right of the filter text.
        tv.setCompoundDrawables(null, null, new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_up).color(Color.WHITE).paddingDp(14).sizeDpX(60).sizeDpY(60), null);

        iv = (ImageView) rootView.findViewById(R.id.map_overlay_finger); // finger
        iv.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_gesture_tap).color(Color.WHITE));

        // The search button gets only its magnifier icon here; its click handling comes from
        // initUserInputEditText.
        searchRoom = rootView.findViewById(R.id.map_btn_search); // userInput search button
        searchRoom.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_magnify).color(Color.WHITE));

        btnQRCode = rootView.findViewById(R.id.map_qr_code); // QR Code Button
        btnQRCode.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_camera).color(Color.WHITE).paddingDp(2));

    }

    @Override
    public int getTabId() {
        // This fragment reports tab id 0.
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCOde, Intent data) {
        // If either backend part is not ready, the result is parked with a loading screen, and the
        // ready callbacks replay this call. Both must be ready because the path below uses the
        // input mapper and the host's backend interface.
        if (!Backend.navigation.isReady() || !Backend.inputMapper.isReady()) {
            qrReturned = true;
            this.requestCode = requestCode;
            this.resultCOde = resultCOde;
            this.data = data;
            loadingScreen = Utility.showLoadingScreen(this.context);
            return;
        }
        // A parked result is handled here once, so later ready callbacks do not replay it.
        qrReturned = false;

        // Any request code is accepted. A result without extras or without "barcodeData", such as
        // a cancelled scan, is ignored.
        if (data == null || data.getExtras() == null || data.getStringExtra("barcodeData") == null) {
            return;
        }
        // Saves the open-in-browser choice the user made in the scanner, defaulting to 0, so the
        // next scan starts with it.
        dbHandler.saveInteger("qr_code_open_browser", data.getIntExtra("SAVED_QR_RADIO_BUTTON_INDEX", 0));
        String scanResult = data.getStringExtra("barcodeData");
        // Removes breaks in qr data
        scanResult = scanResult.replace("\n", "");
        // A result that fails the format check only shows an alert.
        if (!Utility.checkQrCodeFormat(scanResult)) {
            //QR CODE IS WRONG!
            Utility.createAlertDialog(this.context, getString(R.string.qr_code_wrong_format))
                    .setPositiveButton(getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    }).create().show();
            return;
        }
        //If user pressed the second radiobutton (Always open in Browser), open the link in Browser Directly
        if (dbHandler.getInt("qr_code_open_browser") == 1) {
            // Choice 1 opens the scanned link in the browser and skips the room lookup.
            Utility.openQRinBrowser(data, this.context);
            return;
        } else {
            //Otherwise search in elreno for the room
            String link = Utility.getLinkFromQRIntent(data);

            // Throws ClassCastException if the host does not implement
            // BackendMainActivityInterface_new. A null result means the link maps to no known
            // room.
            List<String> suggestionString = Utility.getRoomStringFromShareLink(link, Backend.inputMapper, (BackendMainActivityInterface_new) this.context);
            if (suggestionString != null) {
                // Only the first room string is used. The search button click then runs the normal
                // search, and the mapper is ready here.
                autoCompleteTextView.setText(suggestionString.get(0), TextView.BufferType.EDITABLE);
                searchRoom.performClick();
            } else {
                //Link is not in our elreno or the BAckend had a problem
                Utility.createAlertDialog(this.context, getString(R.string.mainPage_qr_not_existing))
                        .setPositiveButton(getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        }).create().show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request started by the QR button is handled; other request codes are
        // ignored.
        switch (requestCode) {
            case ScanQRActivity.REQUEST_CAMERA_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        // Permission is checked again before starting the scanner with request
                        // code 1. Any exception is only printed.
                        if (ActivityCompat.checkSelfPermission(context,
                                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Intent intent = new Intent(context, ScanQRActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    @Override
    public void showMaterialShowcaseView() {
        // Shows MaterialShowcaseView Instructions
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity());
        // The default showcase config is used for all three steps.
        ShowcaseConfig config = new ShowcaseConfig();
        sequence.setConfig(config);
        View filterView = rootView.findViewById(R.id.map_abtn_filter);
        View floorPlusView = rootView.findViewById(R.id.map_overlay_floor_plus);
        View floorMinusView = rootView.findViewById(R.id.map_overlay_floor_minus);

        // hide map so talkback wont mention descriptions for hidden items
        View mapView = rootView.findViewById(R.id.map_map);
        // Hides the map from accessibility services during the tour so screen readers skip it.
        mapView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(getActivity())
                        .setTarget(filterView)
                        .setContentText(R.string.help_overlay_map_filter)
                        .setDismissText(R.string.help_overlay_next)
                        .build()
        );
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(getActivity())
                        .setTarget(floorPlusView)
                        .setContentText(R.string.help_overlay_map_plus)
                        .setDismissText(R.string.help_overlay_next)
                        .build());
        // The third step, on the floor minus button, is the last one. Its dismiss listener turns
        // map accessibility back on.
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(getActivity())
                        .setTarget(floorMinusView)
                        .setContentText(R.string.help_overlay_map_minus)
                        .setDismissText(R.string.help_overlay_next)
                        .setListener(new IShowcaseListener() {
                            @Override
                            public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

                            }

                            @Override
                            public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                                // Show mapView again
                                rootView.findViewById(R.id.map_map).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                            }
                        })
                        .build());
        // Shows the three steps in order: filter, floor plus, floor minus.
        sequence.start();
    }
}
