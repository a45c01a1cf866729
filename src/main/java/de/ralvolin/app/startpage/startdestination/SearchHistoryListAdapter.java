/*
 * Renders search history entries as list rows with their current display text and a favorite star,
 * and writes changes back through the database handler. For each row, getView derives the text
 * through a utility that uses the database handler, the shared navigation and the input mapper,
 * and stores the item again when that text differs from its saved previous content. Tapping the
 * star flips the item's favorite flag, swaps the icon, shows a snackbar and saves the item. Rows
 * reuse recycled views through a view holder kept as the view's tag.
 */
package de.ralvolin.app.startpage.startdestination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.database.DBHandlerInterface;
import de.ralvolin.app.mainactivity.GetDBHandlerInterface;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.elreno.shared.backend.navigation.Navigation_new;
import de.elreno.shared.backend.searchhistory.SearchHistoryItem_new;
import de.elreno.shared.backend.userinputmapper.UserInputMapper_new;
import de.elreno.shared.internal.Backend;

import java.util.List;

/**
 * Custom adapter for the search history to show items, the current content of the tiles and the
 * favorite star. Also handles the click event on the favorite star.
 */
public class SearchHistoryListAdapter extends ArrayAdapter<SearchHistoryItem_new> {
    private Context context;
    List<SearchHistoryItem_new> searchHistory;
    private DBHandlerInterface dbHandler;
    private Navigation_new navigation;
    private UserInputMapper_new userInputMapper;

    SearchHistoryListAdapter(List<SearchHistoryItem_new> searchHistoryList, Context context, UserInputMapper_new userInputMapper) {
        super(context, R.layout.start_destination_list_item, searchHistoryList);
        this.searchHistory = searchHistoryList;
        this.context = context;
        // The context must implement GetDBHandlerInterface, and the star listener also casts it to
        // MainActivityInterface, so the hosting context needs both.
        this.dbHandler = ((GetDBHandlerInterface) context).getBackendDatabaseHandler();
        // Taken from a static field of the backend, so every adapter shares the same navigation
        // instance.
        this.navigation = Backend.navigation;
        this.userInputMapper = userInputMapper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHistoryItem_new searchHistoryItem = getItem(position);

        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered; its holder is stored as the
        // tag so later calls skip the lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.start_destination_list_item, parent, false);
            viewHolder.textViewContent = convertView.findViewById(R.id.textViewRoomNr);
            viewHolder.imageButtonFavoriteItem = convertView.findViewById(R.id.imageButtonFavoriteItem);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (searchHistoryItem != null) {
            String currentContent = Utility.mapIDtoName(searchHistoryItem, dbHandler, this.navigation, this.userInputMapper);
            viewHolder.imageButtonFavoriteItem.setVisibility(View.VISIBLE);
            // Keeps the stored text in step with what is shown: an item saved as "A" that now maps
            // to "B" is saved again with "B". getPreviousContent must not return null here.
            if(!searchHistoryItem.getPreviousContent().equals(currentContent)) {
                searchHistoryItem.setPreviousContent(currentContent);
                this.dbHandler.updateSearchHistoryItem(searchHistoryItem);
            }

            viewHolder.textViewContent.setText(currentContent);

            // Outline star for non-favorites, filled bitmap star for favorites.
            if (!searchHistoryItem.getFavorite()) {
                IconicsDrawable drawableImageButtonFavoriteItem = new IconicsDrawable(context, FontAwesome.Icon.faw_star_o).color(Color.BLACK);
                viewHolder.imageButtonFavoriteItem.setImageDrawable(drawableImageButtonFavoriteItem);
            } else {
                Bitmap filledStar = Utility.getFilledStar(context);
                viewHolder.imageButtonFavoriteItem.setImageBitmap(filledStar);
            }
        }

        // The listener is set again on every call so a recycled button acts on this row's
        // position, not the one it was first made for.
        viewHolder.imageButtonFavoriteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is fetched again at click time, so the flag checked is the one current
                // when tapped.
                SearchHistoryItem_new searchHistoryItem = getItem(position);
                if (searchHistoryItem != null) {
                    // The clicked view is the button itself, and findViewById on a view returns
                    // that view when its id matches.
                    ImageButton imageButtonFavoriteItem = v.findViewById(R.id.imageButtonFavoriteItem);

                    if (!searchHistoryItem.getFavorite()) {
                        Bitmap filledStar = Utility.getFilledStar(getContext());
                        imageButtonFavoriteItem.setImageBitmap(filledStar);
                        Snackbar.make(v, R.string.searchHistory_add_item_to_favorites, Snackbar.LENGTH_LONG).show();
                        // The flag is flipped on the list's item object before it is saved, so the
                        // next getView shows the new star as well.
                        searchHistoryItem.setFavorite(true);
                        ((MainActivityInterface) context).getBackendDatabaseHandler().updateSearchHistoryItem(searchHistoryItem);
                    } else {
                        IconicsDrawable drawableImageButtonFavoriteItem = new IconicsDrawable(context, FontAwesome.Icon.faw_star_o).color(Color.BLACK);
                        imageButtonFavoriteItem.setImageDrawable(drawableImageButtonFavoriteItem);
                        Snackbar.make(v, R.string.searchHistory_remove_item_from_favorites, Snackbar.LENGTH_LONG).show();
                        searchHistoryItem.setFavorite(false);
                        ((MainActivityInterface) context).getBackendDatabaseHandler().updateSearchHistoryItem(searchHistoryItem);
                    }
                }
            }

        });
        Utility.bold(getContext(), convertView);
        return convertView;
    }

    /**
     * Special ViewHolder to display the search history items.
     */
    private class ViewHolder {
        /**
         * Cached child views of one row, so scrolling does not repeat findViewById.
         */
        TextView textViewContent;
        ImageButton imageButtonFavoriteItem;
    }
}
