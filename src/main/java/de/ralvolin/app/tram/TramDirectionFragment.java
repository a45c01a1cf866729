/*
 * Shows the next tram departures at a stored station, in two directions (DUERKOPP on the left,
 * LOHMANNSHOF on the right), for a time chosen on a time picker. onCreateView loads the station id
 * and stored time through the activity's database handler and hides all result views. The refresh
 * button copies the picker time into the fields and starts FetchAPI. FetchAPI hides the time
 * views, computes both departure lists off the main thread, then fills the views or shows an error
 * dialog, dismissing the loading screen in both cases. TramFragment calls updateHourAndMinute and
 * removeDisplayedSchedule on tab changes to reload the station and clear old results.
 */
package de.ralvolin.app.tram;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.elreno.shared.backend.database.DBHandlerInterface_new;
import de.elreno.shared.backend.tramschedule.TramSchedule_new;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fragment showing the next tram departures of one station in both directions.
 */
public class TramDirectionFragment extends Fragment {

    final private static String LOG_TAG = "TramDir. Fragment";

    /**
     * The fragment argument representing the train direction.
     */
    private static final String ARG_TRAIN_DIRECTION = "train_direction";

    /**
     * Left views belong to the DUERKOPP direction and right views to LOHMANNSHOF; each "Time" view
     * shows the first departure, "Times" the two after it, and "Desc" the heading.
     */
    private TextView nextTramTimesLeft;
    private TextView nextTramTimeLeft;
    private TextView nextTramTimesDescLeft;
    private TextView nextTramTimeRight;
    private TextView nextTramTimesRight;
    private TextView nextTramTimesDescRight;
    private View divideLine;
    /**
     * One schedule instance is created per view and reused by every FetchAPI run started from this
     * fragment.
     */
    private TramSchedule_new tramSchedule;
    private TimePicker timePicker;

    /**
     * Read from the "last_tram_id" key in onCreateView and again in updateHourAndMinute, and read
     * at click time by both buttons' flows.
     */
    private int station_id;

    /**
     * Query time passed to FetchAPI; filled from stored values in updateHourAndMinute and
     * overwritten from the picker on each refresh.
     */
    private int currentHour;
    private int currentMinute;

    /**
     * Captured once when the view is created, so the fallback in updateHourAndMinute uses that
     * instant, not the time of a later call.
     */
    private Calendar calendar;

    private Context context;

    private DBHandlerInterface_new dbHandler;

    public TramDirectionFragment() {
    }

    public static TramDirectionFragment newInstance(int trainDirection) {
        TramDirectionFragment fragment = new TramDirectionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TRAIN_DIRECTION, trainDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tram, container, false);
        context = getContext();

        Log.d("TRAM DIRECTION", "context: " + context);
        // The hosting activity must implement MainActivityInterface; otherwise this cast throws
        // ClassCastException.
        dbHandler = ((MainActivityInterface) getActivity()).getBackendDatabaseHandler();

        station_id = dbHandler.getInt("last_tram_id");


        timePicker = (TimePicker) rootView.findViewById(R.id.timetable_time_picker);
        timePicker.setIs24HourView(true);

        tramSchedule = new TramSchedule_new();

        // Must be assigned before updateHourAndMinute runs below, because its fallback reads the
        // hour and minute from it.
        calendar = Calendar.getInstance(Locale.getDefault());

        nextTramTimesDescLeft = (TextView) rootView.findViewById(R.id.timetable_next_departures1);
        // getDirectionText reads the context field, so the assignment of context above has to come
        // first.
        nextTramTimesDescLeft.setText(
                getString(R.string.tram_next_departure, getDirectionText(TramSchedule_new.DUERKOPP)));
        nextTramTimesDescRight = (TextView) rootView.findViewById(R.id.timetable_next_departures2);
        nextTramTimesDescRight.setText(
                getString(R.string.tram_next_departure, getDirectionText(TramSchedule_new.LOHMANNSHOF)));

        // Relies on dbHandler, timePicker and calendar already being set, which is why it sits
        // after their initialisation.
        updateHourAndMinute();

