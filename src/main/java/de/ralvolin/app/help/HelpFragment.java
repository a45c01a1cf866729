/*
 * Builds a help screen made of collapsible sections and a map legend. Each section title gets a
 * leading topic icon and a trailing arrow, and a click listener that hands the title, its content
 * view and its icon to clickTitle. clickTitle shows or hides the content and swaps the arrow. The
 * two arrow drawables are fields because both onCreateView and clickTitle use them, so they must
 * be built before any title can be clicked. The legend image views are filled with bitmaps
 * rendered by SvgHandler.
 */
package de.ralvolin.app.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.mapsforge.SvgHandler;

public class HelpFragment extends Fragment {

    /**
     * Trailing arrow shown while a section is collapsed; every title starts with it, whatever the
     * layout's initial content visibility.
     */
    private Drawable arrowDown;
    /**
     * Trailing arrow shown while a section is expanded; set only by clickTitle.
     */
    private Drawable arrowUp;

    /**
     * The framework recreates fragments through a public no-argument constructor, so it has to
     * stay.
     */
    public HelpFragment() {
    }

    /**
     * No arguments bundle is attached, so the fragment has no per-instance configuration to
     * restore.
     */
    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final View rootView = inflater.inflate(R.layout.help, container, false);
        final Context context = getContext();

        // All icons share gray color and a 24 dp size so the compound drawables line up.
        // setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with the drawable's
        // existing bounds.
        arrowDown = new IconicsDrawable(context, FontAwesome.Icon.faw_angle_down)
                .color(Color.GRAY)
                .sizeDp(24);
        arrowUp = new IconicsDrawable(context, FontAwesome.Icon.faw_angle_up)
                .color(Color.GRAY)
                .sizeDp(24);

        // Each topic icon is kept in a final local so its listener can pass it back to clickTitle.
        // setCompoundDrawables replaces all four slots at once, so the left icon has to be
        // re-supplied every time the right arrow changes.
        final Drawable navigationIcon = new IconicsDrawable(context, FontAwesome.Icon.faw_home)
                .color(Color.GRAY)
                .sizeDp(24);
        final Drawable mapIcon = new IconicsDrawable(context, FontAwesome.Icon.faw_map_marker)
                .color(Color.GRAY)
                .sizeDp(24);
        final Drawable userProfileIcon = new IconicsDrawable(context, FontAwesome.Icon.faw_user)
                .color(Color.GRAY)
                .sizeDp(24);
        final Drawable canteenIcon = new IconicsDrawable(context, FontAwesome.Icon.faw_cutlery)
                .color(Color.GRAY)
                .sizeDp(24);
        final Drawable tramIcon = new IconicsDrawable(context, FontAwesome.Icon.faw_subway)
                .color(Color.GRAY)
                .sizeDp(24);
        final Drawable reportIcon = new IconicsDrawable(context, FontAwesome.Icon.faw_ban)
                .color(Color.GRAY)
                .sizeDp(24);
        final Drawable settingsIcon = new IconicsDrawable(context, FontAwesome.Icon.faw_cog)
                .color(Color.GRAY)
                .sizeDp(24);
        final Drawable helpIcon = new IconicsDrawable(context, FontAwesome.Icon.faw_life_ring)
                .color(Color.GRAY)
                .sizeDp(24);
        final Drawable imprintIcon = new IconicsDrawable(context, FontAwesome.Icon.faw_info_circle)
                .color(Color.GRAY)
                .sizeDp(24);


