/*
 * Stand-in for the MaterialShowcaseView library (uk.co.deanwild.materialshowcaseview), which no package registry
 * serves here. This is not that library: own code with only the members the app calls.
 */
package uk.co.deanwild.materialshowcaseview;

import android.graphics.Color;

/**
 * The look a sequence gives each of its steps. The app only uses the defaults.
 */
public class ShowcaseConfig {
    /** Colour of the mask that darkens everything but the marked target. */
    int maskColour = Color.argb(0xDD, 0x10, 0x10, 0x10);
    /** Colour of the content text. */
    int contentTextColour = Color.WHITE;
    /** Colour of the dismiss text and of the outline around the target. */
    int dismissTextColour = Color.rgb(0xFF, 0xC1, 0x07);
}
