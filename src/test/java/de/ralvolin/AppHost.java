package de.ralvolin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.elreno.shared.internal.Backend;
import de.ralvolin.app.mainactivity.MainActivity;
import de.ralvolin.firststart.StartActivity;
import de.ralvolin.stubs.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.mapsforge.map.android.view.MapView;

import org.robolectric.Robolectric;

/**
 * The host's part in the tests: a fresh install whose first start has copied the assets and
 * walked the tutorial, the stand-in servers, and MainActivity started as the tutorial's last page
 * starts it.
 */
public final class AppHost {

    private static Thread watched;

    private AppHost() {
    }

    /**
     * StartActivity's first start on a fresh install, its tutorial walked through to its last page,
     * then MainActivity with its backend ready.
     */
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
        watch(Thread.currentThread());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        for (int next : new int[]{R.id.first_boot_btn_next, R.id.first_boot_btn_next2, R.id.first_boot_btn_next3,
                R.id.first_boot_btn_next4, R.id.first_boot_btn_next5}) {
            start.findViewById(next).performClick();
            idle();
        }
        Intent started = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent != null ? intent : started)
                .setup().visible().get();
        waitFor(() -> Backend.navigation.isReady() && Backend.inputMapper.isReady()
                && Backend.canteen.isReady() && Backend.pevz.isReady());
        settle();
        return main;
    }

    /**
     * Stands in for the display: mapsforge 0.11 hands each frame to the screen and waits until the
     * screen has drawn it, and a map view destroyed in between waits for good. Robolectric draws
     * nothing, so a main thread waiting there for a second is woken, as the library allows.
     */
    private static synchronized void watch(Thread main) {
        if (watched == main) {
            return;
        }
        watched = main;
        Thread display = new Thread(() -> {
            int seen = 0;
            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                boolean waiting = false;
                for (StackTraceElement frame : main.getStackTrace()) {
                    waiting |= frame.getMethodName().equals("waitDisabled");
                }
                seen = waiting ? seen + 1 : 0;
                if (seen >= 2) {
                    main.interrupt();
                }
            }
        }, "display");
        display.setDaemon(true);
        display.start();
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

    /** Opens a page as the drawer does. */
    public static void open(MainActivity main, int page) {
        main.openFragment(page);
        settle();
    }

    /** Runs the main looper, then again after the maps' zoom animations (250 ms) are over. */
    public static void settle() {
        idle();
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Lets the screen draw the map until the frame shows the map's position: presses are read on the frame shown. */
    public static void draw(MapView map) {
        Canvas screen = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            map.draw(screen);
            return map.getModel().mapViewPosition.getMapPosition().equals(map.getModel().frameBufferModel.getMapPosition());
        });
    }

    /** A finger on the view at (x, y) for the given time. */
    public static void press(View view, float x, float y, long millis) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, x, y, 0));
        settle();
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
