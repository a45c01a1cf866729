/*
 * Adapts a list of aliases for a ListView, showing each item's location and alias in a recycled
 * row. The list passed in is both kept in allAliases and handed to ArrayAdapter, so getCount and
 * getItem read it directly, while ArrayAdapter's remove, clear and addAll change that same list.
 * Each row's two text views are looked up once and cached in a holder stored as the view's tag.
 */
package de.ralvolin.app.alias;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.elreno.shared.backend.alias.Alias_new;

import java.util.List;

public class AliasesListAdapter extends ArrayAdapter<Alias_new> {
    /**
     * Package-visible so the list fragment can index the backing list directly.
     */
    final List<Alias_new> allAliases;
    private final Context context;

    AliasesListAdapter(List<Alias_new> allAliases, Context context) {
        super(context, R.layout.aliases_list_item, allAliases);
        this.allAliases = allAliases;

        this.context = context;
    }

    @Override
    public int getCount() {
        return allAliases.size();
    }

    @Override
    public Alias_new getItem(int position) {
        return allAliases.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id shifts when an earlier item is removed.
        return position;
    }

    // holds the views of an alias list item
    private class ViewHolder {
        TextView textViewAlias;
        TextView textViewLocation;
    }

    // fills the list item with the location and the alias at the given position
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final View result;
        // A row is inflated only when no recycled view is given; its views are then looked up once
        // and stored in the tag for reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.aliases_list_item, parent, false);
            holder.textViewLocation = convertView.findViewById(R.id.aliases_list_item_room);
            holder.textViewAlias = convertView.findViewById(R.id.aliases_list_item_room_fct);
            result = convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        Alias_new alias;
        // A position past the end gets an empty alias, so the row shows blank text instead of
        // throwing.
        if (position >= getCount()) {
            alias = new Alias_new("", "");
        } else {
            alias = getItem(position);
        }

        if (alias != null) {
            holder.textViewLocation.setText(alias.getLocation());
            holder.textViewAlias.setText(alias.getAlias());
        }

        Utility.bold(getContext(), result);
        return convertView;
    }
}
