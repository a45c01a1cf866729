/*
 * Extends the mapsforge MapView with touch handling and map setup for a multi-level indoor map.
 * Each touch goes first to the base view, and taps and releases are turned into geographic
 * coordinates and sent to registered observers. A long press is detected with a delayed Runnable
 * that movement, release or cancel removes. initMap sets zoom and area limits and then calls
 * renderMap, which picks a level-specific set of map files, merges them into one data store and
 * installs a single tile renderer layer. That layer's render theme turns on overlay categories
 * from boolean database settings. destroyAll tears down layers, caches and view helpers.
 */
package de.ralvolin.app.mapsforge;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.elreno.shared.backend.database.DBHandlerInterface_new;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.datastore.MultiMapDataStore;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.TileLayer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.labels.LabelStore;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.XmlRenderThemeMenuCallback;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleLayer;
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;
import org.mapsforge.map.scalebar.MapScaleBar;
import org.mapsforge.map.util.MapViewProjection;

/**
 * Observers must be added with addMapObserver before touches happen, since only observers already
 * in the list are notified, and initMap must be called before the view shows any map data.
 */
public class UniMapView extends MapView {
    private static final String LOG_TAG = "UniMapView";
    /**
     * Static, so the value is shared by every UniMapView instance; setting it on one view changes
     * what getCurrentLevelWithOffset returns on all of them.
     */
    private static int currentLevelWithOffset;
    /**
     * Replaced on every touch event, so when the long-press Runnable fires it holds the most
     * recent event, which may be a small move rather than the original down.
     */
    private MotionEvent lastEvent;
    /**
     * Pixel position of the last ACTION_DOWN, the reference point for the move threshold that
     * removes a pending long press.
     */
    private float downX, downY;

    // Check if the event for the long touch is still on.
    final Handler handler = new Handler();
    /**
     * Posted on each ACTION_DOWN with a one second delay and run on the handler's thread; if no
     * release, cancel or large move removes it first, the touch counts as a long press.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            Log.d(LOG_TAG, "Executing runnable.");
            longTouched();
        }
    };

    /**
     * Plain ArrayList, so an observer added twice is notified twice per event, and observers are
     * notified in the order they were added.
     */
    private ArrayList<MapObserverInterface> mapObservers = new ArrayList<>();

    public UniMapView(Context context) {
        super(context, null);
    }

    public UniMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * ArrayList.add always returns true, so the logged success flag is always true; there is no
     * matching remove method.
     */
    public void addMapObserver(MapObserverInterface moi) {
        boolean success = mapObservers.add(moi);
        Log.d(LOG_TAG, "Adding " + moi + " to List: "+ success);
    }        

