package de.ralvolin.app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import de.ralvolin.R;
import de.ralvolin.Utility;

/**
 * Settings page (drawer page 3): toilets shown and used as destinations (wheelchair, male, female,
 * all-gender), bold text and the minimal map. Utility.setSettingsIconsAndLogic wires the switches
 * to the database, the same way as on the tutorial's set-up pages.
 */
public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings, container, false);
        // The host context must implement GetBackendDBHandlerInterface_new, as both calls read
        // and write the settings through it.
        Utility.setSettingsIconsAndLogic(getContext(), rootView);
        Utility.bold(getContext(), rootView);
        return rootView;
    }
}
