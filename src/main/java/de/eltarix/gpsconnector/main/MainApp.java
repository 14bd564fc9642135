/*
 * Application class that initialises the shared library and registers the licence model while the
 * application object is constructed. Its onCreate then copies the demo.nmea asset into the app's
 * files directory.
 */
package de.eltarix.gpsconnector.main;

import app.gps.LicenceModel;

import de.eltarix.lib.base.app.BaseApplication;
import de.eltarix.lib.core.LibInit;
import de.eltarix.lib.mvvm.model.MasterModel;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

public final class MainApp extends BaseApplication {

    @Override
    public final void onCreate() {
        super.onCreate();

        File saveDir = getApplicationContext().getFilesDir();
        Intrinsics.checkNotNull(saveDir);
        extractAssetsFile(saveDir, "demo.nmea", false);
    }

    public MainApp() {
        super();

        // Initialize shared library
        boolean ok = LibInit.INSTANCE.initialize(LibInit.Packages.GPSConnector);
        // A failed library initialisation aborts construction of the application object before any
        // model is registered.
        if (!ok) {
            throw new RuntimeException("Failed to load library");
        }

        MasterModel.SingletonMM.registerModel(new LicenceModel());
    }
}
