/*
 * Wraps the Android LocationManager to deliver GPS fixes, NMEA sentences and satellite status to
 * one NmeaLocWatcher. The start calls nest: watchGNSS runs watchNMEA, which runs watchLocation.
 * Each outer layer adds its own listener on the shared m_LocationMgr only after the inner layer
 * succeeded. Any failure calls stop, which unregisters everything and clears the manager and the
 * watcher. A non-null m_LocationMgr marks an active session, so a second start is logged and
 * reported as success without registering anything again.
 */
package de.eltarix.lib.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;

import de.eltarix.lib.base.activity.ActivityHelpers;
import de.eltarix.lib.tracelog.Logger;
import kotlin.text.StringsKt;

public final class NmeaLocationMgr extends GnssListener  implements LocationListener {

  private LocationManager m_LocationMgr;

  /**
   * Receiver of all forwarded events; while it is null, callbacks are dropped, although
   * onLocationChanged still stores the fix.
   */
  private NmeaLocWatcher  m_NmeaLocWatcher;

  /**
   * The update interval given at start, passed along with every location so the watcher knows the
   * requested rate.
   */
  private long m_UpdateInMs;

  /**
   * Only onLocationChanged must be implemented; the NMEA and status callbacks default to doing
   * nothing.
   */
  public interface NmeaLocWatcher {
    void onLocationChanged (Location location, long lUpdateInMs);
    default void onNmeaDataString (String strNmea, long timeStamp) { /* ignore */}
    default void onNmeaGnssStatus (GnssStatus status) { /* ignore */}
    default void onNmeaGpsStatus (@SuppressWarnings("deprecation") GpsStatus status) { /* ignore */}
  }

  private Location currentLocation;

  public final Location getCurrentLocation () {
    return currentLocation;
  }

  public final void setCurrentLocation (final Location currentLocation) {
    this.currentLocation = currentLocation;
  }

  @Override
  public final void onGnssStatus (final GnssStatus status) {
    // Reads the field into a local once, so a stop on another thread between the check and the
    // call cannot cause a null dereference.
    final NmeaLocWatcher locWatcher = m_NmeaLocWatcher;
    if ((locWatcher != null)) {
      locWatcher.onNmeaGnssStatus(status);
    }
  }

  @SuppressWarnings ("deprecation")
  @Override
  public final void onGpsStatus (final GpsStatus status) {
    final NmeaLocWatcher locWatcher = m_NmeaLocWatcher;
    if ((locWatcher != null)) {
      locWatcher.onNmeaGpsStatus(status);
    }
  }

  @Override
  public final void onLocationChanged (final Location location) {
    // Stored before the watcher check, so getCurrentLocation reflects the latest fix even when no
    // watcher is set.
    currentLocation = location;

    final NmeaLocWatcher locWatcher = m_NmeaLocWatcher;
    if (locWatcher != null) {
      locWatcher.onLocationChanged(location, m_UpdateInMs);
    }
  }

  @Override
  public final void onNmeaString (final long timeStamp, String strNmea) {
    final NmeaLocWatcher locWatcher = m_NmeaLocWatcher;
    if (locWatcher != null) {
      // Sentences shorter than two characters pass through unchanged. Otherwise a sentence ending
      // in "\n" alone has '\r' missing at length-2, so it is trimmed and "\r\n" is appended; one
      // already ending in "\r\n" is kept as is.
      int lenNmea = strNmea.length();
      if (lenNmea >= 2) {
        // Make sure the sentence ends with CR/LF
        boolean noLineBreak = (strNmea.charAt(lenNmea - 2) == '\r')
          ? (strNmea.charAt(lenNmea - 1) != '\n')
          : true;
        if (noLineBreak) {
          strNmea = StringsKt.trim((CharSequence) strNmea).toString() + "\r\n";
        }
      }
      locWatcher.onNmeaDataString(strNmea, timeStamp);
    }
  }

  @Override
  public final void onProviderDisabled (final String provider) {
    Logger.INSTANCE.d(provider);
  }

  @Override
  public final void onProviderEnabled (final String provider) {
    Logger.INSTANCE.d(provider);
  }

