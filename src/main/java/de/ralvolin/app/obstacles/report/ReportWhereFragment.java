package de.ralvolin.app.obstacles.report;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.location.LocationTracker;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.ralvolin.app.mapsforge.MapObserverInterface;
import de.ralvolin.app.mapsforge.UniMapView;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Map screen for choosing where something is reported. getCurrentPosition returns the position
 * marker's location and getLevel returns floorLevel. The map calls updateMapState through
 * MapObserverInterface.
 */
public class ReportWhereFragment extends Fragment implements MapObserverInterface {
    private static final String LOG_TAG = "ReportWhereFragment";
    private Context context;
    private TextView currentFloor;
    private UniMapView mapView;
    private static final byte INITIAL_ZOOM_LEVEL = 19;
    private int floorLevel;
    private Marker positionMarker;

    public ReportWhereFragment() {
        // Required empty public constructor
    }

    public static ReportWhereFragment newInstance() {
        return new ReportWhereFragment();
    }

    /**
     * inits the fragments contents
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = this.getContext();
        View view = inflater.inflate(R.layout.report_where, container, false);
        LocationTracker locationTracker = new LocationTracker(context, this.getActivity());
        floorLevel = locationTracker.getFloor();
        LatLong locationTrackerLatLong = locationTracker.getLatLong();
        mapView = (UniMapView) view.findViewById(R.id.report_map);
        mapView.addMapObserver(this);
        mapView.initMap(context, mapView, INITIAL_ZOOM_LEVEL, floorLevel, locationTrackerLatLong, false);
        positionMarker = Utility.initializePositionMarker(locationTrackerLatLong, context);
        mapView.addLayer(positionMarker);
        mapView.setCenter(locationTrackerLatLong);

        currentFloor = view.findViewById(R.id.map_floorcounter);
        Utility.updateFloorCounterTextfield(context, currentFloor, floorLevel);

        // The context is cast to MainActivityInterface, so the hosting activity must implement it
        // or this throws ClassCastException.
        Utility.markBlockedNodes(context, ((MainActivityInterface) context).getBackendDatabaseHandler(), mapView, floorLevel);
        //noinspection ConstantConditions
        ((Button) view.findViewById(R.id.map_btn_plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons move floorLevel only within -5 to 10. The floor read from
                // LocationTracker is not clamped.
                if (floorLevel < 10) {
                    updateFloor(false);
                }
            }
        });
        // decrease floor if you tap the "-" button
        Button moveMapDown = view.findViewById(R.id.map_btn_minus);
        moveMapDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (floorLevel > -5) {
                    updateFloor(true);
                }
            }
        });
        Utility.bold(context, view);
        return view;
    }

    /**
     * updates the state of the map
     * @param latLong The position to render.
     * @param locationChange 1 if the location changed, which moves the position marker.
     */
    @Override
    public void updateMapState(LatLong latLong, int locationChange) {
        // Only EVENT_NORMAL_CLICK moves the marker. The marker is removed before it is re-added
        // so the layer list holds it once.
        if (locationChange == EVENT_NORMAL_CLICK) {
            mapView.getLayerManager().getLayers().remove(positionMarker);
            positionMarker.setLatLong(latLong);
            mapView.addLayer(positionMarker);
        }
    }

    /**
     * Updates the floor to the position above or below the current floorLevel
     * @param decrease true if the floorLevel has to be decreased,
     *                 false if the floorLevel has to be increased
     */
    private void updateFloor(boolean decrease) {
        // No bounds check here; the button listeners keep floorLevel in range.
        if (decrease) {
            floorLevel--;
        } else {
            floorLevel++;
        }

        Utility.updateFloorCounterTextfield(context, currentFloor, floorLevel);

        initMapAgain();
    }

    /**
     * Called by the OS when the fragment is destroyed
     */
    @Override
    public void onDestroy() {
        // mapView is still null if onCreateView never ran.
        if (mapView != null) {
            mapView.destroyAll();
        }
        super.onDestroy();
    }

    /**
     * redraws the whole map
     */
    void initMapAgain() {
        // Keeps the user's current zoom instead of going back to INITIAL_ZOOM_LEVEL.
        byte currentZoomLevel = mapView.getModel().mapViewPosition.getZoomLevel();
        mapView.initMap(context, mapView, currentZoomLevel, floorLevel, positionMarker.getPosition(), false);
        // A new marker is built at the old marker's position, so the chosen spot survives a floor
        // change.
        positionMarker = Utility.initializePositionMarker(positionMarker.getPosition(), context);
        mapView.addLayer(positionMarker);
        // If blocked nodes cannot be marked, the error is only logged and the redrawn map is still
        // shown.
        try {
                Utility.markBlockedNodes(context, ((MainActivityInterface) context).getBackendDatabaseHandler(), mapView, floorLevel);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Couldn't mark blocked items.");
        }
    }

    /**
     * returns the current Position of the report where marker presented on the map
     */
    LatLong getCurrentPosition() {
        return positionMarker.getPosition();
    }

    public int getLevel() {
        return floorLevel;
    }

    @Override
    public int getOffset() {
        // This map always reports an offset of 0.
        return 0;
    }
}
