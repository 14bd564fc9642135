/*
 * Rebuilds the satellite list whenever a new satellite list value arrives. It follows the
 * fragment's binding to its ListView and to that view's adapter. Only if the adapter is a
 * SatInfoAdapter does it replace the items; any missing link turns the call into a no-op.
 */
package app.gnss.ui;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import app.binding.AdListBaseBinding;
import app.sorting.ComparatorFactory;
import de.eltarix.lib.base.adapter.MultiLayoutListViewAdapter;
import de.eltarix.lib.core.nmea.GSVString;

import java.util.ArrayList;
import java.util.List;

public final class SatListUpdate extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final SatelliteFragment fragment;

    public SatListUpdate(SatelliteFragment satelliteFragment) {
        // Arity 1 tells the Kotlin Lambda base that this takes one argument, matching Function1.
        super(1);
        this.fragment = satelliteFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        AdListBaseBinding adListBaseBinding;
        ListView listView;
        ListAdapter adapter;
        MultiLayoutListViewAdapter satInfoAdapter;
        // The argument must be a List of GSVString.SatInfo; another type fails with
        // ClassCastException here or in the loops.
        List satellites = (List) obj;
        SatelliteFragment satelliteFragment = this.fragment;
        ViewDataBinding dataBinding = satelliteFragment.getDataBinding();
        if (dataBinding instanceof AdListBaseBinding) {
            adListBaseBinding = (AdListBaseBinding) dataBinding;
        } else {
            adListBaseBinding = null;
        }
        if (adListBaseBinding != null && (listView = adListBaseBinding.listView) != null) {
            adapter = listView.getAdapter();
        } else {
            adapter = null;
        }
        if (adapter instanceof SatInfoAdapter) {
            satInfoAdapter = (SatInfoAdapter) adapter;
        } else {
            satInfoAdapter = null;
        }
        if (satInfoAdapter != null) {
            // satellites in use come first, then the unused ones, each group sorted
            ArrayList<MultiLayoutListViewAdapter.ViewItem> items = new ArrayList<>();
            ArrayList inUse = new ArrayList();
            java.util.Collection collection = satellites;
            // Two passes over the same list split it; for example [A unused, B used, C used]
            // yields B and C sorted by comparator 2, then A sorted by comparator 3.
            for (GSVString.SatInfo satInfo : (Iterable<GSVString.SatInfo>) collection) {
                if (satInfo.getInUse()) {
                    inUse.add(satInfo);
                }
            }
            for (GSVString.SatInfo satInfo : (List<GSVString.SatInfo>) kotlin.collections.CollectionsKt.sortedWith(inUse, new ComparatorFactory(2))) {
                items.add(new MultiLayoutListViewAdapter.ViewItem(satInfo, -1));
            }
            ArrayList notInUse = new ArrayList();
            for (GSVString.SatInfo satInfo : (Iterable<GSVString.SatInfo>) collection) {
                if (!satInfo.getInUse()) {
                    notInUse.add(satInfo);
                }
            }
            for (GSVString.SatInfo satInfo : (List<GSVString.SatInfo>) kotlin.collections.CollectionsKt.sortedWith(notInUse, new ComparatorFactory(3))) {
                items.add(new MultiLayoutListViewAdapter.ViewItem(satInfo, -1));
            }
            // Replaces the adapter's whole item list; an empty input list leaves the list empty.
            satInfoAdapter.setItemList(items);
        }
        // Returns Unit because the observer ignores the result.
        return kotlin.Unit.INSTANCE;
    }
}
