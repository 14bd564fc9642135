package de.eltarix.lib.location;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;

import de.eltarix.lib.tracelog.Logger;

/**
 * Base for receiving GNSS status and NMEA sentences. Subclasses implement the three callbacks; the
 * API level at registration decides which callback fires.
 */
public abstract class GnssListener {

  /**
   * Holds a GnssStatus.Callback on API 24+ and a GpsStatus.Listener below it. The same instance is
   * needed to unregister.
   */
  @SuppressWarnings ("deprecation")
  private Object              m_StatusListener;
  /**
   * Holds a NmeaForwarder on API 24+ and a GpsStatus.NmeaListener below it. The same instance is
   * needed to unregister.
   */
  private Object              m_NmeaListener;

  /**
   * Adds a GNSS status listener. The listener forwards the GnssStatus,
   * on older devices the GpsStatus.
   *
   * @param locMgr
   *    The LocationManager.
   *
   * @return <code>true</code> on success.
   */
  @SuppressWarnings ({"ConstantConditions", "deprecation"})
  public final boolean addListenerGNSS (final LocationManager locMgr) {
    boolean res;

    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        m_StatusListener = new GnssStatus.Callback() {
          @Override
          public void onSatelliteStatusChanged (final GnssStatus status) {
            GnssListener.this.onGnssStatus(status);
          }
        };
        res = locMgr.registerGnssStatusCallback((GnssStatus.Callback)m_StatusListener);
      }
      else {
        // Before API 24 the listener only gets an event code, so the status is fetched on
        // satellite-status events only.
        GpsStatus.Listener statusListener = event -> {
          if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            try {
              GpsStatus gpsStatus = locMgr.getGpsStatus(null);
              if (gpsStatus != null) {
                onGpsStatus(gpsStatus);
              }
            }
            catch (Exception e) {
              // Logged here so a failure is kept inside the LocationManager callback and never
              // thrown from it.
              Logger.INSTANCE.ex(e);
            }
          }
        };
        m_StatusListener = statusListener;
        res = locMgr.addGpsStatusListener(statusListener);
      }
    }
    catch (Exception e) {
      // Any exception during registration reports failure instead of propagating.
      Logger.INSTANCE.ex(e);
      res = false;
    }

    return res;
  }

  /**
   * Adds a NMEA listener. The listener forwards the respected strings.
   *
   * @param locMgr
   *    The LocationManager.
   *
   * @return <code>true</code> on success.
   */
  @SuppressWarnings ({"ConstantConditions", "deprecation"})
  public final boolean addListenerNMEA (final LocationManager locMgr) {
    boolean res;

    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        m_NmeaListener = new NmeaForwarder(this);
        res = LocationCompat.addNmeaListenerCompat(locMgr, (NmeaForwarder)m_NmeaListener);
      }
      else {
        GpsStatus.NmeaListener nmeaListener = (timeStamp, strNmea) -> onNmeaString(timeStamp, strNmea);
        m_NmeaListener = nmeaListener;
        res = locMgr.addNmeaListener(nmeaListener);
      }
    }
    catch (Exception e) {
      Logger.INSTANCE.ex(e);
      res = false;
    }

    return res;
  }

  /**
   * The field is typed Object, so the instanceof check guards the cast against the other API's
   * listener type.
   */
  @SuppressWarnings ("deprecation")
  private void removeListenerGNSS (final LocationManager locMgr) {
    if (m_StatusListener != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        if (m_StatusListener instanceof GnssStatus.Callback) {
          locMgr.unregisterGnssStatusCallback((GnssStatus.Callback)m_StatusListener);
        }
      }
      else {
        if (m_StatusListener instanceof GpsStatus.Listener) {
          locMgr.removeGpsStatusListener((GpsStatus.Listener)m_StatusListener);
        }
      }
    }
  }

  @SuppressWarnings ("deprecation")
  private void removeListenerNMEA (final LocationManager locMgr) {
    if (m_NmeaListener != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        if (m_NmeaListener instanceof OnNmeaMessageListener) {
          locMgr.removeNmeaListener((OnNmeaMessageListener)m_NmeaListener);
        }
      }
      else {
        if (m_NmeaListener instanceof GpsStatus.NmeaListener) {
          locMgr.removeNmeaListener((GpsStatus.NmeaListener)m_NmeaListener);
        }
      }
    }
  }

  /**
   * Removes the NMEA and GNSS status listeners.
   *
   * @param locMgr
   *    The LocationManager.
   *
   */
  public final void removeListeners (final LocationManager locMgr) {
    // The fields keep their listener references after removal.
    removeListenerNMEA(locMgr);
    removeListenerGNSS(locMgr);
  }

  /**
   * Called at Android/gLONASS watcher events.
   *
   * @param status
   *    Current GnssStatus.
   *
   */
  public abstract void onGnssStatus (final GnssStatus status);

  /**
   * Called at Android/GPS watcher events.
   *
   * @param status
   *    Current GpsStatus.
   *
   */
  @SuppressWarnings ("deprecation")
  public abstract void onGpsStatus (final GpsStatus status);

  /**
   * Called at Android/NMEA watcher events.
   *
   * @param strNmea
   *    NMEA data string.
   *
   * @param timeStamp
   *    NMEA data string time milliseconds.
   *
   */
  public abstract void onNmeaString (final long timeStamp, String strNmea);

}
