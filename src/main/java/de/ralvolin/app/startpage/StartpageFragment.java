/*
 * Runs the app's start page, where the user picks a start and a destination, sees them on a map
 * and launches route calculation. onCreateView builds the view, wires the buttons and sets the map
 * up either at the tracked location or at a named room. Actions that need the backend navigation
 * or input-mapper objects are not dropped when those objects are still loading. Instead, flags and
 * parked QR results are stored and replayed from onNavigationReady and onInputMapperReady. Routes
 * are computed in the static CalculateRoute task, which opens the navigation fragment on success
 * or shows an error dialog on failure.
 */
package de.ralvolin.app.startpage;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.ExtendedBuilder;
import de.ralvolin.app.location.LocationTracker;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.ralvolin.app.mapsforge.MapObserverInterface;
import de.ralvolin.app.mapsforge.UniMapView;
import de.ralvolin.app.overlay.HelpOverlayInterface;
import de.ralvolin.app.qrcode.ScanQRActivity;
import de.elreno.shared.backend.mainactivity.BackendMainActivityInterface_new;
import de.elreno.shared.backend.navigation.Navigation_new;
import de.elreno.shared.backend.navigation.Node_new;
import de.elreno.shared.internal.Backend;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Marker;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * onCreateView registers this fragment as a map observer, so long-clicks on the map arrive in
 * updateMapState. The fragment also supplies the three-step help overlay.
 */
public class StartpageFragment extends Fragment implements HelpOverlayInterface, MapObserverInterface {

    /**
     * Zoom level used for every initMap call in this class.
     */
    private static final byte STARTPAGE_MAPVIEW_DEFAULT_ZOOMLEVEL = 17;
    /**
     * Static and mutable, so its value is shared by every instance. setPositionMarker(Node_new)
     * overwrites it with the node's floor, and both the long-click room lookup and the
     * unknown-room fallback read it.
     */
    private static int DEFAULT_LEVEL_OF_USER = 2;
    private final static String LOG_TAG = "StartPageFragment";


    //args to get values from savedInstance
    private static final String ARG_SECTION_FROM = "section_from";
    /**
     * Argument keys under which newInstance stores the start and destination texts; onCreateView
     * reads them back.
     */
    private static final String ARG_SECTION_TO = "section_to";

    /**
     * Map view that every initMap call, marker layer and centering goes through.
     */
    private UniMapView mapView;
    private LocationTracker locationTracker;
    private View rootView;
    private ImageButton qrCodeScannerButton;
    private MainActivityInterface mainActivityInterface;
    /**
     * Set just before the scanner activity starts and cleared in onStart, so that onStop can tell
     * a scanner launch apart from the app going to the background.
     */
    private boolean qrOpen;
    private Menu menu;
    /**
     * Set when a share is requested before both backend objects are ready; onInputMapperReady then
     * performs the share and clears the flag.
     */
    private boolean waitingForUserInputMapperShare;
    private EditText editTextFrom;
    private EditText editTextTo;
    private ImageButton changeButton;
    private Button searchButton;
    /**
     * Loading dialog shown while waiting for the backend. Each new showLoadingScreen call replaces
     * the reference, and the ready callbacks dismiss whichever dialog it currently holds.
     */
    private android.app.AlertDialog loadingScreen;
    private Context context;
    /**
     * Single marker on the map. It is created either as a room marker from a node or as a position
     * marker on long-click, then moved by later long-clicks.
     */
    private Marker positionMarker;
    /**
     * Filled only from the fragment arguments in onCreateView. Later edits to the text fields do
     * not change it, and getFrom returns this value.
     */
    private String from = null;
    private String to = null;

    /**
     * this fragment needs to wait until the navigation object is ready before executing clicks on
     * the calculate route button
     */
    private boolean buttonClickedBeforeReady = false;
    /**
     * Set when a scanner result arrives before navigation and input mapper are both ready. It is
     * cleared when onActivityResult runs with both ready.
     */
    private boolean qrReturned;
    /**
     * requestCode, resultCOde and data hold the parked scanner result so that a ready callback can
     * pass it back into onActivityResult.
     */
    private int requestCode;
    private int resultCOde;
    private Intent data;
    private MenuItem shareMenu ;


