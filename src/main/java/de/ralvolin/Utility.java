package de.ralvolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.foundation_icons_typeface_library.FoundationIcons;
import com.mikepenz.iconics.IconicsDrawable;

import de.ralvolin.app.ExtendedBuilder;
import de.ralvolin.app.mapsforge.UniMapView;
import de.elreno.shared.backend.Utility_new;
import de.elreno.shared.backend.database.DBHandlerInterface_new;
import de.elreno.shared.backend.mainactivity.BackendMainActivityInterface_new;
import de.elreno.shared.backend.mainactivity.GetBackendDBHandlerInterface_new;
import de.elreno.shared.backend.navigation.Node_new;
import de.elreno.shared.backend.navigation.description.Instruction_new;
import de.elreno.shared.backend.obstacles.Obstacle_new;
import de.elreno.shared.backend.userinputmapper.UserInputMapper_new;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * Collection of UI, map and helper methods used throughout the app.
 */
public abstract class Utility extends Utility_new {
    private static final String LOG_TAG = "Utility";
    public static final int MAP_DEFAULT_LEVEL = 1;
    public static final int MAP_MAX_LEVEL = 10; // 10
    public static final int MAP_MIN_LEVEL = -7; // -7
    public static final int MAP_MIN_LEVEL_MAP = -5; // -5
    public static LatLong DEFAULT_LOCATION = new LatLong(52.037619, 8.493618);
    private static final int LOCATION_MARKER_OFFSET = -12;

    private static final String QR_CODE_STRING_WITH_ESCAPED_QUESTIONMARK =
            "https://rooms.example/ws/raumURL\\?";

    // ui
    /**
     * Creates a dropdown title with a certain text.
     *
     * @param res The resources
     * @param c The context.
     * @param title The title to use.
     * @return The dropdown view.
     */
    public static LinearLayout getDropdownTitleView(Resources res, Context c,
                                                    String title) {
        LinearLayout layout = new LinearLayout(c);
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(res.getDimensionPixelSize(R.dimen.padding), res
                        .getDimensionPixelSize(R.dimen.padding),
                res.getDimensionPixelSize(R.dimen.padding), res
                        .getDimensionPixelSize(R.dimen.padding));
        TextView titleTextview = new TextView(c);
        titleTextview.setText(title);
        titleTextview.setTextColor(res.getColor(R.color.text_color));
        titleTextview.setPadding(0, 0, 0,
                res.getDimensionPixelSize(R.dimen.padding));
        layout.addView(titleTextview);
        return layout;
    }

