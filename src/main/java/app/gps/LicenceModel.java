/*
 * Application-wide model for licensing, log-file setup and ads. init fills the source names and
 * addresses, opens or closes the trace log, creates the Licence and starts LicenceInitTask on a
 * new thread, which later sets this model's paths and, through its callback, the ad-free state.
 * Queries such as isDemoMode, isFullOrSku and getDemoDaysLeft read the Licence and fall back to
 * false or -1 while it is null. requestPurchase maps licence-server answers to RApiError values,
 * and showAds, loadBanner and canShowAds gate ads on adFree, isTv, bannerEnabled and the consent
 * request.
 */
package app.gps;

import app.billing2.BillingPeriod;
import app.billing2.GnssBaseActivity;

import app.core.ConnectionType;
import app.core.GpsSettings;

import app.ads.AdPlacement;
import adsconsent.ConsentCallback;
import adsconsent.ConsentForm;
import adsconsent.ConsentRequest;

import android.content.ContentResolver;
import android.content.Context;

import androidx.core.view.ViewCompat;

import com.android.billingclient.api.ProductDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.core.http.HttpErrorInfo;
import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.core.nmea.NMEAModel;
import de.eltarix.lib.mvvm.binding.livedata.LiveDataField;
import de.eltarix.lib.mvvm.model.MasterModel;
import de.eltarix.lib.tracelog.Logger;
import de.eltarix.lib.tracelog.TraceLog;
import de.eltarix.lib.utils.rapi.RApiError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;


public final class LicenceModel extends MasterModel {
    public static final int MAX_LINES;
    /**
     * Starts true and is set true by LicenceCheckCallback; while true, showAds only logs and
     * canShowAds returns false.
     */
    public boolean adFree;
    /**
     * Receives FALSE in init and again from LicenceCheckCallback when the model turns ad-free.
     */
    public final LiveDataField adFreeLive;
    /**
     * Created on demand by showAds; loadBanner does nothing while it is null.
     */
    public ConsentRequest adsManager;
    public boolean adsRequested;
    public boolean bannerEnabled;
    public boolean isTv;
    /**
     * Set in init from the app's files directory; each reader throws Kotlin's
     * uninitialized-property error if it is still null.
     */
    public File filesDir;
    /**
     * Two texts filled in init: index 0 from lic_err_not_active and index 1 from
     * lic_err_no_licence; requestPurchase returns them as error texts.
     */
    public final String[] errorTexts;
    /**
     * Absolute path of the logs folder, set by LicenceInitTask; empty until then.
     */
    public String licenceLogPath;
    public Licence licence;
    /**
     * Absolute path of the licence folder, set by LicenceInitTask and passed to the licence for
     * purchase and demo checks; empty until then.
     */
    public String logDir;
    /**
     * A weak reference does not keep the service alive; getMainService returns null when it was
     * never set or has been collected.
     */
    public WeakReference mainSvcRef;
    public final NMEAModel nmeaModel;
    public final ArrayList skus;
    public final GpsSettings unitNames;

    static {
        MAX_LINES = 0;
    }

    public LicenceModel() {
        super();
        this.unitNames = new GpsSettings();
        this.nmeaModel = new NMEAModel();
        this.logDir = "";
        this.licenceLogPath = "";
        this.errorTexts = new String[]{"", ""};
        this.adFree = true;
        this.adFreeLive = new LiveDataField<>();
        this.skus = new ArrayList<>();
    }

    public final int getDemoDaysLeft() {
        Licence licence = this.licence;
        Licence.LicInfo currentLicence;
        Integer numDays = null;
        if(licence != null && (currentLicence = licence.getCurrentLicence()) != null) {
            numDays = currentLicence.getExpiresIn();
        }

        // Missing data or a negative count gives -1, zero is raised to 1 and other values pass
        // through: expiresIn -3 gives -1, 0 gives 1, 12 gives 12.
        int daysLeft = numDays == null || numDays.intValue() < 0 ? -1 : (numDays.intValue() >= 1 ? numDays.intValue() : 1);
        return daysLeft;
    }

    public final MainSvc getMainService() {
        WeakReference reference = this.mainSvcRef;
        return reference == null ? null : ((MainSvc)reference.get());
    }

