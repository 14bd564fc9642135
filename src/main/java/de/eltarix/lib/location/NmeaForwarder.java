/*
 * Adapts OnNmeaMessageListener callbacks to GnssListener.onNmeaString and swaps the argument order
 * so the timestamp comes first.
 */
package de.eltarix.lib.location;

import android.location.OnNmeaMessageListener;

/**
 * Forwards NMEA messages to a GnssListener.
 */
public final class NmeaForwarder implements OnNmeaMessageListener {
  public final GnssListener listener;

  public NmeaForwarder (final GnssListener module) {
    listener = module;
  }

  @Override
  public final void onNmeaMessage (final String message, final long timestamp) {
    listener.onNmeaString(timestamp, message);
  }
}
