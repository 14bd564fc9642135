/*
 * A zero-argument action bound to the main service, where id selects the work. With id 0 it
 * creates and starts the NMEA server, starts the NMEA model's client, registers the service as a
 * listener, and records the service once in a weak reference. Any other id opens the system
 * developer settings screen. Every path returns Unit.
 */
package app.gps;

import android.content.Intent;
import android.widget.Toast;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.core.nmea.IpcNMEAServer;
import de.eltarix.lib.core.nmea.NMEAModel;
import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ServiceStartAction extends Lambda implements Function0 {
    public final int id;
    public final MainSvc service;

    public ServiceStartAction(MainSvc service, int n) {
        super(0);
        this.id = n;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MainSvc service = this.service;
        switch (id) {
            case 0: {
                Logger logger = Logger.INSTANCE;
                logger.fe();
                // The new server is stored on the service before it starts, so service.nmeaServer
                // refers to it from then on.
                IpcNMEAServer server = service.nmeaServer = new IpcNMEAServer();
                // serviceId is used as both the server port and the client port, so both sides
                // share one port number.
                short port = service.serviceId;
                server.startServer(port);
                LicenceModel appState = service.appState;
                NMEAModel nmeaModel = appState.nmeaModel;
                nmeaModel.startClient(port);
                nmeaModel.registerStatusListener(service);
                nmeaModel.registerUpdateListener(service);
                // Only the first call sets the reference, and later calls keep the existing one.
                // Being weak, it does not keep the service alive.
                if (appState.mainSvcRef == null) {
                    logger.d("register main-svc");
                    appState.mainSvcRef = new WeakReference<>(service);
                }
                return unit;
            }
            default:
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
                    // The activity is started from a service, which has no task of its own, so a
                    // new task is requested.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    service.startActivity(intent);
                } catch (Exception e) {
                    // Any exception, such as no activity handling the intent, is logged and shown
                    // as a long toast instead of propagating.
                    Logger.INSTANCE.ex(e);
                    Toast.makeText(service, service.getString(R.string.other_no_intent), Toast.LENGTH_LONG).show();
                }
                return unit;
        }
    }
}
