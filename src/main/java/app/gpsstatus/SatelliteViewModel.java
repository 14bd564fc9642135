/*
 * Backs the satellite tab with three live outputs: the in-use count text, the in-view count text
 * and the satellite list. init sets placeholder texts, subscribes to the shared NMEA model and
 * posts the current data once. After that, only GSV updates refresh the outputs, and a device
 * source change resets them all to placeholders. close unsubscribes, so the model stops calling
 * back after the tab is closed.
 */
package app.gpsstatus;

import android.content.Context;
import android.content.res.Resources;

import androidx.lifecycle.MutableLiveData;

import de.eltarix.gpsconnector.R;
import de.eltarix.lib.core.enums.DeviceEnums;
import de.eltarix.lib.core.nmea.GSVString;
import de.eltarix.lib.core.nmea.NMEAModel;
import de.eltarix.lib.core.nmea.NMEAString;
import de.eltarix.lib.core.nmea.NMEAUnion;
import de.eltarix.lib.mvvm.binding.livedata.LiveTextInfo;
import de.eltarix.lib.mvvm.model.TabFragmentViewModel;
import de.eltarix.lib.tracelog.Logger;

import app.gps.AppModelHolder;
import app.gps.LicenceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SatelliteViewModel extends TabFragmentViewModel implements NMEAModel.INMEAUpdate, NMEAModel.INMEAStatus
{
    /**
     * Its extra text holds the placeholder posted whenever no in-use count is known. init sets it
     * to the text_noData string.
     */
    final public LiveTextInfo satCountText = new LiveTextInfo();
    /**
     * Its placeholder is an empty string, so an unknown in-view count shows as blank.
     */
    final public LiveTextInfo viewSatCountText = new LiveTextInfo();
    /**
     * Never posted as null: an empty list stands for no satellite data.
     */
    final public MutableLiveData<List<GSVString.SatInfo>> satellites = new MutableLiveData<>();
    public final LicenceModel dataModel;

    public SatelliteViewModel()
    {
        // The shared model comes from AppModelHolder; its nmeaModel is the source for registration
        // and for the initial data.
        dataModel = AppModelHolder.getAppModel();
    }


    // <editor-fold defaultstate="collapsed" desc="Members">
    public final void updateSatellites(final NMEAUnion nmeaData)
    {
        // Satellite in Use
        Short satInUse = nmeaData.getSatCountInUse();
        // A null count posts the placeholder, so the view never shows "null".
        if (null == satInUse)
            satCountText.postValue(satCountText.getExtraText());
        else
            satCountText.postValue(satInUse.toString());

        // Satellite in View
        GSVString gsvInfo = nmeaData.getGsv();
        // The in-view count comes only from the GSV part. A union without GSV data shows its
        // in-use count but a blank in-view text.
        Short viewCount = (null != gsvInfo) ? gsvInfo.getViewSatCount() : null;
        if (null == viewCount)
            viewSatCountText.postValue(viewSatCountText.getExtraText());
        else
            viewSatCountText.postValue(viewCount.toString());

        // Satellites
        List<GSVString.SatInfo> satList = (null != gsvInfo) ? gsvInfo.getSatellites() : null;
        // Replaced with an empty list so that observers always receive a list.
        if (null == satList)
            satList = new ArrayList<>();
        // postValue may be called from any thread; only the last value posted before the main
        // thread runs is delivered.
        satellites.postValue(satList);
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Lifecycle">
    @Override // de.eltarix.lib.mvvm.model.TabFragmentViewModel
    public final boolean init(Context actCtx)
    {
        // When the base init returns true, this returns at once, without setting texts or
        // registering listeners.
        if (super.init(actCtx))
            return(true);
        Resources res = actCtx.getResources();
        // The placeholders must be set before updateSatellites below, which posts them for missing
        // values.
        satCountText.setExtraText(res.getString(R.string.text_noData));
        viewSatCountText.setExtraText("");

        // Listen data model changes
        NMEAModel nmeaModel = dataModel.nmeaModel;
        Logger.INSTANCE.d("register NMEA-Model");
        // Registering before reading the current data means an update arriving in between is still
        // delivered, at worst shown twice.
        nmeaModel.registerStatusListener(this);
        nmeaModel.registerUpdateListener(this);

        // Show the current values
        NMEAUnion nmeaData = dataModel.nmeaModel.getNmeaData();
        updateSatellites(nmeaData);
        return(false);
    }


    @Override
    public final void close()
    {
        Logger.INSTANCE.fe();
        super.close();
        NMEAModel nmeaModel = dataModel.nmeaModel;
        nmeaModel.unregisterStatusListener(this);
        // Both listeners are removed, matching the two registrations in init.
        nmeaModel.unregisterUpdateListener(this);
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Interface INMEAUpdates (NMEA-Data-Model)">
    @Override // de.eltarix.lib.core.nmea.NMEAModel.INMEAUpdate
    public final void onNMEAChanged(NMEAUnion nmeaData, NMEAString.NmeaType recent)
    {
        // Updates from other sentence types are ignored here. A changed in-use count appears with
        // the next GSV update.
        if (NMEAString.NmeaType.Gsv == recent)
            updateSatellites(nmeaData);
    }


    @Override
    public final void onNMEADeviceData(int occuredMsgs, int latestStatus, int sourceInstSumRC)
    {/*none*/}


    @Override
    public final void onNMEADeviceSource(DeviceEnums.Source nmeaSource, DeviceEnums.Source prevSource)
    {
        Logger.INSTANCE.d(prevSource + " => " + nmeaSource);
        // Values from the previous source no longer apply, so both texts fall back to their
        // placeholders and the list empties.
        satCountText.postValue(satCountText.getExtraText());
        viewSatCountText.postValue(viewSatCountText.getExtraText());
        satellites.postValue(new ArrayList<>());
    }


    @Override
    public final void onNMEAMissing(final Map missing)
    {/*none*/}
    // </editor-fold>
}
