package de.ralvolin.app.mainactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.alias.AliasFragment;
import de.ralvolin.app.alias.AliasesListFragment;
import de.ralvolin.app.canteen.CanteenFragment;
import de.ralvolin.app.canteen.CanteenListenerInterface;
import de.ralvolin.app.database.DBHandler;
import de.ralvolin.app.help.HelpFragment;
import de.ralvolin.app.imprint.ImprintFragment;
import de.ralvolin.app.map.MapFragment;
import de.ralvolin.app.navigation.NavigationFragment;
import de.ralvolin.app.obstacles.ObstacleFragment;
import de.ralvolin.app.obstacles.list.ObstaclesListFragment;
import de.ralvolin.app.overlay.HelpOverlayInterface;
import de.ralvolin.app.settings.SettingsFragment;
import de.ralvolin.app.startpage.LimitationsFragment;
import de.ralvolin.app.startpage.StartpageFragment;
import de.ralvolin.app.startpage.startdestination.StartDestinationFragment;
import de.ralvolin.app.tram.TramFragment;
import de.elreno.shared.InitializationKt;
import de.elreno.shared.backend.navigation.Node_new;
import de.elreno.shared.internal.Backend;

import io.sentry.android.core.SentryAndroid;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

/**
 * MainActivity - Haupt-Acitivity der Uni-Maps App
 *
 */


public class MainActivity extends AppCompatActivity implements MainActivityInterface{

    private ActionBar actionBar; // Beinhaltet die Informationen der Actionbar

    private TextView actionBarTV; // Aktuelles TextView auf der Actionbar

    private Intent savedIntent; // Gespeicherter Intent wenn Backend noch nicht geladen

    private AlertDialog loadingScreen; // Ladeanzeige die angezeigt wird wenn das Backend noch nicht geladen ist

    private Fragment lastFragment = null; // Zuletzt verwendetes Fragment

    private View helpOverlay; // Typ von Hilfe-Overlay in der Activity
    private MenuItem helpOverlayItem; // Akutelles item für Hilfe-Overlay

    private ArrayList<View> disabledTalkBack = new ArrayList<>(); // Views, deren TalkBack-Ausgabe deaktiviert wurde

    //Der Navigation Drawer
    private Drawer navigationDrawer = null;

    //gibt an ob die App beendet wird
    private boolean finishing = false;

    // Rückwärts-Navigations Liste. Wenn man zurück navigieren will, wird das letzte Element gelöscht
    private final Deque<Integer> sites = new ArrayDeque<>();

    //Hier werden die Listeners für die Verschienen Interfaces gespeichert und hinzugefügt
    private final ArrayList<CanteenListenerInterface> canteenObservers = new ArrayList<>();
    HelpOverlayInterface tram_interface;
    HelpOverlayInterface alias_interface;
    HelpOverlayInterface obstacle_interface;
    private DBHandler dbHandler;

    // Person des Tages
    public String personOfTheDay = "Erika Beispiel";

    private final String LOG_TAG = "MainActivity";


