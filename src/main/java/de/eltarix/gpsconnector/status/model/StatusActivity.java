/*
 * Hosts a status screen made of a drawer layout with a toolbar, a bottom navigation bar or
 * navigation rail, and one fragment container showing a tacho, satellite or terminal page.
 * registerRootView inflates and checks the layout and stores the views in binding, which onCreate
 * and updateSubtitle later read to set listeners and the subtitle. Page requests go through
 * switchToPage, switchToPreviousPage and showStartPage, and switchToPage and showStartPage end in
 * showTabPage, which swaps the fragment. A boolean intent extra, checked in both onCreate and
 * onNewIntent, stops the app service and closes the task instead of showing the screen.
 */
package de.eltarix.gpsconnector.status.model;

import app.actions.DialogCallback;
import app.billing.BillingManager;
import app.billing2.GnssBaseActivity;
import app.binding.ActivityBinding;
import app.core.ConnectionType;
import app.core.GpsSettings;
import app.devices.DelegatingObserver;
import app.gnss.ui.SatelliteFragment;
import app.gnss.ui.TachoFragment;
import app.gnss.ui.TerminalFragment;
import app.gpsstatus.StatusActivityHandler;
import app.gpsstatus.StatusTriggerViewModel;
import app.gpsstatus.TabType;
import app.menu.NavigationItemHandler;
import app.navigation.DrawerStateListener;
import app.retry.AlertDialogBuilder;
import app.splash.SplashScreenImpl;
import app.splash31.SplashScreenImpl31;
import app.sync.ResultCallback;
import app.ui.input.BindingClickListener;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.navigationrail.NavigationRailView;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.base.activity.BaseActivity;
import de.eltarix.lib.base.fragment.BaseTabFragment;
import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.tracelog.Logger;

import kotlin.NoWhenBranchMatchedException;

public final class StatusActivity extends GnssBaseActivity {
    public static final int INITIAL_PAGE = 0;
    /**
     * Every HiddenStrings.unscramble call in this class reads this array with fixed positional
     * arguments, so changing its entries can change the text every such call returns.
     */
    private static final short[] stringTable = {704, 727, 725, 731, 705, 710, 727, 704, 756, 733, 704, 755, 721, 710, 731, 708, 731, 710, 715, 736, 727, 705, 711, 734, 710, 666, 668, 668, 668, 667, 1471, 1470, 1525, 1451, 1458, 1463, 1466, 1465, 1463, 1454, 1525, 1468, 1451, 1448, 1464, 1460, 1461, 1461, 1470, 1464, 1455, 1460, 1449, 1525, 1426, 1429, 1423, 1438, 1429, 1423, 1412, 1438, 1411, 1426, 1423, 1412, 1434, 1419, 1419, 1686, 1700, 1721, 1682, 1685, 1695, 1682, 1685, 1692, 711, 709, 724, 755, 724, 722, 713, 718, 711, 648, 654, 654, 654, 649, 2669, 2668, 2599, 2681, 2656, 2661, 2664, 2667, 2661, 2684, 2599, 2670, 2681, 2682, 2666, 2662, 2663, 2663, 2668, 2666, 2685, 2662, 2683, 2599, 2624, 2631, 2653, 2636, 2631, 2653, 2646, 2636, 2641, 2624, 2653, 2646, 2632, 2649, 2649, 1663, 1624, 1603, 1628, 1548, 1635, 1602, 1646, 1603, 1613, 1630, 1608, 1643, 1660, 1663, 1548, 1630, 1609, 1613, 1608, 1609, 1630, 1084, 1069, 1067, 1065, 1029, 1064, 1142, 1132, 2705, 2707, 2690, 2725, 2691, 2694, 2694, 2713, 2692, 2690, 2736, 2692, 2711, 2705, 2715, 2707, 2712, 2690, 2747, 2711, 2712, 2711, 2705, 2707, 2692, 2782, 2776, 2776, 2776, 2783, 2893, 755, 705, 732, 759, 752, 762, 759, 752, 761, 493, 457, 467, 467, 457, 462, 455, 384, 466, 453, 465, 469, 457, 466, 453, 452, 384, 470, 457, 453, 471, 384, 471, 457, 468, 456, 384, 489, 484, 410, 384, 3194, 3147, 3149, 3151, 3082, 2448, 2521, 2499, 2448, 2513, 2524, 2498, 2517, 2513, 2516, 2505, 2448, 2513, 2515, 2500, 2521, 2502, 2517, 3300, 3245, 3255, 3300, 3243, 3249, 3248, 3305, 3243, 3234, 3305, 3254, 3237, 3242, 3235, 3233};
    /**
     * Filled by registerRootView with the drawer, nested content binding and navigation view, and
     * read as the source of views in onCreate and updateSubtitle.
     */
    public ActivityBinding binding;
    /**
     * Handed a StatusActivityHandler, which receives results of activities started through this
     * launcher.
     */
    public final ActivityResultLauncher<Intent> activityResultLauncher;

