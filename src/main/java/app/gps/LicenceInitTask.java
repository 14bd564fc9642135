/*
 * Background job that LicenceModel.init starts on a new thread to prepare licence folders and look
 * for a licence. It creates a logs folder and a licence folder under the model's files directory,
 * stores their paths on the model, and asks the Licence to load in-app purchases. Only if that
 * fails does it check for a demo licence, passing a LicenceCheckCallback that updates the model
 * when the check completes. The model's filesDir and licence must be set before it runs.
 */
package app.gps;

import android.content.Context;

import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.tracelog.Logger;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * kind 0 sets up the licence directories and checks purchases, then demo.
 */
public final class LicenceInitTask extends Lambda implements Function0 {
    /**
     * Selects the branch in invoke; the only constructor sets 0, so any other value just returns
     * Unit.
     */
    public final int kind;
    public final Object target;
    public final Context context;

    public LicenceInitTask(LicenceModel licenceModel, Context context) {
        super(0);
        this.kind = 0;
        this.target = licenceModel;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch(this.kind) {
            case 0: {
                LicenceModel model = (LicenceModel)this.target;
                File filesDir = model.filesDir;
                // filesDir is set in LicenceModel.init before this task starts; if it is still
                // null, Kotlin's uninitialized-property error is thrown.
                if(filesDir == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("m_FilesDir");
                    throw null;
                }

                File directory = new File(filesDir, "logs");
                if(!directory.exists()) {
                    try {
                        // A false result from mkdir is not checked; only thrown exceptions are
                        // logged, and the path is stored either way.
                        directory.mkdir();
                    }
                    catch(Exception e) {
                        Logger.INSTANCE.ex(e);
                    }
                }

                String path = directory.getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(path, "getAbsolutePath(...)");
                // The logs folder goes to licenceLogPath, while the licence folder below goes to
                // logDir, which the purchase and demo calls receive.
                model.licenceLogPath = path;
                File filesDir2 = model.filesDir;
                if(filesDir2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("m_FilesDir");
                    throw null;
                }

                directory = new File(filesDir2, "licence");
                if(!directory.exists()) {
                    try {
                        directory.mkdir();
                    }
                    catch(Exception e) {
                        Logger.INSTANCE.ex(e);
                    }
                }

                path = directory.getAbsolutePath();
                Intrinsics.checkNotNullExpressionValue(path, "getAbsolutePath(...)");
                model.logDir = path;
                Licence licence = model.licence;
                // A true result means purchases were loaded, so the demo check is skipped; a null
                // licence falls through, leaves demo null, and only Invalid Licence is logged.
                if(licence != null && licence.loadAllInAppPurchases(Licence.LicApp.GPSConnector, 100, path)) {
                    return Unit.INSTANCE;
                }

                Logger logger = Logger.INSTANCE;
                logger.d("No InApp purchase - check for DEMO");
                Licence currentLicence = model.licence;
                Licence.LicDemo demo = currentLicence == null ? null : currentLicence.hasDemoLicence(Licence.LicApp.GPSConnector, 100, model.logDir, new LicenceCheckCallback(model));
                // Both demo states, with or without a pending check, record the demo request in
                // the settings.
                if(demo == Licence.LicDemo.IsDemoNoCheck || demo == Licence.LicDemo.IsDemoChecking) {
                    model.unitNames.markDemoLicenceRequested(this.context);
                }
                else if(demo == Licence.LicDemo.NoDemoChecking) {
                    logger.i("NoDEMO - check online");
                }
                else {
                    logger.i("Invalid Licence");
                }

                return Unit.INSTANCE;
            }
            default:
                return Unit.INSTANCE;
        }
    }
}
