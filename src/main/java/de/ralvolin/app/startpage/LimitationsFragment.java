package de.ralvolin.app.startpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.ralvolin.R;
import de.ralvolin.Utility;

/**
 * Routing limitations (page 11, opened by the start page's restrictions button): avoid stairs,
 * avoid lifts and avoid gatherings of people. Utility.setSettingsIconsAndLogic stores them in the
 * database, where the next route calculation reads them.
 */
public class LimitationsFragment extends Fragment {

    public static LimitationsFragment newInstance() {
        return new LimitationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.limitations, container, false);
        Utility.setSettingsIconsAndLogic(getContext(), rootView);
        Utility.bold(getContext(), rootView);
        return rootView;
    }
}
