package de.ralvolin.app.obstacles.report;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.ralvolin.app.mapsforge.UniMapView;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.overlay.Marker;

public class ReportResultFragment extends Fragment {



    private Context context;
    private TextView textViewWhat;
    private UniMapView mapView;
    private Marker positionMarker;

    /**
     * Zoom level used whenever the result map is moved to a new position.
     */
    private static final byte INITIAL_ZOOM_LEVEL = 19;
    private static final String LOG_TAG = "ReportResultFragment";

    public static ReportResultFragment newInstance() {
        return new ReportResultFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate( R.layout.report_result, container, false);

        textViewWhat = rootView.findViewById(R.id.report_result_obstacle);
        mapView = rootView.findViewById(R.id.report_map);
        context = getContext();
        Utility.bold(context,rootView);
        return rootView;
    }

    /**
     * Sets new obstacle name in result view. Like resetMap, it is skipped while the page's view
     * was never created.
     */
    void resetObstacle(String obstacle) {
        if (textViewWhat != null)
            textViewWhat.setText(obstacle);
    }

    /**
     * Sets center point of mapView and marks position with marker. Takes floor scheme into account.
     * @param position position where the map moves to
     * @param level level of new position
     */
    void resetMap(LatLong position, int level){

        // mapView is null if the page's view was never created. The call is then only logged.
        if(mapView != null) {

            // Go to new position
            mapView.initMap(context, mapView, INITIAL_ZOOM_LEVEL, level, position, false);


            //Mark position
            if (positionMarker != null && mapView.getLayerManager().getLayers().contains(positionMarker)) {
                mapView.getLayerManager().getLayers().remove(positionMarker);
            }

            positionMarker = Utility.initializePositionMarker(position, context);
            mapView.addLayer(positionMarker);
            try {
                // The host activity must implement both MainActivityInterface and
                // GetDBHandlerInterface. Failures are logged so the position marker stays visible.
                Utility.markBlockedNodes(context, ((MainActivityInterface) context).getBackendDatabaseHandler(), mapView, level);

            } catch (Exception e) {
                Log.e(LOG_TAG, "Couldn't mark blocked items: " + e);
            }

        }else{
            Log.e(LOG_TAG,"Couldn't reset map, because positionMarker or mapView is not defined");

        }

    }
}
