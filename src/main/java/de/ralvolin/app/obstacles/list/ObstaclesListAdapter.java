package de.ralvolin.app.obstacles.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.elreno.shared.backend.obstacles.Obstacle_new;

import java.util.List;

/**
 *
 * The adapter for an obstacle list containing every reported obstacle
 *
 */
public class ObstaclesListAdapter extends ArrayAdapter<Obstacle_new> {
    private final Context context;
    /**
     * Package-private so ObstaclesListFragment can read it when deleting. It is the same list
     * handed to super, so remove() on the adapter changes it and getCount/getItem see the change.
     */
    final List<Obstacle_new> allObstacles;

    /**
     * Initializes the required variables and super.
     *
     * @param context A given context.
     */
    ObstaclesListAdapter(List<Obstacle_new> allObstacles, Context context) {
        super(context, R.layout.obstacles_list_item,allObstacles);
        this.allObstacles = allObstacles;
        this.context = context;
    }

    /**
     *  Returns the size of the allObstacle list.
     * @return size of the allObstacle list.
     */
    @Override
    public int getCount() {
        return this.allObstacles.size();
    }

    /**
     * Returns the item at given position.
     *
     * @param position Position of wanted item.
     * @return The wanted item.
     */
    @Override
    public Obstacle_new getItem(int position) {
        return this.allObstacles.get(position);
    }

    /**
     * Returns the id of the item at given position.
     * As there is no given id, the position will be used.
     *
     * @param position Position of wanted item.
     * @return Position of wanted item.
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after an item is removed.
        return position;
    }

    /**
     * Returns a in xml defined view.
     * If this view was already defined, the cached view will be used for performance.
     *
     * @param position Positon of item in allObstacles.
     * @param convertView A possibly already defined view.
     * @param parent the parent viewGroup.
     * @return the defined or new created view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is stored as the row's tag. Reused rows must come from this adapter's own
        // inflate, or the cast from getTag fails.
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            // new view
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.obstacles_list_item, parent, false);
            holder = new ViewHolder();
            holder.textViewReportedObstacle = (TextView) rowView.findViewById(R.id.obstacles_list_item_header);
            holder.textViewCurrentLevel = (TextView) rowView.findViewById(R.id.obstacles_list_item_level);
            holder.textViewNextNamedNode = (TextView) rowView.findViewById(R.id.obstacles_list_item_next_node);
            holder.textViewDate = (TextView) rowView.findViewById(R.id.obstacles_list_item_date);
            // Cache the views
            rowView.setTag(holder);
        } else {
            // View already defined -> use existing view
            holder = (ViewHolder) rowView.getTag();
        }

        Obstacle_new obstacle = this.getItem(position);
        if(obstacle != null) {
            // The context passed to the constructor must implement MainActivityInterface;
            // otherwise this cast throws.
            holder.textViewReportedObstacle.setText(obstacle.getReportedObstacle((MainActivityInterface) this.context));
            String level = getTextOfLevel(obstacle.getLevel());
            holder.textViewCurrentLevel.setText(context.getString(R.string.obstacle_floor, level));
            holder.textViewNextNamedNode.setText(context.getString(R.string.obstacle_close_to, obstacle.getNearestRoom()));
            holder.textViewDate.setText(obstacle.getDate());
        }

        // Applied on every bind, including reused rows.
        Utility.bold(this.context, rowView);

        return rowView;
    }

    /**
     *  Makes the text of an level.
     *
     * @param level The corresponding level.
     * @return The text of the level in for of a String.
     */
    private String getTextOfLevel(int level) {
        // Negative levels become "0" followed by the absolute value: -1 gives "01" and -2 gives
        // "02". Other levels are printed as they are: 0 gives "0" and 3 gives "3".
        String text = "";
        if(level < 0)
            text = "0" + Math.abs(level);
        else
            text = "" + level;

        return text;
    }

    /**
     * Used to cache the items in the listView.
     *
     */
    private class ViewHolder {
        TextView textViewReportedObstacle;
        TextView textViewCurrentLevel;
        TextView textViewNextNamedNode;
        TextView textViewDate;
    }
}
