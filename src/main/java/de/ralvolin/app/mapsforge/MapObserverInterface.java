package de.ralvolin.app.mapsforge;

import org.mapsforge.core.model.LatLong;

/**
 * Implemented by all classes that want to get information about the current map state.
 */
public interface MapObserverInterface {
	
	// possible arguments for the click and up event
	int EVENT_UP = 0;
	int EVENT_NORMAL_CLICK = 1;
	int EVENT_LONG_CLICK = 2;


	/**
	 * action is one of EVENT_UP, EVENT_NORMAL_CLICK or EVENT_LONG_CLICK.
	 */
	void updateMapState(LatLong lastMapPoint, int action);

	int getOffset();
}