    /**
     * Maps each product id to a feature and returns the first product whose feature equals the
     * request, or null when none does or skus is empty.
     */
    public final ProductDetails findSku(Licence.SkuFeature feature) {
        Intrinsics.checkNotNullParameter(feature, "feature");
        Iterator iterator = this.skus.iterator();
        while(true) {
            Object sku = null;
            if(iterator.hasNext()) {
                Object candidate = iterator.next();
                String productId = ((ProductDetails)candidate).getProductId();
                Intrinsics.checkNotNullExpressionValue(productId, "getProductId(...)");
                // Ids other than the three below keep None, so asking for SkuFeature.None returns
                // the first product with an unrecognised id.
                Licence.SkuFeature skuFeature = Licence.SkuFeature.None;
                switch(productId) {
                    case "ble_binary": {
                        skuFeature = Licence.SkuFeature.BLEBinary;
                        break;
                    }
                    case "nmea_bin": {
                        skuFeature = Licence.SkuFeature.NMEABinary;
                        break;
                    }
                    case "nmea_tcp": {
                        // As the last case, it needs no break.
                        skuFeature = Licence.SkuFeature.TcpIpReader;
                    }
                }

                if(skuFeature != feature) {
                    continue;
                }

                sku = candidate;
            }

            return (ProductDetails)sku;
        }
    }

    @Override  // de.eltarix.lib.mvvm.model.MasterModel
    public boolean init(Context appCtx) {
        Intrinsics.checkNotNullParameter(appCtx, "appCtx");
        // When the superclass init returns true, none of the setup below runs and true is
        // returned; a full setup returns false.
        if(super.init(appCtx)) {
            return true;
        }

        Logger logger = Logger.INSTANCE;
        // Installed before anything else here logs, so the Crashlytics sink is in place for the
        // rest of setup and for the background task.
        logger.useFirebaseLogger(new CrashlyticsTraceSink());
        File appFilesDir = appCtx.getFilesDir();
        Intrinsics.checkNotNullExpressionValue(appFilesDir, "getFilesDir(...)");
        this.filesDir = appFilesDir;
        GpsSettings settings = this.unitNames;
        String separator = appCtx.getString(R.string.dash_separator);
        Intrinsics.checkNotNullExpressionValue(separator, "getString(...)");
        settings.separator = separator;
        ConnectionType unknownType = ConnectionType.Unknown;
        // Seven slots indexed 0 to 6: slot 0 gets the literal Unknown and slots 1 to 6 get
        // localized source names; slot 6 uses source_tcpip for both name and address.
        List prefixes = settings.nameSlots;
        prefixes.set(0, "Unknown");
        String prefix1 = appCtx.getString(R.string.source_name_igps);
        Intrinsics.checkNotNullExpressionValue(prefix1, "getString(...)");
        prefixes.set(1, prefix1);
        String prefix2 = appCtx.getString(R.string.source_name_simu);
        Intrinsics.checkNotNullExpressionValue(prefix2, "getString(...)");
        prefixes.set(2, prefix2);
        String prefix3 = appCtx.getString(R.string.source_name_usbd);
        Intrinsics.checkNotNullExpressionValue(prefix3, "getString(...)");
        prefixes.set(3, prefix3);
        String prefix4 = appCtx.getString(R.string.source_name_blue);
        Intrinsics.checkNotNullExpressionValue(prefix4, "getString(...)");
        prefixes.set(4, prefix4);
        String prefix5 = appCtx.getString(R.string.source_name_btle);
        Intrinsics.checkNotNullExpressionValue(prefix5, "getString(...)");
        prefixes.set(5, prefix5);
        String prefix6 = appCtx.getString(R.string.source_tcpip);
        Intrinsics.checkNotNullExpressionValue(prefix6, "getString(...)");
        prefixes.set(6, prefix6);
        List addresses = settings.addrSlots;
        addresses.set(0, "Unknown");
        String address1 = appCtx.getString(R.string.source_addr_igps);
        Intrinsics.checkNotNullExpressionValue(address1, "getString(...)");
        addresses.set(1, address1);
        String address2 = appCtx.getString(R.string.source_addr_simu);
        Intrinsics.checkNotNullExpressionValue(address2, "getString(...)");
        addresses.set(2, address2);
        String address3 = appCtx.getString(R.string.source_addr_usbd);
        Intrinsics.checkNotNullExpressionValue(address3, "getString(...)");
        addresses.set(3, address3);
        String address4 = appCtx.getString(R.string.source_addr_blue);
        Intrinsics.checkNotNullExpressionValue(address4, "getString(...)");
        addresses.set(4, address4);
        String address5 = appCtx.getString(R.string.source_addr_btle);
        Intrinsics.checkNotNullExpressionValue(address5, "getString(...)");
        addresses.set(5, address5);
        String address6 = appCtx.getString(R.string.source_tcpip);
        Intrinsics.checkNotNullExpressionValue(address6, "getString(...)");
        addresses.set(6, address6);
        // Runs after the separator and every slot are filled; the traceLogEnabled value it leaves
        // decides the log-file handling below.
        settings.load(appCtx);
        logger.setLogLevel(TraceLog.LogLevel.Debug);
        if(settings.traceLogEnabled) {
            this.openLogFile();
        }
        else {
            File logFilesDir = this.filesDir;
            if(logFilesDir == null) {
                Intrinsics.throwUninitializedPropertyAccessException("m_FilesDir");
                throw null;
            }

            // With tracing off, a log file that is not yet there is opened once through
            // openLogFile; in both cases the logger's file is then closed.
            if(!new File(logFilesDir, "gps-connector.log").isFile()) {
                this.openLogFile();
            }

            logger.closeLogFile();
        }

        String error0 = appCtx.getString(R.string.lic_err_not_active);
        Intrinsics.checkNotNullExpressionValue(error0, "getString(...)");
        this.errorTexts[0] = error0;
        String error1 = appCtx.getString(R.string.lic_err_no_licence);
        Intrinsics.checkNotNullExpressionValue(error1, "getString(...)");
        this.errorTexts[1] = error1;
        this.adFreeLive.postValue(Boolean.FALSE);
        ContentResolver contentResolver = appCtx.getContentResolver();
        Intrinsics.checkNotNullExpressionValue(contentResolver, "getContentResolver(...)");
        // Must exist before the thread starts, since LicenceInitTask reads model.licence; filesDir
        // is likewise already set.
        this.licence = new Licence(contentResolver);
        // Directory creation and purchase loading run off the calling thread, so init returns
        // before the licence state is known.
        new Thread(new LicenceInitTask(this, appCtx)::invoke).start();
        return false;
    }

