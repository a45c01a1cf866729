/*
 * Hosts two TramDirectionFragment pages in a ViewPager linked to a TabLayout, one page each for
 * UNIVERSITY and WELLENSIEK, and remembers the selected station under the "last_tram_id" key.
 * onCreateView sets up the help-overlay arrows, builds the pager, preselects the stored tab and
 * then registers a tab listener. On each tab selection the listener saves the station id and asks
 * that page to reload its station and stored time and clear old results. It also provides the
 * current tab index and a two-step help showcase for the help overlay, plus a static helper that
 * maps a station id to its localized name.
 */
package de.ralvolin.app.tram;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.ExtendedFragmentPagerAdapter;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.ralvolin.app.overlay.HelpOverlayInterface;
import de.elreno.shared.backend.database.DBHandlerInterface_new;
import de.elreno.shared.backend.tramschedule.TramSchedule_new;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class TramFragment extends Fragment implements HelpOverlayInterface {

    private final String LOG_TAG = "TRAM FRAGMENT";

    private static final String ARG_SECTION_CURRENT_TRAM = "current tram";

    private Context context;

    private View rootView;

    /**
     * Kept as a field so the tab listener can reach the page fragments by position.
     */
    private ExtendedFragmentPagerAdapter tramViewPagerAdapter;
    private ViewPager viewPager;

    private DBHandlerInterface_new dbHandler;
    private MainActivityInterface mainActivityInterface;

    public static TramFragment newInstance(String currentTram) {
        TramFragment fragment = new TramFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_CURRENT_TRAM, currentTram);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.general_tab_layout, container, false);

        // onCreate has restored the child pages already; null keeps them from being restored twice.
        super.onCreate(null);
        this.context = getContext();
        Log.d(LOG_TAG, "context: " + context);
        mainActivityInterface = (MainActivityInterface) getActivity();
        dbHandler = mainActivityInterface.getBackendDatabaseHandler();


        /*******************
         *      Tabs       *
         ********************/
        addImagesToPage(rootView);

        viewPager = (ViewPager) rootView.findViewById(R.id.tab_layout_spaceholder_content);
        initializeViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Tab 0 is the default; only a stored WELLENSIEK id moves the selection to tab 1, any
        // other value stays on tab 0.
        int lastTramId = dbHandler.getInt("last_tram_id");
        if (lastTramId == TramSchedule_new.WELLENSIEK) {
            // Current selected tab is 0
            tabLayout.selectTab(tabLayout.getTabAt(1));
        }

        // Last Tram Id gets updated when tabs are changed.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions 0 and 1 mirror the order in which initializeViewPager adds the pages;
                // reordering one requires reordering the other.
                if (tab.getPosition() == 0)
                    dbHandler.saveInteger("last_tram_id", TramSchedule_new.UNIVERSITY);
                else if (tab.getPosition() == 1)
                    dbHandler.saveInteger("last_tram_id", TramSchedule_new.WELLENSIEK);
                else
                    Log.e(LOG_TAG, "Error during tab selection.");
                ((TramDirectionFragment) tramViewPagerAdapter.getItem(tab.getPosition())).updateHourAndMinute();
                ((TramDirectionFragment) tramViewPagerAdapter.getItem(tab.getPosition())).removeDisplayedSchedule();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        Utility.bold(context, rootView);
        return rootView;
    }

    /**
     * Sets up ViewPager with content
     *
     * @param viewPager ViewPager object which should be set up
     */
    private void initializeViewPager(ViewPager viewPager) {
        // Pages are added in order, UNIVERSITY at position 0 and WELLENSIEK at position 1,
        // matching the tab listener's mapping.
        tramViewPagerAdapter = new ExtendedFragmentPagerAdapter(getChildFragmentManager());
        tramViewPagerAdapter.addFragment(TramDirectionFragment.newInstance(TramSchedule_new.UNIVERSITY),getString(R.string.tram_title_university));
        tramViewPagerAdapter.addFragment(TramDirectionFragment.newInstance(TramSchedule_new.WELLENSIEK), getString(R.string.roomFunction_Wellensiek));
        viewPager.setAdapter(tramViewPagerAdapter);
    }


    /**
     * Adds images to the overlay-help page (images of arrows etc.)
     *
     * @param rootView RootView
     */
    private void addImagesToPage(View rootView) {
        // White arrow icons for the help overlay are set on image views in the inflated tab
        // layout.
        ImageView arrow = (ImageView) rootView.findViewById(R.id.timetable_overlay_arrow_top_left);
        arrow.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_top_left).color(Color.WHITE).paddingDp(14));

        arrow = (ImageView) rootView.findViewById(R.id.timetable_overlay_arrow_top_right);
        arrow.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_top_right).color(Color.WHITE).paddingDp(14));

        arrow = (ImageView) rootView.findViewById(R.id.tram_overlay_arrow_right);
        arrow.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_arrow_right).color(Color.WHITE).paddingDp(12));
    }

    @Override
    public int getTabId() {
        // Index of the visible page, 0 or 1 given the two pages added.
        return viewPager.getCurrentItem();
    }

    /**
     * Starts a MaterialShowcase sequence for Tram tab. It shows views of action bar
     */
    @Override
    public void showMaterialShowcaseView() {
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity());

        ShowcaseConfig config = new ShowcaseConfig();

        sequence.setConfig(config);

        // Set tab to 0
        viewPager.setCurrentItem(0, false);

        View refreshButton = rootView.findViewById(R.id.timetable_btn_refresh);
        View tramButton = rootView.findViewById(R.id.timetable_btn_to_tram);

        // Items are shown in the order added: first the refresh button, then the tram button, each
        // dismissed with the "next" text.
        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(getActivity())
                        .setTarget(refreshButton)
                        .setContentText(R.string.help_overlay_tram_timetable) // Text from string resource
                        .setDismissText(R.string.help_overlay_next)    // text from resources
                        .build()
        );

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(getActivity())
                        .setTarget(tramButton)
                        .setContentText(R.string.help_overlay_tram_actionbutton)
                        .setDismissText(R.string.help_overlay_next)
                        .build()
        );

        sequence.start();
    }

    /**
     * Returns the localized tram station name for the given station id.
     *
     * @return Corresponding tram name of the station id
     */
    public static String getTramName(int station_id, Context context) {
        // Any id other than WELLENSIEK, including unknown ids, yields the University name.
        String tramName = "";
        if (station_id == TramSchedule_new.WELLENSIEK)
            tramName = context.getResources().getString(R.string.roomFunction_tram_Wellensiek);
        else
            tramName = context.getResources().getString(R.string.roomFunction_tram_University);

        return tramName;
    }

}
