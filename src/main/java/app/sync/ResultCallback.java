/*
 * One Function1 callback that runs one of several UI reactions, chosen by kind, against the target
 * it was built with. Each case casts target to a different class, so kind and target must match or
 * a ClassCastException follows; kinds 1 and 4 take a Boolean argument, kind 3 a list of Bluetooth
 * scan results, and the others ignore the argument. Every path returns Unit.
 */
package app.sync;

import app.billing2.GnssBaseActivity;

import app.binding.ActivityBinding;
import app.binding.AdListBaseBinding;
import app.databinding.ListBinding;

import android.bluetooth.le.ScanResult;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.navigation.NavigationView;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.lib.base.adapter.MultiLayoutListViewAdapter;
import de.eltarix.lib.tracelog.Logger;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.gnss.ui.SatelliteFragment;

import app.devices.PrefPageFragment;
import app.devices.ScanDialogState;
import app.devices.ScanResultAdapter;

public final class ResultCallback extends Lambda implements Function1 {
    public final int kind;
    public final Object target;

    /**
     * Argument order is target first, then kind.
     */
    public ResultCallback(Object obj, int i) {
        super(1);
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 1:
                // A null argument throws NullPointerException on unboxing; true runs the
                // notification permission check and false does nothing.
                if (((Boolean) obj).booleanValue()) {
                    ((GnssBaseActivity) this.target).checkPermissionPostNotifications(8, false);
                }
                return Unit.INSTANCE;
            case 2:
                ((PrefPageFragment) this.target).refreshPrefs();
                return Unit.INSTANCE;
            case 3:
                // A null list fails here before the binding is touched.
                Intrinsics.checkNotNull((List) obj);
                ListBinding listBinding = ((ScanDialogState) this.target).binding;
                if (listBinding == null) {
                    // This call always throws, so the following throw null is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("m_Binding");
                    throw null;
                }
                ListAdapter adapter = ((ListView) listBinding.thirdChild).getAdapter();
                // If the list view holds another adapter type or none, the results are dropped.
                ScanResultAdapter scanResultAdapter = adapter instanceof ScanResultAdapter ? (ScanResultAdapter) adapter : null;
                if (scanResultAdapter != null) {
                    ArrayList items = new ArrayList();
                    for (ScanResult scanResult : (Iterable<ScanResult>) obj) {
                        // Each scan result is wrapped in a ViewItem with -1 as its second
                        // argument, keeping the input order.
                        items.add(new MultiLayoutListViewAdapter.ViewItem(scanResult, -1));
                    }
                    scanResultAdapter.setItemList(items);
                }
                return Unit.INSTANCE;
            case 4:
                Boolean bool = (Boolean) obj;
                Logger.INSTANCE.d("Load mobile ads: " + bool);
                // The value is logged before this check, so a null is logged and then throws.
                Intrinsics.checkNotNull(bool);
                if (bool.booleanValue()) {
                    StatusActivity statusActivity = (StatusActivity) this.target;
                    statusActivity.appState.showAds(statusActivity);
                    ActivityBinding activityBinding = statusActivity.binding;
                    if (activityBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("m_Binding");
                        throw null;
                    }
                    MenuItem menuItem = ((NavigationView) activityBinding.third).getMenu().findItem(R.id.nav_options);
                    if (menuItem != null) {
                        // The nav_options item is enabled only if ads can be shown; a missing item
                        // is skipped.
                        menuItem.setEnabled(statusActivity.appState.canShowAds());
                    }
                    ActivityBinding navBinding = statusActivity.binding;
                    if (navBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("m_Binding");
                        throw null;
                    }
                    ((NavigationView) navBinding.third).invalidate();
                }
                return Unit.INSTANCE;
            case 5:
                SatelliteFragment satelliteFragment = (SatelliteFragment) this.target;
                ViewDataBinding dataBinding = satelliteFragment.getDataBinding();
                // A binding of another type is passed on as null.
                if (!(dataBinding instanceof AdListBaseBinding)) {
                    dataBinding = null;
                }
                satelliteFragment.updateAdVisibility((AdListBaseBinding) dataBinding);
                return Unit.INSTANCE;
            // Kind 0 and unknown kinds do nothing.
            default:
                return Unit.INSTANCE;
        }
    }
}
