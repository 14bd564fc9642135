package app.sync;

import A4.i_2;

import X.E_2;
import X.h;

import app.billing2.GnssBaseActivity;

import app.binding.AdListBaseBinding;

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

import q4.m_2;

import app.gnss.ui.SatelliteFragment;

import scanbinding.ListBinding;

import app.devices.PrefPageFragment;
import app.devices.ScanDialogState;
import app.devices.ScanResultAdapter;

import statusbinding.ActivityBinding;

/**
 * One lambda class serves many callbacks. The kind chosen at construction decides how target and
 * the argument are cast. A mismatched pair throws ClassCastException.
 */
public final class ResultCallback extends Lambda implements Function1 {
    public final int kind;
    public final Object target;

    public ResultCallback(Object obj, int i) {
        super(1);
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                ((i_2) this.target).b();
                return Unit.INSTANCE;
            case 1:
                // The notification permission is requested only when the result is true.
                if (((Boolean) obj).booleanValue()) {
                    ((GnssBaseActivity) this.target).checkPermissionPostNotifications(8, false);
                }
                return Unit.INSTANCE;
            case 2:
                ((PrefPageFragment) this.target).refreshPrefs();
                return Unit.INSTANCE;
            case 3:
                Intrinsics.b((List) obj);
                ListBinding listBinding = ((ScanDialogState) this.target).binding;
                // A missing binding throws here instead of failing later with a null dereference.
                if (listBinding == null) {
                    Intrinsics.h("m_Binding");
                    throw null;
                }
                ListAdapter adapter = ((ListView) listBinding.listView).getAdapter();
                // If the list holds any other adapter, the scan results are dropped.
                ScanResultAdapter scanResultAdapter = adapter instanceof ScanResultAdapter ? (ScanResultAdapter) adapter : null;
                if (scanResultAdapter != null) {
                    ArrayList items = new ArrayList();
                    for (ScanResult scanResult : (Iterable<ScanResult>) obj) {
                        // Each scan result is wrapped as a list item in arrival order.
                        items.add(new MultiLayoutListViewAdapter.ViewItem(scanResult, 0, 2, null));
                    }
                    scanResultAdapter.setItemList(items);
                }
                return Unit.INSTANCE;
            case 4:
                Boolean bool = (Boolean) obj;
                Logger.INSTANCE.d("Load mobile ads: " + bool);
                Intrinsics.b(bool);
                if (bool.booleanValue()) {
                    StatusActivity statusActivity = (StatusActivity) this.target;
                    statusActivity.adsManager.initialize(statusActivity);
                    ActivityBinding activityBinding = statusActivity.binding;
                    if (activityBinding == null) {
                        Intrinsics.h("m_Binding");
                        throw null;
                    }
                    MenuItem menuItem = ((NavigationView) activityBinding.navigationView).getMenu().findItem(R.id.nav_options);
                    if (menuItem != null) {
                        // Whether the options item is enabled is read only after the ads manager
                        // has been initialized.
                        menuItem.setEnabled(statusActivity.adsManager.isOptionsAvailable());
                    }
                    ActivityBinding navBinding = statusActivity.binding;
                    if (navBinding == null) {
                        Intrinsics.h("m_Binding");
                        throw null;
                    }
                    ((NavigationView) navBinding.navigationView).invalidate();
                }
                return Unit.INSTANCE;
            case 5:
                SatelliteFragment satelliteFragment = (SatelliteFragment) this.target;
                ViewDataBinding dataBinding = satelliteFragment.getDataBinding();
                // Any other binding type is passed on as null.
                if (!(dataBinding instanceof AdListBaseBinding)) {
                    dataBinding = null;
                }
                satelliteFragment.updateAdVisibility((AdListBaseBinding) dataBinding);
                return Unit.INSTANCE;
            case 6:
                Throwable throwable = (Throwable) obj;
                // An error is forwarded only when one is present. The path entry is removed either
                // way.
                if (throwable != null) {
                    E_2 store = (E_2) this.target;
                    store.v.d(new h(throwable));
                }
                // Removal is done under the shared lock E_2.z, since E_2.y is static and shared.
                synchronized (E_2.z) {
                    E_2.y.remove(((E_2) this.target).b().getAbsolutePath());
                }
                return Unit.INSTANCE;
            case 7:
                // When the collection contains itself, a placeholder is printed instead, which
                // avoids endless recursion.
                return obj == ((Y3.d_2) this.target) ? "(this Collection)" : String.valueOf(obj);
            case 8:
                n4.c_2 range = (n4.c_2) obj;
                Intrinsics.e(range, "it");
                // Returns the part of the text covered by the given range.
                return m_2.b0((CharSequence) this.target, range);
            default:
                n4.c_2 textRange = (n4.c_2) obj;
                Intrinsics.e(textRange, "it");
                return m_2.b0((String) this.target, textRange);
        }
    }
}