    /**
     * Opens a share menu from the app to share a certain element with a
     * shareable code and the according name.
     *
     * @param name
     *            The name of the shared element.
     * @param code
     *            The code to share.
     * @param saveToDatabase
     *            Whether the shared element should be saved.
     * @param inputMapper
     *            Passed on to create the share text.
     * @param context
     *            The context.
     * @throws Exception
     *             If the share text could not be created.
     */
    public static void share(
            Context context,
            String name,
            String code,
            boolean saveToDatabase,
            UserInputMapper_new inputMapper) throws Exception {
        // context must implement BackendMainActivityInterface_new, or the cast throws
        // ClassCastException.
        String shareText = shareHelper(name, code, saveToDatabase, inputMapper,
                (BackendMainActivityInterface_new) context);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    /**
     * Makes all textviews of the target view bold, if the bold setting is
     * enabled.
     *
     * @param context The context
     * @param target    The target view.
     */
    public static void bold(Context context, View target) {
        // context must implement GetBackendDBHandlerInterface_new. The setting is read again on
        // every call.
        boolean boldSetting = ((GetBackendDBHandlerInterface_new) context).getBackendDatabaseHandler()
                .getBoolean("setting_bold");
        if (boldSetting) {
            doBold(context, target);
        }
    }

    /**
     * Recursively set all textviews of the target view to the bold font.
     *
     * @param target
     *            The target view.
     */
    private static void doBold(Context context, View target) {
        // Children go through bold(), not doBold(), so "setting_bold" is read again for every
        // child view.
        if (target instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) target;
            for (int i = 0; i < group.getChildCount(); i++) {
                bold(context, group.getChildAt(i));
            }
        } else if (target instanceof TextView) {
            ((TextView) target).setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Recursively unsets bold for all textviews in the target view, unless
     * they have the tag R.string.no_typeface_changes set.
     *
     * @param target
     *            The target view.
     */
    private static void unBold(Context context, View target) {
        if (target instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) target;
            for (int i = 0; i < group.getChildCount(); i++) {
                unBold(context, group.getChildAt(i));
            }
        } else if (target instanceof TextView) {
            // TextViews tagged with the no_typeface_changes string keep their typeface when
            // un-bolding. The bold path has no such exception.
            if (target.getTag() instanceof String && ((String) target.getTag())
                    .equals(context.getResources().getString(
                    R.string.no_typeface_changes))) {
                return;
            }
            ((TextView) target).setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Initializes the material command switches of the settings activity and
     * the settings themselves.
     *  @param context The settings activity.
     * @param layout The layout containing the settings.
     *
     */
    public static void setSettingsIconsAndLogic(final Context context,
                                                final View layout) {

        // Initialize the icons using icon pack library.
        ImageView stairsImage = (ImageView) layout.findViewById(R.id.imageViewStairs);
        if (stairsImage != null) stairsImage.setImageDrawable(new IconicsDrawable(context,
                CommunityMaterial.Icon.cmd_stairs).color(Color.BLACK));
        ImageView liftsImage = (ImageView) layout.findViewById(R.id.imageViewLifts);
        if (liftsImage != null) liftsImage.setImageDrawable(new IconicsDrawable(context,
                FoundationIcons.Icon.fou_elevator).color(Color.BLACK));
        ImageView crowdImage = (ImageView) layout.findViewById(R.id.imageViewGatheringOfPeople);
        if (crowdImage != null) crowdImage.setImageDrawable(new IconicsDrawable(context,
                CommunityMaterial.Icon.cmd_account_multiple).color(Color.BLACK));
        ImageView handicapImage = (ImageView) layout.findViewById(R.id.switchHandicap_icon);
        if (handicapImage != null) handicapImage.setImageDrawable(new IconicsDrawable(context,
                CommunityMaterial.Icon.cmd_wheelchair_accessibility).color(Color.BLACK));
        ImageView maleImage = (ImageView) layout.findViewById(R.id.switchMale_icon);
        if (maleImage != null) maleImage.setImageDrawable(new IconicsDrawable(context,
                CommunityMaterial.Icon.cmd_human_male).color(Color.BLACK));
        ImageView femaleImage = (ImageView) layout.findViewById(R.id.switchFemale_icon);
        if (femaleImage != null) femaleImage.setImageDrawable(new IconicsDrawable(context,
                CommunityMaterial.Icon.cmd_human_female).color(Color.BLACK));
        ImageView genderoptionImage = (ImageView) layout.findViewById(R.id.switchGender_icon);
        if (genderoptionImage != null) genderoptionImage.setImageDrawable(new IconicsDrawable(context,
                CommunityMaterial.Icon.cmd_human_male_female).color(Color.BLACK));
        ImageView boldImage = (ImageView) layout.findViewById(R.id.switchBold_icon);
        if (boldImage != null) boldImage.setImageDrawable(new IconicsDrawable(context,
                FontAwesome.Icon.faw_bold).color(Color.BLACK));
        ImageView minimalMapImage = (ImageView) layout.findViewById(R.id.switchMap_icon);
        if (minimalMapImage != null) minimalMapImage.setImageDrawable(new IconicsDrawable(context,
                CommunityMaterial.Icon.cmd_map).color(Color.BLACK));

        // Get reference to the DatabaseHandler object
        final DBHandlerInterface_new dbh = ((GetBackendDBHandlerInterface_new) context)
                .getBackendDatabaseHandler();

        final Switch stairsSwitch = (Switch) layout.findViewById(R.id.switchStairs),
                liftsSwitch = (Switch) layout.findViewById(R.id.switchLifts);

        // Set listener to the stairs and lifts switch buttons to assure that only one of them is active at a time
        if (stairsSwitch != null && liftsSwitch != null) {
            // Both switches are restored from the database before their listeners are attached, so
            // loading the saved state writes nothing back.
            stairsSwitch.setChecked(dbh.getBoolean("stairs"));
            liftsSwitch.setChecked(dbh.getBoolean("lifts"));

            stairsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if (stairsSwitch.isChecked()) {
                        dbh.saveBoolean("stairs", true);
                        // Unchecking the other switch fires its listener, which saves false again.
                        // The explicit save keeps the database right when the other switch was
                        // already off, because setChecked with an unchanged value fires no
                        // callback.
                        liftsSwitch.setChecked(false);
                        dbh.saveBoolean("lifts", false);
                    } else {
                        dbh.saveBoolean("stairs", false);
                    }
                }
            });

            liftsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if (liftsSwitch.isChecked()) {
                        dbh.saveBoolean("lifts", true);
                        stairsSwitch.setChecked(false);
                        dbh.saveBoolean("stairs", false);
                    } else {
                        dbh.saveBoolean("lifts", false);
                    }
                }
            });
        }

        // GatheringOfPeople

        Switch GatheringOfPeopleSwitch = (Switch) layout.findViewById(R.id.switchGatheringOfPeople);
        if (GatheringOfPeopleSwitch != null) {
            GatheringOfPeopleSwitch.setChecked(dbh.getBoolean("people"));

            GatheringOfPeopleSwitch
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            dbh.saveBoolean("people", isChecked);
                        }
                    });
        }

        // Handicap
        Switch wheelchairSwitch = (Switch) layout.findViewById(R.id.switchHandicap);
        if (wheelchairSwitch != null) {
            wheelchairSwitch.setChecked(dbh.getBoolean("setting_handicap"));

            wheelchairSwitch
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            dbh.saveBoolean("setting_handicap",
                                    isChecked);
                        }
                    });
        }

        // Person
        final Switch maleSwitch = (Switch) layout.findViewById(R.id.switchMale),
                femaleSwitch = (Switch) layout.findViewById(R.id.switchFemale),
                genderSwitch = (Switch) layout.findViewById(R.id.switchGender);
        // The three switches keep two rules: male and female are never both on, and at least one
        // of male, female and gender is always on. If all three are off in the database, female is
        // switched on and saved. This runs before any listener is attached.
        if (genderSwitch != null && femaleSwitch != null && maleSwitch != null) {
            if (dbh.getBoolean("setting_male") == false
                    && dbh.getBoolean("setting_female") == false
                	&& dbh.getBoolean("setting_gender") == false) {
                femaleSwitch.setChecked(true);
                dbh.saveBoolean("setting_female", true);
            }
        }

        if (maleSwitch != null && femaleSwitch != null && genderSwitch != null) {
            maleSwitch.setChecked(dbh.getBoolean("setting_male"));

            maleSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Turning male on turns female off. Turning male off while gender and female
                    // are both off switches female back on, and female's listener then saves that.
                    if (isChecked) {
                        dbh.saveBoolean("setting_male", true);
                        femaleSwitch.setChecked(false);
                        dbh.saveBoolean("setting_female", false);
                    } else {
                        dbh.saveBoolean("setting_male", false);
                        if (!genderSwitch.isChecked()
                        		&& !femaleSwitch.isChecked()) {
                            femaleSwitch.setChecked(true);
                            dbh.saveBoolean("setting_female", true);
                        }
                    }
                }
            });

            // Each switch is restored before its own listener is attached, so loading neither
            // saves nor triggers the exclusivity rules.
            femaleSwitch.setChecked(dbh.getBoolean("setting_female"));

            femaleSwitch
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Mirrors the male switch: if female is the last one on and is turned
                            // off, male is switched on instead.
                            if (isChecked) {
                                dbh.saveBoolean("setting_female", true);
                                maleSwitch.setChecked(false);
                                dbh.saveBoolean("setting_male", false);
                            } else {
                                dbh.saveBoolean("setting_female", false);
                                if (!genderSwitch.isChecked()
                                		&& !maleSwitch.isChecked()) {
                                    maleSwitch.setChecked(true);
                                    dbh.saveBoolean("setting_male", true);
                                }
                            }
                        }
                    });

            genderSwitch.setChecked(dbh.getBoolean("setting_gender"));
            genderSwitch
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Gender may be on together with male or female. Only turning gender
                            // off can force female on, and only when neither of the others is on.
                            if (isChecked) {
                                dbh.saveBoolean("setting_gender", true);
                            } else {
                                dbh.saveBoolean("setting_gender", false);
                                if (!maleSwitch.isChecked()
                                		&& !femaleSwitch.isChecked()) {
                                    femaleSwitch.setChecked(true);
                                    dbh.saveBoolean("setting_female", true);
                                }
                            }
                        }
                    });
        }


        // Bold fonts
        Switch boldSwitch = (Switch) layout.findViewById(R.id.switchBold);
        if (boldSwitch != null) {
            boldSwitch.setChecked(dbh.getBoolean("setting_bold"));

            boldSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        // The setting must be saved before bold() runs. bold() reads
                        // "setting_bold" again and does nothing while it is still false.
                        dbh.saveBoolean("setting_bold", true);
                        bold(context, layout);
                    } else {
                        dbh.saveBoolean("setting_bold", false);
                        unBold(context, layout);
                    }
                }
            });
        }

        // Map
        Switch mapSwitch = (Switch) layout.findViewById(R.id.switchMap);
        if (mapSwitch != null) {
            mapSwitch.setChecked(dbh.getBoolean("minimal_map"));

            mapSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        dbh.saveBoolean("minimal_map", true);
                    } else {
                        dbh.saveBoolean("minimal_map", false);
                    }
                }
            });
        }
    }

    /**
     * Display an error message with a positive button that calls finish() to
     * end the activity when clicked.
     *
     * @param message   The message to be displayed.
     * @param context   The context in which the activity will commit finish().
     */
    public static void displayErrorAndExit(String message, final Context context) {
        ExtendedBuilder builder = new ExtendedBuilder(context);
        builder.setTitle(R.string.critical_error_title)
                .setMessage(message);

        builder.setPositiveButton(R.string.misc_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
                System.exit(0);
            }
        });

        // Create the AlertDialog
        builder.create();
        builder.show();
    }

    // Instructions
    public static int dpToPixels(int d) {
        // Scales by the system display density and truncates the result, so 10 dp at density 2.625
        // gives 26 px. If the reported density is 0, d is returned unchanged.
        float DENSITY = Resources.getSystem().getDisplayMetrics().density;
        if (DENSITY == 0)
            return d;
        else
            return (int) (d * DENSITY);
    }

    /**
     * Gets an icon according to the instruction direction.
     *
     * @param n The current instruction.
     * @param context   The current Context.
     * @return The chosen icon.
     */
    public static Drawable getInstructionImage(Context context, Instruction_new n) {
        String direction = n.getDirection();
        double distance = n.getDistance();

        int iconSize = 45;

        // Turn arrows are made by rotating an icon 270 degrees. They therefore come back as a
        // BitmapDrawable rather than an IconicsDrawable.
        if (direction.equals("right")) {
            return new BitmapDrawable(rotateDrawable(new IconicsDrawable(context,
                    FontAwesome.Icon.faw_level_down).color(getColorWrapper(context,R.color.icon_color))
                    .sizeDp(iconSize)));
        } else if (direction.equals("left")) {
            return new BitmapDrawable(rotateDrawable(new IconicsDrawable(context,
                    FontAwesome.Icon.faw_level_up).color(getColorWrapper(context,R.color.icon_color))
                    .sizeDp(iconSize)));
        } else if (direction.equals("destination")) {
            // A distance of 1 or more shows a map marker. Anything less means the destination is
            // reached and shows the checkered flag.
            if (distance >= 1) {
                return new IconicsDrawable(context,
                        FontAwesome.Icon.faw_map_marker).color(getColorWrapper(context,R.color.icon_color))
                        .sizeDp(iconSize);
            } else {
                return new IconicsDrawable(context,
                        FontAwesome.Icon.faw_flag_checkered).color(getColorWrapper(context,R.color.icon_color))
                        .sizeDp(iconSize);
            }
        } else if (direction.equals("forward")) {
            return new IconicsDrawable(context,
                    FontAwesome.Icon.faw_long_arrow_up).color(getColorWrapper(context,R.color.icon_color))
                    .sizeDp(iconSize);
        } else if (direction.equals("stairs") || direction.startsWith("stairs:")) {
            return new IconicsDrawable(context,
                    CommunityMaterial.Icon.cmd_stairs).color(getColorWrapper(context,R.color.icon_color))
                    .sizeDp(iconSize);
        } else if (direction.equals("elevator") || direction.startsWith("elevator:")) {
            return new IconicsDrawable(context,
                    CommunityMaterial.Icon.cmd_elevator).color(getColorWrapper(context,R.color.icon_color))
                    .sizeDp(iconSize);
        } else {
            return null;
        }
    }

    /**
     * Get an icon for the up button in the navigation activity.
     *
     * @param context   The current Context.
     * @return The chosen icon.
     */
    public static Drawable getUpNavigationItem(Context context) {
        return new IconicsDrawable(context, FontAwesome.Icon.faw_long_arrow_up)
                .color(getColorWrapper(context,R.color.icon_color)).sizeDp(45);
    }

    /**
     * Rotates a drawable by 270 degrees and returns it as a Bitmap.
     *
     * @param drawable  The Drawable to be rotated.
     * @return The rotated Bitmap.
     */
    private static Bitmap rotateDrawable(Drawable drawable) {
        // The result keeps the source's width and height. The 270-degree turn around the centre
        // therefore keeps the whole image only for square input; other shapes lose their corners.
        int angle = 270;
        Bitmap bitmap = drawableToBitmap(drawable);
        Bitmap rotatedBitmap = Bitmap.createBitmap(
                bitmap.getWidth(),
                bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rotatedBitmap);
        canvas.rotate(angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        canvas.drawBitmap(bitmap,0,0,null);
        return rotatedBitmap;
    }

    /**
     * Copies the XML, map and text files from the assets folder to the
     * external files folder on the device, overwriting existing files, and
     * the database if requested.
     *
     * @param context The current Context.
     * @param updateDB Whether the database should be overwritten.
     */
    public static void copyAssets(Context context, boolean updateDB) {
        // If listing the assets fails, files stays null and nothing is copied. Failures on single
        // files are logged, and the loop goes on with the next asset.
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to get asset file list.", e);
        }
        String dbPath = context.getDatabasePath("CentralDatabase.db").getPath();
        new File(dbPath).mkdirs();

        if (files != null) {
            for (String filename : files) {
                // The check uses contains(), not endsWith(), so the extension may appear anywhere
                // in the name. A name matching this check is copied here and is never treated as a
                // database.
                if (filename.contains(".xml") || filename.contains(".map") || filename.contains(".txt")) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = assetManager.open(filename);
                        File outFile;
                        // Only reached for names that also contain .xml, .map or .txt. The last
                        // four characters are cut off, so "tour.mp3.txt" is stored as "tour.mp3".
                        if (filename.contains("mp3")) {
                            outFile = new File(context.getExternalFilesDir(null), filename.substring(0, filename.length() - 4));
                        } else {
                            outFile = new File(context.getExternalFilesDir(null), filename);
                        }
                        // The existing file is deleted and then written with append false, so each
                        // run replaces the copy completely.
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                        out = new FileOutputStream(outFile, false);
                        copyFile(in, out);
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Failed to copy asset file: " + filename, e);
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                Log.e(LOG_TAG, e.getMessage());
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                Log.e(LOG_TAG, e.getMessage());
                            }
                        }
                    }
                } else if (filename.contains(".db")) {
                    // A .db asset is copied only when updateDB is true; otherwise it is skipped.
                    if (updateDB) {
                        InputStream in = null;
                        OutputStream out = null;
                        try {
                            in = assetManager.open(filename);
                            File outFile = new File(dbPath);
                            if (outFile.exists()) {
                                outFile.delete();
                            }
                            out = new FileOutputStream(outFile, false);
                            copyFile(in, out);
                            // The old rollback journal belongs to the database file that was just
                            // replaced. Deleting it keeps SQLite from applying it to the fresh
                            // copy on the next open.
                            File file = context.getDatabasePath("CentralDatabase.db-journal");
                            if(file.exists()){
                                file.delete();
                            }
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Failed to copy database file: " + filename, e);
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    Log.e(LOG_TAG, e.getMessage());
                                }
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    Log.e(LOG_TAG, e.getMessage());
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Transfer data from a file input stream to a file output stream.
     *
     * @param in    The input stream to read data from.
     * @param out   The output stream to write the data to.
     * @throws IOException If transferring data failed.
     */
    private static void copyFile(InputStream in, OutputStream out)
            throws IOException {
        // Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller
        // owns both.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Transform a Drawable into a Bitmap.
     *
     * @param drawable  The drawable to be converted.
     * @return The converted bitmap.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Handle other drawables
        int width = drawable.getIntrinsicWidth();
        // Drawables without an intrinsic size report -1, and Bitmap.createBitmap rejects sizes
        // below 1. Both dimensions are therefore clamped to at least 1 pixel.
        width = width > 0 ? width : 1;
        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // map
    /**
     * Create marker for the current position of the user
     *
     * @return It returns the location marker
     */
    public static Marker initializePositionMarker(LatLong mapdata, Context c) {
        org.mapsforge.core.graphics.Bitmap markerBitmap = AndroidGraphicFactory.convertToBitmap(ContextCompat.getDrawable(c, R.drawable.ic_person_pin_circle_black_24dp));
        // The bitmap is moved 12 pixels up from being centred on the point.
        return new Marker(mapdata, markerBitmap, 0, LOCATION_MARKER_OFFSET);
    }

    /**
     * Create marker that shows where the user wants to go
     *
     * @return It returns the location marker
     */
    public static Marker initializeRoomMarker(LatLong mapdata, Context c) {
        org.mapsforge.core.graphics.Bitmap markerBitmap = AndroidGraphicFactory.convertToBitmap(ContextCompat.getDrawable(c, R.drawable.ic_my_location_black_40dp));
        return new Marker(mapdata, markerBitmap, 0, LOCATION_MARKER_OFFSET);
    }

    /**
     * Creates marker for every blocked node on the map
     *
     * @param v
     *            Mapview
     * @param level
     *            for the current floor
     */
    public static void markBlockedNodes(Context context, DBHandlerInterface_new dbh, UniMapView v,
                                        int level) {
        for (Obstacle_new o : dbh.getObstacles()) {
            // set marker per blocked node for current floor
        	if (o.getLevel() == level) {
                org.mapsforge.core.graphics.Bitmap markerBitmap = AndroidGraphicFactory
                        .convertToBitmap(new IconicsDrawable(context,
                                FontAwesome.Icon.faw_times).color(Color.argb(255, 125, 7, 7)).sizeDp(22));
                Marker marker = new Marker(new LatLong(o.getLatitude(),
                        o.getLongitude()), markerBitmap, 0, 0);
                v.addLayer(marker);
            }
        }
    }

    /**
     * Removes the X on the map that represents a blocked node
     *
     * @param v
     *            Mapview
     * @param o
     *            Obstacle to remove from layer
     */
    public static void removeBlockedNode(UniMapView v, Obstacle_new o) {
    	Layers currentLayers = v.getLayerManager().getLayers();
        for (Layer l : currentLayers) {
            if (l instanceof Marker) {
                LatLong mapdata = ((Marker) l).getLatLong();
                double latitude = mapdata.latitude;
                double longitude = mapdata.longitude;
                // Markers are matched by exact double equality of their coordinates. Any Marker on
                // the map qualifies, not only obstacle markers, and only the first match is
                // removed.
                if (o.getLatitude() == latitude && o.getLongitude() == longitude) {
                    currentLayers.remove(l);
                    // Returning right after remove stops the loop from continuing over the list it
                    // just changed.
                    return;
                }
            }
        }
    }


    /**
     * Wrapper for Context#getColor, which is only available from SDK version
     * 23.
     *
     * @param context Context to use.
     * @param colorID ID of the color.
     * @return The color.
     */
    public static int getColorWrapper(Context context, int colorID) {
        int SDKVersion = Build.VERSION.SDK_INT;
        // Context.getColor exists only from API 23; older versions use the Resources call.
        if (SDKVersion >= 23) {
            return context.getColor(colorID);
        } else {
            return context.getResources().getColor(colorID);
        }
    }

    // other
    /**
     * Sets the text of the floor counter for the given floor level
     *
     * @param c The context.
     * @param tV The floor counter text view.
     * @param floor The floor level.
     */
    public static void updateFloorCounterTextfield(Context c, TextView tV, int floor) {

        // Floors -5 to 3 have their own strings. Any other floor is formatted into the generic
        // string.
        switch (floor) {
            case -5:
                tV.setText(R.string.map_item_floorCounter_minus_5);
                break;

            case -4:
                tV.setText(R.string.map_item_floorCounter_minus_4);
                break;

            case -3:
                tV.setText(R.string.map_item_floorCounter_minus_3);
                break;

            case -2:
                tV.setText(R.string.map_item_floorCounter_minus_2);
                break;

            case -1:
                tV.setText(R.string.map_item_floorCounter_minus_1);
                break;

            case 0:
                tV.setText(R.string.map_item_floorCounter0);
                break;

            case 1:
                tV.setText(R.string.map_item_floorCounter1);
                break;

            case 2:
                tV.setText(R.string.map_item_floorCounter2);
                break;

            case 3:
                tV.setText(R.string.map_item_floorCounter3);
                break;

            default:
                tV.setText(c.getString(R.string.map_item_floorCounter_n, floor));
                break;
        }
    }

    /**
     * Handles the floor adjuster buttons for the map by writing the current
     * floor onto the textfield
     *
     * @param c The context.
     * @param tV The floor counter text view.
     * @param floor The floor level, also stored as the view's tag.
     */
    public static void setFloorCounterTextfield(Context c, TextView tV, int floor) {
        // The floor is stored as an Integer tag, so other code can read the current floor from the
        // view.
        tV.setTag(floor);
        updateFloorCounterTextfield(c, tV, floor);
    }

    /**
     * Shows a loading screen.
     *
     * @param context
     *            The context in which to show the dialog.
     * @return The dialog box, should be canceled to remove it.
     */
    public static AlertDialog showLoadingScreen(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(
                R.layout.general_progress_dialog,
                null);
        TextView progressText = dialogView.findViewById(R.id.basic_progress_dialog_tv);
        progressText.setText(context.getText(R.string.wait_dialog_general));
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // The dialog cannot be cancelled with back or by touching outside it, so the caller must
        // dismiss the returned dialog.
        dialog.setCancelable(false);
        bold(context, dialogView);
        dialog.show();
        return dialog;
    }

    /**
     * Creates a gold filled star with a black outline.
     *
     * @param c
     *          The context.
     * @return The filled star bitmap image.
     */
    public static Bitmap getFilledStar(Context c) {
        Bitmap starFilled = new IconicsDrawable(c, FontAwesome.Icon.faw_star)
                .color(c.getResources().getColor(R.color.gold_star))
                .toBitmap();

        Bitmap starOutline = new IconicsDrawable(c, FontAwesome.Icon.faw_star_o)
                .color(Color.BLACK)
                .toBitmap();

        // The canvas takes the outline's size and config; the filled star's own size is not
        // considered.
        Bitmap resultBitmap = Bitmap.createBitmap(starOutline.getWidth(),
                starOutline.getHeight(), starOutline.getConfig());
        Canvas comboImage = new Canvas(resultBitmap);
        Matrix matrix = new Matrix();
        // The filled star is shrunk to 80% around the centre so it sits inside the outline. The
        // outline is drawn afterwards at full size and so lies on top. When both stars are
        // 100×100, the filled one covers 10 to 90 on each axis.
        matrix.postScale(0.8f, 0.8f, starOutline.getWidth() / 2, starOutline.getHeight() / 2);

        comboImage.drawBitmap(starFilled, matrix, null);
        comboImage.drawBitmap(starOutline, new Matrix(), null);
        return resultBitmap;
    }

    /**
     * Sends an error mail. Starts mail app with predefined data.
     *
     * @param latitude
     *            Latitude of report.
     * @param longitude
     *            Longitude of report.
     * @param level
     *            Floor level of report.
     * @param nodeID
     *            Node ID.
     * @param selectedItem
     *            Reported barrier.
     * @param roomName
     *            Name of room near.
     * @param c
     *            Context.
     * @param isRoute
     *            Whether the error is on a route.
     * @param startNode
     *            Start node object of the route.
     * @param destinationNode
     *            Destination node object of the route.
     */

    public static void sendErrorMail(final double latitude,
                                     final double longitude, final int level, final long nodeID,
                                     final String selectedItem, final String roomName,
                                     final Context c, boolean isRoute, Node_new startNode, Node_new destinationNode) {

        final String mailAdress = "obstacles@campus.example";
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", mailAdress, null));
        final String CopyMailAdress = "maps-team@campus.example";
        intent.putExtra(Intent.EXTRA_CC, new String[]{CopyMailAdress});
        // create message
        StringBuilder builder = new StringBuilder();
        builder.append("In ElreNo wurde ein Hindernis gemeldet.\n\nKoordinaten: ");
        builder.append("\nBreitengrad: ");
        builder.append(latitude);
        builder.append("\nLängengrad: ");
        builder.append(longitude);
        builder.append("\nStockwerk: ");
        builder.append(level);
        builder.append("\nNode ID: ");
        builder.append(nodeID);
        // When isRoute is true, startNode and destinationNode must both be non-null.
        if (isRoute) {
            builder.append("\n\nRoute - Start: ");
            builder.append(startNode.getId());
            builder.append(" ");
            builder.append(startNode.getRoomName());
            builder.append("\nRoute - Ziel: ");
            builder.append(destinationNode.getId());
            builder.append(" ");
            builder.append(destinationNode.getRoomName());
        }
        builder.append("\n\nTyp: ");
        builder.append(selectedItem);
        builder.append("\nIn der Nähe von: ");
        builder.append(roomName);
        builder.append(c.getString(R.string.report_ask_whether_to_add_something));

        // put data into intent
        intent.putExtra(Intent.EXTRA_SUBJECT, "[Karten] Hindernis gemeldet");
        intent.putExtra(Intent.EXTRA_TEXT, builder.toString());

        // show only apps that can send email
        String strChooser = c.getString(R.string.report_choose_mail_app);
        c.startActivity(Intent.createChooser(intent, strChooser));
    }

    /**
     * Checks whether an extracted QR-Code string has a correct URL format
     * @param codeString the extracted code String
     * @return true, if correct, else false.
     */
    public static boolean checkQrCodeFormat(String codeString) {
        // matches() requires the whole string to fit the pattern. \w* allows empty values but not
        // '-', '.' or spaces. For example, the prefix followed by
        // "standort=A&bauteil=B&etage=0&raumnr=12" passes, while "etage=-1" fails. A trailing
        // newline also fails; getLinkFromQRIntent removes newlines.
        String regexQRCodeRoom = QR_CODE_STRING_WITH_ESCAPED_QUESTIONMARK +
                "standort=\\w*&bauteil=\\w*&etage=\\w*&raumnr=\\w*(&kvvraumid=\\w*)?";
        // Route codes carry "&share=" directly after the '?' and a second room after "/fromto/".
        // That second room has no optional kvvraumid.
        String regexQRCodeRoute = QR_CODE_STRING_WITH_ESCAPED_QUESTIONMARK +
                "&share=\\w*&standort=\\w*&bauteil=\\w*&etage=\\w*&raumnr=\\w*(&kvvraumid=\\w*)?/fromto/" +
                "standort=\\w*&bauteil=\\w*&etage=\\w*&raumnr=\\w*";
        Pattern ptr = Pattern.compile(regexQRCodeRoom);
        Pattern ptf = Pattern.compile(regexQRCodeRoute);
        Matcher m = ptr.matcher(codeString);
        Matcher mt = ptf.matcher(codeString);
        return m.matches() || mt.matches();
    }

    /**
     * Opens a link corresponding to a room-qr-code in the web browser
     * @param qrCodeIntent the intent that contains the data to be handled
     * @param a the activity from which to open the web browser
     */
    public static void openQRinBrowser(Intent qrCodeIntent, Context a){
        // Does nothing unless the intent carries the "barcodeData" extra.
        if(qrCodeIntent != null && qrCodeIntent.getExtras() != null
                && qrCodeIntent.getExtras().keySet().contains("barcodeData")) {
            String url = getLinkFromQRIntent(qrCodeIntent);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            // Find the default browser
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"));
            ResolveInfo resolveInfo = a.getPackageManager().resolveActivity(browserIntent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            String packageName = resolveInfo.activityInfo.packageName;
            if (packageName.equals("android")) {
                // No default browser is set, so Chrome is used
                i.setPackage("com.android.chrome");
            } else {
                // If there is a default browser the default browser will be opened
                i.setPackage(packageName);
            }
            a.startActivity(i);
        }
    }

    public static ExtendedBuilder createAlertDialog(Context c, String title) {
        ExtendedBuilder builder;
        builder = new ExtendedBuilder(c);
        TextView dialogTitle = new TextView(c);
        dialogTitle.setText(title);
        dialogTitle.setTextColor(c.getResources().getColor(R.color.text_color));
        int padding = (int) c.getResources().getDimension(R.dimen.padding);
        dialogTitle.setPadding(padding, padding, padding, 0);
        // On a single TextView, bold() sets it bold only when the setting is on.
        bold(c, dialogTitle);
        builder.setCustomTitle(dialogTitle);
        return builder;
    }

    /**
     * Returns a Content description String based on the given direction String
     *
     * @param direction Direction String.
     * @param context Context to use.
     * @return Translated String, empty string if a wrong direction was given.
     */
    public static String getContentDescriptionForNavigationImage(String direction, Context context) {
        // Only exact direction values match here. A prefixed value like "stairs:...", which
        // getInstructionImage accepts, yields the empty string.
        switch (direction) {
            case "right":
                return context.getString(R.string.navigation_description_direction_icon_right);
            case "left":
                return context.getString(R.string.navigation_description_direction_icon_left);
            case "destination":
                return context.getString(R.string.navigation_description_direction_icon_destination_reached);
            case "forward":
                return context.getString(R.string.navigation_description_direction_icon_forward);
            case "stairs":
                return context.getString(R.string.navigation_description_direction_icon_stairs);
            case "elevator":
                return context.getString(R.string.navigation_description_direction_icon_elevator);
            default:
                return "";
        }
    }

    /**
     * Options 1 to 4 map to report strings; any other value gives the empty string.
     */
    public static String obstacleAsString(int option, Context c) {
        switch (option) {
            case 1:
                return c.getString(R.string.report_items_1);
            case 2:
                return c.getString(R.string.report_items_2);
            case 3:
                return c.getString(R.string.report_items_3);
            case 4:
                return c.getString(R.string.report_items_4);
            default:
                return "";
        }
    }

    /**
     * Gets a link from a intent which contains qr-code-data
     *
     * @param qrIntent the intent which is scanned from qr-code in details view
     *
     */
    public static String getLinkFromQRIntent (Intent qrIntent) {
        String url = qrIntent.getStringExtra("barcodeData");
        // The content of the QR-Code is terminated by a newline -> remove it.
        url = url.replace("\n", "");
        return url;
    }

    /**
     * Replaces the unit "m" following a digit by the translated word for meters.
     * @param desc which is the description
     * @param c which is the context of the description
     * @return the description with the unit written out
     */
    public static String longDescriptionWithMeters (String desc, Context c) {
        String meter = " "+c.getString(R.string.navigation_item_meters);
        // Only the first "m " is checked for a preceding digit, or the first "m:" if there is no
        // "m ". When that check passes, every "m " and "m:" in the string is replaced. For
        // example, "12m to the left" becomes "12 meters to the left" when meter resolves to "
        // meters".
        int indexOfUnit = desc.indexOf("m ");
        if (indexOfUnit<0) {
            indexOfUnit = desc.indexOf("m:");
        }
        // indexOfUnit is -1 when neither pattern occurs, and 0 when the text starts with the unit.
        // Both give a negative digit index, which the check below rejects before charAt is called.
        int indexOfDigit = indexOfUnit -1;

        if((indexOfDigit >= 0) && Character.isDigit(desc.charAt(indexOfDigit))) {
            desc = desc.replace("m ", meter + " ");
            desc = desc.replace("m:", meter + ":");
        }

        return desc;
    }

    /**
     * Maps a building name and a room number to a floor. The first switch picks a parsing rule
     * index for the building. Several inputs all end in the catch or the final return and
     * give 1: unknown buildings, a null building or room, a room too short for charAt or
     * substring, and any non-numeric remainder.
     */
    public static int extractFloor(String building, String room) {
        try {
            int rule;

            switch (building) {
                case "UHG": rule = 0;
                break;
                case "R.1": rule = 1;
                break;
                case "Oberstufenkolleg": rule = 2;
                break;
                case "IBZ": rule = 3;
                break;
                case "X building": rule = 4;
                break;
                case "Hoersaal (UHG)": rule = 5;
                break;
                case "ZiF": rule = 6;
                break;
                case "Sporthalle Lampingstr.": rule = 7;
                break;
                case "Morgenbreede": rule = 8;
                break;
                case "VHF": rule = 9;
                break;
                case "Laborschule": rule = 10;
                break;
                case "Z building": rule = 11;
                break;
                default: rule=-1;
            }

            switch (rule) {
                case 0:
                case 1:
                case 2:
                // For rule indexes 0 to 3, "audimax" is floor 0. Otherwise the second character
                // decides the format. If it is not '0', or the room has only two characters, the
                // rest is parsed as a plain number: "D2" gives 2 and "C0" gives 0. Rooms containing
                // "hl" skip two characters instead of one, so "hl3" gives 3.
                case 3: if (room.equals("audimax")) return 0;
                if (room.charAt(1) != '0' || room.length() == 2) {
                    if (room.contains("hl"))
                        return Integer.parseInt(room.substring(2));
                    return Integer.parseInt(room.substring(1));
                }
                // This is reached only when the second character is '0' and the room has more than
                // two characters. Every '0' becomes a minus sign, so "C01" becomes "-1" and gives
                // -1. "C010" becomes "-1-", which fails to parse and falls through to 1.
                return Integer.parseInt(
                        room.substring(1).replace("0", "-"));
                case 4:    //case exclusive for room numbers beginning with X
                    // Drops the first three characters and parses the rest, so "XB-2" gives -2.
                    return Integer.parseInt(room.substring(3));

                case 5:
                case 6:
                case 7:
                case 8:
                    // These buildings always report floor 0, whatever the room.
                    return 0;

                case 9:
                case 10:
                case 11:    //cases with floor number combined in room number
                    // The whole room string must be an integer here. Any letter sends the result
                    // to 1 via the catch.
                    return Integer.parseInt(room);

            }

            return 1;
        } catch (Exception e) {
            return 1;
        }
    }
}
