/*
 * Hosts the alias screens as two tabs, the create form and the alias list, in a ViewPager bound to
 * a TabLayout, and supplies the help overlay for the visible tab. onCreateView inflates the shared
 * tab layout, sets the overlay's hint icons, fills the pager adapter with child fragments and
 * links the tabs to it. showMaterialShowcaseView picks its steps by the pager's current index, the
 * same index getTabId returns. Views of both pages are found by id through rootView, since the
 * pager lives inside it.
 */
package de.ralvolin.app.alias;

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
import de.ralvolin.app.overlay.HelpOverlayInterface;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class AliasFragment extends Fragment implements HelpOverlayInterface {

    private Context context;
    private View rootView;
    private ViewPager viewPager;

    public static AliasFragment newInstance() {
        return new AliasFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.general_tab_layout, container, false);
        // onCreate has restored the child pages already; null keeps them from being restored twice.
        super.onCreate(null);
        // context has to be set before addImagesToPage, which builds its icons with it.
        this.context = getContext();
        addImagesToPage(rootView);
        this.viewPager = (ViewPager) rootView.findViewById(R.id.tab_layout_spaceholder_content);
        // The pager gets its adapter before setupWithViewPager, so the tabs are filled from its
        // page titles straight away.
        setupViewPager();
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout_tabs);
        tabLayout.setupWithViewPager(viewPager);

        Utility.bold(context, rootView);
        return rootView;
    }

    /**
     * Adds viewpager and tabs to the tab_layout that contains the alias content
     */
    private void setupViewPager() {
        // The child fragment manager is used because the pages are nested in this fragment. The
        // order of addFragment gives each tab its index, 0 for create and 1 for the list, and
        // showMaterialShowcaseView depends on that order.
        ExtendedFragmentPagerAdapter alias_adapter = new ExtendedFragmentPagerAdapter(getChildFragmentManager());
        alias_adapter.addFragment(new AliasCreateFragment(),
                getString(R.string.user_profile_create_link));
        alias_adapter.addFragment(new AliasesListFragment(),
                getString(R.string.user_profile_my_links));
        viewPager.setAdapter(alias_adapter);
    }

    /**
     * Add images to the help overlay of this fragment.
     */
    private void addImagesToPage(View rootView) {
        // A white tap icon marks the list hint and a white swipe-left icon marks the create hint,
        // both without padding.
        ImageView hint_list = rootView.findViewById(R.id.aliases_overlay_list_finger);
        IconicsDrawable listHint = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_gesture_tap)
                .color(Color.WHITE)
                .paddingDp(0);
        hint_list.setImageDrawable(listHint);

        ImageView hint_create = rootView.findViewById(R.id.aliases_overlay_create_finger);
        IconicsDrawable createHint = new IconicsDrawable(context, CommunityMaterial.Icon.cmd_gesture_swipe_left)
                .color(Color.WHITE)
                .paddingDp(0);
        hint_create.setImageDrawable(createHint);
    }

    @Override
    public int getTabId() {
        // 0 means the create tab and 1 the list tab.
        return viewPager.getCurrentItem();
    }

    @Override
    public void showMaterialShowcaseView() {
        // Each call builds a fresh sequence with a default ShowcaseConfig; its steps show in the
        // order they are added, each moving on when its dismiss text is tapped.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity());
        ShowcaseConfig config = new ShowcaseConfig();
        sequence.setConfig(config);
        // Tab 0 highlights the alias field and then the room field; any other index highlights the
        // list's empty view.
        if (viewPager.getCurrentItem() == 0) {
            //Create Alias
            View aliasName = rootView.findViewById(R.id.aliases_create_edit_alias);
            View aliasOf = rootView.findViewById(R.id.aliases_create_edit_room);
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(getActivity())
                            .setTarget(aliasName)
                            .setContentText(R.string.help_overlay_alias_name)
                            .setDismissText(R.string.help_overlay_next)
                            .withOvalShape()
                            .build()
            );
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(getActivity())
                            .setTarget(aliasOf)
                            .setContentText(R.string.help_overlay_alias_room)
                            .setDismissText(R.string.help_overlay_next)
                            .withOvalShape()
                            .build()
            );
        } else {
            //List of Aliases
            View aliasList = rootView.findViewById(R.id.aliases_list_empty);
            sequence.addSequenceItem(
                    new MaterialShowcaseView.Builder(getActivity())
                            .setTarget(aliasList)
                            .setContentText(R.string.help_overlay_alias_list)
                            .setDismissText(R.string.help_overlay_next)
                            .setShapePadding(-700)
                            .setListener(new IShowcaseListener() {
                                @Override
                                public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
                                    rootView.findViewById(R.id.aliases_list_empty).setImportantForAccessibility(
                                            View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                    rootView.findViewById(R.id.aliases_list_view).setImportantForAccessibility(
                                            View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                }

                                @Override
                                public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                                    rootView.findViewById(R.id.aliases_list_empty).setImportantForAccessibility(
                                            View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                                    rootView.findViewById(R.id.aliases_list_view).setImportantForAccessibility(
                                            View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                                }
                            })
                            .build()
            );
        }
        sequence.start();
    }
}