    /**
     * Runs on every touch event. The MapView's own gesture handling runs first, and then this
     * class adds click, release and long-press detection on top of it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling the base class first keeps panning and zooming working; its return value is
        // ignored because this method always returns true.
        super.onTouchEvent(event);
        // A copy, since the system recycles the event once it is dispatched.
        lastEvent = MotionEvent.obtain(event);
        // A down event is reported right away as a normal click, converted from view pixels to a
        // LatLong with a fresh projection of this view; a long press therefore produces a normal
        // click first and a long click later.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (MapObserverInterface moi : mapObservers) {
                moi.updateMapState(new MapViewProjection(this).fromPixels(event.getX(), event.getY()), MapObserverInterface.EVENT_NORMAL_CLICK);
            }
            Log.d(LOG_TAG, "On Touch Down Event: "+ new MapViewProjection(this).fromPixels(event.getX(), event.getY()));
            downX = event.getX();
            downY = event.getY();
            // Schedules the long press 1000 ms after the down; postDelayed returns false only if
            // the handler's message queue cannot accept the post.
            boolean success = handler.postDelayed(mLongPressed, 1000);            
            Log.d(LOG_TAG, "Added to run queue: "+ success);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            Log.d(LOG_TAG,"Remove callbacks.");
            // Removing the Runnable on release means a tap shorter than one second never produces
            // a long click; the observers then receive the release position as EVENT_UP.
            handler.removeCallbacks(mLongPressed);            
            for (MapObserverInterface moi : mapObservers) {
                moi.updateMapState(new MapViewProjection(this).fromPixels(event.getX(),event.getY()),MapObserverInterface.EVENT_UP);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Stop sending long touch event callbacks only if a significant move was registered.
            if (Math.abs(event.getY()-downY)+ Math.abs(event.getX()-downX) > Utility.dpToPixels(3)) {
                // The distance is the change in x plus the change in y between the down point and
                // the current one. For example, 4 px across and 3 px down count as 7 px. Only a
                // move above the 3 dp threshold drops the pending long press, so a slightly
                // shaking finger still triggers it, and a slow drag does not.
                handler.removeCallbacks(mLongPressed);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture, for example one taken over by a parent view, must not end in a
            // late long-click callback.
            handler.removeCallbacks(mLongPressed);
        }
        // Returning true consumes every event, which keeps the following move and up events of the
        // gesture coming to this view.
        return true;
    }

    /**
     * method to destroy the mapview
     */
    public void destroyAll() {
        // per mapLayer unregister the cache
        if (getLayerManager() != null) {
            // The layer is removed from the same list that is being iterated, and then destroyed;
            // for tile layers their cache is destroyed too, so cached tiles are not kept after the
            // view is gone.
            for (Layer layer : getLayerManager().getLayers()) {
                getLayerManager().getLayers().remove(layer);
                // onDestroy runs after removal, so the layer is no longer in the layer manager
                // when its resources are released.
                layer.onDestroy();

                // destroy the tile-cache if the layer is a tileLayer
                if (layer instanceof TileLayer) {
                    ((TileLayer) layer).getTileCache().destroy();
                }

                // clear labelStore for TileRendererLayer
                if (layer instanceof TileRendererLayer) {
                    // Renderer layers keep a label store that can be null, so it is checked before
                    // clearing.
                    LabelStore labelStore = ((TileRendererLayer) layer).getLabelStore();
                    if (labelStore != null) {
                        labelStore.clear();
                    }
                }
            }
        }

        // destroy other stuff
        getTouchGestureHandler().destroy();
        // Called after the loop, once the layers have been taken out; the frame buffer, scale bar
        // and map view position are destroyed after it, and the view should not be used
        // afterwards.
        getLayerManager().finish();
        getFrameBuffer().destroy();
        MapScaleBar mapScaleBar = getMapScaleBar();
        if (mapScaleBar != null) {
            mapScaleBar.destroy();
        }

        // destroy the map view position
        getModel().mapViewPosition.destroy();
    }

    /**
     * Runs on the handler's thread when the one second delay passes. Each observer gets the
     * position of the latest touch event, with that observer's own vertical pixel offset added
     * before conversion; an observer with offset 40 gets the point 40 px below the finger.
     */
    private void longTouched() {
        for (MapObserverInterface moi : mapObservers) {
            Log.d(LOG_TAG, "Long touch event inform Observers: "+ moi);
            // The offset is added in screen pixels before conversion, so the geographic shift it
            // causes depends on the current zoom.
            moi.updateMapState(new MapViewProjection(this)
                            .fromPixels(lastEvent.getX(), lastEvent.getY() + moi.getOffset()),
                    MapObserverInterface.EVENT_LONG_CLICK);
        }
        Log.d(LOG_TAG, "Long Touch Event remove callbacks.");
        // The Runnable has already run, so this removal only clears any other pending post of the
        // same Runnable.
        handler.removeCallbacks(mLongPressed);
    }

    /**
     * initialize the map.
     *
     * @param mapView       mapView
     * @param zoomLevel     zoom level
     * @param levelOffset   level offset
     * @param position      position
     * @param isMinimalMode minimal mode
     */
    public void initMap(Context context, MapView mapView, byte zoomLevel, int levelOffset, LatLong position, boolean isMinimalMode) {
        // levelOffset must be [-7, 10]
        if (levelOffset > 10 || levelOffset < -7) {
            // Out-of-range offsets return without changing the view; no limits, layers, center or
            // zoom are set.
            return;
        }

        // initialize the map
        setBasicParameters(mapView);

        // render the map
        try {
            // All setup goes to the mapView argument rather than to this, so the caller chooses
            // which view is configured. A NullPointerException thrown while building the data
            // store or theme is caught here.
            renderMap(context, mapView, levelOffset, isMinimalMode);
        } catch (NullPointerException e) {
            Log.e(LOG_TAG, "[renderMap()] Failed to render map.");
            // On a rendering failure the error message is passed to displayErrorAndExit;
            // afterwards the center and zoom below are still set.
            Utility.displayErrorAndExit(context.getString(R.string.could_not_load_map_file_alert_dialog_message), context);
        }

        // set the position of the map
        mapView.setCenter(position == null ? Utility.DEFAULT_LOCATION : position);

        // define level at which the map is shown
        mapView.setZoomLevel(zoomLevel);
    }