    /**
     * Wird immer gerufen wenn die Activity erzeugt wird
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setze general_activity_main als Layout
        setContentView(R.layout.general_activity_main);
        // Initialisiere Sentry
        SentryAndroid.init(this);
        // Erstelle eine neue Instanz von DBHandler
        dbHandler = new DBHandler(this);

        // Thread zur Auswahl der Person des Tages
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Erhält alle Personennamen aus der Datenbank
                ArrayList<String> possiblePersons = dbHandler.getAllPersonsNames();
                // Wählt zufällig eine Person aus der Liste
                int index = (int)Math.floor(Math.random()*possiblePersons.size());
                if(index >= 0 && !possiblePersons.isEmpty())
                    // Setzt "Person of the Day" auf den zufällig ausgewählten Personennamen
                    personOfTheDay =  possiblePersons.get(index);
            }
        }).start();

        // Initialisiert Backend
        InitializationKt.initializeAndroid(this, getApplication());
        // Wenn der InputMapper bereit ist, wird ein gespeicherter Intent verarbeitet
        Backend.inputMapper.onReady(() -> {
            // loadingScreen is set only when an intent was deferred. So this replays nothing when
            // no share link arrived early.
            if (loadingScreen != null) {
                loadingScreen.dismiss();
                handleIntent(savedIntent);
                savedIntent = null;
            }
            return Unit.INSTANCE;
        });

        // Es wird überprüft ob die Navigation gut initialisiert ist
        Backend.navigation.onReady(() -> {
            // A failed navigation setup shows an error and exits the app.
            if (Backend.navigation.navigationFailedToInitializeProperly()) {
                Utility.displayErrorAndExit(getString(R.string.could_not_initialize_navigation), this);
            }
            return Unit.INSTANCE;
        });

        Backend.canteen.onReady(() -> {
            // Only observers registered at the moment the canteen backend becomes ready are
            // notified here.
            for (CanteenListenerInterface cli : canteenObservers) {
                // Wenn Canteen ist ready, führt das OnReady-Fragment die CanteenMenuParserHasContent aus
                cli.canteenMenuParserHasContent();

            }
            return Unit.INSTANCE;
        });

        //Graphics erstellt
        AndroidGraphicFactory.createInstance(this.getApplication());

        //Erstellt Toolbar und überimmt sie
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be the support action bar before initDrawer and setTitle. Both read
        // getSupportActionBar().
        setSupportActionBar(toolbar);

        // Initialisiert Toolbar und Drawer
        initToolbar(toolbar);
        // The drawer must exist before handleIntent. Opening a page calls
        // navigationDrawer.setSelection.
        initDrawer(savedInstanceState, toolbar);

        // Verarbeitet den Intent des Aufrufs
        Intent intent = getIntent();
        if (intent != null) {
            this.handleIntent(intent);
        }

        //REGEx
        Pattern pattern = Pattern.compile("raumnr=.+");
        pattern.matcher("test");
    }

    /**
     * Wird immer gerufen was der Intent ausgeführt werden muss
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.handleIntent(intent);
    }

    /**
     * Öffnet den im Intent übergebenen Share-Link oder speichert den Intent, bis das Backend bereit ist
     */
    private void handleIntent(Intent intent){
        // Speichert Daten aus dem Intent
        Uri documentUri = intent.getData();

        if(documentUri != null) {
            // Underscores in the link become spaces before the room string is parsed.
            String link = documentUri.toString().replaceAll("_", " ");

            // Wenn Backend intializiert ist: Start!
            if (Backend.inputMapper.isReady()) {
                List<String> shareLink = Utility.getRoomStringFromShareLink(link, Backend.inputMapper, this);
                // If the second entry is non-empty, the start page opens with start and
                // destination. Otherwise the map page opens with the first entry.
                if (!shareLink.get(1).equals(""))
                    this.openFragmentAndForceReload(FRAGMENT_STARTPAGE, shareLink.get(0), shareLink.get(1));
                else
                    this.openFragmentAndForceReload(FRAGMENT_MAP, shareLink.get(0));
            } else {
                // The intent is kept until the input mapper is ready. The onReady callback in
                // onCreate dismisses the loading screen and replays it.
                savedIntent = intent;
                loadingScreen = Utility.showLoadingScreen(this);
            }
        }
    }

