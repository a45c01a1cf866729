package de.ralvolin.app.obstacles.report;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.ralvolin.app.ExtendedFragmentPagerAdapter;

/**
 * Pager adapter over the steps of the report wizard (what, where, result). The steps have no
 * titles; getItem returns the very instance that was added.
 */
public class ReportFragmentsAdapter extends ExtendedFragmentPagerAdapter {

    public ReportFragmentsAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Adds a step. The order of the calls sets the page indexes.
     *
     * @param fragment The step's page.
     */
    public void addFragment(Fragment fragment) {
        addFragment(fragment, "");
    }
}
