package de.eltarix.lib.core.coord

import android.os.Bundle

import de.eltarix.lib.core.units.Units
import de.eltarix.lib.utils.ext.NumExtensionsKt.equalsDelta

import java.util.Locale

/**
 * Holds a UTM coordinate in meter, a regional plane coordinate or any metric
 * coordinate values in the same unit ...
 *
 * @param easting Related "x" coordinate. [double]
 * @param northing Related "y" coordinate. [double]
 * @param altitude Equals the local height to the in-land reference plane the coordinate belongs to. [double]
 * @param errorCode Common result or error code to describe the result state when a region or other data is verified. [Int]
 *
 * @property easting [Double] (default: 0.0)
 * @property northing [Double] (default: 0.0)
 * @property altitude [Double] (default: 0.0)
 * @property errorCode [Int] (default: 0)
 */
data class CoordLocal(var easting : Double = 0.0,
                      var northing : Double = 0.0,
                      var altitude : Double = 0.0,
                      var errorCode : Int = 0)
{
    /**
     * Compares two CoorLocal instances. (override function)
     * The error codes must match, the coordinate values are compared with a delta of 1e-6.
     *
     * @param other Second object check for equality. [CoordLocal]
     *
     * @return [Boolean]
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) { return true }
        // Error codes must match exactly, while each coordinate only has to agree within 1e-6. So
        // 100.0000001 and 100.0000004 compare equal.
        return when (other) {
            is CoordLocal -> (errorCode == other.errorCode) &&
                             equalsDelta(easting, other.easting, 1e-6) &&
                             equalsDelta(northing, other.northing, 1e-6) &&
                             equalsDelta(altitude, other.altitude, 1e-6)
            else -> false
        }
    }

    /**
     * Calculates a hash code for this object instance.
     *
     * @return The hash code value for this object. It is calculated from all class properties at once. [Int]
     */
    override fun hashCode(): Int {
        var result = errorCode
        result = 31 * result + easting.hashCode()
        result = 31 * result + northing.hashCode()
        result = 31 * result + altitude.hashCode()
        return result
    }

    /**
     * All coordinates allowed.
     */
    enum class Attribute { Easting, Northing, Altitude }

    /**
     * Duplicates the current instance.
     *
     * @return A new CoordLocal object with the same parameters. [CoordLocal]
     */
    fun duplicate() = CoordLocal(easting, northing, altitude, errorCode)

    /**
     * @param coord The source object with values to assign. [CoordLocal]
     */
    fun assign(coord: CoordLocal) {
        easting = coord.easting
        northing = coord.northing
        altitude = coord.altitude
        errorCode = coord.errorCode
    }

    /**
     * @param easting Value for 'easting' [double]
     * @param northing Value for 'northing' [double]
     * @param altitude Value for 'altitude' [double]
     * @param errorCode error code [int]
     */
    fun set(easting: Double, northing: Double, altitude: Double, errorCode: Int) {
        this.easting = easting
        this.northing = northing
        this.altitude = altitude
        this.errorCode = errorCode
    }

    /**
     * Formats one of the coordinate values without adding any description.
     *
     * @param attrib Selected coordinate to format. [Attribute]
     * @param fmtUnit Target unit for the number format. Check the allowed list for all supported length units. [Units.Length]
     * @param decimals Number of decimal places to format. [Int]
     *
     * @return Formatted coordinate value. [String]
     */
    fun getFormatted(attrib: Attribute, fmtUnit: Units.Length, decimals: Int): String {
        // Stored values are taken as meters. Only the unit branches below change them.
        var valueToFormat = when(attrib) {
            Attribute.Easting -> easting
            Attribute.Northing -> northing
            Attribute.Altitude -> altitude
        }
        var unitLabel = "m"

        // Foot and FootUS are both converted but get the same "ft" label, so the text alone does
        // not tell them apart.
        when(fmtUnit) {
            Units.Length.Meter -> { /* do nothing - valueToFormat is already in meter ! */ }
            Units.Length.Foot -> {
                valueToFormat = Units.getCompanion().meterToUnit(fmtUnit, valueToFormat)
                unitLabel = "ft"
            }
            Units.Length.FootUS -> {
                valueToFormat = Units.getCompanion().meterToUnit(fmtUnit, valueToFormat)
                unitLabel = "ft"
            }
        }

        // decimals is spliced into the pattern itself. With decimals 2 and Meter, 1234.5678
        // becomes "1234.57m" through "%.2fm". A negative count makes the pattern invalid and
        // String.format throws. Locale.US keeps the point as the decimal separator on every device
        // locale.
        return String.format(Locale.US, "%.${decimals}f${unitLabel}", valueToFormat)
    }

    /**
     * Tries to load all coordinate values from bundle items.
     *
     * @param b This bundle instance hold all related items. [Bundle]
     * @param preKey (optional) This keyword qualifier expands the bundle Id to a unique Id for the related module or plugin. [String]   e.g. "techm_" will transform the key qualifier to "techm_est", "techm_nor" ...
     * @param valDef (optional) default value for each coordinate in case it is missing in the bundle.
     *
     * @return True, if the bundle contains the error code item and false otherwise. [boolean]
     */
    fun load(b: Bundle, preKey: String?=null, valDef: Double=0.0): Boolean {
        // Every field is overwritten even when its key is missing: errorCode falls back to 0 and
        // the coordinates fall back to valDef. With preKey "p_" the keys become "p_err", "p_est",
        // "p_nor" and "p_alt".
        errorCode = b.getInt(if (preKey==null) "err"  else preKey+"err", 0)
        easting = b.getDouble(if (preKey==null) "est"  else preKey+"est", valDef)
        northing = b.getDouble(if (preKey==null) "nor"  else preKey+"nor", valDef)
        altitude = b.getDouble(if (preKey==null) "alt"  else preKey+"alt" , valDef)
        // The result only tells whether "err" was present. Missing coordinate keys are not
        // detected.
        return b.containsKey(if (preKey==null) "err" else preKey+"err")    // Test returns false in case that bundle is not valid or not used.
    }

    /**
     * Tries to save all coordinate values to bundle items.
     *
     * @param b This bundle instance hold all related items. [Bundle]
     * @param preKey (optional) This keyword qualifier expands the bundle Id to a unique Id for the related module or plugin. [String]   e.g. "techm_" will transform the key qualifier to "techm_est", "techm_nor" ...
     */
    fun save(b: Bundle, preKey: String?=null) {
        // Writes exactly the keys load() reads, so save then load with the same preKey restores
        // all four values.
        b.putInt(if (preKey==null) "err" else preKey+"err", errorCode)
        b.putDouble(if (preKey==null) "est" else preKey+"est", easting)
        b.putDouble(if (preKey==null) "nor" else preKey+"nor", northing)
        b.putDouble(if (preKey==null) "alt" else preKey+"alt", altitude)
    }

    /**
     * @override Adds a string operator to screen class content.
     *
     * @return Readable result string. [String]
     */
    override fun toString(): String {
        // Always three decimals with Locale.US. The error code is appended in hex only when
        // nonzero, e.g. 255 gives " [0xFF]".
        var result = String.format(Locale.US, "CoordLocal(%.3f,%.3f,%.3f)", easting, northing, altitude)
        if (errorCode!=0) result += String.format(" [0x%X]", errorCode)
        return result
    }
}
