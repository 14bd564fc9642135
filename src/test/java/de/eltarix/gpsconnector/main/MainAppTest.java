/*
 * Starts the application under Robolectric and checks that start-up registered a LicenceModel as
 * the master model and wrote a non-empty demo.nmea into the files directory.
 */
package de.eltarix.gpsconnector.main;

import static org.junit.Assert.assertTrue;

import app.gps.LicenceModel;

import de.eltarix.lib.mvvm.model.MasterModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    @Test
    public void startAcceptsPackageRegistersLicenceModelAndExtractsDemoFile() {
        // MainApp's constructor throws when the library refuses the package name.
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        assertTrue(MasterModel.SingletonMM.getMasterModel() instanceof LicenceModel);
        assertTrue(new File(app.getFilesDir(), "demo.nmea").length() > 0);
    }
}