    /**
     * The result launcher is registered here because the Activity Result API accepts registration
     * only before the activity reaches the started state, and a constructor field assignment
     * always runs early enough.
     */
    public StatusActivity() {
        super(BaseActivity.BackAction.CloseActivity);
        // Asynchronously receive a result defined by the launched activity.
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new StatusActivityHandler(this));
    }

    @Override
    public TabActivityViewModel getTabActivityViewModel() {
        // ViewModelProvider scoped to this activity returns the same StatusTriggerViewModel on
        // every call, so switchToPreviousPage works on one shared instance despite fetching it
        // each time.
        return new ViewModelProvider(this).get(StatusTriggerViewModel.class);
    }

    @Override
    public void initContent() {
        byte responseCheckAds = 1;
        // When ads were already requested they are shown directly; otherwise a new BillingManager
        // is stored in listener and asked to check the license, passing the value 1.
        if (appState.adsRequested) {
            appState.showAds(this);
        } else {
            listener = new BillingManager();
            listener.checkLicense(this, responseCheckAds);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean quitApp = false;
        if (intent != null) {
            // The extra key is built at run time from stringTable; absent an intent or the extra,
            // quitApp stays false and the normal screen is set up.
            String extraName = HiddenStrings.unscramble(stringTable, 30, 39, 1499);
            if (intent.hasExtra(extraName)) {
                quitApp = intent.getBooleanExtra(extraName, false);
            }
        }
        // Quitting stops the app service, reports RESULT_OK and removes the whole task, so none of
        // the view wiring below runs.
        if (quitApp) {
            // Request: stop the app and exit.
            stopAppService();
            setResult(RESULT_OK);
            finishAndRemoveTask();
        } else {
            ActivityBinding contentBinding = (ActivityBinding) binding.first;
            // Bottom navigation on phones, navigation rail on larger screens
            NavigationBarView navigationBar = (BottomNavigationView) contentBinding.second;
            // A layout carries either a bottom navigation view or a rail, so the rail is tried
            // when the bottom bar is null; if both are null, page selection gets no listener.
            if (navigationBar == null) {
                navigationBar = (NavigationRailView) contentBinding.third;
            }
            if (navigationBar != null) {
                navigationBar.setOnItemSelectedListener(new StatusActivityHandler(this));
            }
            StatusActivityHandler menuClickHandler = new StatusActivityHandler(this);
            Toolbar toolbar = (Toolbar) contentBinding.first;
            toolbar.setOnMenuItemClickListener(menuClickHandler);
            toolbar.setNavigationOnClickListener(new BindingClickListener(binding, 5));
            //
            DrawerStateListener mDrawerToggle = new DrawerStateListener(binding, 1);
            //
            ((DrawerLayout) binding.second).addDrawerListener(mDrawerToggle);
            //
            // Handle user's navigation bar data
            NavigationItemHandler navListener = new NavigationItemHandler(this, 3, binding);
            NavigationView navigationView = (NavigationView) binding.third;
            navigationView.setNavigationItemSelectedListener(navListener);
            Menu menu = navigationView.getMenu();
            int adsItemId = R.id.nav_options;
            MenuItem adsItem = menu.findItem(adsItemId);
            // The nav_options item is enabled only while appState.canShowAds() is true; a missing
            // item is skipped.
            if (adsItem != null) adsItem.setEnabled(appState.canShowAds());

            // On TV the flag is copied into appState and the same menu item is hidden, and the
            // adFreeLive observer is never registered.
            if (isTv) {
                appState.isTv = true;
                MenuItem hiddenItem = ((NavigationView) binding.third).getMenu().findItem(adsItemId);
                if (hiddenItem != null) hiddenItem.setVisible(false);
            } else {
                appState.adFreeLive.observe(this, new DelegatingObserver(new ResultCallback(this, 4), 2));
            }
        }
        // Ask for the permission to draw over other apps if it is needed but not granted.
        if ( (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) &&
              !quitApp && appState.unitNames.bootupStart && !Settings.canDrawOverlays(this) ) {
            // Reached only when not quitting, the boot-start setting is on and overlay drawing is
            // not granted; the SDK gate comes first because Settings.canDrawOverlays exists only
            // from API 23.
            String message = getString(R.string.msg_overlay_permission);
            String buttonText = getString(android.R.string.ok);
            new AlertDialogBuilder(this, null, 0)
                .show(
                    message, buttonText,
                    new DialogCallback(this, 2));
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        boolean quitApp = false;
        if (intent != null) {
            // Same quit handling as onCreate, for an intent delivered to an instance that is
            // already running; without the extra the intent goes to the base class.
            String extraName = HiddenStrings.unscramble(stringTable, 92, 39, 2569);
            if (intent.hasExtra(extraName)) {
                quitApp = intent.getBooleanExtra(extraName, false);
            }
        }
        if (quitApp) {
            stopAppService();
            setResult(RESULT_OK);
            finishAndRemoveTask();
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public void onStop() {
        // Only with the on-board GPS connection does leaving the foreground stop everything in the
        // main service; the null check covers the case where getMainService returns no service.
        if (ConnectionType.OnBoardGPS == appState.unitNames.connectionType) {
            Logger.INSTANCE.d(HiddenStrings.unscramble(stringTable, 131, 22, 1580));
            MainSvc tmp = appState.getMainService();
            if (null != tmp) {
              tmp.stopAll();
            }
        }
        super.onStop();
    }

    /**
     * Create the fragment matching the page type and show it.
     *
     * @param type the page to show
     * @return the ordinal of the shown page
     */
    public int showTabPage(TabType type) {
        Logger.INSTANCE.d(HiddenStrings.unscramble(stringTable, 153, 8, 1100)+type);
        BaseTabFragment newFragment;
        // Ordinal 0 maps to TachoFragment, 1 to SatelliteFragment and 2 to TerminalFragment; any
        // other ordinal throws, so a new TabType constant needs a case here.
        switch (type.ordinal()) {
            case 0: newFragment = new TachoFragment(); break;
            case 1: newFragment = new SatelliteFragment(); break;
            case 2: newFragment = new TerminalFragment(); break;
            default: throw new NoWhenBranchMatchedException();
        }

        FragmentManager fm = getSupportFragmentManager();
        // Replace the fragment in the container and commit the transaction.
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace removes whatever fragment the container holds; commit only schedules the
        // transaction, so the new fragment is not yet attached when this method returns.
        fragmentTransaction.replace(R.id.fragment_container, newFragment, null);
        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.commit();
        // The returned ordinal serves as the page number, matching the index switchToPage uses
        // into TabType.values().
        return type.ordinal();
    }

    public void updateSubtitle() {
        GpsSettings unit = appState.unitNames;
        // addrSlots is indexed by the connection type's ordinal, so it needs one entry per
        // ConnectionType constant or get throws.
        String subTitle = unit.addrSlots.get(unit.connectionType.ordinal());
        String providerSource = appState.unitNames.describeSource();
        // With a non-empty source the subtitle becomes slot text, separator, dash_separator
        // string, separator, source; an empty source leaves the slot text alone.
        if (providerSource.length() > 0) {
          String sourceLabel = getString(R.string.dash_separator);
          String separator = HiddenStrings.unscramble(stringTable, 191, 1, 2925);
          subTitle = subTitle + separator + sourceLabel + separator + providerSource;
        }
        ((Toolbar) ((ActivityBinding) binding.first).first).setSubtitle(subTitle);
    }

    @Override
    public void registerRootView() {
        SplashScreenImpl edgeToEdgeHelper;
        // From API 31 (Android S) the SplashScreenImpl31 subclass is used; install runs before
        // setListener so the handler is attached to an installed helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            edgeToEdgeHelper = new SplashScreenImpl31(this);
        } else {
            edgeToEdgeHelper = new SplashScreenImpl(this);
        }
        edgeToEdgeHelper.install();
        edgeToEdgeHelper.setListener(new StatusActivityHandler(this));

        // Bind the layout.
        View drawerView = getLayoutInflater().inflate(R.layout.activity_status, null, false);
        // Required views are checked in order: status_content, status_toolbar, fragment_container,
        // then nav_view; the first missing one causes a NullPointerException naming its resource.
        int missingId = R.id.status_content;
        View contentView = drawerView.findViewById(missingId);
        String errorText = HiddenStrings.unscramble(stringTable, 201, 31, 416);
        if (contentView != null) {
            int contentMissingId = R.id.status_toolbar;
            Toolbar toolbar = (Toolbar) contentView.findViewById(contentMissingId);
            if (toolbar != null) {
                // The bottom navigation and rail are not checked, because either may be absent;
                // onCreate handles a null bottom bar by falling back to the rail.
                BottomNavigationView bottomNavigation =
                        (BottomNavigationView) contentView.findViewById(R.id.bottom_navigation);
                if ((FragmentContainerView) contentView.findViewById(R.id.fragment_container) != null) {
                    NavigationRailView navigationRail =
                            (NavigationRailView) contentView.findViewById(R.id.navigation_rail);
                    ConstraintLayout contentLayout = (ConstraintLayout) contentView;
                    ActivityBinding contentBinding = new ActivityBinding(toolbar, bottomNavigation, navigationRail, 7);
                    DrawerLayout drawerRoot = (DrawerLayout) drawerView;
                    NavigationView navView = (NavigationView) drawerView.findViewById(R.id.nav_view);
                    if (navView != null) {
                        binding = new ActivityBinding(drawerRoot,
                            contentBinding,
                            drawerRoot,
                            navView);
                        setContentView(drawerRoot);
                        return;
                    }
                    throw new NullPointerException(errorText.concat(drawerView.getResources().getResourceName(R.id.nav_view)));
                }
                // Switching the id lets the shared throw below name fragment_container when the
                // toolbar was found, and status_toolbar when it was not.
                contentMissingId = R.id.fragment_container;
            }
            throw new NullPointerException(errorText.concat(contentView.getResources().getResourceName(contentMissingId)));
        }
        throw new NullPointerException(errorText.concat(drawerView.getResources().getResourceName(missingId)));
    }

    @Override
    public int showStartPage(Bundle savedInstanceState) {
        // The start page is always the tacho page; savedInstanceState is not consulted.
        updateSubtitle();
        return showTabPage(TabType.Tacho);
    }

    @Override
    public boolean switchToPage(int tabNr) {
        // Asking for the current page logs at debug level and returns false; an out-of-range
        // number logs an error and returns false, e.g. tabNr 5 with three TabType values; only a
        // different valid index switches and returns true.
        int curTabNr = getCurrentTabPage();
        String logPrefix = HiddenStrings.unscramble(stringTable, 232, 5, 3114);
        if (curTabNr != tabNr) {
            TabType[] values = TabType.values();
            if ((0 <= tabNr) && (tabNr < values.length)) {
                showTabPage(values[tabNr]);
                return true;
            }
            Logger.INSTANCE.e(logPrefix + tabNr
                  + HiddenStrings.unscramble(stringTable, 255, 16, 3268));
        } else {
            Logger.INSTANCE.d(logPrefix + tabNr
                  + HiddenStrings.unscramble(stringTable, 237, 18, 2480));
        }
        return false;
    }

    @Override
    public boolean switchToPreviousPage() {
        boolean rc = true;
        TabType tabType = TabType.Tacho;
        // From the tacho page, going back finishes the activity and returns false; on any other
        // page the view model decides and its result is returned.
        if (getCurrentTabPage() == TabType.Tacho.ordinal()) {
            finish(); // the start page closes the activity
            rc = false;
        } else {
            rc = getTabActivityViewModel().switchToPreviousPage();
        }
        return rc;
    }

}