  @SuppressWarnings ("deprecation")
  @Override
  public final void onStatusChanged (final String provider, final int status, final Bundle extras) {
    // From API 29 on, only a marker is logged and the status value is ignored.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // Status callback is deprecated from API 29 on
      Logger.INSTANCE.d("Deprecated");
    }
    else {
      switch (status) {
        case LocationProvider.OUT_OF_SERVICE: {
          Logger.INSTANCE.d("Status: out-of-service");
          break;
        }

        case LocationProvider.TEMPORARILY_UNAVAILABLE: {
          Logger.INSTANCE.d("Status: temp-unavailable");
          break;
        }

        case LocationProvider.AVAILABLE: {
          // Nothing to log
          break;
        }

        default: {
          Logger.INSTANCE.d("Status: " + status);
          break;
        }
      }
    }
  }

  @SuppressLint ("MissingPermission")
  private LocationManager startLocManager (
    final Context appCtx,
    final long updateInMs
  ) {
    // Only the first start registers; a later call while connected returns null, which callers
    // treat as failure.
    if (m_LocationMgr == null) {
      try {
        Object lmObj = appCtx.getSystemService(Context.LOCATION_SERVICE);
        LocationManager locationMgr = (lmObj instanceof LocationManager) ? (LocationManager)lmObj : null;
        if (locationMgr != null) {
          // Register the listener with the Location Manager to receive location updates
          Logger.INSTANCE.d("Request update: " + Long.toString(updateInMs) + "ms");
          // Requests GPS updates at the given interval with a 0.01 m minimum distance, so nearly
          // every fix is reported.
          locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateInMs, 0.01f, this);
          locationMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
          // Stored only after registration succeeded, so a throwing request leaves the manager
          // null.
          m_LocationMgr = locationMgr;
          m_UpdateInMs = updateInMs;
          return locationMgr;
        }
        else {
          // Location service not available
          Logger.INSTANCE.e("Can't get system-service: LOCATION_SERVICE");
        }
      }
      catch (Exception e) {
        Logger.INSTANCE.ex(e);
      }
    }
    else {
      Logger.INSTANCE.d("NMEA-Location-API already connected");
    }

    return null;
  }

  public final void stop () {
    if (m_LocationMgr != null) {
      try {
        // Unregister listener
        removeListeners(m_LocationMgr);
        m_LocationMgr.removeUpdates(this);
      }
      catch (Exception e) {
        Logger.INSTANCE.ex(e);
      }
    }
    // Cleared even if unregistering threw, so a later watch call can start a fresh session.
    m_LocationMgr = null;
    m_NmeaLocWatcher = null;
  }

  public final boolean watchGNSS (
    final Context appCtx,
    final long updateInMs,
    final NmeaLocWatcher locWatcher
  ) {
    boolean res = true;

    if (m_LocationMgr != null) {
      Logger.INSTANCE.d("Location listener already active");
    }
    else if (watchNMEA(appCtx, updateInMs, locWatcher)) {
      // Re-checks the manager because watchNMEA returns true without starting anything when a
      // session already exists.
      res = (m_LocationMgr != null) ? addListenerGNSS(m_LocationMgr) : false;
    }
    else {
      res = false;
    }

    if (!res) {
      Logger.INSTANCE.d("Can't start GNSS watcher");
      stop();
    }

    return res;
  }

  public final boolean watchLocation (
    final Context appCtx,
    final long updateInMs,
    final NmeaLocWatcher locWatcher
  ) {
    boolean res;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // From API 23 on, fine-location permission must be granted at runtime; without it nothing is
      // started.
      if (ActivityHelpers.checkContextFineLocationPermission(appCtx) != PackageManager.PERMISSION_GRANTED) {
        Logger.INSTANCE.e("Start location updates: missing ACCESS permission");
        res = false;
      }
      else {
        res = true;
      }
    }
    else {
      res = true; // Handle as ok
    }

    if ((res) && (m_LocationMgr != null)) {
      Logger.INSTANCE.d("Location listener already active");
    }
    else if (res) {
      if (startLocManager(appCtx, updateInMs) != null) {
        // Clears any fix from an earlier session before installing the new watcher.
        currentLocation = null;
        m_NmeaLocWatcher = locWatcher;
      }
      else {
        Logger.INSTANCE.e("Can't start location listener");
        stop();
        res = false;
      }
    }

    return res;
  }

  public final boolean watchNMEA (
    final Context appCtx,
    final long updateInMs,
    final NmeaLocWatcher locWatcher
  ) {
    boolean res = true;

    if (m_LocationMgr != null) {
      Logger.INSTANCE.d("Location listener already active");
    }
    else if (watchLocation(appCtx, updateInMs, locWatcher)) {
      // A true result from watchLocation also covers the case where a session was already active.
      res = (m_LocationMgr != null) ? addListenerNMEA(m_LocationMgr) : false;
    }
    else {
      res = false;
    }

    if (!res) {
      Logger.INSTANCE.d("Can't start NMEA watcher");
      stop();
    }

    return res;
  }
}
