/*
 * Contract for an activity bound to a service: it supplies the intent and binder used to reach the
 * service and is told when the service connects or disconnects.
 */
package de.eltarix.lib.base.activity;

import android.content.Intent;

import de.eltarix.lib.base.svc.SvcBase;
import de.eltarix.lib.base.svc.SvcBinder;
import de.eltarix.lib.tracelog.Logger;

public interface IfcServiceActivity {

    void onSvcConnected(SvcBase service);

    void onSvcDisconnected(SvcBase service);

    SvcBinder createSvcBinder();

    Intent createSvcIntent();

    /**
     * Static default bodies that take the implementer as their first argument; both only log the
     * service at debug level.
     */
    public final class DefaultImpls {
        public static void onSvcConnected(IfcServiceActivity ifcServiceActivity, SvcBase service) {
            Logger.INSTANCE.d("Service: " + service);
        }

        public static void onSvcDisconnected(IfcServiceActivity ifcServiceActivity, SvcBase service) {
            Logger.INSTANCE.d("Service: " + service);
        }
    }
}
