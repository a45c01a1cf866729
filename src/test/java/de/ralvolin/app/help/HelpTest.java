/*
 * Opens the help page, page id 5, and checks two things. Each section's title toggles its text
 * between gone and visible and swaps its end icon back to the same drawable. Each legend image
 * holds the fill colour of its map symbol's SVG file.
 */
package de.ralvolin.app.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.ralvolin.AppHost;
import de.ralvolin.R;
import de.ralvolin.app.mainactivity.MainActivity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric draw real pixels, which the colour check on the legend
 * bitmaps needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest {

    /** Each section opens and closes from its title; the legend shows the map's symbols drawn from their SVGs. */
    @Test
    public void sectionsOpenAndCloseAndTheLegendIsDrawnFromTheSymbols() throws IOException {
        MainActivity main = AppHost.startMain();
        AppHost.open(main, 5);
        int[][] sections = {{R.id.help_startpage_title, R.id.help_startpage_text}, {R.id.help_map_title, R.id.help_map_content},
                {R.id.help_userProfile_title, R.id.help_userProfile_text}, {R.id.help_canteenMenu_title, R.id.help_canteenMenu_text},
                {R.id.help_tramSched_title, R.id.help_tramSched_text}, {R.id.help_obstacles_title, R.id.help_obstacles_text},
                {R.id.help_settings_title, R.id.help_settings_text}, {R.id.help_help_title, R.id.help_help_text},
                {R.id.help_imprint_title, R.id.help_imprint_text}};
        for (int[] section : sections) {
            TextView title = main.findViewById(section[0]);
            // Index 2 of the compound drawables is the one drawn right of the text.
            Drawable closed = title.getCompoundDrawables()[2];
            assertEquals(View.GONE, main.findViewById(section[1]).getVisibility());
            title.performClick();
            assertEquals(View.VISIBLE, main.findViewById(section[1]).getVisibility());
            // Identity checks: opening must put in another drawable and closing must bring back
            // the very same one.
            assertNotSame(closed, title.getCompoundDrawables()[2]);
            title.performClick();
            assertEquals(View.GONE, main.findViewById(section[1]).getVisibility());
            assertSame(closed, title.getCompoundDrawables()[2]);
        }

        int[] legend = {R.id.help_legend_elevator, R.id.help_legend_stairs, R.id.help_legend_toilets, R.id.help_legend_firstaid,
                R.id.help_legend_lernort, R.id.help_legend_tram, R.id.help_legend_busstop, R.id.help_legend_parking};
        String[] symbols = {"barrier/elevators", "barrier/stairs", "amenity/toilets_unisex", "health/hospital",
                "education/book-reader-solid", "transport/tram_stop", "transport/bus_stop", "transport/parking"};
        for (int i = 0; i < legend.length; i++) {
            Bitmap drawn = ((BitmapDrawable) ((ImageView) main.findViewById(legend[i])).getDrawable()).getBitmap();
            // The path is relative to the working directory, under the app's mapsforge symbol
            // assets.
            String svg = Files.readString(Path.of("src/main/assets/mapsforge/symbols/" + symbols[i] + ".svg"));
            // The greedy leading .* makes the regex keep the last fill="#..." in the file; the
            // pixel is read at half the width and three quarters of the height, e.g. (24, 36) on a
            // 48 by 48 bitmap, with the symbol path as failure message.
            assertEquals(symbols[i], Color.parseColor(svg.replaceAll("(?s).*fill=\"(#\\w+)\".*", "$1")),
                    drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() * 3 / 4));
        }
    }
}