    public final boolean isDemoMode() {
        Licence licence = this.licence;
        return licence == null ? false : licence.isDemoMode();
    }

    public final boolean isFullOrSku(Licence.SkuFeature feature) {
        Intrinsics.checkNotNullParameter(feature, "feature");
        Licence licence = this.licence;
        // A null licence reads as not licensed; isDemoMode and isSkuMode fall back the same way.
        return licence == null ? false : true == licence.isFullOrSku(feature);
    }

    public final boolean isSkuMode(Licence.SkuFeature feature) {
        Intrinsics.checkNotNullParameter(feature, "feature");
        Licence licence = this.licence;
        return licence == null ? false : true == licence.isSkuMode(feature);
    }

    public final void openLogFile() {
        Logger logger = Logger.INSTANCE;
        File logFilesDir = this.filesDir;
        if(logFilesDir == null) {
            Intrinsics.throwUninitializedPropertyAccessException("m_FilesDir");
            throw null;
        }

        // Requires init to have set filesDir; the file sits directly in the app's files directory,
        // beside the logs and licence folders.
        String path = new File(logFilesDir, "gps-connector.log").getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(path, "getAbsolutePath(...)");
        logger.openLogFile(path, 0x100000, "de.examplesoft.gpsconnector: V1.2.8.0");
    }

    public final RApiError requestPurchase(String tan, String skuIdent, Licence.SkuFeature feature) {
        Intrinsics.checkNotNullParameter(feature, "feature");
        // Describes this app with its version and internal number, plus the chosen SKU, TAN and
        // feature; tan and skuIdent are passed on as given, even when null.
        Licence.LicInfo info = new Licence.LicInfo();
        info.setAppId(Licence.LicApp.GPSConnector);
        info.setVersion("1.2.8.0");
        info.setInternVer(100);
        info.setSkuIdent(skuIdent);
        info.setTan(tan);
        info.setIabFeature(feature);
        Logger.INSTANCE.d("request licence for " + info.getSkuIdent());
        Licence licence = this.licence;
        String[] texts = this.errorTexts;
        // Outcomes: no Licence gives code 100 with errorTexts[1]; an HTTP error gives its own code
        // and text; no error but the feature not in SKU mode gives code 100 with errorTexts[0];
        // anything else, including a null result or null HTTP info, fires a master-data update and
        // returns null.
        if(licence != null) {
            Licence.LicInfo result = licence.requestInAppPurchase(info, this.logDir);
            if(result != null) {
                HttpErrorInfo httpError = result.getHttpError();
                if(httpError != null) {
                    if(httpError.getHasError()) {
                        return new RApiError(httpError.getErrorCode(), httpError.getErrorText(), 0);
                    }

                    if(!this.isSkuMode(feature)) {
                        return new RApiError(100, texts[0], 0);
                    }
                }
            }

            this.fireMasterDataUpdate(1);
            return null;
        }

        return new RApiError(100, texts[1], 0);
    }

