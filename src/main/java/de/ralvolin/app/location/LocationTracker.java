/*
 * Estimates the user's floor and map position from the current Wi-Fi scan and two raw CSV
 * resources. The constructor requests location permission, reads the scan results, loads both CSVs
 * and then calls setFloorAndLatLong. That method picks the strongest access point listed in the
 * inventory, looks up its building entry in the mapping file, and stores the floor and LatLong
 * that getFloor and getLatLong return. As a LocationListener it also keeps the best platform
 * Location received so far, using time, accuracy and provider to rank the fixes.
 */
package de.ralvolin.app.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.ralvolin.R;
import de.ralvolin.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.model.LatLong;

public class LocationTracker implements LocationListener
{

    /**
     * Request code passed to requestPermissions; a permission result callback can match on it.
     */
    public static final int PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION = 1001;

    //region Settings:
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    //endregion

    private Location location;

    /**
     * Filled only once in the constructor, so later calls to setFloorAndLatLong reuse the same
     * scan.
     */
    private List<ScanResult> scanResults;

    /**
     * Each entry is one comma-split line. The third field is matched against scanned BSSIDs, and
     * the first two fields are the key into the mapping list.
     */
    private List<String[]> inventoryCSVList;
    /**
     * Lines whose first two fields match an inventory line; the third and fourth fields are parsed
     * as latitude and longitude.
     */
    private List<String[]> mappingCSVList;

    // Default values:
    private int lastScannedFloor = 1;
    /**
     * Stays null until setFloorAndLatLong runs; the constructor always calls it, so getLatLong
     * never returns null afterwards.
     */
    private LatLong lastScannedLatLong;

    private final Activity activity;


    public LocationTracker(Context applicationContext, Activity activity)
    {
        this.activity = activity;

        initLocationTracker(applicationContext);
    }

    private void initLocationTracker(Context applicationContext)
    {
        // The permission state is read before the request below is made, so the scan branch
        // follows the state as it was at construction.
        boolean hasLocationPermission = ContextCompat.checkSelfPermission(applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSIONS_REQUEST_CODE_ACCESS_FINE_LOCATION);

        if (hasLocationPermission)
        {
            WifiManager mainWifi = (WifiManager) applicationContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Results are read right after starting a scan, so they are whatever the WifiManager
            // holds at that moment.
            mainWifi.startScan();

            scanResults = mainWifi.getScanResults();
        } else
        {
            scanResults = new ArrayList<>();
        }

        CSVReader inventoryReader = new CSVReader(applicationContext.getResources().openRawResource(R.raw.inventory));
        inventoryCSVList = inventoryReader.read();
        inventoryReader.close();

        CSVReader mappingReader = new CSVReader(applicationContext.getResources().openRawResource(R.raw.building_location_mapping));
        mappingCSVList = mappingReader.read();
        mappingReader.close();

        // Must come after both CSV lists are loaded, because it reads inventoryCSVList and
        // mappingCSVList.
        setFloorAndLatLong();
    }


    @Override
    public void onLocationChanged(Location newLocation) {
        // Null fixes are ignored. The first non-null fix is always kept, and later ones replace it
        // only if judged better.
        if (newLocation != null) {
            if (location != null) {
                boolean isBetterLocation = checkIfNewLocationIsBetter(newLocation);

                if (isBetterLocation)
                    location = newLocation;

            } else
                location = newLocation;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }

    /**
     * Time decides first. A fix more than two minutes newer wins, and one more than two minutes
     * older loses. For example, a delta of 130000 ms returns true at once. Otherwise accuracy (in
     * meters, larger is worse) decides, with its delta truncated to an int. Example: a fix 30 s
     * newer from the same provider with accuracy 170 vs 20 gives a delta of 150, which is less
     * accurate but not significantly so, and the result is true. With 250 vs 20 the delta is 230,
     * over 200, and the result is false.
     */
    private boolean checkIfNewLocationIsBetter(Location newLocation) {
        long timeDelta = newLocation.getTime() - location.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer)
            return true;
        else if (isSignificantlyOlder)
            return false;

        int accuracyDelta = (int) (newLocation.getAccuracy() - location.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Compares providers so that two nulls count as equal and a null never equals a non-null
        // name.
        boolean isFromSameProvider = newLocation.getProvider() == null ? location.getProvider() == null :
                newLocation.getProvider().equals(location.getProvider());

        return isMoreAccurate || (isNewer && !isLessAccurate) || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
    }


    /**
     * Uses the known Access Points in range to find the one with the strongest signal.
     * @return the inventory line of the recognized Access Point (its third entry is the BSSID), or null if none is known
     */
    public String[] getInformationBasedOnAccessPoint()
    {
        // Signals weaker than -100 dBm are never picked. maxStrength rises only on a BSSID match,
        // so a strong unknown access point doesn't block a weaker known one. Example: known at
        // -70, unknown at -60, known at -65 picks the -65 entry.
        int maxStrength = -100;
        String[] bestCandidate = null;

        for (ScanResult w : scanResults)
        {
            Log.d("BSSIDS", w.BSSID);
            // on equal signal strength the later Access Point wins:
            if (w.level >= maxStrength)
            {
                // If several inventory lines share a BSSID, the last one in the file wins.
                for (String[] line : inventoryCSVList)
                {
                    if (w.BSSID.equals(line[2]))
                    {
                        maxStrength = w.level;
                        bestCandidate = line;
                    }
                }

            }
        }

        if (bestCandidate == null)
        {
            Log.e("LOCATION_BASED_ON_WIFI", "No known Access Points found!");
            return null;
        }

        return bestCandidate;
    }

    /**
     * Uses the building_location_mapping resource to set the floor and LatLong based on the result from getInformationBasedOnAccessPoint()
     */
    public void setFloorAndLatLong()
    {
        String[] info = getInformationBasedOnAccessPoint();

        // Default values:
        double floor = 1;
        double x = Utility.DEFAULT_LOCATION.latitude;
        double y = Utility.DEFAULT_LOCATION.longitude;

        // The length check relies on String.split dropping trailing empty fields, so an inventory
        // line with an empty last column yields fewer than four entries and falls back to the
        // defaults.
        if (info != null && info.length == 4)
        {
            for (String[] line : mappingCSVList)
            {
                // When several mapping lines match, the last one wins.
                if (line[0].equals(info[0]) && line[1].equals(info[1]))
                {
                    floor = Utility.extractFloor(line[0], line[1]);
                    x = Double.parseDouble(line[2]);
                    y = Double.parseDouble(line[3]);
                }
            }
        }

        // The floor is truncated toward zero when cast to int.
        lastScannedFloor = (int) floor;
        lastScannedLatLong = new LatLong(x, y);
    }

    public int getFloor()
    {
        return lastScannedFloor;
    }

    public LatLong getLatLong()
    {
        return lastScannedLatLong;
    }



    private static class CSVReader
    {
        private final InputStream is;

        CSVReader(InputStream inputStream)
        {
            this.is = inputStream;
        }

        /**
         * Splits each line on every comma with no quote handling. An IOException stops reading and
         * returns the lines read so far.
         */
        List<String[]> read()
        {
            List<String[]> resultList = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String csvLine;
            try
            {
                while ((csvLine = reader.readLine()) != null)
                    resultList.add(csvLine.split(","));

            } catch (IOException ex) {
                ex.printStackTrace();
            }

            return resultList;
        }

        /**
         * Closes the stream given to the constructor; read() does not close it, so callers must
         * call this afterwards.
         */
        void close()
        {
            try {
                is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
