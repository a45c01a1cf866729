package de.ralvolin.app.obstacles;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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
import de.ralvolin.app.obstacles.list.ObstaclesListFragment;
import de.ralvolin.app.obstacles.report.ReportFragment;
import de.ralvolin.app.overlay.HelpOverlayInterface;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Fragment hosting the obstacle report tab and the obstacle list tab.
 */
public class ObstacleFragment extends Fragment implements HelpOverlayInterface {
    /**
     * Set from getContext() in onCreateView; addImagesToPage and Utility.bold both read it, so it
     * must be assigned before they run.
     */
    private Context context;
    /**
     * Static, so it is shared by all instances: getViewPager() returns the pager of whichever
     * instance last ran onCreateView, and null before any has or once its view is destroyed.
     */
    private static ViewPager viewPager;
    private HelpOverlayInterface reportInterface;
    private View rootView;


    /**
     * Static method for creating an instance of this fragment.
     *
     * @return The created fragment.
     */
    public static ObstacleFragment newInstance() {
        return new ObstacleFragment();
    }

    /**
     * Initializes the viewPager with the two tabs 'ReportFragment' and 'ObstaclesListFragment'.
     */
    private void initializeViewPager(ViewPager viewPager) {
        // Create adapter
        ExtendedFragmentPagerAdapter pagerAdapter = new ExtendedFragmentPagerAdapter(getChildFragmentManager());
        // Add the tabs
        ReportFragment report = ReportFragment.newInstance();
        // Kept so getTabId can ask the report tab for its own current id.
        reportInterface = report;
        // The order of addFragment sets the page index: report is page 0 and the list is page 1.
        // getTabId relies on page 0 being the report.
        pagerAdapter.addFragment(report, this.getString(R.string.report_name));
        pagerAdapter.addFragment(ObstaclesListFragment.newInstance(), this.getString(R.string.map_cd_menu_obst));

        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Inflates the tab layout and initializes the viewPager with its tabs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.general_tab_layout, container, false);
        // onCreate has restored the child pages already; null keeps them from being restored twice.
        super.onCreate(null);
        // Must run before addImagesToPage, which builds the icon drawable with this context.
        this.context = getContext();
        this.addImagesToPage(this.rootView);
        viewPager = (ViewPager) rootView.findViewById(R.id.tab_layout_spaceholder_content);
        this.initializeViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) this.rootView.findViewById(R.id.tab_layout_tabs);
        tabLayout.setupWithViewPager(viewPager);
        Utility.bold(this.context, this.rootView);
        return rootView;
    }

    /**
     * Adds images to a given view.
     *
     * @param view the view.
     */
    private void addImagesToPage(View view) {
        // The inflated layout must contain this id; otherwise findViewById returns null and the
        // next call throws.
        ImageView aliases_overlay_list_finger = (ImageView) view.findViewById(R.id.aliases_overlay_list_finger);
        aliases_overlay_list_finger.setImageDrawable(
                new IconicsDrawable(this.context, CommunityMaterial.Icon.cmd_gesture_tap).color(Color.WHITE).paddingDp(0));
    }


    /**
     * Returns a value that depends on which tab of the viewPager is selected.
     */
    @Override
    public int getTabId() {
        // Needs onCreateView to have run, because viewPager is null until then. Page 0 returns the
        // report tab's own id; every other page returns 3, the id that showMaterialShowcaseView
        // uses for the list.
        if (viewPager.getCurrentItem() == 0) {
            return reportInterface.getTabId();
        } else {
            return 3;
        }
    }

    /**
     * Returns the viewPager of this fragment.
     */
    public static ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Lets go of the shared pager when it is still this fragment's, so no destroyed view is kept.
     */
    @Override
    public void onDestroyView() {
        if (rootView.findViewById(R.id.tab_layout_spaceholder_content) == viewPager) {
            viewPager = null;
        }
        super.onDestroyView();
    }

    /**
     * Shows the target for the help overlay, depending on the current tab.
     */
    @Override
    public void showMaterialShowcaseView() {
        MaterialShowcaseSequence sequence  = new MaterialShowcaseSequence(getActivity());
        ShowcaseConfig config = new ShowcaseConfig();
        sequence.setConfig(config);
        // Ids 0 to 2 come from the report tab and 3 from the list tab. Any other value adds no
        // items, so an empty sequence is started.
        int tabId = getTabId();
        if(tabId == 0) {
            // Targets are looked up under rootView, so they must be inside the page the pager
            // currently shows.
            View obstacleKinds = rootView.findViewById(R.id.radioGroup);
            View nextButton = rootView.findViewById(R.id.report_btn_next);
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(getActivity())
                            .setTarget(obstacleKinds)
                            .setContentText(R.string.help_overlay_report_what_list)
                            .setDismissText(R.string.help_overlay_next)
                            .withRectangleShape()
                            .build()
            );
            // Items are shown in the order they are added, so this one appears after the first is
            // dismissed.
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(getActivity())
                            .setTarget(nextButton)
                            .setContentText(R.string.help_overlay_report_next)
                            .setDismissText(R.string.help_overlay_next)
                            .build()
            );
        }
        else if(tabId == 1) {
            View reportMap = rootView.findViewById(R.id.report_map);
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(getActivity())
                            .setTarget(reportMap)
                            .setContentText(R.string.help_overlay_report_map)
                            .setDismissText(R.string.help_overlay_next)
                            .build()
            );
        }
        else if(tabId == 2) {
            View saveButton = rootView.findViewById(R.id.report_btn_save);
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(getActivity())
                            .setTarget(saveButton)
                            .setContentText(R.string.help_overlay_report_save)
                            .setDismissText(R.string.help_overlay_next)
                            .withOvalShape()
                            .build()
            );
        }
        else if(tabId == 3) {
            // The list fills the page, so no highlight shape is drawn around it.
            View obstaclesList = rootView.findViewById(R.id.obstacles_list_view);
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(getActivity())
                            .setTarget(obstaclesList)
                            .setContentText(R.string.help_overlay_report_list)
                            .setDismissText(R.string.help_overlay_next)
                            .setShapePadding(-400)
                            .withoutShape()
                            .build()
            );
        }
        // Runs with a default ShowcaseConfig.
        sequence.start();
    }
}