    /**
     * Picks the subscription offer whose base plan id ends with the period's suffix: ordinal 0
     * looks for -ppa, ordinal 1 for -ppm, and any other ordinal throws
     * NoWhenBranchMatchedException. With ordinal 1 a base plan id annual-ppm matches; the first
     * match wins, and a null offer list or no match gives null.
     */
    public static ProductDetails.SubscriptionOfferDetails findBasePlan(ProductDetails productListener, BillingPeriod period) {
        int ordinal = period.ordinal();
        String suffix;
        if(ordinal != 0) {
            if(ordinal != 1) {
                throw new NoWhenBranchMatchedException();
            }
            suffix = "-ppm";
        }
        else {
            suffix = "-ppa";
        }

        ProductDetails.SubscriptionOfferDetails periodOffer = null;
        Iterable offers = productListener.getSubscriptionOfferDetails();
        if(offers != null) {
            for(Object offer: offers) {
                String basePlanId = ((ProductDetails.SubscriptionOfferDetails)offer).getBasePlanId();
                Intrinsics.checkNotNullExpressionValue(basePlanId, "getBasePlanId(...)");
                if(basePlanId.endsWith(suffix)) {
                    periodOffer = (ProductDetails.SubscriptionOfferDetails)offer;
                    break;
                }
            }
        }
        return periodOffer;
    }

    public final void loadBanner(AdView advertView, AdPlacement placement) {
        Intrinsics.checkNotNullParameter(advertView, "advertView");
        // Needs banners enabled, a non-TV device and a consent request already created by showAds;
        // otherwise the view is left untouched.
        if(this.bannerEnabled && !this.isTv && this.adsManager != null) {
            try {
                boolean isAdLoading = advertView.isLoading();

                Logger.INSTANCE.d("Load banner ad: " + placement + " - isLoading: " + isAdLoading);
                // No new request is made while one is still loading, so repeated calls don't stack
                // ad loads.
                if(!isAdLoading) {
                    advertView.loadAd(new AdRequest.Builder().build());
                }

                // 0 is View.VISIBLE; elevation is set only when the view is first made visible.
                if(advertView.getVisibility() != 0) {
                    advertView.setVisibility(0);
                    ViewCompat.setElevation(advertView, 5.0f);
                }

            }
            catch(Exception e) {
                // Failures from the ad view are logged and not rethrown.
                Logger.INSTANCE.ex(e);
            }
        }
    }

    public final void showAds(GnssBaseActivity acty) {
        Intrinsics.checkNotNullParameter(acty, "acty");
        // Ad-free and TV devices only log; elsewhere the consent request is created on first use.
        if(this.adFree) {
            Logger.INSTANCE.d("App is ad-free");
        }
        else if(this.isTv) {
            Logger.INSTANCE.d("No Ads on TV devices (missing D-Pad functionality)");
        }
        else {
            if(this.adsManager == null) {
                this.adsManager = new ConsentRequest();
            }

            ConsentRequest request = this.adsManager;
            if(request != null) {
                ConsentForm form = (ConsentForm)request.form;
                // A missing form or a failed earlier attempt restarts consent: the shared form is
                // attached if needed and loaded with a ConsentCallback, and no ads are requested
                // on this call.
                if(form == null || request.failed) {
                    Logger.INSTANCE.d("[AdsMgr] Initialize (has error: " + request.failed + ')');
                    if(((ConsentForm)request.form) == null) {
                        Object lock = ConsentForm.LOCK;
                        ConsentForm instance = ConsentForm.INSTANCE;
                        // One ConsentForm is shared through ConsentForm.INSTANCE, created with
                        // this activity the first time.
                        if(instance == null) {
                            synchronized(lock) {
                                instance = new ConsentForm(acty);
                                ConsentForm.INSTANCE = instance;
                            }
                        }

                        request.form = instance;
                    }

                    ConsentForm loadedForm = (ConsentForm)request.form;
                    if(loadedForm != null) {
                        loadedForm.load(acty, new ConsentCallback(request, loadedForm, acty));
                    }
                }
                else if(form.host.canRequestAds()) {
                    Logger.INSTANCE.d("[AdsMgr] Can request ads");
                    request.request(acty);
                }
                else {
                    Logger.INSTANCE.d("[AdsMgr] Can\'t request ads");
                }
            }
        }
    }

    // True once the consent host reports state 3.
    public final boolean canShowAds() {
        boolean ready = false;
        ConsentForm form;
        // Ad-free, TV, no consent request or no form all give false before the consent status is
        // read.
        if(this.adFree || this.isTv) {
            return false;
        }

        ConsentRequest request = this.adsManager;
        if(request == null || (form = (ConsentForm)request.form) == null) {
            return false;
        }

        if(form.host.getConsentStatus() == 3) {
            ready = true;
        }

        return ready;
    }
}
