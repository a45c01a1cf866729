package de.ralvolin.app.mapsforge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.caverock.androidsvg.SVG;

/**
 * Provides the handling of svg files in different contexts.
 */
public class SvgHandler {

    // learning place marker
    public static String lernortSvgPath = "mapsforge/symbols/education/book-reader-solid.svg";

    // further map markers
    public static String elevatorSvgPath = "mapsforge/symbols/barrier/elevators.svg";
    /**
     * All paths are relative to the app's assets folder, as read by bitmapFromSvg.
     */
    public static String parkingSvgPath = "mapsforge/symbols/transport/parking.svg";
    public static String tramSvgPath = "mapsforge/symbols/transport/tram_stop.svg";
    public static String firstaidSvgPath = "mapsforge/symbols/health/hospital.svg";
    public static String busSvgPath = "mapsforge/symbols/transport/bus_stop.svg";
    public static String stairsSvgPath = "mapsforge/symbols/barrier/stairs.svg";
    public static String toiletsSvgPath = "mapsforge/symbols/amenity/toilets_unisex.svg";

    /**
     * Loads the SVG at path from the app assets and draws it into a bitmap at its intrinsic size.
     */
    public static Bitmap bitmapFromSvg(Context context, String path) {

        // Fallback: if loading or rendering throws, the exception is only printed and this empty
        // 1 x 1 Picture is converted instead; a Picture of size 0 makes no bitmap.
        Picture picture = new Picture();
        picture.beginRecording(1, 1);
        picture.endRecording();

        try {
            SVG svg = SVG.getFromAsset(context.getAssets(), path);
            picture = svg.renderToPicture();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pictureToBitmap(picture);
    }

    private static Bitmap pictureToBitmap(Picture picture) {

        PictureDrawable pictureDrawable = new PictureDrawable(picture);

        // ARGB_8888 keeps the transparent areas around the symbol.
        Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(pictureDrawable.getPicture());

        return bitmap;
    }
}
