package de.ralvolin.app.obstacles.report;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over the steps of the report wizard (what, where, result). The steps have no
 * titles; getItem returns the very instance that was added.
 */
public class ReportFragmentsAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public ReportFragmentsAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Adds a step. The order of the calls sets the page indexes.
     *
     * @param fragment The step's page.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
