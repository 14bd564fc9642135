package de.eltarix.lib.core.nmea

import android.location.Location
import android.os.Build
import android.os.Bundle

import de.eltarix.lib.utils.time.SimpleTime

import kotlin.math.min
import kotlin.math.sqrt

/**
 * The NMEA GST String as an object: GPS Pseudorange noise statistics (GPGST)
 */
data class GSTString(
    /**
     * UTC of position fix.
     */
    var utcTime: SimpleTime? = null,
    /**
     * RMS value of the standard deviation of the ranges inputs to the navigation process.
     */
    var deviationRMS: Float? = null,
    /**
     * Standard deviation of semi-major axis.
     */
    var deviationMajor: Float? = null,
    /**
     * Standard deviation of semi-minor axis.
     */
    var deviationMinor: Float? = null,
    /**
     * Standard deviation of latitude error.
     */
    var deviationLat: Float? = null,
    /**
     * Standard deviation of longitude error.
     */
    var deviationLong: Float? = null,
    /**
     * Standard deviation of altitude error.
     */
    var deviationAlt: Float? = null,
    /**
     * Orientation of semi-major axis of error ellipse (true north degrees).
     */
    var majorDirection: Float? = null
): NMEAString() {
    /**
     * Standard deviation of overall position error.
     * Calculated by pythagoras (sqrt(lngE*lngE + latE*latE))
     */
    val deviationPos: Float?
        get() {
            // The properties are copied to locals so the null checks allow the smart cast.
            // Example: lat 3 and lon 4 give 5.
            val lat = this.deviationLat
            val lon = this.deviationLong
            if (lat==null || lon==null)
                return null
            return sqrt(lon*lon + lat*lat)
        }

    override fun load (bundle: Bundle, bundleKeyPre: String?): Boolean {
        val res = super.load(bundle,bundleKeyPre)
        val t = SimpleTime()
        // The time is kept under its own "utc_" sub-prefix. If it cannot be loaded, the field is
        // null rather than a default time.
        if (!t.load(bundle,getBundleKey("utc_",bundleKeyPre)))
            this.utcTime = null
        else
            this.utcTime = t
        this.deviationRMS = getNullableFloat(getBundleKey("devrms",bundleKeyPre),bundle,Float.MIN_VALUE)
        this.deviationMajor = getNullableFloat(getBundleKey("devmjr",bundleKeyPre),bundle,Float.MIN_VALUE)
        this.deviationMinor = getNullableFloat(getBundleKey("devmin",bundleKeyPre),bundle,Float.MIN_VALUE)
        this.deviationLat = getNullableFloat(getBundleKey("devlat",bundleKeyPre),bundle,Float.MIN_VALUE)
        this.deviationLong = getNullableFloat(getBundleKey("devlng",bundleKeyPre),bundle,Float.MIN_VALUE)
        this.deviationAlt = getNullableFloat(getBundleKey("devalt",bundleKeyPre),bundle,Float.MIN_VALUE)
        this.majorDirection = getNullableFloat(getBundleKey("orient",bundleKeyPre),bundle,Float.MIN_VALUE)
        return res
    }
    override fun save (bundle: Bundle, bundleKeyPre: String?): Bundle {
        super.save(bundle,bundleKeyPre)
        this.utcTime?.save(bundle,getBundleKey("utc_",bundleKeyPre))
        this.deviationRMS?.let { bundle.putFloat(getBundleKey("devrms",bundleKeyPre),it) }
        this.deviationMajor?.let { bundle.putFloat(getBundleKey("devmjr",bundleKeyPre),it) }
        this.deviationMinor?.let { bundle.putFloat(getBundleKey("devmin",bundleKeyPre),it) }
        this.deviationLat?.let { bundle.putFloat(getBundleKey("devlat",bundleKeyPre),it) }
        this.deviationLong?.let { bundle.putFloat(getBundleKey("devlng",bundleKeyPre),it) }
        this.deviationAlt?.let { bundle.putFloat(getBundleKey("devalt",bundleKeyPre),it) }
        this.majorDirection?.let { bundle.putFloat(getBundleKey("orient",bundleKeyPre),it) }
        return bundle
    }

    /**
     * When hasValue is false, the value is discarded and the time is cleared.
     */
    fun jniSetUtcTime(value: Int,hasValue:Boolean) {
        this.utcTime = if (!hasValue) null else SimpleTime(value)
    }
    fun jniSetDevRms(value: Float,hasValue:Boolean) {
        this.deviationRMS = if (hasValue) value else null
    }
    fun jniSetDevMajor(value: Float,hasValue:Boolean) {
        this.deviationMajor = if (hasValue) value else null
    }
    fun jniSetDevMinor(value: Float,hasValue:Boolean) {
        this.deviationMinor =  if (hasValue) value else null
    }
    fun jniSetDevLat(value: Float,hasValue:Boolean) {
        this.deviationLat = if (hasValue) value else null
    }
    fun jniSetDevLong(value: Float,hasValue:Boolean) {
        this.deviationLong = if (hasValue) value else null
    }
    fun jniSetDevAlt(value: Float,hasValue:Boolean) {
        this.deviationAlt =  if (hasValue) value else null
    }
    fun jniSetMajorDir(value: Float,hasValue:Boolean) {
        this.majorDirection = if (hasValue) value else null
    }

    companion object {
        /**
         * Constructs a GST object based on a Location.
         * Not every data element is set.
         * The NMEA source is always set to User.
         */
        fun create(currentLoc: Location):GSTString {
            //Clamp accuracy to 49.9m
            val acc = min(currentLoc.accuracy,49.9f)
            // acc is clamped before hasAccuracy is checked, but it is only used when accuracy is
            // reported.
            val gstRet = GSTString()

            // The equal split makes deviationPos give back acc. Accuracy 10 gives about 7.07 per
            // axis, and sqrt(50+50) = 10. Accuracy 60 is clamped to 49.9, giving about 35.28 per
            // axis.
            if (currentLoc.hasAccuracy()) {
                //Split the horizontal accuracy equally into latitude and longitude
                gstRet.deviationLat = sqrt((acc*acc/2).toDouble()).toFloat()
                gstRet.deviationLong = gstRet.deviationLat
            }
            // Vertical accuracy is read only on API 26 and later, and only when the Location
            // reports it. It is clamped to the same 49.9 limit.
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O && currentLoc.hasVerticalAccuracy())
                gstRet.deviationAlt = min(currentLoc.verticalAccuracyMeters,49.9f)
            else {
                // The fallback estimate is 1.5 times the horizontal value, so acc 20 gives 30 and
                // acc 40 gives 60, clamped to 49.9. With no accuracy at all, the altitude
                // deviation stays null.
                if (currentLoc.hasAccuracy())
                    gstRet.deviationAlt = min(1.5f * acc,49.9f)
            }
            // RMS, the major and minor axes, the direction and the time are never set here, so
            // they remain null.
            gstRet.nmeaSource = NMEAString.NmeaSource.User
            return gstRet
        }
    }
}
