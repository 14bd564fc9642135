/*
 * Keeps a bounded list of strings for a list view, dropping the oldest entry whenever an addition
 * pushes it past the limit. m_FirstId counts every string removed from the front, so a row's id is
 * its position plus that count. Each change ends with notifyDataSetChanged. Rows are inflated from
 * the given layout and filled by refreshView, which subclasses may override.
 */
package de.eltarix.lib.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class StringQueueAdapter extends BaseAdapter {

    private final List<String> m_ItemList;
    private final int m_MaxSize;
    private final Context m_AppContext;
    private final int m_LayoutResId;
    private long m_FirstId;

    public StringQueueAdapter(Context appCtx, int layoutResId, int maxSize) {
        super();
        this.m_AppContext = appCtx;
        this.m_LayoutResId = layoutResId;
        this.m_ItemList = new ArrayList<>();
        // The limit is at least 10: a maxSize of 3 gives 10, while 50 stays 50.
        this.m_MaxSize = (maxSize < 10 ? 10 : maxSize);
    }

    public final void addList(Collection<String> list) {
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String str = it.next();
            this.m_ItemList.add(str);
            // Trimming inside the loop keeps the list at the limit after every string; with a
            // limit of 10, adding 15 strings to an empty list drops the first 5 and moves
            // m_FirstId from 0 to 5.
            if (this.m_ItemList.size() > this.m_MaxSize) {
                this.m_ItemList.remove(0);
                this.m_FirstId++;
            }
        }
        this.notifyDataSetChanged();
    }

    public final void addString(String value) {
        this.m_ItemList.add(value);
        if (this.m_ItemList.size() > this.m_MaxSize) {
            this.m_ItemList.remove(0);
            this.m_FirstId++;
        }
        this.notifyDataSetChanged();
    }

    public final void clearList() {
        // Cleared strings still count toward ids, so new rows never reuse an old id.
        this.m_FirstId += this.m_ItemList.size();
        this.m_ItemList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.m_ItemList.size();
    }

    @Override
    public String getItem(int position) {
        // Positions past the end give null, and getView then leaves the row unfilled.
        return (position < this.m_ItemList.size() ? this.m_ItemList.get(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Ids count every string ever added, so an id keeps referring to the same string after trimming.
        return this.m_FirstId + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        if (convertView == null) {
            result = LayoutInflater.from(this.m_AppContext).inflate(this.m_LayoutResId, parent, false);

        } else {
            result = convertView;
        }
        String item = this.getItem(position);
        if (item != null) {
            this.refreshView(result, item);
        }
        return result;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void refreshView(View rootView, String value) {
        TextView textView = (rootView instanceof TextView ? (TextView) rootView : null);
        if (textView != null) {
            textView.setText(value);
        }
    }
}
