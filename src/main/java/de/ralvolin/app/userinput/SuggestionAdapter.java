package de.ralvolin.app.userinput;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.elreno.shared.backend.userinputmapper.UserInputMapper_new;

import java.util.ArrayList;

/**
 * This adapter is updated each time the user inserts something in the {@link android.widget.AutoCompleteTextView}
 *
 * @see #SuggestionAdapter(boolean, UserInputMapper_new, Context)
 */
public class SuggestionAdapter extends ArrayAdapter<String> implements Filterable {
    private Context context;
    private boolean onlyRooms = false;
    private UserInputMapper_new userInputMapper;
    private boolean isTo;

    /**
     * Constructor storing the {@link UserInputMapper_new}; the output ArrayList can be modified (containing the result of a gotten getSuggestion)
     * The list delivered to the {@link ArrayAdapter} is a copy of the suggestions created from the
     * file used at building the {@link UserInputMapper_new}
     *
     * @param userInputMapper The {@link UserInputMapper_new}, which generated this adapter
     * @param activity        The current context
     * @param isTo            Whether this adapter serves the destination input
     * @see UserInputMapper_new
     * @see #getFilter()
     */
    public SuggestionAdapter(UserInputMapper_new userInputMapper, Context activity, boolean isTo) {
        // The static suggestion list is copied because ArrayAdapter keeps the list it is given,
        // and the clear() and addAll() calls in publishResults would otherwise change the shared
        // list.
        super(activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(UserInputMapper_new.suggestionList));

        this.context = activity;
        this.userInputMapper = userInputMapper;
        this.isTo = isTo;
    }

    /**
     * If onlyRooms == true, the adapter delivers only rooms
     *
     * @param onlyRooms       If set to true, the getSuggestion results would only contain rooms
     * @param userInputMapper The {@link UserInputMapper_new}, which generated this adapter
     * @param activity        The current context
     */
    public SuggestionAdapter(boolean onlyRooms, UserInputMapper_new userInputMapper, Context activity) {
        // isTo keeps its default of false here, so adapters built this way also drop toilets, tram
        // stops and defibrillators from their results.
        super(activity, android.R.layout.simple_dropdown_item_1line, onlyRooms ? new ArrayList<>(UserInputMapper_new.onlyRooms) : new ArrayList<>(UserInputMapper_new.suggestionList));

        this.context = activity;
        this.userInputMapper = userInputMapper;
        this.onlyRooms = onlyRooms;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        String text = this.getItem(position);
        if (text != null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.start_destination_suggestion_item, parent, false);
            TextView view = (TextView) convertView;
            view.setText(text);
        }

        Utility.bold(this.context, convertView);
        return convertView;
    }

    /**
     * The filter of the adapter.
     * <p>
     * Calling performFiltering will cause the {@link UserInputMapper_new} to get suggestions from the current characters in the {@link android.widget.AutoCompleteTextView}.
     * Then the publish method is called, to publish the result of the {@link Filter.FilterResults}
     *
     * @return The filter
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint returns empty results with a count of 0, and publishResults
                // then leaves the dropdown empty.
                if (constraint != null) {
                    FilterResults fr = new FilterResults();
                    String input = constraint.toString().trim();

                    // The cast expects suggest() to return an ArrayList, and the removals below
                    // change that list in place.
                    ArrayList<String> results = (ArrayList<String>) userInputMapper.suggest(input, onlyRooms);

                    // remove(Object) deletes only the first entry equal to each localized string.
                    if (!isTo) { // if we are searching in the start input then toilet, defi and tramstops are not needed.
                        results.remove(context.getString(R.string.roomFunction_toilet));
                        results.remove(context.getString(R.string.roomFunction_tram_alternative));
                        results.remove(context.getString(R.string.roomFunction_tram));
                        results.remove(context.getString(R.string.roomFunction_defi));
                    }

                    fr.count = results.size();
                    fr.values = results;

                    return fr;
                }

                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing first makes each result set replace the previous one instead of adding
                // to it. This runs on the UI thread, while performFiltering runs on a worker
                // thread.
                clear();

                if (results != null && results.count > 0) {
                    addAll((ArrayList<String>) results.values);
                }

                notifyDataSetChanged();
            }
        };
    }
}
