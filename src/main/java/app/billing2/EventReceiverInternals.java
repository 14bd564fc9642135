/*
 * Dispatches each broadcast by the receiver's fixed kind to a handler that casts the stored target
 * to one type and calls into it. Kinds 1, 3, 4 and 7 forward to the target. Kind 2 filters for
 * connectivity changes, kind 5 classifies the active network into a code, and kind 6 skips the
 * initial sticky broadcast. Kind 8 checks the intent before scheduling a task, kind 9 fans the
 * intent out to registered receivers, and any other kind tracks screen-off and user-present. Kind
 * and target are final, so an instance keeps its handler for life.
 */
package app.billing2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.core.ChipVendor;
import app.core.ConnectionType;

import com.google.android.gms.internal.ads.Cm;
import com.google.android.gms.internal.ads.E5;
import com.google.android.gms.internal.ads.Ns;
import com.google.android.gms.internal.ads.OA;
import com.google.android.gms.internal.ads.Un;
import com.google.android.gms.internal.ads.Vl;
import com.google.android.gms.internal.ads.Yb;
import com.google.android.gms.internal.ads.c5;
import com.google.android.gms.internal.ads.sl;
import com.google.android.gms.internal.ads.xE;
import com.google.android.gms.internal.measurement.a4_2;

import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.tracelog.Logger;

import g2.O_2;
import g2.e0_2;
import g2.h0_2;
import g2.w_2;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import x1.F_2;

/**
 * Library-internal kinds 1 to 9 of the shared receiver class EventReceiver (WorkManager, ads and
 * measurement SDK internals). Nothing in the app constructs them; they stay out of the build. The
 * app's kind 0 (USB attach and detach) is in EventReceiver.
 *
 * Behaviour is chosen by kind, and target is cast to a different type for each kind, so a kind
 * must always be paired with a target of the matching type. The h0_2 constructor fixes kind 8.
 */
public final class EventReceiverInternals extends BroadcastReceiver {
    public final int kind;
    /**
     * The cast happens only in onReceive, so a target of the wrong type for its kind is not caught
     * at construction but fails with ClassCastException when the first broadcast arrives.
     */
    public final Object target;

    /**
     * Accepts any kind, so a kind outside 1 to 9 falls through to the screen-lock handler in the
     * default branch.
     */
    public EventReceiverInternals(Object obj, int kind) {
        this.target = obj;
        this.kind = kind;
    }

