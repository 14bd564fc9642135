/*
 * A Runnable bound to the main service, where id selects the task. With id 0 it stops the service.
 * Any other id starts NMEA watching on the service's location manager, with argument 1000 and the
 * service as listener.
 */
package app.gps;

import android.content.Context;

import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.location.NmeaLocationMgr;

public final class ServiceTask implements Runnable {
    public final int id;

    public final MainSvc service;

    public ServiceTask(MainSvc service, int n) {
        this.id = n;
        this.service = service;
    }

    @Override
    public final void run() {
        MainSvc service = this.service;
        switch (id) {
            case 0: {
                service.stopSelf();
                return;
            }
            default: {
                NmeaLocationMgr locationMgr = service.locationMgr;
                // With no location manager, nothing is watched and the task ends quietly.
                if (locationMgr != null) {
                    Context baseContext = service.getBaseContext();
                    locationMgr.watchNMEA(baseContext, 1000L, service);
                }
                return;
            }
        }
    }
}
