/*
 * Shows every obstacle held by the activity's backend database handler in a list and lets the user
 * delete one through a dialog. onCreateView gets the obstacles through MainActivityInterface and
 * binds them with ObstaclesListAdapter, which this fragment keeps so the dialog's buttons can
 * reach the same rows. A long press opens a dialog that names the obstacle's type and nearest
 * room. Delete unblocks the obstacle in the navigation backend before taking it out of the
 * adapter; cancel only closes the dialog.
 */
package de.ralvolin.app.obstacles.list;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.ExtendedBuilder;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.elreno.shared.backend.obstacles.Obstacle_new;
import de.elreno.shared.internal.Backend;

import java.util.List;

/**
 *
 * Fragment class for showing a list of reported obstacles
 *
 */
public class ObstaclesListFragment extends Fragment {
    private static final String LOG_TAG = "ObstaclesListFragment";

    private MainActivityInterface mainActivityInterface;
    private ObstaclesListAdapter obstaclesListAdapter;

    /**
     *  Creates a new instance of an ObstaclesListFragment.
     *
     *  @return the created fragment.
     */
    public static ObstaclesListFragment newInstance() {
        return new ObstaclesListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.obstacles_list, container, false);

        // The activity must implement MainActivityInterface; the cast throws otherwise.
        this.mainActivityInterface = (MainActivityInterface) getActivity();
        // A fragment not yet attached gets null from getActivity(), and the null cast passes, so
        // this branch skips loading and only the bold styling below runs.
        if (this.mainActivityInterface == null) {
            Log.e(LOG_TAG, "MainActivity or obstacle is null.");
        } else {
            List<Obstacle_new> allObstacles = this.mainActivityInterface.getBackendDatabaseHandler().getObstacles();
            // With no obstacle list from the database handler, no adapter or empty view is set.
            if (allObstacles != null) {
                ListView listView = (ListView) view.findViewById(R.id.obstacles_list_view);
                this.obstaclesListAdapter = new ObstaclesListAdapter(allObstacles,getActivity());
                listView.setAdapter(this.obstaclesListAdapter);
                // The empty view is shown in place of the list while the adapter holds zero items,
                // e.g. after the last obstacle is deleted.
                listView.setEmptyView(view.findViewById(R.id.obstacles_list_empty));
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                        // The dialog needs a context at the moment of the long press, not at view
                        // creation, because the fragment may have been detached since.
                        final Context context = getContext();
                        if(context != null) {
                            final ExtendedBuilder builder = new ExtendedBuilder(context);
                            LayoutInflater factory = LayoutInflater.from(context);
                            final View dialogView = factory.inflate(R.layout.obstacles_list_delete_dialog, null);
                            builder.setView(dialogView);
                            builder.create();

                            Button btnDelete = (Button) dialogView.findViewById(R.id.obstacles_list_delete_btn_delete);
                            btnDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // position is the one captured when the dialog opened, so this
                                    // is the obstacle whose room and type the dialog shows.
                                    Obstacle_new currentObstacle = obstaclesListAdapter.allObstacles.get(position);
                                    // Unblocking comes first, so navigation stops avoiding the
                                    // obstacle even though the row is removed only afterwards.
                                    Backend.navigation.unBlock(currentObstacle);
                                    obstaclesListAdapter.remove(obstaclesListAdapter.allObstacles.get(position));
                                    // Redraws the list so the deleted row disappears and the rows
                                    // below it move up one position.
                                    obstaclesListAdapter.notifyDataSetChanged();
                                    builder.dismiss();
                                }
                            });
                            TextView textViewRoom = (TextView) dialogView.findViewById(R.id.obstacles_list_delete_room);
                            TextView textViewReportedObstacle = (TextView) dialogView.findViewById(R.id.obstacles_list_delete_type);
                            final Obstacle_new currentObstacle = obstaclesListAdapter.getItem(position);
                            if (currentObstacle != null) {
                                textViewRoom.setText(String.valueOf(currentObstacle.getNearestRoom()));
                                textViewReportedObstacle.setText(currentObstacle.getReportedObstacle(mainActivityInterface));
                            }

                            Button btnCancel = (Button) dialogView.findViewById(R.id.obstacles_list_delete);
                            btnCancel.setText(getString(R.string.misc_cancel));
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    builder.dismiss();
                                }
                            });

                            builder.show(dialogView);
                        } else
                            // No context available, so the dialog cannot be opened
                            Log.e(LOG_TAG, "Context is null - not opening dialog.");

                        // Returning true consumes the long press, so it is not also handled as a
                        // normal click.
                        return true;
                    }
                });
            }
        }

        // Applied on every path, including when no obstacles were loaded.
        Utility.bold(getContext(), view);
        return view;
    }
}
