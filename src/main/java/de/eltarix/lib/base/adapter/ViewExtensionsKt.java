/*
 * Replaces the items shown by a RecyclerView, installing a RecyclerViewAdapter first when none is
 * set.
 */
package de.eltarix.lib.base.adapter;

import kotlin.collections.CollectionsKt;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public final class ViewExtensionsKt {

    public static final void setAdapterItems(RecyclerView recyclerView, List<RecyclerViewAdapter.ViewItem> items) {
        if (recyclerView.getAdapter() == null) {
            // Creating the adapter here means callers need no setup before the first call.
            recyclerView.setAdapter(new RecyclerViewAdapter());
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // If the adapter is of another type, it is left alone and the items are ignored.
        RecyclerViewAdapter recyclerViewAdapter = (adapter instanceof RecyclerViewAdapter ? (RecyclerViewAdapter) adapter : null);
        if (recyclerViewAdapter != null) {
            if (items == null) {
                // Null items are replaced by an empty list before the list is passed on.
                items = CollectionsKt.emptyList();
            }
            recyclerViewAdapter.setItemList(items);
        }
    }
}
