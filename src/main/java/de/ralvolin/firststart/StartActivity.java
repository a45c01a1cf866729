/*
 * Runs at every app start and decides, from a stored completion flag and the stored app version
 * code, whether to show the setup tutorial or go straight to MainActivity. Asset files are copied
 * again when the version code changed. Users coming from version code 43 or below who already
 * finished the tutorial are sent to its last page. Pages are shown as TutorialFragment instances
 * through newFrag, which records the current page in site so back presses can step through them.
 * The activity's DBHandler is lent to those fragments through getBackendDatabaseHandler.
 */
package de.ralvolin.firststart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.database.DBHandler;
import de.ralvolin.app.database.DBHandlerInterface;
import de.ralvolin.app.mainactivity.GetDBHandlerInterface;
import de.ralvolin.app.mainactivity.MainActivity;

public class StartActivity extends AppCompatActivity implements GetDBHandlerInterface {

    public static final boolean DEBUG = false;
    private static final String LOG_TAG = "StartActivity";

    private FragmentManager fragmentManager;
    private DBHandler dbHandler;
    private boolean finishing;
    private int site;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);

        dbHandler = new DBHandler(this);
        // The flag is true only after the tutorial's last page has been confirmed.
        boolean tutorialDone = dbHandler.getBoolean("not_first_start");

        try {
            int lastVersion = dbHandler.getInt("last_version");
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // Example: a finished tutorial with stored version 40 skips this full copy, takes the
            // next copy if 40 differs from the installed code, then lands on page 5 below; with
            // stored version 10 all three branches run. The handler is opened anew after the full
            // copy.
            if (!tutorialDone || lastVersion < 19) {
                Utility.copyAssets(this, true);
                dbHandler.close();
                dbHandler = new DBHandler(this);
            }
            if (lastVersion != version) {
                Utility.copyAssets(this, false);
                dbHandler.saveInteger("last_version", version);
            }
            if (lastVersion <= 43 && tutorialDone) {
                setContentView(R.layout.tutorial_main);
                fragmentManager = getSupportFragmentManager();
                newFrag(5);
                return;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error loading package info.");
        }

        if (tutorialDone) {
            dbHandler.close();
            Intent mainActivity = new Intent(this, MainActivity.class);
            startActivity(mainActivity);
            finish();
            return;
        }

        setContentView(R.layout.tutorial_main);
        fragmentManager = getSupportFragmentManager();
        newFrag(1);

    }

    /**
     * Each call adds a back stack entry, so back returns to the previous page; site must match the
     * page shown for onBackPressed to choose correctly. The new fragment's tag is still null here,
     * so neither the entry nor the fragment carries a name.
     */
    public void newFrag(int selectionFrom) {
        Fragment fragment = TutorialFragment.newInstance(selectionFrom);
        site = selectionFrom;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.addToBackStack(fragment.getTag());
        fragmentTransaction.replace(R.id.first_boot_main, fragment, fragment.getTag());
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // On the first page shown (page 1, or page 5 that an upgrading user starts on), two back
        // presses within 2000 ms are needed to close the app. On later pages, back returns one page.
        if (site <= 1 || fragmentManager.getBackStackEntryCount() <= 1) {
            if (finishing) {
                finish();
                return;
            }
            finishing = true;
            Toast.makeText(this, R.string.notify_close_app, Toast.LENGTH_SHORT).show();

            // The flag is cleared after 2000 ms, so a second press later than that only shows the
            // toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishing = false;
                }
            }, 2000);

        } else {
            // Example: on page 3 with three entries, back sets site to 2 and pops to page 2.
            site--;
            fragmentManager.popBackStack();
        }
    }

    @Override
    protected void onDestroy() {
        dbHandler.close();
        super.onDestroy();
    }

    @Override
    public DBHandlerInterface getBackendDatabaseHandler() {
        return dbHandler;
    }


}
