package de.ralvolin.app.navigation.recyclerview;

/**
 * Called if an element in the recycler list gets clicked.
 */
public interface RecyclerItemSelectedInterface {

    /**
     * Receives the adapter position plus one, so the first item is 1.
     */
    void recyclerListItemClicked(int clickedAdapterPosition);
}
