/*
 * Preferences screen that shows one settings fragment at a time in a single container, chosen by
 * PageId, and handles the Bluetooth needs of those pages. registerRootView inflates the layout and
 * sets binding, which onCreate and showStartPage then read to wire the toolbar; reaching them
 * without it throws. showStartPage and switchToPage both end in showPage, which swaps the fragment
 * in the container. onReady stops running BLE work and starts a vendor scan through the
 * PrefsViewModel.
 */
package de.eltarix.gpsconnector.prefs.model;

import app.billing2.GnssBaseActivity;

import app.billing.BillingManager;

import app.core.ConnectionType;
import app.core.PageId;
import app.core.PrefsViewModel;

import app.devices.BinParserPrefFragment;
import app.devices.BleFragment;
import app.devices.DisplayPrefFragment;
import app.devices.InputPrefsFragment;
import app.devices.MainPrefsFragment;
import app.devices.MockPrefFragment;
import app.devices.PrefPageFragment;
import app.devices.SimuPrefsFragment;
import app.devices.SppFragment;
import app.devices.SystemPrefFragment;
import app.devices.TcpIpPrefsFragment;
import app.devices.UsbPrefsFragment;

import navigation.NavigationClickListener;

import webview.support.TypedDelegate;

import app.handlers.SkuCallback;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.base.activity.BaseActivity;
import de.eltarix.lib.core.bt.BtBleConnection;
import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

public final class PrefsActivity extends GnssBaseActivity {
    /**
     * Holds the root layout and the toolbar, whose value is read back as a Toolbar. It stays null
     * until registerRootView succeeds.
     */
    public TypedDelegate binding;

    public static final int defaultPageIndex;
    /**
     * Set from the intent extra; the input page is shown first when true
     */
    public boolean fromGnssDevice;

    static {
         defaultPageIndex = 0;
    }

    @Override
    public final void initContent() {
        // Load the SKUs when none are known yet
        if(appState.skus.isEmpty()) {
            (listener = new BillingManager()).loadSkus(this, 1);
        }
    }

    public PrefsActivity() {
        super(BaseActivity.BackAction.CloseActivity);
    }
    
