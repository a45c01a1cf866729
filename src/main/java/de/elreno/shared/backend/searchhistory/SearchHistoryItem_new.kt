/*
 * Holds one search history entry whose ordering puts favorites first and then the newest first.
 * Changing the favorite flag refreshes the timestamp, so a newly starred or unstarred entry moves
 * to the front of its group.
 */
package de.elreno.shared.backend.searchhistory

import de.elreno.shared.millisecondsEpoch

class SearchHistoryItem_new(
        var id: String,
        favorite: Boolean,
        var timestamp: Long,
        var previousContent: String
) : Comparable<SearchHistoryItem_new> {

    /**
     * Any assignment, even of the same value, refreshes the timestamp.
     */
    var favorite: Boolean = favorite
        set(value) {
            updateTimestamp()
            field = value
        }

    constructor(id: String, favorite: Boolean, previousContent: String) : this(id, favorite, millisecondsEpoch(), previousContent)

    fun updateTimestamp() {
        timestamp = millisecondsEpoch()
    }

    //Favorites first, then newest first
    override fun compareTo(searchHistoryItem: SearchHistoryItem_new): Int {
        if (favorite && !searchHistoryItem.favorite) return -1
        else if (!favorite && searchHistoryItem.favorite) return 1
        // Example: timestamp 200 against 100 gives -1, so the newer item sorts first; equal
        // timestamps give 0.
        if (timestamp < searchHistoryItem.timestamp) return 1
        return if (timestamp <= searchHistoryItem.timestamp) 0 else -1
    }
}
