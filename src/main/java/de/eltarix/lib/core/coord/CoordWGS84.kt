package de.eltarix.lib.core.coord

import android.os.Bundle

import de.eltarix.lib.utils.ext.NumExtensionsKt.equalsDelta

import java.util.Locale

/**
 * This data object will hold the coordinate data in GPS format.
 *
 * @param latitude Related "x" coordinate. [double]
 * @param longitude Related "y" coordinate. [double]
 * @param altitude Related altitude above MSL (mean sea level) as [double] or information for NULL (unset)
 * @param errorCode Common result or error code to describe the result state when a region or other data is verified. [Int]
 *
 * @property latitude [Double] (default: 0.0)
 * @property longitude [Double] (default: 0.0)
 * @property altitude [Double] or NULL (default: NULL)
 * @property errorCode [Int] (default: 0)
 */
data class CoordWGS84(var latitude : Double = 0.0,
                      var longitude : Double = 0.0,
                      var altitude : Double? = null,
                      var errorCode : Int = 0)
{
    /**
     * @param other Second object check for equality. [CoordWGS84]
     *
     * @return True, if error code, latitude, longitude and altitude are the same as its own. [Boolean]
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two null altitudes count as equal and exactly one null is unequal. Two set altitudes
        // must agree within 1e-12, like latitude and longitude.
        return when (other) {
            is CoordWGS84 -> (errorCode == other.errorCode) &&
                             equalsDelta(latitude, other.latitude, 1e-12) &&
                             equalsDelta(longitude, other.longitude, 1e-12) &&
                             (altitude == null && other.altitude == null || altitude?.let { this_alt -> other.altitude?.let { equalsDelta(this_alt, it, 1e-12) } } ?: false)
            else -> false
        }
    }

    /**
     * Calculates a hash code for this object instance.
     *
     * @return An hash code number for this instance. [Int]
     */
    override fun hashCode(): Int {
        var result = errorCode
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + (altitude?.hashCode() ?: 0)
        return result
    }

    fun duplicate() = CoordWGS84(latitude, longitude, altitude, errorCode)

    /**
     * @param coord The source object with values to assign. [CoordWGS84]
     */
    fun assign(coord: CoordWGS84) {
        latitude = coord.latitude
        longitude = coord.longitude
        altitude = coord.altitude
        errorCode = coord.errorCode
    }

    /**
     * @param latitude Value for 'latitude' [Double]
     * @param longitude Value for 'longitude' [Double]
     * @param a Value for 'altitude' [Double]
     * @param errorCode error code [Int]
     */
    fun set(latitude: Double, longitude: Double, a: Double, errorCode: Int) {
        this.latitude = latitude
        this.longitude = longitude
        // set() always leaves a non-null altitude. Clearing it takes a direct assignment of null
        // to altitude.
        altitude = a
        this.errorCode = errorCode
    }

    /**
     * Tries to load all coordinate values from bundle items.
     *
     * @param b This bundle instance hold all related items. [Bundle]
     * @param preKey (optional) This keyword qualifier expands the bundle Id to a unique Id for the related module or plugin. [String]   e.g. "gm_" will transform the key qualifier to "gm_phi", "gm_lam", "gm_alt" ...
     *
     * @return True, if the bundle contains the error code item and false otherwise. [Boolean]
     */
    fun load(b: Bundle, preKey: String?=null): Boolean {
        errorCode = b.getInt(if (preKey==null) "err" else preKey+"err", 0)
        // A missing "alt" key restores null rather than 0.0, so an unset altitude survives a save
        // and load round trip.
        altitude = if (!b.containsKey(if (preKey==null) "alt" else preKey+"alt"))
                        null
                   else b.getDouble(if (preKey==null) "alt" else preKey+"alt", 0.0)
        // Latitude is stored under "phi" and longitude under "lam". Missing keys fall back to 0.0.
        latitude = b.getDouble(if (preKey==null) "phi"  else preKey+"phi", 0.0)
        longitude = b.getDouble(if (preKey==null) "lam" else preKey+"lam", 0.0)
        // Only the presence of "err" decides the result. Missing "phi" or "lam" keys go unnoticed.
        return b.containsKey(if (preKey==null) "err" else preKey+"err")    // Test returns false in case that bundle is not valid or not used.
    }

    /**
     * Tries to save all coordinate values to bundle items.
     *
     * @param b This bundle instance hold all related items. [Bundle]
     * @param preKey (optional) This keyword qualifier expands the bundle Id to a unique Id for the related module or plugin. [String]   e.g. "gm_" will transform the key qualifier to "gm_phi", "gm_lam", "gm_alt" ...
     */
    fun save(b: Bundle, preKey: String?=null) {
        b.putInt(if (preKey==null) "err" else preKey+"err", errorCode)
        b.putDouble(if (preKey==null) "phi" else preKey+"phi", latitude)
        b.putDouble(if (preKey==null) "lam" else preKey+"lam", longitude)
        // A null altitude writes no "alt" entry. An "alt" entry already in the bundle under that
        // key stays, and load() would read it back.
        altitude?.let { b.putDouble(if (preKey==null) "alt" else preKey+"alt", it) }
    }

    /**
     * @return An formatted text representation of this instance. [String]
     */
    override fun toString(): String {
        var result: String
        if (altitude==null) {
            // Both angles get six decimals and a degree sign, and an unset altitude prints as NULL
            // instead of a number.
            result = String.format(Locale.US, "CoordWGS84(%.6f\u00B0,%.6f\u00B0,NULL)",
                Angle(latitude).getDeg(), Angle(longitude).getDeg())
        } else {
            result = String.format(Locale.US, "CoordWGS84(%.6f\u00B0,%.6f\u00B0,%.3fm)",
                Angle(latitude).getDeg(), Angle(longitude).getDeg(), altitude)
        }
        if (errorCode!=0) result += String.format(" [0x%X]", errorCode)
        return result
    }
}
