package de.ralvolin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.elreno.shared.internal.Backend;
import de.ralvolin.app.mainactivity.MainActivity;
import de.ralvolin.firststart.StartActivity;
import de.ralvolin.stubs.StubServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part in the tests: a fresh install whose first start has copied the assets, the
 * stand-in servers, and MainActivity started as the tutorial's last page starts it.
 */
public final class AppHost {

    private AppHost() {
    }

    /** StartActivity's first start on a fresh install, then MainActivity with its backend ready. */
    public static MainActivity startMain() {
        return startMain(null);
    }

    /** As {@link #startMain()}, with the intent MainActivity is started by (e.g. a share link). */
    public static MainActivity startMain(Intent intent) {
        try {
            StubServer.start();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Robolectric.buildActivity(StartActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        waitFor(() -> Backend.navigation.isReady() && Backend.inputMapper.isReady()
                && Backend.canteen.isReady() && Backend.pevz.isReady());
        settle();
        return main;
    }

    /** Runs the main looper, while the backend works in its own threads, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Opens a page as the drawer does, and lets its map's zoom animation end: mapsforge 0.11 can
     * deadlock when a map view is destroyed while it animates.
     */
    public static void open(MainActivity main, int page) {
        main.openFragment(page);
        settle();
    }

    /** Runs the main looper, then again after the maps' animations (250 ms) are over. */
    public static void settle() {
        idle();
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page MainActivity shows. */
    public static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The texts the view shows, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown()) {
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** The action bar's title. */
    public static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.title_textview)).getText().toString();
    }
}
