/*
 * Shows the first report page, a radio group of obstacle kinds, and keeps the selection as an
 * integer code. ReportFragment reads that code through getChosenObstacle when the user moves on to
 * the next page.
 */
package de.ralvolin.app.obstacles.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.obstacles.ObstacleFragment;
import de.ralvolin.app.obstacles.PagerScrollView;

public class ReportWhatFragment extends Fragment {




    /**
     * Code 1 is broken elevator, 2 not accessible, 3 passage closed and 4 miscellaneous; it is 0
     * until onCreateView sets the default.
     */
    private int chosenObstacle;

    /**
     * Creates an instance of {@link ReportWhatFragment}
     */
    public static ReportWhatFragment newInstance() {
        return new ReportWhatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate( R.layout.report_what, container, false);

        //Provide possibility to choose obstacletype by using a radio group
        final RadioGroup radioGroup = rootView.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A cleared group passes -1, so findViewById returns null and the code is kept;
                // ids missing from the switch also leave it unchanged.
                RadioButton radioButton = rootView.findViewById(checkedId);
                if (radioButton != null) {
                    switch (checkedId) {
                        case R.id.radio_broken_elevator:
                            chosenObstacle = 1;
                            break;
                        case R.id.radio_not_accesible:
                            chosenObstacle = 2;
                            break;
                        case R.id.radio_passage_closed:
                            chosenObstacle = 3;
                            break;
                        case R.id.radio_miscellaneous:
                            chosenObstacle = 4;
                            break;
                    }
                }
            }
        });
        //Default selection
        radioGroup.check(R.id.radio_broken_elevator);
        // Set explicitly as well, so the code is 1 without relying on the listener firing for
        // check.
        chosenObstacle = 1;

        PagerScrollView scrollView = rootView.findViewById(R.id.what_pager_scroll_view);
        // Hands the scroll view the outer ViewPager obtained from ObstacleFragment's static
        // accessor.
        scrollView.setParentPager(ObstacleFragment.getViewPager());

        Utility.bold(getContext(),rootView);
        return rootView;

    }




    /**
     * Returns the chosen {@link de.elreno.shared.backend.obstacles.Obstacle_new} type
     */
    int getChosenObstacle(){

        // Returns the last code stored by the listener or the default; the radio group is not read
        // again here.
        return chosenObstacle;

    }








}
