/*
 * Static one-line wrappers around Android framework calls; GnssListener registers its NMEA
 * forwarder through addNmeaListenerCompat.
 */
package de.eltarix.lib.location;

import android.location.LocationManager;
import android.os.LocaleList;
import android.widget.Toolbar;

import java.util.Comparator;
import java.util.PriorityQueue;

public abstract class LocationCompat {

  /**
   * Registers the NMEA forwarder without a handler.
   */
  public static boolean addNmeaListenerCompat (
    final LocationManager locMgr,
    final NmeaForwarder nmeaFwd
  ) {
    // A null handler lets the LocationManager deliver messages on the calling thread's looper.
    return locMgr.addNmeaListener(nmeaFwd, null);
  }


  public static boolean localeListEquals (
    final Object localeList1,
    final LocaleList localeList2
  ) {
    // The comparison is called on localeList2, so localeList1 may be any object or null, while a
    // null localeList2 throws.
    return localeList2.equals(localeList1);
  }

  public static PriorityQueue createPriorityQueue (Comparator comparator) {
    return new PriorityQueue<>(comparator);
  }

  public static void resetToolbarTitleMargin (final Toolbar toolbar) {
    toolbar.setTitleMarginStart(0);
  }
}