    public EventReceiverInternals(h0_2 measurement) {
        super();
        this.target = measurement;
        this.kind = 8;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case 1: {
                // A null intent is dropped without calling the target.
                if (intent != null) {
                    ((Q0.c_2) target).g(intent);
                    return;
                }
                return;
            }
            case 2: {
                // Only the connectivity-change action passes; a null intent or null action returns
                // before anything is logged.
                if (intent == null || intent.getAction() == null || !intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    return;
                }

                J0.m_2.d().a(Q0.f_2.j, "Network broadcast received");
                Q0.f_2 tracker = (Q0.f_2) this.target;
                tracker.c(tracker.f());
                return;
            }
            case 3: {
                ((c5) target).c();

                return;
            }
            case 4:
                ((E5) target).c(3);
                return;

            case 5: {
                // classify the active network into a network type code
                int networkType = 0;
                // Without a ConnectivityManager the code stays 0; a SecurityException from
                // getActiveNetworkInfo also leaves it at 0, because permitted turns false and
                // classification is skipped.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = null;
                    boolean permitted = true;
                    try {
                        networkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException e) {
                        permitted = false;
                    }
                    if (permitted) {
                        // No active network, or one that is not connected, gives 1.
                        if (networkInfo == null || !networkInfo.isConnected()) {
                            networkType = 1;
                        } else {
                            // Types are ConnectivityManager constants: TYPE_WIFI (1) gives 2, 6
                            // gives 5, 9 gives 7, the mobile types 0, 4 and 5 go to the subtype
                            // switch, and any other type gives 8.
                            int type = networkInfo.getType();
                            if (type == 1) {
                                networkType = 2;
                            } else if (type == 6) {
                                networkType = 5;
                            } else if (type == 9) {
                                networkType = 7;
                            } else if (type != 0 && type != 4 && type != 5) {
                                networkType = 8;
                            } else {
                                // Subtypes are TelephonyManager network types: for example
                                // NETWORK_TYPE_LTE (13) gives 5, 18 gives 2, and an unlisted
                                // subtype such as 16 gives 6.
                                switch (networkInfo.getSubtype()) {
                                    case 1:
                                    case 2:
                                        networkType = 3;
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 14:
                                    case 15:
                                    case 17:
                                        networkType = 4;
                                        break;
                                    case 13:
                                        networkType = 5;
                                        break;
                                    case 18:
                                        networkType = 2;
                                        break;
                                    case 20:
                                        // Subtype 20 gives 9 only when Un.a is at least 29;
                                        // otherwise the code stays 0, the same as when no
                                        // ConnectivityManager exists.
                                        if (Un.a >= 29) {
                                            networkType = 9;
                                        }
                                        break;
                                    default:
                                        networkType = 6;
                                        break;
                                }
                            }
                        }
                    }
                }
                Vl networkMonitor = (Vl) this.target;
                // With Un.a at least 31, a code of 5 is not reported directly: an sl built from
                // networkMonitor is registered on the main executor and unregistered at once, and
                // this path returns without calling Vl.h.
                if (Un.a >= 31 && networkType == 5) {
                    try {
                        sl callback = new sl(networkMonitor);
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                        // A missing telephony service throws NullPointerException, a
                        // RuntimeException, so it lands in the catch below together with
                        // registration failures, and 5 is then reported unchanged.
                        if (telephonyManager == null) {
                            throw null;
                        }
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callback);
                        telephonyManager.unregisterTelephonyCallback(callback);
                        return;
                    } catch (RuntimeException unused) {
                        Vl.h(networkMonitor, 5);
                        return;
                    }
                }
                // Every other code, including 0, is passed to Vl.h as computed.
                Vl.h(networkMonitor, networkType);
                return;
            }
            case 6: {
                // The sticky broadcast replayed at registration is ignored, so only later
                // deliveries reach the listener's i.
                if (!isInitialStickyBroadcast()) {
                    Yb listener = (Yb) target;
                    listener.i(xE.c(context, intent, (Cm) listener.y, (OA) listener.x));
                    return;
                }
                return;
            }
            case 7:
                ((W1.c_2) target).i();
                return;
            case 8:
                h0_2 measurement = (h0_2) target;

                // Each rejected intent (null, null action, or an action other than
                // TRIGGERS_AVAILABLE) logs its own message through log.y and returns; h0_2.f is
                // applied to each component before its use.
                if (intent == null) {
                    O_2 log = measurement.y;
                    h0_2.f(log);
                    log.y.g("App receiver called with null intent");
                    return;
                }
                String action = intent.getAction();
                if (action == null) {
                    O_2 log = measurement.y;
                    h0_2.f(log);
                    log.y.g("App receiver called with null action");
                    return;
                }
                if (!action.equals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE")) {
                    O_2 log = measurement.y;
                    h0_2.f(log);
                    log.y.g("App receiver called with unknown action");
                    return;
                }
                a4_2.a();
                // The task is scheduled only when measurement.w.y allows w_2.I0; otherwise the
                // notice is dropped with no log entry, although a4_2.a has already run.
                if (measurement.w.y(null, w_2.I0)) {
                    O_2 log = measurement.y;
                    h0_2.f(log);
                    log.D.g("App receiver notified triggers are available");
                    e0_2 scheduler = measurement.z;
                    h0_2.f(scheduler);
                    J0.s_2 task = new J0.s_2(20);
                    task.r = measurement;
                    scheduler.w(task);
                    return;
                }
                return;
            case 9:
                // Matching receivers are collected first and called after the scan, so a receiver
                // that changes the WeakHashMap during onReceive cannot disturb the iteration; the
                // lock on target is held throughout, including during those calls, and with no
                // match the list stays null.
                synchronized (((Ns) target)) {
                    ArrayList<BroadcastReceiver> arrayList = null;
                    for (Map.Entry<BroadcastReceiver, IntentFilter> entry : ((WeakHashMap<BroadcastReceiver, IntentFilter>) ((Ns) target).t).entrySet()) {
                        if (entry.getValue().hasAction(intent.getAction())) {
                            if (arrayList == null) {
                                arrayList = new ArrayList<>();
                            }
                            arrayList.add((BroadcastReceiver) entry.getKey());
                        }
                    }
                    if (arrayList != null) {
                        for (int index = 0; index < arrayList.size(); index++) {
                            arrayList.get(index).onReceive(context, intent);
                        }
                    }
                }
                return;
            default: {
                // Reached by kind 0 and any kind outside 1 to 9: USER_PRESENT sets lockState.e to
                // true, SCREEN_OFF sets it to false, and every other action leaves it unchanged.
                boolean equals2 = Objects.equals(intent.getAction(), "android.intent.action.USER_PRESENT");
                F_2 lockState = (F_2) this.target;
                if (equals2) {
                    lockState.e = true;
                    return;
                } else if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    lockState.e = false;
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