        nextTramTimeLeft = (TextView) rootView.findViewById(R.id.timetable_time_next1);
        nextTramTimesLeft = (TextView) rootView.findViewById(R.id.timetable_time_after_next1);
        nextTramTimeRight = (TextView) rootView.findViewById(R.id.timetable_time_next2);
        nextTramTimesRight = (TextView) rootView.findViewById(R.id.timetable_time_after_next2);

        // Set invisible, before tram schedule will be displayed
        nextTramTimesDescLeft.setVisibility(View.GONE);
        nextTramTimeLeft.setVisibility(View.GONE);
        nextTramTimesLeft.setVisibility(View.GONE);

        nextTramTimesDescRight.setVisibility(View.GONE);
        nextTramTimeRight.setVisibility(View.GONE);
        nextTramTimesRight.setVisibility(View.GONE);

        divideLine = rootView.findViewById(R.id.tram_div_line);
        // INVISIBLE keeps the divider's layout space, unlike GONE used for the text views.
        divideLine.setVisibility(View.INVISIBLE);


        final Button refreshButton = (Button) rootView.findViewById(R.id.timetable_btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker time is used only for this fetch; it is not written back to the
                // "tram_last_hour" and "tram_last_min" keys.
                currentHour = timePicker.getCurrentHour();
                currentMinute = timePicker.getCurrentMinute();

                updateDepartureTimes();
            }
        });

        FloatingActionButton actionButton = (FloatingActionButton) rootView.findViewById(R.id.timetable_btn_to_tram);
        actionButton.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_map_marker_radius).color(Color.BLACK).paddingDp(8));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // station_id is read when the button is clicked, so a tab change that ran
                // updateHourAndMinute is reflected; ids other than UNIVERSITY and WELLENSIEK do
                // nothing.
                if (station_id == TramSchedule_new.UNIVERSITY)
                    ((MainActivityInterface) getActivity())
                            .openFragment(MainActivityInterface.FRAGMENT_STARTPAGE,
                                    getString(R.string.roomFunction_tram_University));
                else if (station_id == TramSchedule_new.WELLENSIEK)
                    ((MainActivityInterface) getActivity())
                            .openFragment(MainActivityInterface.FRAGMENT_STARTPAGE,
                                    getString(R.string.roomFunction_tram_Wellensiek));
            }
        });


        Utility.bold(context, rootView);
        return rootView;
    }

    /**
     * Resets View from previous search results to initial view
     */
    void removeDisplayedSchedule() {
        // Restores the same hidden state that onCreateView sets up, so the next refresh starts
        // from an empty display.
        nextTramTimeLeft.setVisibility(View.GONE);
        nextTramTimesLeft.setVisibility(View.GONE);
        nextTramTimesDescLeft.setVisibility(View.GONE);
        nextTramTimeRight.setVisibility(View.GONE);
        nextTramTimesRight.setVisibility(View.GONE);
        nextTramTimesDescRight.setVisibility(View.GONE);
        divideLine.setVisibility(View.INVISIBLE);
    }

    /**
     * Updates current hour and minute variable and show it on the time picker.
     */
    void updateHourAndMinute() {
        // Both stored values must be present; together they decide whether the fallback below
        // applies.
        currentHour = dbHandler.getInt("tram_last_hour");
        currentMinute = dbHandler.getInt("tram_last_min");
        station_id = dbHandler.getInt("last_tram_id");

        // If the time was never set (hour and minute both 0), set everything to current time
        if (currentHour == 0 && currentMinute == 0) {
            currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            dbHandler.saveInteger("tram_last_hour", currentHour);
            currentMinute = calendar.get(Calendar.MINUTE);
            dbHandler.saveInteger("tram_last_min", currentMinute);
        }

        // The picker shows either the stored time or the fallback just saved.
        timePicker.setCurrentHour(currentHour);
        timePicker.setCurrentMinute(currentMinute);
    }

    /**
     * Fetches tram schedule and displays it.
     */
    private void updateDepartureTimes() {

        // Display a loading screen
        final AlertDialog loadingScreen = Utility.showLoadingScreen(context);
        // The task receives copies of the hour, minute and station, so later changes to these
        // fields do not affect a task already running; it also gets the loading dialog so it can
        // dismiss it.
        new FetchAPI(context, tramSchedule, currentHour, currentMinute, station_id, nextTramTimeLeft, nextTramTimesLeft, nextTramTimesDescLeft, nextTramTimeRight, nextTramTimesRight, nextTramTimesDescRight, loadingScreen, divideLine).execute();
    }

    /**
     * Maps a direction constant to its heading text; any value other than DUERKOPP or LOHMANNSHOF
     * yields the unknown-start string.
     */
    private String getDirectionText(int dir) {
        String text = context.getString(R.string.tram_unknown_start);

        if (dir == TramSchedule_new.DUERKOPP)
            text = context.getString(R.string.tram_direction_stieghorst);
        else if (dir == TramSchedule_new.LOHMANNSHOF)
            text = context.getString(R.string.tram_direction_lohmannshof);

        return text;
    }

    /**
     * Asynchronous Task to fetch tram schedule. The resulting times etc. will be displayed in the according textViews.
     * The loading screen will be dismissed afterwards; on failure an error dialog is shown.
     */
    private static class FetchAPI extends AsyncTask<Void, Void, Object[]> {

        /**
         * The ints are snapshots taken at construction; views, dialog and context are held weakly
         * so the task does not keep them alive, and every get() below is checked for null.
         */
        private TramSchedule_new tramSchedule;
        private WeakReference<TextView> nextTramTimeWeakReferenceLeft;
        private WeakReference<TextView> nextTramTimesWeakReferenceLeft;
        private WeakReference<TextView> nextTramTimesDescWeakReferenceLeft;
        private WeakReference<TextView> nextTramTimeWeakReferenceRight;
        private WeakReference<TextView> nextTramTimesWeakReferenceRight;
        private WeakReference<TextView> nextTramTimesDescWeakReferenceRight;
        private WeakReference<AlertDialog> loadingScreenWeakReference;
        private WeakReference<View> divideLineWeakReference;
        private WeakReference<Context> contextWeakReference;

        private int current_hour;
        private int current_minute;
        private int station_id;

        FetchAPI(Context context, TramSchedule_new tramSchedule, int current_hour, int current_minute, int station_id, TextView nextTramTimeLeft, TextView nextTramTimesLeft, TextView nextTramTimesDescLeft, TextView nextTramTimeRight, TextView nextTramTimesRight, TextView nextTramTimesDescRight, AlertDialog loadingScreen, View divideLine) {
            this.tramSchedule = tramSchedule;
            this.current_hour = current_hour;
            this.current_minute = current_minute;
            this.station_id = station_id;
            this.nextTramTimeWeakReferenceLeft = new WeakReference<>(nextTramTimeLeft);
            this.nextTramTimesWeakReferenceLeft = new WeakReference<>(nextTramTimesLeft);
            this.nextTramTimesDescWeakReferenceLeft = new WeakReference<>(nextTramTimesDescLeft);
            this.nextTramTimeWeakReferenceRight = new WeakReference<>(nextTramTimeRight);
            this.nextTramTimesWeakReferenceRight = new WeakReference<>(nextTramTimesRight);
            this.nextTramTimesDescWeakReferenceRight = new WeakReference<>(nextTramTimesDescRight);
            this.loadingScreenWeakReference = new WeakReference<>(loadingScreen);
            this.divideLineWeakReference = new WeakReference<>(divideLine);
            this.contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected void onPreExecute() {
            // Only the four departure-time views are hidden here; headings and the divider keep
            // their current state until onPostExecute.
            TextView nextTramTime = nextTramTimeWeakReferenceLeft.get();
            if (nextTramTime != null)
                nextTramTime.setVisibility(View.INVISIBLE);
            TextView nextTramTimes = nextTramTimesWeakReferenceLeft.get();
            if (nextTramTimes != null)
                nextTramTimes.setVisibility(View.INVISIBLE);
            nextTramTime = nextTramTimeWeakReferenceRight.get();
            if (nextTramTime != null)
                nextTramTime.setVisibility(View.INVISIBLE);
            nextTramTimes = nextTramTimesWeakReferenceRight.get();
            if (nextTramTimes != null)
                nextTramTimes.setVisibility(View.INVISIBLE);
        }

        /**
         * Both lookups run in one try, so a NoContentAvailableException from either discards both
         * results and returns null.
         */
        @Override
        protected Object[] doInBackground(Void... params) {
            try {
                // Fetching train schedule times
                Object[] schedules = new Object[2];
                // Generate schedule for the left side
                schedules[0] = tramSchedule.getNextDepartures(current_hour, current_minute, TramSchedule_new.DUERKOPP, station_id);
                // Generate schedule for the right side
                schedules[1] = tramSchedule.getNextDepartures(current_hour, current_minute, TramSchedule_new.LOHMANNSHOF, station_id);

                return schedules;
            } catch (TramSchedule_new.NoContentAvailableException noContent) {
                Log.d(LOG_TAG, "No Content available when loading tram.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object[] schedules) {
            // A null result signals failure: the loading screen is dismissed and an error dialog
            // is shown whose OK button only closes it.
            if (schedules == null) {
                final AlertDialog loadingScreen = loadingScreenWeakReference.get();
                if (loadingScreen != null)
                    loadingScreen.dismiss();
                final Context context = contextWeakReference.get();
                if (context != null)
                    Utility.createAlertDialog(context, contextWeakReference.get().getString(R.string.tram_error_downloading_tram))
                            .setPositiveButton(contextWeakReference.get().getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Let's continue
                                }
                            })
                            .create()
                            .show();
            } else {
                // These casts rely on getNextDepartures returning ArrayList<String>.
                final ArrayList<String> nextTramsLeft = (ArrayList<String>) schedules[0];
                final ArrayList<String> nextTramsRight = (ArrayList<String>) schedules[1];

                // Fill Views on the left side
                if (nextTramsLeft.size() >= 1) {
                    TextView nextTramTime = nextTramTimeWeakReferenceLeft.get();
                    View divideLine = divideLineWeakReference.get();
                    if (nextTramTime != null) {
                        nextTramTime.setText(nextTramsLeft.get(0));
                        nextTramTime.setVisibility(View.VISIBLE);
                        divideLine.setVisibility(View.VISIBLE);
                    }
                }
                if (nextTramsRight.size() >= 1) {
                    TextView nextTramTime = nextTramTimeWeakReferenceRight.get();
                    View divideLine = divideLineWeakReference.get();
                    if (nextTramTime != null) {
                        nextTramTime.setText(nextTramsRight.get(0));
                        nextTramTime.setVisibility(View.VISIBLE);
                        divideLine.setVisibility(View.VISIBLE);
                    }
                }
                // The following-departures view is filled only with at least three entries; a list
                // of two shows just the first time.
                if (nextTramsLeft.size() >= 3) {
                    TextView textView = nextTramTimesWeakReferenceLeft.get();
                    if (textView != null) {
                        textView.setText(nextTramsLeft.get(1) + "\n" + nextTramsLeft.get(2));
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                if (nextTramsRight.size() >= 3) {
                    TextView textView = nextTramTimesWeakReferenceRight.get();
                    if (textView != null) {
                        textView.setText(nextTramsRight.get(1) + "\n" + nextTramsRight.get(2));
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // Headings become visible on every successful fetch, even when both lists are
                // empty.
                TextView textView = nextTramTimesDescWeakReferenceLeft.get();
                if (textView != null)
                    textView.setVisibility(View.VISIBLE);
                textView = nextTramTimesDescWeakReferenceRight.get();
                if (textView != null)
                    textView.setVisibility(View.VISIBLE);

                // The loading screen is dismissed last on the success path, after all views are
                // updated.
                final AlertDialog loadingScreen = loadingScreenWeakReference.get();
                if (loadingScreen != null)
                    loadingScreen.dismiss();
            }
        }
    }
}
