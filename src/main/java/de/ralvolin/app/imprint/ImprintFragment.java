package de.ralvolin.app.imprint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.ralvolin.BuildConfig;
import de.ralvolin.R;
import de.ralvolin.Utility;

/**
 * Imprint page (drawer page 9, also shown for any unknown page id): the app's name, its version
 * and the imprint text.
 */
public class ImprintFragment extends Fragment {

    public static ImprintFragment newInstance() {
        return new ImprintFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.imprint, container, false);
        TextView version = rootView.findViewById(R.id.imprint_version);
        version.setText(getString(R.string.imprint_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        Utility.bold(getContext(), rootView);
        return rootView;
    }
}
