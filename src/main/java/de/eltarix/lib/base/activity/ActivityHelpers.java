/*
 * Puts single platform calls behind static methods: permission checks for an activity, a service
 * or any context, a Bluetooth LE connection, scan settings, a notification manager lookup, and
 * layer and text layout setters. The methods keep no state and need no call order; each passes its
 * arguments to one framework call. Permission checks return the platform result,
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, for callers to compare.
 */
package de.eltarix.lib.base.activity;

import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.security.NetworkSecurityPolicy;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.view.Gravity;

import de.eltarix.lib.base.svc.SvcBase;

/**
 * Abstract only to prevent instances; every member is static.
 */
public abstract class ActivityHelpers {
    /**
     * The permission checks differ only in the permission and the receiver type; compare the
     * result with PERMISSION_GRANTED before making the guarded call.
     */
    public static int checkPostNotificationPermission(BaseActivity activity) {
        return activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS);
    }

    public static int checkServiceWriteStoragePermission(SvcBase service) {
        return service.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static int checkReadStoragePermission(BaseActivity activity) {
        return activity.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static int checkBluetoothScanPermission(Context context) {
        return context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_SCAN);
    }

    public static int checkActivityFineLocationPermission(BaseActivity activity) {
        return activity.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static int checkServiceCoarseLocationPermission(SvcBase service) {
        return service.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static BluetoothGatt connectGatt(BluetoothDevice device, Context context,
                                            BluetoothGattCallback callback) {
        // autoConnect false asks for a direct connection now instead of waiting for the device to
        // appear, and TRANSPORT_LE forces the LE transport even for dual-mode devices; results
        // arrive on the callback.
        return device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Returns the same builder so calls can be chained; CALLBACK_TYPE_ALL_MATCHES reports every
     * advertisement that matches the filters.
     */
    public static ScanSettings.Builder withCallbackType(ScanSettings.Builder builder) {
        return builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
    }

    /**
     * Returned as Object, so callers cast to NotificationManager before use.
     */
    public static Object getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }

    public static void setNumOfMatchesThree(ScanSettings.Builder builder) {
        builder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
    }

    public static void setFirstLayerCenterGravity(LayerDrawable drawable) {
        // Layer indexes start at 0, so index 0 is the drawable's first layer, here and in
        // setFirstLayerSize.
        drawable.setLayerGravity(0, Gravity.CENTER);
    }

    public static void setFirstLayerSize(LayerDrawable drawable, int width, int height) {
        // Width and height are in pixels.
        drawable.setLayerSize(0, width, height);
    }

    public static void checkCleartextTrafficPermitted(NetworkSecurityPolicy policy) {
        policy.isCleartextTrafficPermitted();
    }

    public static void setTextDirectionHeuristic(StaticLayout.Builder builder, TextDirectionHeuristic heuristic) {
        builder.setTextDirection(heuristic);
    }

    public static int checkBluetoothConnectPermission(Context context) {
        return context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT);
    }

    public static int checkActivityWriteStoragePermission(BaseActivity activity) {
        return activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static int checkServiceFineLocationPermission(SvcBase service) {
        return service.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Aggressive matching reports a device sooner, after fewer and weaker advertisements; the
     * builder is returned for chaining.
     */
    public static ScanSettings.Builder withAggressiveMatchMode(ScanSettings.Builder builder) {
        return builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
    }

    /**
     * Reports a device once one advertisement has matched; unlike the with-methods this returns
     * nothing.
     */
    public static void setNumOfMatchesOne(ScanSettings.Builder builder) {
        builder.setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT);
    }

    public static int checkContextFineLocationPermission(Context context) {
        return context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
