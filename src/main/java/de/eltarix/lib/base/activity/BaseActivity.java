package de.eltarix.lib.base.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import de.eltarix.lib.base.svc.SvcBinder;
import de.eltarix.lib.mvvm.model.IfcRApiViewModel;
import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.tracelog.Logger;
import de.eltarix.lib.utils.rapi.RApiError;
import de.eltarix.lib.utils.view.AlertBox;

/**
 * Base of the app's screens.
 * <p>
 * The root view is registered in onCreate. A screen implementing IfcFragmentActivity gets its
 * start page shown there, its view model's page changes forwarded to switchToPage and the back
 * key mapped to switchToPreviousPage. A screen implementing IfcServiceActivity gets its service
 * started and bound in onStart and unbound in onStop. New intents are handled deferred, once the
 * activity is resumed. Permissions are checked and requested by request code; a grant continues
 * in onPermissionGranted.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** What the back key does when no previous page is left. */
    public enum BackAction { CloseActivity }

    private static final int ACTION_HANDLE = 0;
    private static final int ACTION_PROCESS = 1;

    private final BackAction m_BackAction;
    /** The page shown now; -1 before the start page is shown. */
    private int m_CurrentTabPage = -1;
    /**
     * Created on the first start and set back to null on stop, so every onStart binds through a
     * new binder.
     */
    private SvcBinder m_SvcBinder;

    protected BaseActivity(@NonNull BackAction backAction) {
        m_BackAction = backAction;
    }

    /** Inflate the layout and set it as content view. */
    public abstract void registerRootView();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.INSTANCE.fe();
        super.onCreate(savedInstanceState);
        registerRootView();
        if (this instanceof IfcFragmentActivity) {
            final IfcFragmentActivity pages = (IfcFragmentActivity) this;
            m_CurrentTabPage = pages.showStartPage(savedInstanceState);
            final TabActivityViewModel vm = pages.getTabActivityViewModel();
            // Registers the screen's model for the master-data updates (licence, ads).
            vm.init(this);
            vm.switchToPage(m_CurrentTabPage);
            // Page changes of the view model (menu, back key) switch the shown page.
            vm.getCurrentPage().observe(this, page -> {
                if (page != null && page != m_CurrentTabPage && pages.switchToPage(page))
                    m_CurrentTabPage = page;
            });
            // A failed remote API request of the view model is shown in an alert.
            if (vm instanceof IfcRApiViewModel) {
                ((IfcRApiViewModel) vm).getRapiErrorInfo().observe(this, error -> {
                    if (error != null && error.getHasError()) createRApiAlert(error).showDlg();
                });
            }
        }
    }

    @Override
    protected void onStart() {
        Logger.INSTANCE.fe();
        super.onStart();
        if (this instanceof IfcServiceActivity) startAppService();
    }

    @Override
    protected void onStop() {
        Logger.INSTANCE.fe();
        super.onStop();
        // Only unbinds here; the started service keeps running until stopAppService stops it.
        if (m_SvcBinder != null) {
            m_SvcBinder.unbind();
            m_SvcBinder = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handled once the activity is resumed, when fragment transactions are allowed again.
        getWindow().getDecorView().post(new DeferredActivityAction(this, intent, ACTION_HANDLE));
    }

    @Override
    public void onBackPressed() {
        if (this instanceof IfcFragmentActivity) {
            // The start page finishes the activity itself.
            ((IfcFragmentActivity) this).switchToPreviousPage();
        } else if (m_BackAction == BackAction.CloseActivity) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /** The page shown now, as returned by showStartPage or passed to switchToPage. */
    public int getCurrentTabPage() {
        return m_CurrentTabPage;
    }

    /** The alert shown for a failed remote API request. */
    public AlertBox createRApiAlert(@NonNull RApiError errInfo) {
        return new AlertBox().createMsg(this, 0, "", errInfo.getErrorText());
    }

    // ------------------------------------------------------------------------------------------
    // Intents

    /** The new intent becomes the activity's intent and is processed. */
    static void handleIntent(BaseActivity activity, Intent intent) {
        activity.setIntent(intent);
        processIntent(activity, intent);
    }

    /** A paged screen shows the start page that the intent asks for. */
    static void processIntent(BaseActivity activity, Intent intent) {
        Logger.INSTANCE.d("intent: " + intent);
        if (activity.isFinishing() || !(activity instanceof IfcFragmentActivity)) return;
        final IfcFragmentActivity pages = (IfcFragmentActivity) activity;
        activity.m_CurrentTabPage = pages.showStartPage(null);
        pages.getTabActivityViewModel().switchToPage(activity.m_CurrentTabPage);
    }

    /** The intent is passed on to the activity that handles it. */
    static void dispatchIntent(BaseActivity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.INSTANCE.ex(e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Service

    /**
     * Start the service of an IfcServiceActivity and bind to it. A foreground service waits for
     * hasForegroundPermissions: on null a permission request is pending and its grant starts again.
     */
    public boolean startAppService() {
        if (!(this instanceof IfcServiceActivity)) return false;
        final IfcServiceActivity svcActivity = (IfcServiceActivity) this;
        Logger.INSTANCE.v("start app service on " + this);
        if (m_SvcBinder == null)
            m_SvcBinder = svcActivity.createSvcBinder();
        final Intent svcCreateIntent = svcActivity.createSvcIntent();

        if (m_SvcBinder.isBackground()) {
            startService(svcCreateIntent);
        } else {
            final Boolean permitted = hasForegroundPermissions();
            if (!Boolean.TRUE.equals(permitted)) {
                Logger.INSTANCE.d("foreground service not permitted: " + permitted);
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(svcCreateIntent);
            } else {
                startService(svcCreateIntent);
            }
        }
        // Binding follows the start call, so unbinding in onStop alone does not end the service.
        return m_SvcBinder.bind(this, svcCreateIntent);
    }

    /** Stop the service of an IfcServiceActivity completely. */
    public void stopAppService() {
        if (!(this instanceof IfcServiceActivity)) return;
        Logger.INSTANCE.v("stop app service on " + this);
        if (m_SvcBinder != null) {
            m_SvcBinder.unbind();
            m_SvcBinder = null;
        }
        stopService(((IfcServiceActivity) this).createSvcIntent());
    }

    /**
     * Whether the foreground service may start: true yes, false no, null a permission request is
     * pending.
     */
    @Nullable
    public Boolean hasForegroundPermissions() {
        return Boolean.TRUE;
    }

    // ------------------------------------------------------------------------------------------
    // Permissions

    /**
     * A requested permission was granted; returns true if the request code was handled.
     */
    public boolean onPermissionGranted(int requestCode, @NonNull String permission) {
        return false;
    }

    /**
     * Show an own explanation before the system asks for the permission; returns true if shown.
     */
    public boolean showPermissionUI(int requestId, @NonNull String permission) {
        return false;
    }

    public boolean hasPermissionAccessFine() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean hasPermissionPostNotifications() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || isGranted(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** True if granted; null while the request (or its explanation) is pending. */
    @Nullable
    public Boolean checkPermissionAccessFine(int requestCode) {
        return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, requestCode, true);
    }

    @Nullable
    public Boolean checkPermissionBluetoothScan(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return Boolean.TRUE;
        return checkPermission(Manifest.permission.BLUETOOTH_SCAN, requestCode, true);
    }

    @Nullable
    public Boolean checkPermissionBluetoothConnect(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return Boolean.TRUE;
        return checkPermission(Manifest.permission.BLUETOOTH_CONNECT, requestCode, true);
    }

    /**
     * @param withUI True to offer showPermissionUI first, false to ask the system directly.
     */
    @Nullable
    public Boolean checkPermissionPostNotifications(int requestCode, boolean withUI) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return Boolean.TRUE;
        return checkPermission(Manifest.permission.POST_NOTIFICATIONS, requestCode, withUI);
    }

    private boolean isGranted(String permission) {
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Nullable
    private Boolean checkPermission(String permission, int requestCode, boolean withUI) {
        if (isGranted(permission)) return Boolean.TRUE;
        if (!(withUI && showPermissionUI(requestCode, permission)))
            requestPermissions(new String[]{permission}, requestCode);
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(requestCode, permissions[i]);
            } else {
                Logger.INSTANCE.e("permission denied: " + permissions[i]);
            }
        }
    }
}
