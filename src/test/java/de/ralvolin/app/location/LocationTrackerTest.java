/*
 * Fakes a Wi-Fi scan with three access points before MainActivity starts. It then checks that the
 * start page map and the map page both centre on one fixed point, and that the map page names the
 * floor.
 */
package de.ralvolin.app.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;
import de.ralvolin.app.mapsforge.UniMapView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.WifiScanResultBuilder;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

    /**
     * The strongest known access point (UHG C01) places the start page's map and the map
     * page's floor; a stronger unknown one and a weaker known one (UHG D2) do not.
     */
    @Test
    public void strongestKnownAccessPointGivesFloorAndPosition() {
        Application app = RuntimeEnvironment.getApplication();
        // Permission and scan results are set before startMain so the first location pass already
        // sees them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Signal strengths are -40, -60 and -70 dBm; a higher value is stronger.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                new WifiScanResultBuilder().setBssid("02:00:00:00:00:99").setRssi(-40).build(),
                new WifiScanResultBuilder().setBssid("02:ca:fe:00:00:03").setRssi(-60).build(),
                new WifiScanResultBuilder().setBssid("02:ca:fe:00:00:05").setRssi(-70).build()));

        MainActivity main = AppHost.startMain();
        UniMapView start = main.findViewById(R.id.startpage_map);
        // LatLong equality compares both coordinates exactly, so the centre must be this very
        // point, not merely near it.
        assertEquals(new LatLong(52.0376, 8.4931), start.getModel().mapViewPosition.getCenter());

        AppHost.open(main, 2);
        assertEquals("Floor -1", ((TextView) main.findViewById(R.id.map_floorcounter)).getText().toString());
        UniMapView map = main.findViewById(R.id.map_map);
        assertEquals(new LatLong(52.0376, 8.4931), map.getModel().mapViewPosition.getCenter());
    }
}