    /**
     * Initialisiert die Action bar
     */
    private void initToolbar(Toolbar toolbar){
        // Wenn ein Item auf der Actionbar klickt
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Wenn die Hilfe-ebene aktiv ist, wird sie deaktiviert und deaktivierte TalkBack Funktionen wieder aktiviert
                if (helpOverlay != null && helpOverlay.getVisibility() == View.VISIBLE) {
                    helpOverlay.setVisibility(View.GONE);
                    if (disabledTalkBack != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        for (View view : disabledTalkBack) {
                            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                        }
                        disabledTalkBack = new ArrayList<>();
                    }
                } else {
                    // Wenn man auf actiondbar icon drückt, wird die Hilfeebene sichtbar gemacht
                    if (item.getItemId() == helpOverlayItem.getItemId()) {
                        // The item is disabled while the showcase is being set up, then enabled
                        // again.
                        helpOverlayItem.setEnabled(false);
                        visualizeOverlay();
                        helpOverlayItem.setEnabled(true);
                    }
                }
                // INVISIBLE is the state dispatchTouchEvent leaves after a finger-up. A toolbar
                // tap makes the overlay visible again, whereas GONE above stays closed.
                if (helpOverlay != null && helpOverlay.getVisibility() == View.INVISIBLE) {
                    helpOverlay.setVisibility(View.VISIBLE);
                }
                // Klick ist behandelt
                return true;
            }
            // Zum Hilfeebene sichtbar machen,
            private void visualizeOverlay() {
                // Je nachdem was gerade der last fragment war, wird der Overlay des Fragments verzeigt
                if (lastFragment instanceof HelpOverlayInterface) {
                    ((HelpOverlayInterface)lastFragment).showMaterialShowcaseView();
                }
            }
        });
    }

    /**
     * Funktion die alle Daten auf dem Touch-Evet bearbeit
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean retVal = super.dispatchTouchEvent(ev);
        // The touch goes to the views first. Only on finger-up is the overlay hidden, and the
        // fragment's children and the help item are toggled off and on.
        if (helpOverlay != null && helpOverlay.getVisibility() == View.VISIBLE && ev.getAction() == MotionEvent.ACTION_UP) {
            helpOverlay.setVisibility(View.INVISIBLE);
            ViewGroup view = (ViewGroup) lastFragment.getView();

            // Das View des Fragments kann null sein
            try {
                for (int i = 0; i < view.getChildCount(); i++) {
                    View iView = view.getChildAt(i);
                    iView.setEnabled(false);
                    iView.setEnabled(true);
                }
            } catch (NullPointerException ex) { ex.printStackTrace(); }

            if (helpOverlay != null) {
                helpOverlayItem.setEnabled(false);
                helpOverlayItem.setEnabled(true);
            }
        }
        return retVal;
    }

    /**
     * Drawer Layout mit Icons & Erzeugungerwerte
     */

    private void initDrawer(Bundle savedInstanceState, Toolbar toolbar) {
        navigationDrawer = new DrawerBuilder().withActivity(this)
                // Setzte es auf opague navigatuin Bar
                .withTranslucentStatusBar(false)
                .withHeader(R.layout.general_header)
            .withToolbar(toolbar)
            .withOnDrawerNavigationListener(new Drawer.OnDrawerNavigationListener() {
                @Override
                public boolean onNavigationClickListener(View clickedView) {
                    // The navigation icon (the back arrow on sub pages) behaves like the system
                    // back key.
                    onBackPressed();
                    return true;
                }
            })

                // Fügt Drawer Items, zusammen mit Icons
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.nav_items_10).withIcon(FontAwesome.Icon.faw_home).withIdentifier(FRAGMENT_STARTPAGE),
                        new PrimaryDrawerItem().withName(R.string.nav_items_2).withIcon(FontAwesome.Icon.faw_map_marker).withIdentifier(FRAGMENT_MAP),
                        new PrimaryDrawerItem().withName(R.string.nav_items_7).withIcon(FontAwesome.Icon.faw_user).withIdentifier(FRAGMENT_ALIAS),
                        new PrimaryDrawerItem().withName(R.string.nav_items_6).withIcon(FontAwesome.Icon.faw_cutlery).withIdentifier(FRAGMENT_CANTEEN),
                        new PrimaryDrawerItem().withName(R.string.nav_items_8).withIcon(FontAwesome.Icon.faw_subway).withIdentifier(FRAGMENT_TRAM),
                        new PrimaryDrawerItem().withName(R.string.nav_items_4).withIcon(FontAwesome.Icon.faw_ban).withIdentifier(FRAGMENT_OBSTACLES_AND_REPORT),
                        new PrimaryDrawerItem().withName(R.string.nav_items_3).withIcon(FontAwesome.Icon.faw_cog).withIdentifier(FRAGMENT_SETTINGS),
                        new PrimaryDrawerItem().withName(R.string.nav_items_5).withIcon(FontAwesome.Icon.faw_life_ring).withIdentifier(FRAGMENT_HELP),
                        new PrimaryDrawerItem().withName(R.string.nav_items_9).withIcon(FontAwesome.Icon.faw_info_circle).withIdentifier(FRAGMENT_IMPRINT)
                )

                // Wenn Drawer Element geklicht wird, wird es ausgeführt
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                if (drawerItem != null) {
                    //Wenn ein Item ausgewählt wird, dann wird es die passende Fragment aufgeruft
                    int fragmentID = (int) drawerItem.getIdentifier();
                    openFragment(fragmentID);
                }
                // Returning false lets the drawer library handle the click further.
                return false;
            }
        })
                // Überimmt die gespeicherten Daten
            .withSavedInstance(savedInstanceState)
            .build();

        // With fireOnClick set to true, this selection runs the item click listener, which opens
        // page 1. That puts the first entry into sites. backNavigation and onCreateOptionsMenu
        // call sites.getLast() and depend on that entry being there.
        navigationDrawer.setSelection(FRAGMENT_STARTPAGE,true);
        // Erstesllt ein ActionBarDrawerToggle um den Drawer auf der Haupt Action Bar anzuzeigen
        final ActionBarDrawerToggle toggle = new
                ActionBarDrawerToggle(this, navigationDrawer.getDrawerLayout(),
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                //incase the keyboard was open, stop it
                hideKeyboard();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                //incase the keyboard was open, stop it
                hideKeyboard();
            }
        };

        // Fügt ActionBarDrawerToggle zu navigationDrawer
        navigationDrawer.setActionBarDrawerToggle(toggle);
    }

    /**
     * Zerstört das vorherige Fragment manuell und merkt sich das neue
     */
    private void handleMapsforgeMemory(Fragment currentFragment) {
        // Calls onDestroy on the previous fragment directly, before the replace transaction runs.
        // On the first call there is no previous fragment, so only the new one is stored.
        if (lastFragment != null) {
            lastFragment.onDestroy();
        }
        lastFragment = currentFragment;
    }

    /**
     * Diese Funktion erkennt welche Drawer-Item gewählt ist und führt es aus
     */
    private void onNavigationDrawerItemSelected(final int id, String point1, String point2, boolean chooseDestinationPressed, int canteenId, boolean forced, ArrayList<Node_new> nodes) {
        // Opening the page that is already on top does nothing unless forced. An empty sites deque
        // only happens on the very first call. Every call that gets past this check pushes its id,
        // including drawer pages.
        if (forced || sites.size() == 0 || id != sites.getLast()) {
            // Wenn Hilfe-Ebene aktiv ist, setzte es invisibal und aktiviert die deaktivierten TalkBack Funktionen wieder
            if (helpOverlay != null) {
                helpOverlay.setVisibility(View.INVISIBLE);
                if (disabledTalkBack != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    for (View view : disabledTalkBack) {
                        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    }
                    disabledTalkBack = new ArrayList<>();
                }
            }

            // Seiten aus dem Drawer werden dort als ausgewählt markiert
            if (id < 10)
                navigationDrawer.setSelection(id, false);

            // Fügt der Rückversationsverzeichniss den aktuellen seite hinzu
            sites.add(id);

            // Initialisiere akutellem Fragment
            Fragment mFragment;
            switch (id) {
                case FRAGMENT_STARTPAGE:
                    // Wenn start / ziel nicht exsitiert / gelöscht sind:
                    if (point1 == null || point1.equals("")) {
                        // ... Erhält den letzten Start Ort
                        String last_start = dbHandler.getString("last_start");
                        // Wenn der letzte Start Ort nicht Null ist:
                        if (last_start != null)
                            // Setzt Start zu letztem Start
                            point1 = last_start;
                    } else
                        // Ruft Datenbank auf und speichert den neuen Start Ort
                        dbHandler.saveString("last_start", point1);
                    // Wenn das Ziel nicht exsistiert / gelöscht ist: ...
                    if (point2 == null || point2.equals("")) {
                        // ... Erhält das letzte Ziel
                        String last_Destination = dbHandler.getString("last_destination");
                        // Wenn der letzte Ziel Ort nicht Null ist:
                        if (last_Destination != null)
                            // Setzt Ziel zum letztem Ziel
                            point2 = last_Destination;
                    } else
                        // Ruft Datenbank auf und speichert das neue Ziel
                        dbHandler.saveString("last_destination", point2);
                    // Erstellt die Startseite
                    mFragment = StartpageFragment.newInstance(point1, point2);
                    break;
                case FRAGMENT_MAP:
                    // Wählt die Karte Seite
                    mFragment = MapFragment.newInstance(point1);
                    break;
                case FRAGMENT_SETTINGS:
                    // Wählt die Einstellung-Seite
                    mFragment = SettingsFragment.newInstance();
                    break;
                case FRAGMENT_OBSTACLES_AND_REPORT:
                    // Makiert Standorte die problematisch sind
                    ObstacleFragment obs_fragment = ObstacleFragment.newInstance();
                    mFragment = obs_fragment;
                    // Merkt sich das Fragment als Hilfe-Ebene (Siehe HelpOverlayInterface)
                    obstacle_interface = obs_fragment;
                    break;
                case FRAGMENT_HELP:
                    // Wählt Hilfe-Seite
                    mFragment = HelpFragment.newInstance();
                    break;
                case FRAGMENT_CANTEEN:
                    // Wählt Essen Seite
                    mFragment = CanteenFragment.newInstance(canteenId);
                    break;
                case FRAGMENT_ALIAS:
                    AliasFragment alias_fragment = AliasFragment.newInstance();
                    mFragment = alias_fragment;
                    // Merkt sich das Fragment als Hilfe-Ebene (Siehe HelpOverlayInterface)
                    alias_interface = alias_fragment;
                    break;
                case FRAGMENT_TRAM:
                    TramFragment tram_fragment = TramFragment.newInstance(TramFragment.getTramName(dbHandler.getInt("last_tram_id"), this));
                    mFragment = tram_fragment;
                    // Merkt sich das Fragment als Hilfe-Ebene (Siehe HelpOverlayInterface)
                    tram_interface = tram_fragment;
                    break;
                // nodes is only passed by openFragment(int, ArrayList, String, String). The other
                // variants give null.
                case FRAGMENT_NAVIGATION:
                    mFragment = NavigationFragment.newInstance(nodes, point1, point2);
                    break;
                case FRAGMENT_LIMITATIONS:
                    mFragment = LimitationsFragment.newInstance();
                    break;
                case FRAGMENT_START_DESTINATION:
                    mFragment = StartDestinationFragment.newInstance(point1,point2, chooseDestinationPressed);

                    break;
                case FRAGMENT_ALIASES_LIST:
                    mFragment = AliasesListFragment.newInstance();
                    break;
                case FRAGMENT_OBSTACLES:
                    mFragment = ObstaclesListFragment.newInstance();
                    break;

                case FRAGMENT_IMPRINT:
                // Page 9 and any unknown id open the imprint.
                default:
                    mFragment = ImprintFragment.newInstance();
                    break;
            }

            // Die Quellen von Mapsforge werden verallocated
            handleMapsforgeMemory(mFragment);

            FragmentManager fragmentManager = getSupportFragmentManager();

            // Lasst Transaktion werden
            FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();

            // Übergebenere Fragment wird zum Mainactivity überantworte
            if (!forced)
                mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            mFragmentTransaction.replace(R.id.frame_container, mFragment, mFragment.getTag());

            //Füg es nur der Backstack hinzu, wenn es sich um ein Fragment handelt, welches nicht innerhalb
            //einen anderen Fragment sein kann
            if (id == FRAGMENT_STARTPAGE || id >= 10)
                mFragmentTransaction.addToBackStack(mFragment.getTag());
            // Ausführte die Transaktion
            mFragmentTransaction.commit();

            String canteenName = "";
            // The canteen id indexes R.array.canteen_places. So any id other than CANTEEN_UNKNOWN
            // must lie within that array.
            if (canteenId != CanteenFragment.CANTEEN_UNKNOWN) {
                canteenName = getResources().getStringArray(R.array.canteen_places)[canteenId];
            }
            // Lasst Titel verändern, um welches Fragment es angezeigt ist
            setTitle(id, point2, chooseDestinationPressed, canteenName, mFragment);
            // Setzt die Sichtbarkeit des Hilfe-Icons
            setHelpIcon(id);

            // Wenn man nicht im drawer navigation menu ist, wird es Pfeil zurück angezeigt
            if (id >= 10) {
                showBackKey();
            } else {
                showHamburger();
            }
        }
    }

    private void initActionBar() {
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            this.actionBarTV = (TextView) findViewById(R.id.title_textview);
            actionBarTV.setTextColor(getResources().getColor(R.color.material_drawer_dark_primary_text));
            actionBarTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.material_drawer_item_primary_text));
            actionBarTV.setTypeface(Typeface.DEFAULT_BOLD, Typeface.NORMAL);

            ((ViewGroup) actionBarTV.getParent()).removeView(actionBarTV);
            actionBar.setCustomView(actionBarTV);
        }
    }

    private void setTitle(final int id, String point2, boolean chooseDestinationPressed, String canteenName, Fragment mFragment) {
        // The action bar and title view are looked up again on every title change. initActionBar
        // moves the title TextView out of its parent and into the action bar's custom view slot.
        this.actionBarTV = null;
        this.actionBar = null;
        initActionBar();

        if (actionBar != null && actionBarTV != null) {
            // Ersetzt einen evtl. vorher gesetzten Klick-Listener
            actionBarTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // Autosizing is switched off first so that the fixed text size below takes effect
            // again.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(actionBarTV, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
            actionBarTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.material_drawer_item_primary_text));
            actionBarTV.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);


            if (id == FRAGMENT_START_DESTINATION) {
                if (!chooseDestinationPressed) {
                    actionBarTV.setText(getString(R.string.mainPage_input_start));
                } else {
                    actionBarTV.setText(getString(R.string.mainPage_destination, "", ""));
                }
            } else if (id == FRAGMENT_NAVIGATION) {
                String sign_target_symbol = ":";
                // Keeps only the part after the first colon unless the label contains "ID:".
                // Example: "A:B" becomes "B", and "a:b:c" becomes "b".
                if (point2.contains(sign_target_symbol) && !point2.contains("ID:")) {
                    point2 = point2.split(":")[1];
                }
                actionBarTV.setText(getString(R.string.mainPage_destination, ":", point2));
            } else if (id == FRAGMENT_CANTEEN) {
                if (canteenName.isEmpty()) {
                    // -1 means no canteen was stored yet. In that case CANTEEN_X is used as the
                    // default index into canteen_places.
                    int canteenId = dbHandler.getInt("last_canteen");
                    if (canteenId == -1) {
                        canteenId = CanteenFragment.CANTEEN_X;
                    }
                    String[] canteens = getResources().getStringArray(R.array.canteen_places);
                    canteenName = canteens[canteenId];
                }
                // Two spaces and a small down-pointing triangle (U+25BE) are appended. Tapping the
                // title forwards to the canteen fragment.
                String canteenTitle = canteenName + "  \u25be";
                actionBarTV.setText(canteenTitle);
                actionBarTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((CanteenFragment) mFragment).setTitleOnClickListener();
                    }
                });

            } else
                actionBarTV.setText(getResources().getStringArray(R.array.nav_items)[id - 1]);

            // If we're no longer on a tram fragment, reset the stored tram time
            if (id != FRAGMENT_TRAM) {
                dbHandler.saveInteger("tram_last_min", 0);
                dbHandler.saveInteger("tram_last_hour", 0);
            }
            // Autosizing only if the share action is not shown on the ActionBar
            ActionMenuItemView share = ((ActionMenuItemView) findViewById(R.id.action_share));
            // Autosizing runs only when the share action is missing or hidden. Otherwise the title
            // keeps the fixed size.
            if (share == null || !findViewById(R.id.action_share).isShown()) {
                setTitleAutosizing();
            }
        }
    }

    @Override
    public void setTitleAutosizing() {
        TextViewCompat.setAutoSizeTextTypeWithDefaults(actionBarTV, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        actionBarTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.material_drawer_item_primary_text));
        actionBarTV.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // Posted so autosizing is turned on after the pending layout pass. It scales the text
        // uniformly from 8 to 42 dp in steps of 1 dp.
        actionBarTV.post(new Runnable() {
            @Override
            public void run() {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(actionBarTV, 8, 42, 1, TypedValue.COMPLEX_UNIT_DIP);
            }
        });
    }


    /**
     * Tracked die Information für das Hilfe Overlay-Icon auf der Action bar
     * @param id Momentane Position auf der hamburger leiste
     */
    private void setHelpIcon(int id) {
        // helpOverlayItem is null until onCreateOptionsMenu has run. Until then the call changes
        // nothing.
        if (helpOverlayItem != null) {
            switch (id) {
                case FRAGMENT_STARTPAGE:
                case FRAGMENT_MAP:
                case FRAGMENT_OBSTACLES_AND_REPORT:
                case FRAGMENT_CANTEEN:
                case FRAGMENT_ALIAS:
                case FRAGMENT_TRAM:
                case FRAGMENT_NAVIGATION:
                case FRAGMENT_START_DESTINATION:
                case FRAGMENT_ALIASES_LIST:
                case FRAGMENT_OBSTACLES: {
                    helpOverlayItem.setVisible(true);
                    break;
                }
                default: {
                    helpOverlayItem.setVisible(false);
                    break;
                }
            }
        }
    }



    private void showBackKey() {
        navigationDrawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void showHamburger() {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        navigationDrawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
    }

    @Override
    public String getPersonOfTheDay() {
        return this.personOfTheDay;
    }

    @Override
    public void openFragment(int id) {
        // -1 is passed as the canteen id and the call is not forced, so reopening the current page
        // is ignored.
        onNavigationDrawerItemSelected(id, "", "", false, -1, false, null);
    }

    @Override
    public void openFragment(int id, ArrayList<Node_new> nodes, String startLabel, String destinationLabel) {
        onNavigationDrawerItemSelected(id, startLabel, destinationLabel, false, -1, false, nodes);
    }

    @Override
    public void openFragment(int id, String point2) {
        onNavigationDrawerItemSelected(id, "", point2, false, -1, false, null);
    }

    @Override
    public void openFragment(int id, String point1, String point2) {
        onNavigationDrawerItemSelected(id, point1, point2, false, -1, false, null);
    }

    @Override
    public void openFragment(int id, String point1, String point2, boolean chooseDestinationPressed) {
        onNavigationDrawerItemSelected(id, point1, point2, chooseDestinationPressed, -1, false, null);
    }

    @Override
    public void openFragmentAndForceReload(int id) {
        // Forced variants reopen a page even when it is already on top.
        onNavigationDrawerItemSelected(id, "", "", false, -1, true, null);
    }

    @Override
    public void openFragmentAndForceReload(int id, int canteenId) {
        onNavigationDrawerItemSelected(id, "", "", false, canteenId, true, null);
    }

    @Override
    public void openFragmentAndForceReload(int id, String point1) {
        // The single string goes into point1, not point2. handleIntent uses this form for page 2,
        // so MapFragment receives it as its point.
        onNavigationDrawerItemSelected(id, point1, "", false, -1, true, null);
    }

    @Override
    public void openFragmentAndForceReload(int id, String point1, String point2) {
        onNavigationDrawerItemSelected(id, point1, point2, false, -1, true, null);
    }

    @Override
    public DBHandler getBackendDatabaseHandler() {
        return dbHandler;
    }


    @Override
    public void hideKeyboard() {
        // Without a focused view there is no window token, so the keyboard is left as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void registerCanteenObserver(CanteenListenerInterface cli) {
        canteenObservers.add(cli);
    }

    @Override
    public void unregisterCanteenObserver(CanteenListenerInterface cli) {
        canteenObservers.remove(cli);
    }

    @Override
    public String getString(String stringId) {
        // Maps string keys to resources. Keys are matched literally, spelling included, and any
        // other key returns null.
        switch(stringId) {
            case "share_prefix":
                return getString(R.string.share_prefix);
            case "canteen_mensa_x":
                return getString(R.string.P8555);
            case "roomFunction_lernort_einzelarbeit":
                return getString(R.string.roomFunction_lernort_einzelarbeit);
            case "roomFunction_lernort_gruppenarbeit":
                return getString(R.string.roomFunction_lernort_gruppenarbeit);
            case "romFunction_lernort_pc_arbeitsplatz":
                return getString(R.string.roomFunction_lernort_pc_arbeitsplatz);
            case "roomFunction_lernort_general":
                return getString(R.string.roomFunction_lernort_general);
            case "roomFunction_lernort_medien":
                return getString(R.string.roomFunction_lernort_medien);
            case "roomFunction_lernort_eltern_kind":
                return getString(R.string.roomFunction_lernort_eltern_kind);

            case "lernorte_alternative_arbeitsplaetze":
                return getString(R.string.lernorte_alternative_arbeitsplaetze);
            case "lernorte_alternative_gruppentische":
                return getString(R.string.lernorte_alternative_gruppentische);
            case "lernorte_alternative_sitzmoeglichkeiten":
                return getString(R.string.lernorte_alternative_sitzmoeglichkeiten);
            case "lernrote_alternative_sitzplaetze":
                return getString(R.string.lernrote_alternative_sitzplaetze);
            case "lernorte_alternative_arbeitsraum":
                    return getString(R.string.lernorte_alternative_arbeitsraum);
            case "lernorte_alternative_freie_raume":
                return getString(R.string.lernorte_alternative_freie_raume);
            case "lernorte_alternative_gruppenraum":
                return getString(R.string.lernorte_alternative_gruppenraum);

            case "roomFunction_rallying_point":
                return getString(R.string.roomFunction_rallying_point);
            case "roomFunction_first_aid_room":
                return getString(R.string.roomFunction_first_aid_room);
            case "roomFunction_canteen":
                return getString(R.string.roomFunction_canteen);
            case "roomFunction_toilet":
                return getString(R.string.roomFunction_toilet);
            case "roomFunction_toilet_wc":
                return getString(R.string.roomFunction_toilet_wc);
            case "roomFunction_defi":
                return getString(R.string.roomFunction_defi);
            case "roomFunction_firstAidKit":
                return getString(R.string.room_function_first_aid_kit);
            case "roomFunction_exit":
                return getString(R.string.roomFunction_exit);
            case "roomFunction_tram":
                return getString(R.string.P3611);
            case "roomFunction_tram_alternative":
                return getString(R.string.P8446);
            case "roomFunction_tram_Wellensiek":
                return getString(R.string.P8549);
            case "roomFunction_tram_University":
                return getString(R.string.P8554);
            case "roomFunction_Wellensiek":
                return getString(R.string.roomFunction_Wellensiek);

            case "report_items_1":
                return getString(R.string.report_items_1);
            case "report_items_2":
                return getString(R.string.report_items_2);
            case "report_items_3":
                return getString(R.string.report_items_3);
            case "report_items_4":
                return getString(R.string.report_items_4);

            case "navigation_item_in":
                return getString(R.string.navigation_item_in);
            case "navigation_item_after_in":
                return getString(R.string.navigation_item_after_in);
            case "navigation_item_meter":
                return getString(R.string.navigation_item_meter);
            case "navigation_item_takeElevator":
                return getString(R.string.navigation_item_takeElevator);
            case "navigation_item_toFloorNo":
                return getString(R.string.navigation_item_toFloorNo);
            case "navigation_item_takeStairs":
                return getString(R.string.navigation_item_takeStairs);
            case "navigation_item_meter_stairs":
                return getString(R.string.navigation_item_meter_stairs);
            case "navigation_item_meter_left":
                return getString(R.string.navigation_item_meter_left);
            case "navigation_item_meter_right":
                return getString(R.string.navigation_item_meter_right);
            case "navigation_item_meter_elevator":
                return getString(R.string.navigation_item_meter_elevator);
            case "navigation_item_reached_destination":
                return getString(R.string.navigation_item_reached_destination);

            case "poi_ruheraum":
                return getString(R.string.poi_ruheraum);
            case "poi_Stillraum":
                return getString(R.string.poi_Stillraum);
            case "poi_Wickelraum":
                return getString(R.string.poi_Wickelraum);
            default:
                return null;
        }
    }

    /**
     * Wird immer gerufen, wenn der Zurück bedienung wird,
     * wirkt ob das Drawer noch offen ist und wechselt zwischen Fragment
     */
    @Override
    public void onBackPressed() {
        //If the drawer is open, close it before
        if (navigationDrawer != null && navigationDrawer.isDrawerOpen()) {
            navigationDrawer.closeDrawer();
        }
        //If the help overlay is open, close it before
        else if (helpOverlay != null && helpOverlay.getVisibility() == View.VISIBLE) {
            helpOverlay.setVisibility(View.INVISIBLE);
        } else {
            backNavigation();
        }
    }

    private void backNavigation() {
        //hide keyboard
        hideKeyboard();

        //only pop sub pages (id >= 10) from stack
        if (sites.getLast() >= 10) {
            sites.removeLast();
            FragmentManager fragmentManager = getSupportFragmentManager();
            // pop back stack to previous fragment and remember it as the page now shown
            fragmentManager.popBackStackImmediate();
            lastFragment = fragmentManager.findFragmentById(R.id.frame_container);
            // change title of actionbar
            setTitle(sites.getLast(), "", false, "", null);
            // set the help icon on the top bar
            setHelpIcon(sites.getLast());
            // if we are back on a drawer page, we do not need back arrow on top anymore
            if (sites.getLast() <= 9) {
                showHamburger();
            }
        } else {
            if (finishing) finish();
            else {
                finishing = true;
                Toast.makeText(this, R.string.notify_close_app, Toast.LENGTH_SHORT).show();

                // A second back press within 2000 ms finishes the activity. After that window, the
                // flag is cleared again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishing = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The help icon reuses the menu item with id action_settings.
        helpOverlayItem = menu.findItem(R.id.action_settings);
        helpOverlayItem.setIcon(new IconicsDrawable(this, FontAwesome.Icon.faw_question_circle_o).color(Color.WHITE).sizePx((int) getResources().getDimension(R.dimen.action_bar_icon_size)));
        // getLast() on an empty ArrayDeque throws. This relies on onCreate having already pushed
        // page 1 through the initial drawer selection.
        setHelpIcon(sites.getLast());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();

        if(itemID == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the custom language ID of the current language set by the user or OS.
     *
     * @return 0 for German, 2 for Spanish, 1 otherwise
     */
    @Override
    public int getLanguage() {

        // Compares two-letter ISO 639 language codes. Any language other than de, en or es maps to
        // 1.
        String language = Locale.getDefault().getLanguage();

        switch (language) {
            case "de":
                return 0;
            case "en":
                return 1;
            case "es":
                return 2;
            default:
                //english als fallback
                return 1;
        }
    }

    /**
     * Returns the string resource whose name is "P" followed by the given name
     *
     * @param name name of the string without the "P" prefix
     * @return the string, or null if it could not be found
     */
    @Override
    public String getStringResourceByName(String name) {
        try {
            String packageName = getPackageName();
            // Example: "8555" looks up R.string.P8555. An unknown name yields id 0, getString then
            // throws, and the method returns null.
            int resId = getResources().getIdentifier("P" + name, "string", packageName);
            return getString(resId);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error occurred in getting String by Name");
            return null;
        }
    }

    /**
     * load data from the given url
     * @param url The url
     * @return the response body as string, or null on error
     */
    @Override
        public String loadFromUrl (String url){
            try{
                URL urlObj = new URL(url);
                // The setting campusmaps.server (e.g. http://127.0.0.1:8080) replaces scheme, host and port.
                String server = System.getProperty("campusmaps.server");
                if (server != null) urlObj = new URL(server + urlObj.getFile());
                HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
                // getInputStream throws for HTTP error status codes. Those errors, like all
                // others, end in the catch and return null.
                BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());

                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                int current;
                current = bis.read();
                while (current != -1){
                    bao.write((byte) current);
                    current = bis.read();
                }
                conn.disconnect();
                // The bytes are decoded with the platform default charset.
                return bao.toString();

            }catch (Exception e){
                return null;
            }

        }
    }
