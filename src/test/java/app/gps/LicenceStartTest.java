package app.gps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.eltarix.gpsconnector.status.model.StatusActivity;
import de.eltarix.launch.Launcher;
import de.eltarix.lib.core.lic.Licence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LicenceStartTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedLicenceLeavesFeaturesLockedAndAdsOn() throws Exception {
        Launcher.startActivity(RuntimeEnvironment.getApplication(), StatusActivity.class);
        LicenceModel model = AppModelHolder.getAppModel();
        await(() -> model.bannerEnabled);
        System.out.println("adFree=" + model.adFree + " requested=" + model.adsRequested + " banner=" + model.bannerEnabled
                + " logDir=" + model.logDir);
        assertTrue(model.adsRequested);
        assertFalse(model.adFree);
        assertTrue(model.bannerEnabled);
        assertFalse(model.isFullOrSku(Licence.SkuFeature.Anything));
        assertFalse(model.isFullOrSku(Licence.SkuFeature.NMEABinary));
    }
}
