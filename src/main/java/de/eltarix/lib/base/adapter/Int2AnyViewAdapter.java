/*
 * Base list adapter for key/value items. The constructor copies a list into the ArrayAdapter.
 * getView inflates or reuses a row and passes it, with its item, to the subclass's refreshView,
 * and each item's integer key serves as its row id. Filtering is switched off by a filter that
 * yields empty results and publishes nothing.
 */
package de.eltarix.lib.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import de.eltarix.lib.utils.data.Int2Any;
import de.eltarix.lib.utils.data.Int2AnyList;

public abstract class Int2AnyViewAdapter extends ArrayAdapter<Int2Any> implements Filterable {

    private final int layoutResId;

    public Int2AnyViewAdapter(Context ctx, int layoutResId, Int2AnyList listData) {
        super(ctx, layoutResId);
        this.layoutResId = layoutResId;
        // A null list leaves the adapter empty instead of failing.
        if (listData != null) {
            this.addAll(listData);
        }
    }

    @Override
    public Filter getFilter() {
        return (new Filter() {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                return new FilterResults();
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults filter) {
                // filtering is not supported
            }
        });
    }

    @Override
    public Int2Any getItem(int position) {
        // Out-of-range positions yield null instead of an exception, which getItemId and getView
        // rely on.
        return (position >= 0 && position < getCount() ? super.getItem(position) : null);
    }

    @Override
    public long getItemId(int position) {
        Int2Any item = this.getItem(position);
        // The id is the item's key, so two items with the same key share an id; rows past the end
        // get 0.
        return (item == null ? 0L : (long)item.getKey());
    }

    public final int getLayoutResId() {
        return this.layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        if (convertView == null) {
            result = LayoutInflater.from(this.getContext()).inflate(this.layoutResId, parent, false);

        } else {
            result = convertView;
        }
        Int2Any item = this.getItem(position);
        // refreshView is skipped for a missing item, so a reused view keeps its old content.
        if (item != null) {
            this.refreshView(result, item);
        }
        return result;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public abstract void refreshView(View rootView, Int2Any value);
}