    /**
     * Either string may be null. onCreateView treats null and the empty string alike and leaves
     * the matching field blank.
     */
    public static StartpageFragment newInstance(String from, String to) {
        StartpageFragment fragment = new StartpageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_FROM, from);
        args.putString(ARG_SECTION_TO, to);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Cached because the click listeners, dialogs and later callbacks all use this field
        // rather than calling getContext again.
        context = getContext();
        // Needed for onCreateOptionsMenu to be called, which is where the share item is found and
        // wired.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            from = getArguments().getString(ARG_SECTION_FROM);
            to = getArguments().getString(ARG_SECTION_TO);
        }

        // addImagesToPage must run right after inflation, because it assigns qrCodeScannerButton
        // and changeButton, which get their listeners further down.
        rootView = inflater.inflate(R.layout.startpage, container, false);
        addImagesToPage(rootView);
        // The host activity must implement MainActivityInterface. The QR paths also cast the
        // context to BackendMainActivityInterface_new.
        mainActivityInterface = (MainActivityInterface) context;

        // The callback is a Kotlin function type, hence the Unit return. When navigation finishes
        // loading it replays a pending search click and any parked scanner result.
        Backend.navigation.onReady(() -> {
            onNavigationReady();
            return kotlin.Unit.INSTANCE;
        });

        //initialize the map view early
        mapView = rootView.findViewById(R.id.startpage_map);
        // Registers before initMap so that events from the freshly initialised map already reach
        // updateMapState.
        mapView.addMapObserver(this);

        //initialize textEdits
        editTextFrom = rootView.findViewById(R.id.startpage_edit_from);
        // Non-focusable fields never open the keyboard; a tap reaches the click listeners below,
        // which open the picker fragment instead.
        editTextFrom.setFocusable(false);
        editTextTo = rootView.findViewById(R.id.startpage_edit_to);
        editTextTo.setFocusable(false);

        //set text in editTexts, if fragment was opened with recreate, arguments contain from/to
        if (from != null && !from.equals("")) {
            editTextFrom.setText(from);

            // The node lookup needs navigation, so the tracker location stands in until navigation
            // is ready.
            if (!Backend.navigation.isReady()) {
                locationTracker = new LocationTracker(context, getActivity());
                mapView.initMap(context, mapView, STARTPAGE_MAPVIEW_DEFAULT_ZOOMLEVEL, locationTracker.getFloor(), locationTracker.getLatLong(), false);
            } else {
                // If no node has this name, this falls back to DEFAULT_LEVEL_OF_USER with no
                // centre.
                setPositionMarker(from);
            }

        } else {
            locationTracker = new LocationTracker(context, getActivity());
            mapView.initMap(context, mapView, STARTPAGE_MAPVIEW_DEFAULT_ZOOMLEVEL, locationTracker.getFloor(), locationTracker.getLatLong(), false);
        }

        if (to != null && !to.equals("")) {
            editTextTo.setText(to);
        }

        //set onClicks
        qrCodeScannerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // check for permissions:
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) {
                    qrOpen = true;
                    Intent intent = new Intent(StartpageFragment.this.context, ScanQRActivity.class);
                    // Passes the stored scanner mode to the scanner. The scanner hands it back as
                    // the same extra, and onActivityResult saves it again.
                    intent.putExtra("SAVED_QR_RADIO_BUTTON_INDEX", mainActivityInterface.getBackendDatabaseHandler().getInt("qr_code_open_browser"));
                    // Request code 1. onActivityResult does not check the code; it relies on the
                    // barcodeData extra instead.
                    startActivityForResult(intent, 1);
                } else {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, ScanQRActivity.REQUEST_CAMERA_PERMISSION);
                }
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps the two texts, then moves the marker to the old destination, which is now
                // the start. Example: from "A", to "B" becomes from "B", to "A", and the marker
                // goes to B.
                String from = editTextFrom.getText().toString();
                String to = editTextTo.getText().toString();
                editTextFrom.setText(to, TextView.BufferType.EDITABLE);
                editTextTo.setText(from, TextView.BufferType.EDITABLE);
                setPositionMarker(to);

            }
        });
        editTextFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both current texts are passed so the picker receives the whole state. The only
                // difference from the destination listener is the final flag: false here, true
                // there.
                mainActivityInterface.openFragment(MainActivityInterface.FRAGMENT_START_DESTINATION,
                        editTextFrom.getText().toString(), editTextTo.getText().toString(), false);
            }
        });
        editTextTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivityInterface.openFragment(MainActivityInterface.FRAGMENT_START_DESTINATION,
                        editTextFrom.getText().toString(), editTextTo.getText().toString(),
                        true);
            }
        });

        // Opens the restrictions fragment. addImagesToPage gives this button its settings icon.
        ImageButton buttonChangeRestrictions = (ImageButton) rootView.findViewById(R.id.buttonChangeRestrictions);
        buttonChangeRestrictions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivityInterface.openFragment(MainActivityInterface.FRAGMENT_LIMITATIONS);
            }
        });

        searchButton = (Button) rootView.findViewById(R.id.startpage_btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The route can only be computed once navigation is ready. Otherwise the click is
                // remembered and replayed by onNavigationReady through performClick.
                Navigation_new navigation = Backend.navigation;
                //need to check first if the navigation object is ready
                //if not already ready, set boolean and display loading screen
                if(navigation.isReady()) {
                    String from;
                    String to;

                    // Text holding a colon is cut to the part between the first and second colon,
                    // then trimmed. Example: "Room: H-H0-12" becomes "H-H0-12", and "A:B:C"
                    // becomes "B".
                    if(editTextFrom.getText().toString().contains(":")){
                        from = editTextFrom.getText().toString().split(":")[1].trim();
                    }else{
                        from = editTextFrom.getText().toString().trim();
                    }
                    if(editTextTo.getText().toString().contains(":")){
                        to = editTextTo.getText().toString().split(":")[1].trim();
                    }else{
                        to = editTextTo.getText().toString().trim();
                    }
                    // check that no room of building which buildings aren't implemented yet are chosen
                    String checkedFrom = checkRoomRenaming(context, from);
                    String checkedTo = checkRoomRenaming(context, to);
                    boolean startCalculationAlreadyStarted = false; // need that otherwise in the edge case that both from and to aren't existing the route would be calculated twice (because the alert dialog is for both anyways)
                    // The destination dialog is checked first and always starts the calculation on
                    // OK. If the start was renamed as well, its dialog only informs. So at most
                    // one calculation starts, and it uses the renamed names.
                    if (!checkedTo.equals(to)) {
                        makeAlertDialogBuildingNotAvailable(checkedTo, true, checkedFrom, checkedTo).show();
                        startCalculationAlreadyStarted = true;
                    }
                    if (!checkedFrom.equals(from)) {
                        makeAlertDialogBuildingNotAvailable(checkedFrom, !startCalculationAlreadyStarted, checkedFrom, checkedTo).show();
                        startCalculationAlreadyStarted = true;
                    }

                    // No renaming happened, so the calculation starts at once with the cleaned
                    // texts.
                    if (!startCalculationAlreadyStarted){
                        //launch async task for route calculation
                        CalculateRoute calculateRoute = new CalculateRoute(context, checkedFrom, checkedTo,
                                navigation, mainActivityInterface);

                        calculateRoute.execute();
                    }
                } else {
                    buttonClickedBeforeReady = true;
                    // The loading dialog stays open until onNavigationReady dismisses it before
                    // replaying the click.
                    loadingScreen = Utility.showLoadingScreen(context);
                }
            }
        });
        // Applies bold styling to the whole inflated view tree.
        Utility.bold(context, rootView);
        return rootView;
    }

    /**
     * This function checks if a Room clearly belongs to a building "_the_building" where calculation of some route
     * is not yet supported
     * if it is not supported, it is renamed to the building name
     * else nothing happens
     * @param room the room to check, may be empty but may also be nonsense with no chance of matching
     * @return either the unmodified room name or the building name
     */
    public static String checkRoomRenaming(Context context, String room) {
        // The patterns are checked with find, so they match anywhere inside the text. Example:
        // "H-H1-123a" matches the first pattern, "ZiF-204 B" the second and "VHF-101" the third.
        // "VHF-12" matches none, since it needs three digits.
        Pattern hMatchRegex = Pattern.compile("H-H[01]-\\d\\d\\d?a?");
        Pattern zifMatchRegex = Pattern.compile("ZiF-\\d\\d\\d ?[BCEF]?");
        Pattern vhfMatchRegex = Pattern.compile("VHF-\\d\\d\\d");
        // The list fixes the order in which the patterns are tried; the map only links each
        // building name to its pattern.
        ArrayList<String> buildingKeys = new ArrayList<>();
        buildingKeys.add(context.getString(R.string.h_building));
        buildingKeys.add(context.getString(R.string.zif_building));
        buildingKeys.add(context.getString(R.string.vhf_building));
        HashMap<String, Pattern> regexes = new HashMap<>();
        regexes.put(context.getString(R.string.h_building), hMatchRegex);
        regexes.put(context.getString(R.string.zif_building), zifMatchRegex);
        regexes.put(context.getString(R.string.vhf_building), vhfMatchRegex);

        // The first matching building wins, and its name replaces the room. With no match, the
        // input is returned unchanged, including an empty string.
        for (String key : buildingKeys) {
            Pattern regex = regexes.get(key);
            Matcher matcher = regex.matcher(room);
            if (matcher.find()) {
                room = key;
                break; // only one can match
            }
        }
        return room;
    }

    /**
     * creates and returns an alert dialog which states that a certain building is at the moment not available for navigation calculation
     * @param building the building name which is not available
     * @param startRouteCalculationOnOK whether or not a route calculation call start should be called, if the alert dialog is ok'd
     * @param from the checked start the route is calculated from on OK
     * @param to the checked destination the route is calculated to on OK
     * @return the AlertDialog object
     */
    private android.app.AlertDialog makeAlertDialogBuildingNotAvailable(String building, boolean startRouteCalculationOnOK, String from, String to) {
        // The message text is the formatted resource with the building name inserted at the format
        // specifier.
        AlertDialog alertDialog = Utility.createAlertDialog(context, String.format(getString(R.string.mainPage_building_not_availabe_yet), building))
                .setPositiveButton(getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the dialog created with this flag set starts a calculation. This
                        // keeps two dialogs shown for one search from starting two calculations.
                        if (startRouteCalculationOnOK) {
                            CalculateRoute calculateRoute = new CalculateRoute(context, from, to,
                                    Backend.navigation, StartpageFragment.this.mainActivityInterface);
                            calculateRoute.execute();
                        }
                    }
                }).create();

        // Bolds the OK button and the message, looked up by their framework ids in the created
        // dialog's window.
        Utility.bold(context, alertDialog.getWindow().findViewById(android.R.id.button1));
        Utility.bold(context, alertDialog.getWindow().findViewById(android.R.id.message));
        return  alertDialog;
    }


    /**
     * Handles any activity result, but acts only on the barcodeData extra. A result that arrives
     * before both backend objects are ready is parked in fields and replayed later.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //enters when a different activity has an result. this result is transmitted to here
        if (Backend.navigation.isReady() && Backend.inputMapper.isReady()) {
            // A parked result is handled here once, so later ready callbacks do not replay it.
            qrReturned = false;

            // A missing intent, missing extras or missing barcode means the scanner returned
            // without a code. The share item is then made visible again and nothing else happens.
            if (data == null || ((data.getExtras() == null || data.getStringExtra("barcodeData") == null))) {
                assignShareMenu(); // qr was return to main menu in all cases except for when a test alert dialog was shown, therefore still assign share menu
                return;
            }
            // save radio button state
            int qrCodeMode = data.getIntExtra("SAVED_QR_RADIO_BUTTON_INDEX", 0);
            mainActivityInterface.getBackendDatabaseHandler().saveInteger("qr_code_open_browser", qrCodeMode);
            String qrCode = data.getStringExtra("barcodeData");
            // Newlines are removed before the format check, so a code split over several lines is
            // checked as one string.
            String linesOfQrCode = qrCode.replace("\n", "");

            if(!Utility.checkQrCodeFormat(linesOfQrCode)){
                Utility.createAlertDialog(context, getString(R.string.qr_code_wrong_format))
                        .setPositiveButton(getString(R.string.misc_ok) , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //do nothing
                            }
                        }).create().show();
                return;
            }

            // Mode 1 opens the scanned link in the browser; any other mode reads room names out of
            // the link.
            if (mainActivityInterface.getBackendDatabaseHandler().getInt("qr_code_open_browser") == 1) {
                Utility.openQRinBrowser(data, context);
            } else {
                String link = Utility.getLinkFromQRIntent(data);
                List<String> room = Utility.getRoomStringFromShareLink(link, Backend.inputMapper, (BackendMainActivityInterface_new) context);

                // A null list means the link named no known room, and an error dialog is shown.
                // Otherwise element 0 becomes the start and element 1 the destination.
                if (room != null) {

                    //zoom into the map when one room is returned

                    if(room.get(1).equals("")){
                        setPositionMarker(room.get(0));
                    }

                    editTextFrom.setText(room.get(0), TextView.BufferType.EDITABLE);
                    editTextTo.setText(room.get(1), TextView.BufferType.EDITABLE);
                } else {
                    Utility.createAlertDialog(context, getString(R.string.mainPage_qr_not_existing))
                            .setPositiveButton(getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //do nothing
                                }
                            }).create().show();
                }
            }
        } else { // if navigation isn't ready yet when qr callback happens (for example if coming from search fragment)
            // The result is stored so that onNavigationReady or onInputMapperReady can pass it
            // back here. If both objects are still not ready at that point, it is parked again and
            // another loading dialog is shown.
            this.qrReturned = true;
            this.requestCode = requestCode;
            this.resultCOde = resultCode;
            this.data = data;
            // A ready callback for the input mapper is registered only while it is still loading.
            // Waiting for navigation relies on the callback registered in onCreateView.
            if (!Backend.inputMapper.isReady()) {
                Backend.inputMapper.onReady(() -> {
                    onInputMapperReady();
                    return kotlin.Unit.INSTANCE;
                });
            }
            loadingScreen = Utility.showLoadingScreen(context);
        }
    }

    private void setPositionMarker(Node_new positionNode) {

        // The shown floor is the node's indoor level minus its offset, for example 3 - 1 = 2. It
        // is also stored for later long-click lookups.
        DEFAULT_LEVEL_OF_USER = positionNode.getIndoorLevel() - positionNode.getOffset();
        // The map is set up again on that floor with no centre, then centred on the node below.
        mapView.initMap(context, mapView, STARTPAGE_MAPVIEW_DEFAULT_ZOOMLEVEL,
                positionNode.getIndoorLevel() - positionNode.getOffset(), null, false);

        LatLong latLong = new LatLong(positionNode.getLat(), positionNode.getLon());
        positionMarker = Utility.initializeRoomMarker(latLong, context);
        mapView.addLayer(positionMarker);
        mapView.setCenter(latLong);
    }

    /**
     * Resolves a room name to a node and shows it, but only when navigation is ready and the name
     * is not empty.
     */
    private void setPositionMarker(String text){

        //check if the text input is from a qr code
        //the state of the room is always before the : in the qr code string
        if(text.contains(":")){
            text = text.split(":")[1];
            text = text.substring(1);
        }

        Navigation_new navigation = Backend.navigation;

        if(navigation.isReady() && !text.equals("")) {

            Node_new positionNode = Backend.navigation.getNodeByName(text);

            // An unknown name still sets the map up, on the last stored floor and without a marker
            // or centre.
            if(positionNode != null){
                setPositionMarker(positionNode);
            }else{
                mapView.initMap(context, mapView, STARTPAGE_MAPVIEW_DEFAULT_ZOOMLEVEL,
                        DEFAULT_LEVEL_OF_USER, null, false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("MainHelp", "onCreateOptions (StartPageFragment)");
        // Kept so that assignShareMenu can look the share item up again, as onActivityResult does
        // after the scanner returns.
        this.menu = menu;
        assignShareMenu();
        // shareMenu is only assigned when the inflated menu contains action_share. So that item
        // must exist by the time this line runs.
        setShareOnClickListener(shareMenu, this);
        super.onCreateOptionsMenu(this.menu, inflater);
    }

    /**
     * assigning the share button in the upper right corner to an onMenuItemClickListener
     */
    private void setShareOnClickListener (MenuItem item, StartpageFragment startpageFragment) {
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String from = editTextFrom.getText().toString();
                String to = editTextTo.getText().toString();
                // Sharing needs both fields to be filled; an empty one leads to an error dialog
                // instead.
                if (from.isEmpty() || to.isEmpty()) {
                    Utility.createAlertDialog(context, getString(R.string.mainPage_error_emptyTextField))
                            .setPositiveButton(getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //do nothing
                                }
                            }).create().show();
                    return true;
                }

                try {
                    // Sharing needs both backend objects. While waiting, the flag and loading
                    // dialog make onInputMapperReady perform the share. That callback is
                    // registered on the input mapper, even when only navigation is still loading.
                    if (!(Backend.navigation.isReady() && Backend.inputMapper.isReady())) {
                        Backend.inputMapper.onReady(() -> {
                            onInputMapperReady();
                            return kotlin.Unit.INSTANCE;
                        });
                        waitingForUserInputMapperShare = true;
                        loadingScreen = Utility.showLoadingScreen(context);
                    } else {
                        Utility.share(context, editTextFrom.getText().toString(), editTextTo.getText().toString(), false, Backend.inputMapper);
                    }
                } catch (Exception ex) {
                    Utility.createAlertDialog(context, getString(R.string.share_alert_dialog_general_error))
                            .setPositiveButton(getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //do nothing
                                }
                            }).create().show();
                }
                return true;
            }
        });
    }

    /**
     * Gives the share item a white icon sized from the share_button_size dimension and makes it
     * visible. Nothing happens if the menu has no such item.
     */
    private void assignShareMenu() {
        MenuItem item = menu.findItem(R.id.action_share);
        if (item != null) {
            Drawable icon_share = new IconicsDrawable(context, FontAwesome.Icon.faw_share).color(Color.WHITE).sizePx((int)getResources().getDimension(R.dimen.share_button_size));
            item.setIcon(icon_share);
            item.setVisible(true);
            this.shareMenu = item;
        }
    }

    @Override
    public void onDestroy() {
        // mapView can be null if the view was never created. destroyAll frees the map's resources
        // before the fragment goes away.
        if (mapView != null)
            mapView.destroyAll();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // change the Titlebar to Startpage when the App is set to second Plane, but only if qrcode isn' open
        if(!qrOpen) {
            mainActivityInterface.setTitleAutosizing();
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        // Clears the flag when the fragment comes back into view, so a later onStop resets the
        // title again.
        qrOpen = false;
        super.onStart();
    }


    @Override
    public void updateMapState(LatLong mapViewPosition, int status) {

        // Only long-clicks are handled. The closest room on the stored floor becomes the start
        // text.
        if (status == EVENT_LONG_CLICK){

            Navigation_new navigation = Backend.navigation;
            String roomName = navigation.getClosestRoomToCoordinates(mapViewPosition.getLatitude(),
                    mapViewPosition.getLongitude(), DEFAULT_LEVEL_OF_USER);
            editTextFrom.setText(roomName, TextView.BufferType.EDITABLE);

            // An existing marker, whether a room marker or an earlier position marker, is removed
            // and added again at the new spot. Only when there is none is a position marker
            // created.
            if(positionMarker != null){
                mapView.getLayerManager().getLayers().remove(positionMarker);
            }else {
                positionMarker = Utility.initializePositionMarker(mapViewPosition, context);
            }

            positionMarker.setLatLong(mapViewPosition);

            mapView.addLayer(positionMarker);

        }
    }

    @Override
    public int getOffset() {
        // Returns minus one eighth of the display height in pixels. With Java integer division, a
        // 1920-pixel height gives -240 and a 1000-pixel height gives -125.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y / -8;
    }

    /**
     * set all the icons to the view
     */
    private void addImagesToPage(View rootView) {

        // Assigns the scanner and swap button fields that onCreateView wires afterwards, so this
        // has to run before that wiring.
        qrCodeScannerButton = (ImageButton) rootView.findViewById(R.id.startpage_cd_qr);

        qrCodeScannerButton.setImageDrawable(
                new IconicsDrawable(context, CommunityMaterial.Icon.cmd_camera)
                        .color(getResources().getColor(R.color.text_color))
                        .paddingDp(2));

        changeButton = (ImageButton) rootView.findViewById(R.id.startpage_swap_entry);
        changeButton.setImageDrawable(
                new IconicsDrawable(context, Ionicons.Icon.ion_arrow_swap)
                        .color(getResources().getColor(R.color.text_color))
                        .paddingDp(4));
        // The swap icon is rotated by 90 degrees to point vertically, between the two stacked
        // fields.
        changeButton.setRotation(90);

        // The remaining images are white icons drawn on the help overlay layer of the same layout.
        ImageView overlay_qr = rootView.findViewById(R.id.startpage_overlay_qr);
        overlay_qr.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_camera)
                .color(Color.WHITE)
                .paddingDp(2));
        ImageView overlay_swap = rootView.findViewById(R.id.startpage_overlay_swap);
        overlay_swap.setImageDrawable(new IconicsDrawable(context, Ionicons.Icon.ion_arrow_swap)
                .color(Color.WHITE)
                .paddingDp(4));
        overlay_swap.setRotation(90);
        ImageView overlay_arrow_right_small = rootView.findViewById(R.id.startpage_overlay_arrow_right_qr);
        overlay_arrow_right_small.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_right)
                .color(Color.WHITE)
                .paddingDp(12));

        ImageView overlay_arrow_swap = rootView.findViewById(R.id.startpage_overlay_arrow_swap);
        overlay_arrow_swap.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_right)
                .color(Color.WHITE)
                .paddingDp(12));

        ImageView overlay_arrow_top_left = rootView.findViewById(R.id.startpage_overlay_arrow_top_left);
        overlay_arrow_top_left.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_top_left)
                .color(Color.WHITE)
                .paddingDp(14));

        ImageView overlay_arrow_top = rootView.findViewById(R.id.startpage_overlay_arrow_top);
        overlay_arrow_top.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_up)
                .color(Color.WHITE)
                .paddingDp(14));

        ImageButton settingsButton = (ImageButton) rootView.findViewById(R.id.buttonChangeRestrictions);
        settingsButton.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_settings).color(Color.BLACK));
    }

    /**
     * This method gets called when the navigation object is finally ready
     */
    public void onNavigationReady() {
        // Dismisses the dialog shown while waiting, then replays in turn a search click and a
        // parked scanner result.
        if (this.loadingScreen != null) {
            this.loadingScreen.dismiss();
        }
        if (buttonClickedBeforeReady) {
            // The flag is cleared before performClick. Since navigation is now ready, the click
            // takes the calculation path and does not set the flag again.
            buttonClickedBeforeReady = false;
            searchButton.performClick();
        }
        if (this.qrReturned) {
            onActivityResult(this.requestCode, this.resultCOde, this.data);
        }
    }

    /**
     * this method gets called to give the user feedback when the inputMapper is ready after being called from going into the search
     */
    public void onInputMapperReady() {
        // Called both from QR parking and from a deferred share. Both tasks are checked here.
        if (loadingScreen != null) {
            this.loadingScreen.dismiss();
        }
        // qr code was waiting for navigation to be ready before returning the result
        if (qrReturned) {
            // onActivityResult checks readiness again. If navigation is still loading, the result
            // is parked once more and waits for onNavigationReady.
            onActivityResult(requestCode, resultCOde, data);
        }
        if (this.waitingForUserInputMapperShare) {
            this.waitingForUserInputMapperShare = false;
            // Rebinds the share listener on the stored share item before performing the share that
            // was waiting.
            setShareOnClickListener(this.shareMenu, this);
            try {
                Utility.share(context, this.editTextFrom.getText().toString(), this.editTextTo.getText().toString(), false, Backend.inputMapper);
            } catch (Exception e) {
                Utility.createAlertDialog(context, getString(R.string.share_alert_dialog_general_error))
                        .setPositiveButton(getString(R.string.misc_ok) , new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //do nothing
                            }
                        }).create().show();
            }
        }
    }

    @Override
    public void showMaterialShowcaseView() {

        // Builds a three-step overlay that points at the scanner area, the swap area and the
        // restrictions button in that order.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity());
        ShowcaseConfig config = new ShowcaseConfig();
        sequence.setConfig(config);

        //prevent TalkBack from reading out stuff while in this help overlay
        rootView.findViewById(R.id.startpage_map).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        rootView.findViewById(R.id.startpage_edit_from).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        //get the views on the page and add them to the overlay
        View qrView = rootView.findViewById(R.id.startpage_layout_qr);
        View changeView = rootView.findViewById(R.id.startpage_layout_swap);
        View settingsButton = rootView.findViewById(R.id.buttonChangeRestrictions);

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(qrView)
                .setContentText(R.string.help_overlay_startpage_qr)
                .setDismissText(R.string.help_overlay_next)
                .withRectangleShape()
                .build());

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(getActivity())
                .setTarget(changeView)
                .setContentText(R.string.help_overlay_startpage_swap)
                .setDismissText(R.string.help_overlay_next)
                .withRectangleShape()
                .build());

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(getActivity())
                        .setTarget(settingsButton)
                        .setContentText(R.string.help_overlay_startpage_settings)
                        .setDismissText(R.string.help_overlay_next)
                        .setListener(new IShowcaseListener() {
                            @Override
                            public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {

                            }

                            @Override
                            public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                                //reset important for accesibbility settings
                                rootView.findViewById(R.id.startpage_map).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                                rootView.findViewById(R.id.startpage_edit_from).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                            }
                        })
                        .build()
        );

        //finally show sequence
        sequence.start();
    }

    @Override
    public int getTabId() {
        // Always 0.
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // check result of permission request
        if (requestCode == ScanQRActivity.REQUEST_CAMERA_PERMISSION) {
            // Handles only the camera request. After a grant the permission is checked once more,
            // and then the scanner starts with request code 1.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        qrOpen = true;
                        Intent intent = new Intent(StartpageFragment.this.context, ScanQRActivity.class);

                        startActivityForResult(intent, 1);
                    }
                } catch (Exception e) {
                    // An exception while starting the scanner is only printed, and the page stays
                    // as it was.
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Returns the destination given as argument, not the field's current text.
     */
    public String getTo() {
        return this.to;
    }

    /**
     * Returns the start given as argument, not the field's current text.
     */
    public String getFrom() {
        return this.from;
    }

    /**
     * Static, so the task does not hold the fragment. Its context, navigation and host interface
     * are held weakly.
     */
    private static class CalculateRoute extends AsyncTask<Void, Void, Object[]>{

        /*
            Weak references to suppress memory leaks when an activity was destroyed during execution
            or was recreated
         */
        private WeakReference<Context> contextWeakReference;

        private WeakReference<Navigation_new> navigationWeakReference;

        private WeakReference<MainActivityInterface> mainActivityInterfaceWeakReference;

        /**
         * Progress dialog built in onPreExecute and dismissed in doInBackground on both the
         * success and failure path.
         */
        private ExtendedBuilder alertDialogBuilder;

        private String from;

        private String to;

        CalculateRoute(Context context, String from, String to, Navigation_new navigation,
                       MainActivityInterface mainActivityInterface){
            this.contextWeakReference = new WeakReference<>(context);
            // The strings are dereferenced at once, so the fields below keep ordinary references
            // to from and to.
            WeakReference<String> fromWeakReference = new WeakReference<>(from);
            WeakReference<String> toWeakReference = new WeakReference<>(to);
            this.navigationWeakReference = new WeakReference<>(navigation);
            this.mainActivityInterfaceWeakReference = new WeakReference<>(mainActivityInterface);

            this.from = fromWeakReference.get();
            this.to = toWeakReference.get();
        }

        @Override
        protected void onPreExecute() {
            // Builds a non-cancellable dialog from the general progress layout, with the
            // route-calculation message.
            alertDialogBuilder = new ExtendedBuilder(contextWeakReference.get());

            LayoutInflater layoutInflater = LayoutInflater.from(contextWeakReference.get());
            View contentView =  layoutInflater.inflate(R.layout.general_progress_dialog, null);

            TextView message = contentView.findViewById(R.id.basic_progress_dialog_tv);
            message.setText(contextWeakReference.get().getText(R.string.mainPage_calculating_route));

            alertDialogBuilder.setView(contentView);
            alertDialogBuilder.create();
            alertDialogBuilder.setCancelable(false);

            alertDialogBuilder.show(contentView);
        }

        /**
         * Returns {route, null} on success and {null, exception} on failure; onPostExecute reads
         * this layout. The progress dialog is closed on both paths.
         */
        @Override
        protected Object[] doInBackground(Void... voids) {
            Object[] result;
            try{
                result = new Object[]{
                        navigationWeakReference.get().navigate(from, to),
                        null};
                alertDialogBuilder.dismiss();
                return result;
            }catch (Exception ex){
                result = new Object[]{
                        null,
                        ex};
                alertDialogBuilder.dismiss();
                return result;
            }
        }

        @Override
        protected void onPostExecute(Object[] objects) {
            Context context = contextWeakReference.get();

            // A non-null first slot holds the route, and the navigation fragment opens with it and
            // both names. Otherwise the second slot's exception decides which message is shown.
            if(objects[0] != null){
                ArrayList<Node_new> route = (ArrayList<Node_new>)objects[0];
                mainActivityInterfaceWeakReference.get().openFragment(MainActivityInterface.FRAGMENT_NAVIGATION,
                        route, from, to);
            }else{
                Exception ex = (Exception)objects[1];

                // Each navigation exception type maps to its own message resource; any other
                // exception shows the unknown-error text.
                if( ex instanceof Navigation_new.InputEmptyException){
                    Utility.createAlertDialog(context, context.getString(R.string.mainPage_error_emptyTextField))
                            .setPositiveButton(context.getString(R.string.misc_ok) , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //do nothing
                                }
                            }).create().show();
                }else if ( ex instanceof Navigation_new.InputEqualException){
                    Utility.createAlertDialog(context, context.getString(R.string.mainPage_error_destEqual))
                            .setPositiveButton(context.getString(R.string.misc_ok) , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //do nothing
                                }
                            }).create().show();
                }else if ( ex instanceof Navigation_new.EndpointNoExistException){
                    Utility.createAlertDialog(context, context.getString(R.string.mainPage_error_destNotExisting))
                            .setPositiveButton(context.getString(R.string.misc_ok) , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //do nothing
                                }
                            }).create().show();
                }else if ( ex instanceof Navigation_new.StartPointNotExistException){
                    Utility.createAlertDialog(context, context.getString(R.string.mainPage_error_startNotExisting))
                            .setPositiveButton(context.getString(R.string.misc_ok) , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //do nothing
                                }
                            }).create().show();
                }else if ( ex instanceof Navigation_new.InvalidStartPointException){
                    Utility.createAlertDialog(context, context.getString(R.string.mainPage_error_invalidStart))
                            .setPositiveButton(context.getString(R.string.misc_ok) , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //do nothing
                                }
                            }).create().show();
                }else if( ex instanceof Navigation_new.NoNodeToExpandFoundException){
                    Utility.createAlertDialog(context, context.getString(R.string.mainPage_error_noRouteFound))
                            .setPositiveButton(context.getString(R.string.misc_ok) , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //do nothing
                                }
                            }).create().show();
                }else{
                    Utility.createAlertDialog(context, context.getString(R.string.unknown_error))
                            .setPositiveButton(context.getString(R.string.misc_ok) , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //do nothing
                                }
                            }).create().show();
                    // Logs both the localized and the plain message of the unexpected exception;
                    // String.valueOf turns a null message into "null".
                    Log.e(LOG_TAG, String.valueOf(ex.getLocalizedMessage()));
                    Log.e(LOG_TAG, String.valueOf(ex.getMessage()));
                }

            }
        }
    }

}
