/*
 * Holds the true heading of an HDT sentence; native code sets it through jniSetHeading, and load
 * and save move it through an Android Bundle under the prefixed "hdt" key.
 */
package de.eltarix.lib.core.nmea

import android.os.Bundle

/* HDT ---------------------------------------------
       1  2 3
    $HEHDT,x.x,T*hh<CR><LF>
    Field Number:
     1) Heading, degrees True
     2) T = True
     3) Checksum
 */
data class HDTString(
    var heading: Float? = null
): NMEAString() {

    /**
     * An invalid reading clears heading to null.
     */
    @Suppress("unused")
    fun jniSetHeading(heading: Float, valid: Boolean) { this.heading = if (valid) heading else null }

    override fun load(data: Bundle, prefix: String?): Boolean {
        val result: Boolean = super.load(data, prefix)
        heading = getNullableFloat(getBundleKey("hdt", prefix), data, Float.MIN_VALUE)
        return result
    }

    override fun save(data: Bundle, prefix: String?): Bundle {
        super.save(data, prefix)
        // A null heading writes no key.
        heading?.let { data.putFloat(getBundleKey("hdt", prefix), it) }
        return data
    }
}
