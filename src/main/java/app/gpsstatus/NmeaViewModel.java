/*
 * Feeds a status tab from the NMEA model. init loads a format pattern from resources into
 * statusText's extra text, registers this object as the model's status listener, and resets the
 * text and enabled flag. Device-data callbacks fill that pattern with the record count, source
 * changes reset the display, and close unregisters before the base close runs. updateRawDataFormat
 * forwards a raw-format flag to the main service's NMEA server.
 */
package app.gpsstatus;

import android.content.Context;

import app.gps.AppModelHolder;
import app.gps.LicenceModel;
import de.eltarix.gpsconnector.R;
import de.eltarix.gpsconnector.main.MainSvc;
import de.eltarix.lib.core.enums.DeviceEnums;
import de.eltarix.lib.core.nmea.NMEAModel;
import de.eltarix.lib.mvvm.binding.livedata.LiveDataField;
import de.eltarix.lib.mvvm.binding.livedata.LiveTextInfo;
import de.eltarix.lib.mvvm.model.TabFragmentViewModel;
import de.eltarix.lib.tracelog.Logger;

import java.util.Locale;

public final class NmeaViewModel extends TabFragmentViewModel
        implements NMEAModel.INMEAStatus {


    public final LiveTextInfo statusText = new LiveTextInfo();
    public final LiveDataField<Boolean> enabledState = new LiveDataField<>();

    public final LicenceModel serviceProvider;

    public NmeaViewModel() {
        serviceProvider = AppModelHolder.getAppModel();
        Logger.INSTANCE.d("ctor");
    }

    @Override
    public void close() {
        Logger.INSTANCE.fe();
        serviceProvider.nmeaModel.unregisterStatusListener(this);
        super.close();
    }

    @Override
    public boolean init(Context actCtx) {
        // When the base init returns true, this returns true at once, so no listener is registered
        // and the extra text stays unset.
        if ( super.init(actCtx) )
            return true;

        Logger.INSTANCE.d("initialize::VM");
        String txt = actCtx.getString(R.string.StrMsgNmeaDevRawSrc);
        statusText.setExtraText(txt);
        serviceProvider.nmeaModel.registerStatusListener(this);
        statusText.postValue("");
        enabledState.postValue(true);
        return false;
    }

    @Override
    public void onNMEADeviceData(int recordsCount, int artifact, int ignored) {
        // The extra text set in init is the format pattern. recordsCount / 1000. is a double, so
        // 2500 records give 2.5, and Locale.US keeps the decimal point a dot.
        String txt = statusText.getExtraText();
        String txt2 = String.format(Locale.US, txt, (recordsCount /1000.));
        // Posted even when the text is unchanged: each post lets the terminal drain new lines.
        statusText.postValueForce(txt2);
    }

    @Override
    public void onNMEADeviceSource(DeviceEnums.Source src, DeviceEnums.Source prevSrc) {
        Logger.INSTANCE.d(prevSrc+" => "+src);
        statusText.postValue("");
        enabledState.postValue(true);
    }

    public void updateRawDataFormat(Boolean formatState) {
        MainSvc svc = serviceProvider.getMainService();
        if (svc != null) {
            // An explicit argument wins. With null, only a stored FALSE disables, so an unset
            // enabledState counts as enabled. Nothing happens while the main service is null.
            boolean enabled = (formatState != null) ? formatState :
                !Boolean.FALSE.equals(enabledState.getValue());
            svc.nmeaServer.setFormatRawData(enabled);
        }
    }

}