    @Override
    public final void registerRootView() {
        View view = getLayoutInflater().inflate(R.layout.activity_prefs, null, false);
        // id tracks the view currently being looked up, so the error below names the first missing
        // one. If the toolbar is absent, the message names toolbar; if only the container is
        // absent, it names viewPagerPrefs.
        int id = R.id.toolbar;
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            id = R.id.viewPagerPrefs;
            FragmentContainerView viewPagerPrefs = (FragmentContainerView) view.findViewById(R.id.viewPagerPrefs);
            if (viewPagerPrefs != null) {
                LinearLayoutCompat root = (LinearLayoutCompat) view;
                this.binding = new TypedDelegate(root, 9, toolbar);
                setContentView(root);
                return;
            }
        }
        String missingId = view.getResources().getResourceName(id);
        // A layout lacking either view fails at once rather than later on a null view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        TypedDelegate b = this.binding;
        // binding must already have been set by registerRootView; otherwise this throws an
        // uninitialised-property error naming m_Binding.
        if(b == null) { Intrinsics.throwUninitializedPropertyAccessException("m_Binding"); throw null; };
        ((Toolbar) b.value).setOnMenuItemClickListener(new SkuCallback(this, 4));
    }

    @Override
    public final void onReady(GnssBaseActivity activity) {
        PrefsViewModel vm = (PrefsViewModel) getTabActivityViewModel();
        // Stop a running BLE scan or connection, then scan for the supported vendors
        MainSvc svc = appState.getMainService();
        // Without a main service there is nothing to stop, and the scan below still starts.
        if (svc != null) {
            BtBleConnection connection = svc.bleConnection;
            if (connection != null) {
                connection.stopScan();
            }
            // Other connection types keep running; only a BLE source has all of its service work
            // stopped.
            if (ConnectionType.BluetoothLE == appState.unitNames.connectionType) {
                svc.stopAll();
            }
        }
        // An empty list is posted so the page starts without the previous results; postValue
        // delivers it on the main thread.
        vm.pageData.postValue(new ArrayList<>());
        // The connection object is created once and reused by later onReady calls on the same view
        // model.
        if (vm.bleConnection == null) {
            vm.bleConnection = new BtBleConnection(null);
        }
        List vendors = java.util.Arrays.asList(new BtBleConnection.GnssVendor[]{BtBleConnection.GnssVendor.QStarz,
                BtBleConnection.GnssVendor.RaceBox});
        vm.restartCount = 1;
        // A weak reference stops the view model, which can outlive this activity, from keeping the
        // activity in memory.
        vm.contextRef = new WeakReference<>(activity);
        BtBleConnection scanner = vm.bleConnection;
        if (scanner != null) {
            scanner.startFullScan(activity, vendors, vm.scanCallback, false);
        }
    }

    @Override
    public final boolean switchToPage(int targetIndex) {
        PageId[] ids = PageId.ENTRIES.toArray(new PageId[0]);
        // Example: with n page ids, an index of n or -1 is logged as out of range and false is
        // returned.
        if(targetIndex >= 0 && targetIndex < ids.length) {
            // The stored unit settings are reloaded before every switch, so the new page is built
            // from current values.
            appState.unitNames.load(this);

            PageId idx = ids[targetIndex];
            showPage(idx);
            return true;
        } else {
            Logger.INSTANCE.e("Page " + targetIndex + " is out-of-range");
            return false;
        }
    }

    public final void showPage(PageId pageId) {
        Logger.INSTANCE.d("pageId: " + pageId);

        PrefPageFragment newFrag = null;
        // The cases follow the PageId ordinals 0 to 10; any other ordinal throws
        // NoWhenBranchMatchedException.
        switch (pageId.ordinal()) {
            case 0: newFrag = new MainPrefsFragment(); break;
            case 1: newFrag = new InputPrefsFragment(); break;
            case 2: newFrag = new MockPrefFragment(); break;
            case 3: newFrag = new BinParserPrefFragment(); break;
            case 4: newFrag = new DisplayPrefFragment(); break;
            case 5: newFrag = new SystemPrefFragment(); break;
            case 6: newFrag = new SimuPrefsFragment(); break;
            case 7: newFrag = new UsbPrefsFragment(); break;
            case 8: newFrag = new SppFragment(); break;
            case 9: newFrag = new BleFragment(); break;
            case 10: newFrag = new TcpIpPrefsFragment(); break;
            default: throw new NoWhenBranchMatchedException();
        }

        FragmentManager mgr = getSupportFragmentManager();
        mgr.getClass();

        FragmentTransaction lTrans = mgr.beginTransaction();

        // Reordering lets the fragment manager optimise the replace, and commit schedules the
        // transaction rather than running it at once.
        lTrans.setReorderingAllowed(true);
        // Replacing instead of adding keeps a single settings fragment in the container.
        lTrans.replace(R.id.viewPagerPrefs, newFrag, null);
        lTrans.commit();
    }

    @Override
    public final TabActivityViewModel getTabActivityViewModel() {
        // A provider scoped to this activity returns the same PrefsViewModel on every call, so
        // state such as bleConnection survives between calls and configuration changes.
        ViewModelProvider provider = new ViewModelProvider(this);
        return (TabActivityViewModel) provider.get(PrefsViewModel.class);
    }

    @Override
    public final int showStartPage(Bundle savedInstanceState) {
        // A missing extra counts as false, which opens the main page.
        fromGnssDevice = getIntent().getBooleanExtra("de.eltarix.gpsconnector.INTENT_GNSS_DEVICE", false);

        // Initialize Toolbar
        TypedDelegate b = this.binding;
        if(b == null) { Intrinsics.throwUninitializedPropertyAccessException("m_Binding"); throw null; };
        ((Toolbar) b.value).setNavigationOnClickListener(new NavigationClickListener(this, 3));

        PageId startPageId;
        if(fromGnssDevice) {
            startPageId = PageId.Input;
        } else {
            startPageId = PageId.Main;
        }
        showPage(startPageId);
        // The shown page's ordinal is returned as the start index.
        return startPageId.ordinal();
    }

    @Override
    public final boolean switchToPreviousPage() {
        PageId pageId = PageId.Main;
        // At index 0 there is no earlier page, so back ends the activity instead of asking the
        // view model.
        if(getCurrentTabPage() == 0) {
            finish();   // Exit the preferences at the first page
            return false;
        } else {
            return getTabActivityViewModel().switchToPreviousPage(); // Switch to the previous page
        }
    }

    /** Before the paired devices are listed, a running Bluetooth SPP reader is stopped. */
    public final void onDeviceListRequested() {
        if (ConnectionType.BluetoothSPP == appState.unitNames.connectionType) {
            MainSvc svc = appState.getMainService();
            if (svc != null) {
                svc.stopAll();
            }
        }
    }

    public final void openBluetoothSettings() {
        try {
            // If no activity handles the Bluetooth settings action, startActivity throws; the
            // error is logged and a long toast informs the user instead.
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } catch (Exception ex) {
            Logger.INSTANCE.ex(ex);
            String msg = getString(R.string.err_open_btsettings);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }
}
