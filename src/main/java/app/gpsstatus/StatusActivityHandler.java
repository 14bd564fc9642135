package app.gpsstatus;

import C2.p_2;

import N.d_2;

import android.content.Intent;
import android.view.MenuItem;

import binding.ActivityBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigationrail.NavigationRailView;

import d.a_2;
import d.b_2;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.prefs.model.PrefsActivity;
import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.lib.tracelog.Logger;

import app.gps.LicenceModel;

import n.X0_2;

public final class StatusActivityHandler implements p_2, X0_2, d_2, b_2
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
    /** True as long as the model provides no device. */
    @Override
    public boolean c()
    {
        return(null == activity.appState.getDevice());
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Activity result">
    @Override
    public void f(Object o)
    {
        // The cast assumes this callback is only wired to the launcher used in onMenuItemClick.
        a_2 rslt = (a_2) o;
        Logger lg = Logger.INSTANCE;
        lg.d("Result=%d", rslt.q);

        LicenceModel model = activity.appState;
        // Settings are reloaded first because logEnabled and everything after it must see the
        // values just edited.
        model.settings.load(activity);
        if (model.settings.logEnabled)
        {   // Start GPS-logging if enabled.
            model.openLogFile();
        }
        // Runs after the log file is opened, so listeners see the new settings and log state.
        model.fireMasterDataUpdate(2);

        activity.updateSubtitle();

        activity.startGnss();

        // Select the current tab in the bottom navigation or the navigation rail
        ActivityBinding binding = activity.m_Binding;
        ActivityBinding navBinding = (ActivityBinding) binding.contentBinding;
        BottomNavigationView btmNavView = (BottomNavigationView) navBinding.bottomNavigation;
        NavigationRailView ralNavView = (NavigationRailView) navBinding.navigationRail;
        // The bottom navigation wins when both exist; when neither exists, no tab is selected.
        NavigationBarView NavView = (null != btmNavView) ? btmNavView : ralNavView;
        if (null != NavView)
        {
            int tabPage = activity.getCurrentTabPage();
            // Page 1 selects map, 2 selects tacho, and any other value, including 0 or 3, selects
            // status.
            int tabId = (1 == tabPage) ? R.id.menu_main_map : (2 == tabPage) ? R.id.menu_main_tacho : R.id.menu_main_status;
            NavView.setSelectedItemId(tabId);
        }
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Menu Callback">
    @Override // n.X0_2
    public boolean onMenuItemClick(MenuItem item)
    {
        // Opens preferences with the device flag set; the result comes back in f.
        if (item.getItemId() == R.id.menu_GnssDevice)
        {
            Intent intent = new Intent(activity, PrefsActivity.class);
            intent.putExtra("de.eltarix.gpsconnector.INTENT_GNSS_DEVICE", true);
            activity.activityResultLauncher.a(intent);
        }
        else
        {
            Logger.INSTANCE.d("Unknown id: %d", item.getItemId());
        }
        // Returns true even for unknown ids, so every click counts as handled.
        return(true);
    }
    // </editor-fold>


}
