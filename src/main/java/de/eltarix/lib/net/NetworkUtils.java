/*
 * Tracks whether an Internet-capable WiFi or Ethernet network is up, for callers that poll
 * isWiFiActive(). The constructor registers a NetworkCallbackImpl with ConnectivityManager and
 * then takes a one-time snapshot of the current active network. After that, the callback keeps
 * m_Networks and m_IsWifiActive current as matching networks appear and vanish. The snapshot and
 * the callbacks lock the same NetworkUtils instance, so neither overwrites the other halfway.
 * stopWatching() unregisters the callback when watching is no longer needed.
 */
package de.eltarix.lib.net;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;

import de.eltarix.lib.tracelog.Logger;

import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

public final class NetworkUtils {

    private final Context m_AppCtx;
    /**
     * Written under the instance lock but read by isWiFiActive() without it; volatile makes each
     * new value visible to other threads.
     */
    private volatile boolean m_IsWifiActive;
    // Matching networks reported by the callback; guarded by this object.
    private final Set<Network> m_Networks = new HashSet<>();
    /**
     * Stays null when a permission or the ConnectivityManager is missing, which also turns
     * stopWatching() into a no-op.
     */
    private NetworkCallbackImpl m_Callback;


    /**
     * Watching starts at once, so a new instance has already registered its callback and taken its
     * snapshot when the constructor returns.
     */
    public NetworkUtils(@NonNull Context context) {
        m_AppCtx = context;
        watchWiFiNetwork(m_AppCtx);
    }


    /**
     * Both permissions are checked at run time below, which is why the lint warning is suppressed.
     */
    @SuppressLint("MissingPermission")
    private final void watchWiFiNetwork(Context context) {
        // If either permission is missing, the method returns before registering anything, and the
        // flag stays false.
        final int result = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            Logger.INSTANCE.e("Missing ACCESS network permission");
            return;
        }
        final int result2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
        if (result2 != PackageManager.PERMISSION_GRANTED) {
            Logger.INSTANCE.e("Missing ACCESS WiFi permission");
            return;
        }

        Logger.INSTANCE.d("Watch WiFi and Ethernet networks");

        final Object serve = context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final ConnectivityManager cMgr = (serve instanceof ConnectivityManager)
                ? (ConnectivityManager) serve : null;

        if (cMgr != null) {
            // A first call creates the callback; a repeat call unregisters it first, so the same
            // object is never registered twice.
            if (null == m_Callback) {
                m_Callback = new NetworkCallbackImpl();
            } else {
                try {
                    cMgr.unregisterNetworkCallback(m_Callback);
                } catch (Exception anyPrb) {
                    Logger.INSTANCE.e(anyPrb, "wifi");
                }
            }
            if (null != m_Callback) {
                try {
                    // The two transport types are alternatives: a network that has Internet and
                    // either WiFi or Ethernet matches.
                    cMgr.registerNetworkCallback(new NetworkRequest.Builder()
                            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                            .build(), m_Callback);
                } catch (Exception anyPrb) {
                    Logger.INSTANCE.e(anyPrb, "wifi");
                }

                // The snapshot holds the same lock as the callbacks, so a concurrent
                // onAvailable/onLost cannot interleave with it.
                synchronized (this) {
                    // Before API 23 there is no getActiveNetwork(), so the older NetworkInfo type
                    // constants are compared instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        final NetworkInfo wifiInfo = cMgr.getActiveNetworkInfo();
                        final Integer wifiType = (null != wifiInfo) ? wifiInfo.getType() : null;

                        m_IsWifiActive = ((null != wifiType)
                                && ((ConnectivityManager.TYPE_WIFI == wifiType)
                                || (ConnectivityManager.TYPE_ETHERNET == wifiType)));
                    } else {
                        final Network network = cMgr.getActiveNetwork();
                        // Returns null when there is no active network, which leaves the flag
                        // false.
                        final NetworkCapabilities types = cMgr.getNetworkCapabilities(network);
                        m_IsWifiActive = ((null != types) && (types.hasTransport(
                                NetworkCapabilities.TRANSPORT_WIFI)
                                || types.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)));
                    }
                    // Networks the callback may already have reported since registration keep the
                    // flag true, even if the snapshot saw something else.
                    m_IsWifiActive = m_IsWifiActive || !m_Networks.isEmpty();
                }
                Logger.INSTANCE.d("WiFi is active: " + m_IsWifiActive);
            }
        }
    }

    /*
     * Test for WiFi active
     */
    public final boolean isWiFiActive() {
        // Lock-free read; this is false when watching never started.
        return m_IsWifiActive;
    }

    /*
     * Remove callback
     */
    public final void stopWatching() {
        // Unregistering leaves m_Networks and m_IsWifiActive at their last values.
        if (null != m_Callback) {
            final Object serve = m_AppCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
            final ConnectivityManager cMgr = (serve
                    instanceof ConnectivityManager) ? (ConnectivityManager) serve : null;
            try {
                if (null != cMgr) cMgr.unregisterNetworkCallback(m_Callback);
            } catch (Exception anyPrb) {
                Logger.INSTANCE.e(anyPrb, "wifi");
            }
        }
    }


    //******************************************************************************
    //*** Network Callback implementation
    //******************************************************************************

    public final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(@NonNull Network network) {
            Logger.INSTANCE.d("WiFi is available");
            // Locks the outer instance, the same monitor that watchWiFiNetwork() uses for its
            // snapshot.
            synchronized (NetworkUtils.this) {
                // A Set makes a repeated report of the same network harmless.
                m_Networks.add(network);
                m_IsWifiActive = true;
            }
        }

        /**
         * Losing the last matching network clears the flag.
         */
        @Override
        public void onLost(@NonNull Network network) {
            Logger.INSTANCE.d("WiFi is lost");
            synchronized (NetworkUtils.this) {
                m_Networks.remove(network);
                // The flag is recomputed from the set, so with both WiFi and Ethernet up (size 2),
                // losing WiFi leaves size 1 and the flag stays true.
                m_IsWifiActive = !m_Networks.isEmpty();
            }
        }
    }
}