    /**
     * set some default measures.
     *
     * @param mapView mapView
     */
    private void setBasicParameters(MapView mapView) {
        // Clicks are enabled, the scale bar is hidden and the built-in zoom buttons are turned
        // off; zooming is left to touch gestures.
        mapView.setClickable(true);
        mapView.getMapScaleBar().setVisible(false);
        mapView.setBuiltInZoomControls(false);
        // Zoom is limited to levels 15 through 22, so the zoom passed to initMap is applied within
        // these limits.
        mapView.setZoomLevelMin((byte) 15);
        mapView.setZoomLevelMax((byte) 22);

        /* Limit the map to the campus area. */
        BoundingBox boundingBox = new BoundingBox(52.028, 8.474, 52.046, 8.514);
        // The map limit keeps the view position inside this bounding box, which is given as
        // minimum latitude, minimum longitude, maximum latitude and maximum longitude.
        mapView.getModel().mapViewPosition.setMapLimit(boundingBox);
    }

    /**
     * render the map with the correlating map files
     *
     * @param mapView       mapview
     * @param levelOffset   level offset
     * @param isMinimalMode minimal mode
     */
    private void renderMap(Context context, MapView mapView, int levelOffset, boolean isMinimalMode) throws NullPointerException {
        // tile cache
        TileCache tileCache = AndroidUtil.createTileCache(context, "mapcache",
                mapView.getModel().displayModel.getTileSize(), 1f,
                mapView.getModel().frameBufferModel.getOverdrawFactor());

        // RETURN_ALL makes the combined store return data from every added file, so the building
        // maps are drawn together with the surrounding map.
        MultiMapDataStore mapDataStore = new MultiMapDataStore(MultiMapDataStore.DataPolicy.RETURN_ALL);

        // possible different maps
        MapFile centralMap, secondMap, thirdMap, fourthMap, r1Map, studentMap, fifthMap, smallMap, fhgMap;
        // Every slot starts as null; each switch case fills only the files that exist for that
        // level, and null slots are skipped when files are added below.
        centralMap = secondMap = thirdMap = fourthMap = r1Map = studentMap = fifthMap = smallMap = fhgMap = null;

        // Minimal mode uses its own file table, whose names sit two steps apart from the normal
        // table for several files. With offset 1, for example, X, CITEC and FHG use suffix 3 here
        // but suffix 1 in normal mode.
        if (isMinimalMode) {
            switch (levelOffset) {
                // initMap returns early for offsets below -7, so this case is not reached through
                // initMap.
                case -8: {
                    centralMap = new MapFile(new File(context.getExternalFilesDir(null), "UHG02.map"));
                    break;
                }
                case -7: {
                    centralMap = new MapFile(new File(context.getExternalFilesDir(null), "UHG02.map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_05.map"));
                    break;
                }
                case -6: {
                    centralMap = new MapFile(new File(context.getExternalFilesDir(null), "UHG02.map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_04.map"));
                    break;
                }
                case -5: {
                    centralMap = new MapFile(new File(context.getExternalFilesDir(null), "UHG02.map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_03.map"));
                    break;
                }
                // From -4 upward some files are opened as MultilingualMapFile, so their labels
                // follow the device language.
                case -4: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG02.map"));
                    thirdMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "X02.map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_02.map"));
                    break;
                }
                case -3: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG02.map"));
                    thirdMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "X01.map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_01.map"));
                    break;
                }
                case -2: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG02.map"));
                    thirdMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "X0.map"));
                    secondMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "CITEC0.map"));
                    smallMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "CEBITEC02.map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_0.map"));
                    break;
                }
                case -1: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG01.map"));
                    thirdMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "X1.map"));
                    secondMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "CITEC1.map"));
                    smallMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "CEBITEC01.map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_1.map"));
                    break;
                }
                // This case continues into case 1, which sets centralMap again, so offset 0 ends
                // with the multilingual UHG0.map and the case 1 files built with offset 0.
                case 0: {
                    centralMap = new MapFile(new File(context.getExternalFilesDir(null), "UHG" + levelOffset + ".map"));

                    // fall-through!
                }
                // File names come from the offset. With offset 1: UHG1, X3, CITEC3, Z1, studwerk1,
                // Q1, CEBITEC1, R1_1 and FHG_3; with offset 0 they are UHG0, X2, CITEC2, Z0,
                // studwerk0, Q0, CEBITEC0, R1_0 and FHG_2.
                case 1: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG" + levelOffset + ".map"));
                    thirdMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "X" + (levelOffset + 2) + ".map"));
                    secondMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "CITEC" + (levelOffset + 2) + ".map"));
                    fifthMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "Z" + levelOffset + ".map"));
                    studentMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "studwerk" + levelOffset + ".map"));
                    fourthMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "Q" + levelOffset + ".map"));
                    smallMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "CEBITEC" + levelOffset + ".map"));
                    r1Map = new MapFile(new File(context.getExternalFilesDir(null), "R1_" + levelOffset + ".map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_" + (levelOffset + 2) + ".map"));
                    break;
                }
                // Same as case 1 without the CITEC file. With offset 2: UHG2, X4, Z2, studwerk2,
                // Q2, CEBITEC2, R1_2 and FHG_4.
                case 2: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG" + levelOffset + ".map"));
                    thirdMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "X" + (levelOffset + 2) + ".map"));
                    fifthMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "Z" + levelOffset + ".map"));
                    studentMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "studwerk" + levelOffset + ".map"));
                    fourthMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "Q" + levelOffset + ".map"));
                    smallMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "CEBITEC" + levelOffset + ".map"));
                    r1Map = new MapFile(new File(context.getExternalFilesDir(null), "R1_" + levelOffset + ".map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_" + (levelOffset + 2) + ".map"));
                    break;
                }
                // Offset 3 loads only UHG3, Z3, studwerk3, R1_3 and FHG_5.
                case 3: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG" + levelOffset + ".map"));
                    fifthMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "Z" + levelOffset + ".map"));
                    studentMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "studwerk" + levelOffset + ".map"));
                    r1Map = new MapFile(new File(context.getExternalFilesDir(null), "R1_" + levelOffset + ".map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_" + (levelOffset + 2) + ".map"));
                    break;
                }
                // Offsets 4 through 10 load only the central file, for example UHG7.map for offset
                // 7.
                default: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG" + levelOffset + ".map"));
                    break;
                }
            }
        } else {
            // In normal mode the suffix is the offset itself for every file from 0 upward.
            switch (levelOffset) {
                case -6: {
                    centralMap = new MapFile(new File(context.getExternalFilesDir(null), "UHG02.map"));
                    break;
                }
                case -5: {
                    centralMap = new MapFile(new File(context.getExternalFilesDir(null), "UHG02.map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_05.map"));
                    break;
                }
                case -4: {
                    centralMap = new MapFile(new File(context.getExternalFilesDir(null), "UHG02.map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_04.map"));
                    break;
                }
                case -3: {
                    centralMap = new MapFile(new File(context.getExternalFilesDir(null), "UHG02.map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_03.map"));
                    break;
                }
                case -2: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG02.map"));
                    thirdMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "X02.map"));
                    smallMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "CEBITEC02.map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_02.map"));
                    break;
                }
                case -1: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG01.map"));
                    thirdMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "X01.map"));
                    smallMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "CEBITEC01.map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_01.map"));
                    break;
                }
                // Offsets 0, 1 and 2 add the Q and CEBITEC files and then continue into case 3.
                // With offset 2 they load Q2, CEBITEC2, UHG2, X2, CITEC2, Z2, studwerk2, R1_2 and
                // FHG_2.
                case 0:
                case 1:
                case 2: {
                    fourthMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "Q" + levelOffset + ".map"));
                    smallMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "CEBITEC" + levelOffset + ".map"));

                    // fall-through!
                }
                // Offset 3 alone loads the seven files of this block without Q or CEBITEC.
                case 3: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG" + levelOffset + ".map"));
                    thirdMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "X" + levelOffset + ".map"));
                    secondMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "CITEC" + levelOffset + ".map"));
                    fifthMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "Z" + levelOffset + ".map"));
                    studentMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "studwerk" + levelOffset + ".map"));
                    r1Map = new MapFile(new File(context.getExternalFilesDir(null), "R1_" + levelOffset + ".map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_" + levelOffset + ".map"));
                    break;
                }
                // At offset 4 all three files are plain MapFile, so their labels use MapFile's
                // default localization.
                case 4: {
                    centralMap = new MapFile(new File(context.getExternalFilesDir(null), "UHG" + levelOffset + ".map"));
                    thirdMap = new MapFile(new File(context.getExternalFilesDir(null), "X" + levelOffset + ".map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_" + levelOffset + ".map"));
                    break;
                }
                case 5: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG" + levelOffset + ".map"));
                    fhgMap = new MapFile(new File(context.getExternalFilesDir(null), "FHG_" + levelOffset + ".map"));
                    break;
                }
                // Offsets 6 through 10 load only the central file, such as UHG8.map.
                default: {
                    centralMap = new MultilingualMapFile(new File(context.getExternalFilesDir(null), "UHG" + levelOffset + ".map"));
                    break;
                }
            }
        }

        // maps to the surroundings of the university
        MapFile surrounding = new MapFile(new File(context.getExternalFilesDir(null), "umgebung.map"));
        // The surrounding map is added first and for every level, so the area around the buildings
        // is always drawn.
        mapDataStore.addMapDataStore(surrounding, true, true); // the surrounding map

        // add possible further maps
        if(levelOffset >= -2) {
            // centralMap is filled in every case, but it is added only from offset -2 upward. For
            // lower offsets the surrounding map and the FHG file are all that is added, so the
            // central file opened there is not used.
            mapDataStore.addMapDataStore(centralMap, true, true);
        }
        // Each remaining file is added only if the chosen case filled it; the order of these
        // additions is the order the stores are held in the combined data store.
        if (thirdMap != null) {
            mapDataStore.addMapDataStore(thirdMap, true, true);
        }
        if (secondMap != null) {
            mapDataStore.addMapDataStore(secondMap, true, true);
        }
        if (fifthMap != null) {
            mapDataStore.addMapDataStore(fifthMap, true, true);
        }
        if (studentMap != null) {
            mapDataStore.addMapDataStore(studentMap, true, true);
        }
        if (fourthMap != null) {
            mapDataStore.addMapDataStore(fourthMap, true, true);
        }
        if (smallMap != null) {
            mapDataStore.addMapDataStore(smallMap, true, true);
        }
        if (r1Map != null) {
            mapDataStore.addMapDataStore(r1Map, true, true);
        }
        if (fhgMap != null) {
            mapDataStore.addMapDataStore(fhgMap, true, true);
        }

        // create layer for the map and set the MapDataStore
        TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCache, mapDataStore,
                mapView.getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE);

        // The theme is read from the assets folder mapsforge/ as default.xml. Its menu callback
        // decides which categories are drawn, and any exception while creating the theme is caught
        // below.
        try {
            tileRendererLayer.setXmlRenderTheme(new AssetsRenderTheme(context, "mapsforge/", "default.xml", new XmlRenderThemeMenuCallback() {
                @Override
                public Set<String> getCategories(XmlRenderThemeStyleMenu renderThemeStyleMenu) {
                    // The style menu must contain a layer with this id; if it is missing the
                    // callback returns null.
                    XmlRenderThemeStyleLayer renderThemeStyleLayer = renderThemeStyleMenu.getLayer("default_render_theme");
                    if (renderThemeStyleLayer == null) {
                        Log.e(LOG_TAG, "Style not found: " + "default_render_theme");
                        // A null category set means no category filter is applied to the theme.
                        return null;
                    }

                    // Initially enable only the categories specified by the style.
                    Set<String> categories = renderThemeStyleLayer.getCategories();

                    // The context must implement MainActivityInterface, which extends
                    // GetDBHandlerInterface, or this cast throws when the theme asks for its
                    // categories.
                    DBHandlerInterface_new databaseHandler = ((MainActivityInterface) context).getBackendDatabaseHandler();

                    // Add further categories depending on the settings in the database.
                    for (XmlRenderThemeStyleLayer layer : renderThemeStyleLayer.getOverlays()) {
                        // Each overlay is matched by id; overlays with other ids add nothing. A
                        // category set by several overlays is held only once, since the result is
                        // a Set.
                        switch (layer.getId()) {
                            case ("toilet_female"):
                                // Each toilet overlay needs two settings: the general toilet
                                // filter and the matching gender setting. If the filter is off,
                                // none of the three toilet overlays are shown, whatever the gender
                                // settings are.
                                if(databaseHandler.getBoolean("filter toilette") && databaseHandler.getBoolean("setting_female")){
                                    categories.addAll(layer.getCategories());
                                }
                                break;
                            case ("toilet_male"):
                                if(databaseHandler.getBoolean("filter toilette") && databaseHandler.getBoolean("setting_male")){
                                    categories.addAll(layer.getCategories());
                                }
                                break;
                            case ("toilet_allgender"):
                                if(databaseHandler.getBoolean("filter toilette") && databaseHandler.getBoolean("setting_gender")){
                                    categories.addAll(layer.getCategories());
                                }
                                break;
                            case ("stairs_and_elevators"):
                                if(databaseHandler.getBoolean("filter stairs and elevators")){
                                    categories.addAll(layer.getCategories());
                                }
                                break;
                            case ("first_aid_defis"):
                                if(databaseHandler.getBoolean("filter first aid and defis")){
                                    categories.addAll(layer.getCategories());
                                }
                                break;
                            case ("learning_venue_group_work"):
                                if(databaseHandler.getBoolean("filter learning venues group work")){
                                    categories.addAll(layer.getCategories());
                                }
                                break;
                            case ("learning_venue_pc_working_station"):
                                if(databaseHandler.getBoolean("filter learning venues pc")){
                                    categories.addAll(layer.getCategories());
                                }
                                break;
                            case ("learning_venue_media"):
                                if(databaseHandler.getBoolean("filter learning venues media")){
                                    categories.addAll(layer.getCategories());
                                }
                                break;
                            case ("learning_venue_single_work"):
                                if(databaseHandler.getBoolean("filter learning venues single work")){
                                    categories.addAll(layer.getCategories());
                                }
                                break;
                            case ("learning_venue_parent_child"):
                                if(databaseHandler.getBoolean("filter learning venues parent child")){
                                    categories.addAll(layer.getCategories());
                                }
                                break;
                            // The map_less_details and map_default overlays are tied to the same
                            // minimal_map setting with opposite tests, so exactly one of them is
                            // added on each call.
                            case ("map_less_details"):
                                if(databaseHandler.getBoolean("minimal_map")){
                                    categories.addAll(layer.getCategories());
                                }
                                break;
                            case ("map_default"):
                                if(!databaseHandler.getBoolean("minimal_map")){
                                    categories.addAll(layer.getCategories());
                                }
                                break;
                        }
                    }
                    // The returned set is what the renderer draws, so a change to a database
                    // setting takes effect only when the theme asks for its categories again, for
                    // example after renderMap runs again.
                    return categories;
                }
            }));
        } catch (Exception e) {
            // The error message is passed to displayErrorAndExit; the layer without a theme is
            // still added below.
            Log.e(LOG_TAG, "Error creating the rendertheme");
            Utility.displayErrorAndExit(context.getString(R.string.could_not_load_map_file_alert_dialog_message), context);
        }

        // delete possible existing layers
        if (!mapView.getLayerManager().getLayers().isEmpty()) {
            // Old layers are removed so the new renderer is the only layer at index 0. Without
            // this, repeated calls would stack renderer layers. The old renderer closes its map
            // files and tile cache.
            Layer oldLayer = mapView.getLayerManager().getLayers().get(0);
            // Only the layer at index 0 is destroyed below; any other layers are taken out of the
            // list without onDestroy.
            mapView.getLayerManager().getLayers().clear();
            if (oldLayer instanceof TileRendererLayer) {
                // The old renderer's tile cache is destroyed as well, and the new layer created
                // above has its own cache.
                oldLayer.onDestroy();
                ((TileRendererLayer) oldLayer).getTileCache().destroy();
            }
        }

        // add new layer to mapView
        mapView.getLayerManager().getLayers().add(0, tileRendererLayer);
    }

    /**
     * Writes the static field, so the value is shared across all instances.
     */
    public void setCurrentLevelWithOffset(int currentLevelWithOffset) {
        this.currentLevelWithOffset = currentLevelWithOffset;
    }

    /**
     * Returns the value last set on any instance; before any call it is 0.
     */
    public int getCurrentLevelWithOffset() {
        return currentLevelWithOffset;
    }

    /**
     * Map file that resolves localized label strings for one fixed language code, used for the
     * building files that carry names in several languages.
     */
    private static class MultilingualMapFile extends MapFile {
        String language;

        /**
         * The language is read from the default Locale when the file is opened, so a later locale
         * change does not affect files already opened.
         */
        MultilingualMapFile(File mapFile) {
            super(mapFile);
            this.language = Locale.getDefault().getLanguage();
        }

        /**
         * Passes the language to the MapFile constructor and also keeps it for extractLocalized.
         */
        MultilingualMapFile(File mapFile, String language) {
            super(mapFile, language);
            this.language = language;
        }

        /**
         * Every localized string read from the file is reduced to the variant for the stored
         * language by MapDataStore.extract.
         */
        @Override
        protected String extractLocalized(String input) {
            return MapDataStore.extract(input, language);
        }
    }
}
