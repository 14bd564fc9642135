package de.eltarix.lib.core.nmea

import android.os.Bundle

import de.eltarix.lib.utils.time.SimpleDate
import de.eltarix.lib.utils.time.SimpleTime

/**
 * GPZDA  - UTC Date / Time and Local Time Zone
 *
 *** NMEA 0183 Standard For Interfacing Marine Electronic Devices ***
 * Section 6: Sentence Formats Table: Approved Transducer Sentences and Formatters
 * 32 - UTC Date / Time and Local Time Zone
 *
 *  UTC, day, month, year and local time zone.
 *--------------------------------------------------------------------------------------------------------------------------------
 *                                                  1         2  3  4    5  6  7
 *                                                  |         |  |  |    |  |  |
 *                                                  $--ZDA,hhmmss.ss,xx,xx,xxxx,xx,xx*hh
 *
 *------------------------------------------------------------------------------------------------------------------
 * Field No.
 *      1	UTC time, hours, minutes and seconds (hh,mm,ss.ss)
 *      2	Day, 01 to 31 (DD)
 *      3	Month, 01 to 12 (MM)
 *      4	Year (CCYY)
 *      5	Local zone hours to be added to UTC to arrive at local time (HH)
 *      6	Local zone minutes to be added to UTC to arrive at local time (NN)
 *      7	Checksum
 * Note: "xx" fields shown above are null fields
 *
 */
data class ZDAString (
    var utcTime: SimpleTime? = null,
    var utcDate: SimpleDate? = null,
    var localZoneHours: Byte? = null,
    var localZoneMinutes: Byte? = null
) : NMEAString() {

    /**
     * Time and date are kept only if their own load succeeds. The returned flag comes from the
     * base class alone.
     */
    override fun load(bundle: Bundle, prefix: String?): Boolean {

        val loaded = super.load(bundle, prefix)

        val time = SimpleTime( )
        utcTime = if( time.load( bundle, getBundleKey("utm_", prefix)))
            time
        else
            null

        val date = SimpleDate( )
        utcDate = if( date.load( bundle, getBundleKey("udt_", prefix)))
            date
        else
            null

        // Offsets are signed bytes, so a zone that is subtracted from UTC fits, e.g. -5 hours.
        // These keys must stay in step with save.
        localZoneHours = getNullableByte(getBundleKey("lzh", prefix), bundle, 0)
        localZoneMinutes = getNullableByte(getBundleKey("lzm", prefix), bundle, 0)

        return loaded
    }

    /**
     * A null offset writes no key, so save never stores a made-up zero for an unknown zone.
     */
    override fun save(bundle: Bundle, prefix: String?): Bundle {
        super.save(bundle, prefix)

        utcTime?.save(bundle, getBundleKey("utm_", prefix))
        utcDate?.save(bundle, getBundleKey("udt_", prefix))

        localZoneHours?.let {
            bundle.putByte( getBundleKey("lzh", prefix), it) }
        localZoneMinutes?.let {
            bundle.putByte( getBundleKey("lzm", prefix), it) }

        return bundle
    }

    /* content methods used by native code */

    fun jniSetUtcTime(value: Int, isSet: Boolean) {
        utcTime = if (isSet) SimpleTime(value) else null
    }

    fun jniSetUtcDate(value: Int, isSet: Boolean) {
        utcDate = if (isSet) SimpleDate(value) else null
    }

    /**
     * Native code passes a flag because a primitive Byte cannot be null; isSet false clears the
     * offset.
     */
    fun jniSetZoneHours(value: Byte, isSet: Boolean) {
        localZoneHours = if (isSet) value else null
    }

    fun jniSetZoneMinutes(value: Byte, isSet: Boolean) {
        localZoneMinutes = if (isSet) value else null
    }

}