        // Every section repeats the same pattern: find the title, set icon plus down arrow, and
        // register a listener that toggles the matching content view.
        final TextView startpageTitle = rootView.findViewById(R.id.help_startpage_title);
        startpageTitle.setCompoundDrawables(navigationIcon, null, arrowDown, null);
        startpageTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content view is looked up on each click rather than captured, which works
                // because rootView is final and outlives the listener.
                clickTitle(startpageTitle, rootView.findViewById(R.id.help_startpage_text), navigationIcon);
            }
        });

        final TextView mapTitle = rootView.findViewById(R.id.help_map_title);
        mapTitle.setCompoundDrawables(mapIcon, null, arrowDown, null);
        mapTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map section's content id ends in _content rather than _text like the other
                // sections, so a renamed layout id has to be matched here.
                clickTitle(mapTitle, rootView.findViewById(R.id.help_map_content), mapIcon);
            }
        });

        final TextView userProfileTitle = rootView.findViewById(R.id.help_userProfile_title);
        userProfileTitle.setCompoundDrawables(userProfileIcon, null, arrowDown, null);
        userProfileTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitle(userProfileTitle, rootView.findViewById(R.id.help_userProfile_text), userProfileIcon);
            }
        });

        final TextView canteenTitle = rootView.findViewById(R.id.help_canteenMenu_title);
        canteenTitle.setCompoundDrawables(canteenIcon, null, arrowDown, null);
        canteenTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitle(canteenTitle, rootView.findViewById(R.id.help_canteenMenu_text), canteenIcon);
            }
        });

        final TextView tramTitle = rootView.findViewById(R.id.help_tramSched_title);
        tramTitle.setCompoundDrawables(tramIcon, null, arrowDown, null);
        tramTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitle(tramTitle, rootView.findViewById(R.id.help_tramSched_text), tramIcon);
            }
        });

        final TextView reportTitle = rootView.findViewById(R.id.help_obstacles_title);
        reportTitle.setCompoundDrawables(reportIcon, null, arrowDown, null);
        reportTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitle(reportTitle, rootView.findViewById(R.id.help_obstacles_text), reportIcon);
            }
        });

        final TextView settingsTitle = rootView.findViewById(R.id.help_settings_title);
        settingsTitle.setCompoundDrawables(settingsIcon, null, arrowDown, null);
        settingsTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitle(settingsTitle, rootView.findViewById(R.id.help_settings_text), settingsIcon);
            }
        });

        final TextView helpTitle = rootView.findViewById(R.id.help_help_title);
        helpTitle.setCompoundDrawables(helpIcon, null, arrowDown, null);
        helpTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitle(helpTitle, rootView.findViewById(R.id.help_help_text), helpIcon);
            }
        });

        final TextView imprintTitle = rootView.findViewById(R.id.help_imprint_title);
        imprintTitle.setCompoundDrawables(imprintIcon, null, arrowDown, null);
        imprintTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTitle(imprintTitle, rootView.findViewById(R.id.help_imprint_text), imprintIcon);
            }
        });

        // One bitmap per legend entry, each rendered from a fixed SVG path held by SvgHandler; the
        // order here matches the image views filled below.
        final Bitmap elevatorBitmap = SvgHandler.bitmapFromSvg(context, SvgHandler.elevatorSvgPath);
        final Bitmap stairsBitmap = SvgHandler.bitmapFromSvg(context, SvgHandler.stairsSvgPath);
        final Bitmap toiletsBitmap = SvgHandler.bitmapFromSvg(context, SvgHandler.toiletsSvgPath);
        final Bitmap firstaidBitmap = SvgHandler.bitmapFromSvg(context, SvgHandler.firstaidSvgPath);
        final Bitmap lernortBitmap = SvgHandler.bitmapFromSvg(context, SvgHandler.lernortSvgPath);
        final Bitmap tramBitmap = SvgHandler.bitmapFromSvg(context, SvgHandler.tramSvgPath);
        final Bitmap busBitmap = SvgHandler.bitmapFromSvg(context, SvgHandler.busSvgPath);
        final Bitmap parkingBitmap = SvgHandler.bitmapFromSvg(context, SvgHandler.parkingSvgPath);

        ((ImageView) rootView.findViewById(R.id.help_legend_elevator)).setImageBitmap(elevatorBitmap);
        ((ImageView) rootView.findViewById(R.id.help_legend_stairs)).setImageBitmap(stairsBitmap);
        ((ImageView) rootView.findViewById(R.id.help_legend_toilets)).setImageBitmap(toiletsBitmap);
        ((ImageView) rootView.findViewById(R.id.help_legend_firstaid)).setImageBitmap(firstaidBitmap);
        ((ImageView) rootView.findViewById(R.id.help_legend_lernort)).setImageBitmap(lernortBitmap);
        ((ImageView) rootView.findViewById(R.id.help_legend_tram)).setImageBitmap(tramBitmap);
        ((ImageView) rootView.findViewById(R.id.help_legend_busstop)).setImageBitmap(busBitmap);
        ((ImageView) rootView.findViewById(R.id.help_legend_parking)).setImageBitmap(parkingBitmap);

        // Runs last, after every view in the tree is set up, and is handed the whole root view.
        Utility.bold(context, rootView);

        return rootView;
    }

    /**
     * Toggles one section. Only View.GONE counts as collapsed: a content view that is VISIBLE or
     * INVISIBLE goes to GONE on the next click. For example, a section collapsed in the layout
     * becomes VISIBLE and shows arrowUp on the first tap, then returns to GONE with arrowDown on
     * the second.
     */
    private void clickTitle(TextView titleView, View contentView, Drawable icon) {
        if (contentView.getVisibility() == View.GONE) {
            contentView.setVisibility(View.VISIBLE);
            titleView.setCompoundDrawables(icon, null, arrowUp, null);
        } else {
            contentView.setVisibility(View.GONE);
            titleView.setCompoundDrawables(icon, null, arrowDown, null);
        }
    }
}
