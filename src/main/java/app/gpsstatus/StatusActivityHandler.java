package app.gpsstatus;

import android.content.Intent;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;

import app.binding.ActivityBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigationrail.NavigationRailView;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.lib.tracelog.Logger;

import app.gps.LicenceModel;

import webview.support.TypedDelegate;

public final class StatusActivityHandler implements SplashScreen.KeepOnScreenCondition, Toolbar.OnMenuItemClickListener,
        NavigationBarView.OnItemSelectedListener, ActivityResultCallback<ActivityResult>
{
    public final StatusActivity activity;

    /**
     * Holds the activity only; every callback below reads and changes state through it.
     */
    public StatusActivityHandler(StatusActivity a_activity)
    {
        activity = a_activity;
    }


    // <editor-fold defaultstate="collapsed" desc="Condition check">
    /** True as long as the model provides no device (no bound main service yet). */
    @Override
    public boolean shouldKeepOnScreen()
    {
        return(null == activity.appState.getMainService());
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Activity result">
    @Override
    public void onActivityResult(ActivityResult rslt)
    {
        Logger lg = Logger.INSTANCE;
        lg.d("Result=%d", rslt.getResultCode());

        LicenceModel model = activity.appState;
        // Settings are reloaded first because logEnabled and everything after it must see the
        // values just edited.
        model.unitNames.load(activity);
        if (model.unitNames.traceLogEnabled)
        {   // Start GPS-logging if enabled.
            model.openLogFile();
        }
        // Runs after the log file is opened, so listeners see the new settings and log state.
        model.fireMasterDataUpdate(2);

        activity.updateSubtitle();

        activity.startGnss();

        // Select the current tab in the bottom navigation or the navigation rail
        ActivityBinding binding = activity.binding;
        ActivityBinding navBinding = (ActivityBinding) binding.first;
        BottomNavigationView btmNavView = (BottomNavigationView) navBinding.second;
        NavigationRailView ralNavView = (NavigationRailView) navBinding.third;
        // The bottom navigation wins when both exist; when neither exists, no tab is selected.
        NavigationBarView NavView = (null != btmNavView) ? btmNavView : ralNavView;
        if (null != NavView)
        {
            int tabPage = activity.getCurrentTabPage();
            // Page 1 selects the satellites, 2 the terminal, and any other value, including 0 or 3,
            // the tacho (the ids that TypedDelegate.onNavigationItemSelected maps to the pages).
            int tabId = (1 == tabPage) ? R.id.menu_main_map : (2 == tabPage) ? R.id.menu_main_tacho : R.id.menu_main_status;
            NavView.setSelectedItemId(tabId);
        }
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Menu Callback">
    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        // Opens preferences with the device flag set; the result comes back in f.
        if (item.getItemId() == R.id.menu_GnssDevice)
        {
            Intent intent = new Intent(activity, PrefsActivity.class);
            intent.putExtra("de.eltarix.gpsconnector.INTENT_GNSS_DEVICE", true);
            activity.activityResultLauncher.launch(intent);
        }
        else
        {
            Logger.INSTANCE.d("Unknown id: %d", item.getItemId());
        }
        // Returns true even for unknown ids, so every click counts as handled.
        return(true);
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Tab selection">
    /** A tab of the bottom navigation or the navigation rail switches the page (TypedDelegate). */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // TypedDelegate answers as the navigation bar's menu callback: false means handled, so
        // the item is shown as selected.
        return(!new TypedDelegate(this, 1).onNavigationItemSelected(null, item));
    }
    // </editor-fold>


}
