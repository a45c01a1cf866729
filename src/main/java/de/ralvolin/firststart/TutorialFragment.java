/*
 * Builds the five tutorial pages shown by StartActivity, one fragment per page number given to
 * newInstance. Pages 1 to 4 each have a next button that asks the hosting StartActivity to show
 * the following page. Page 5 marks the tutorial as done, closes the activity's database handler
 * and opens MainActivity. Every page view, including the fallback for an unknown number, gets the
 * shared settings icons and bold styling, and creating it also writes the default filter settings.
 */
package de.ralvolin.firststart;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.mainactivity.GetDBHandlerInterface;
import de.ralvolin.app.mainactivity.MainActivity;
import de.elreno.shared.backend.database.DBHandlerInterface_new;
import de.elreno.shared.backend.mainactivity.GetBackendDBHandlerInterface_new;

public class TutorialFragment extends Fragment {

    private static final String LOG_TAG = "TutorialFragment";
    private static final String ARG_SECTION_FROM = "selection_from";

    /**
     * The page number travels in the arguments bundle, so it survives the fragment being recreated
     * by the system.
     */
    public static TutorialFragment newInstance(int selectionFrom) {
        TutorialFragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_FROM, selectionFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created through newInstance; otherwise there are no arguments to
        // read here.
        int value = getArguments().getInt(ARG_SECTION_FROM);

        View toReturn;

        switch (value) {
            case 1:
                toReturn = inflater.inflate(R.layout.tutorial_welcome_screen, container, false);
                // The next listeners cast the activity to StartActivity, so these pages work only
                // inside it.
                Button next1 = toReturn.findViewById(R.id.first_boot_btn_next);
                next1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((StartActivity) getActivity()).newFrag(2);
                    }
                });
                break;
            case 2:
                toReturn = inflater.inflate(R.layout.tutorial_set_up_screen_1, container, false);
                Button next2 = toReturn.findViewById(R.id.first_boot_btn_next2);
                next2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((StartActivity) getActivity()).newFrag(3);
                    }
                });
                break;
            case 3:
                toReturn = inflater.inflate(R.layout.tutorial_set_up_screen_2, container, false);
                Button next3 = toReturn.findViewById(R.id.first_boot_btn_next3);
                next3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ((StartActivity) getActivity()).newFrag(4);
                    }
                });
                break;
            case 4:
                toReturn = inflater.inflate(R.layout.tutorial_set_up_screen_3, container, false);
                Button next4 = toReturn.findViewById(R.id.first_boot_btn_next4);
                next4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((StartActivity) getActivity()).newFrag(5);
                    }
                });
                break;
            case 5:
                toReturn = inflater.inflate(R.layout.tutorial_permission_request, container, false);
                Button finish = toReturn.findViewById(R.id.first_boot_btn_next5);
                finish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startMainActivity();
                    }
                });
                break;
            // Any number outside 1 to 5 gets a plain header view with no button, so the tutorial
            // cannot advance from it.
            default:
                toReturn = inflater.inflate(R.layout.general_header, container, false);
                Log.e(LOG_TAG, "Calling tutorial site which does not exists!");
                break;
        }
        Utility.setSettingsIconsAndLogic(getContext(), toReturn);
        Utility.bold(getContext(), toReturn);
        // Runs on every page creation, so all nine filters are switched on again each time a page
        // is shown.
        setDefaultFilters();
        return toReturn;
    }

    private void setDefaultFilters() {
        // The hosting context must implement GetBackendDBHandlerInterface_new, or this cast throws
        // ClassCastException.
        DBHandlerInterface_new dbHandlerInterface = ((GetBackendDBHandlerInterface_new) getContext()).getBackendDatabaseHandler();

        dbHandlerInterface.saveBoolean("filter toilette", true);
        dbHandlerInterface.saveBoolean("filter first aid and defis", true);
        dbHandlerInterface.saveBoolean("filter stairs and elevators", true);
        dbHandlerInterface.saveBoolean("filter learning venues", true);
        dbHandlerInterface.saveBoolean("filter learning venues group work", true);
        dbHandlerInterface.saveBoolean("filter learning venues single work", true);
        dbHandlerInterface.saveBoolean("filter learning venues pc", true);
        dbHandlerInterface.saveBoolean("filter learning venues parent child", true);
        dbHandlerInterface.saveBoolean("filter learning venues media", true);
    }

    /**
     * The flag is saved before the handler is closed; on the next launch StartActivity reads it
     * and skips the tutorial, apart from the page 5 case for older version codes.
     */
    private void startMainActivity() {
        ((GetDBHandlerInterface) getActivity()).getBackendDatabaseHandler().saveBoolean("not_first_start", true);
        ((GetDBHandlerInterface) getActivity()).getBackendDatabaseHandler().close();

        Intent mainActivity = new Intent(getContext(), MainActivity.class);
        startActivity(mainActivity);
        // Finishing the hosting activity removes the tutorial from the task, so back from
        // MainActivity does not return to it.
        getActivity().finish();
    }
}
