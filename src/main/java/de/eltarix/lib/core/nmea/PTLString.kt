package de.eltarix.lib.core.nmea

import android.os.Bundle

import de.eltarix.lib.core.coord.CoordLocal
import de.eltarix.lib.core.enums.RtcmEnums

/// <summary>
/// This class represents a telegram PTL, that contains local data for a sensor.
/// </summary>
data class PTLString(
    var coord: CoordLocal? = null,
    var gga: GGAString? = null,
    var fixMode: RtcmEnums.FixMode? = null,
    var fixEasting: Int? = null,
    var fixNorthing: Int? = null,
    var fixHeight: Int? = null
) : NMEAString() {

    /// <summary>
    /// PTLString.jniSetCoordinate is called from the native code to set the local coordinate (or to reset it, if not valid).
    /// </summary>
    fun jniSetCoordinate(x: Double, y: Double, z: Double, valid: Boolean) {
        // A fresh CoordLocal is built on every valid call and takes the current errorCode; an
        // invalid call drops the coordinate instead of keeping the previous one.
        coord =
            if (valid) CoordLocal(x, y, z, errorCode)
            else null
    }

    /// <summary>
    /// PTLString.jniSetFixMode is called to set the FixMode from its string representation.
    /// </summary>
    fun jniSetFixMode(strMode: String) {
        // The same conversion is used in load, so the string form written by save must be one
        // jniGetFixMode accepts.
        fixMode = RtcmEnums.INSTANCE.jniGetFixMode(strMode)
    }

    /// <summary>
    /// PTLString.jniSetFixShift is called to set the Easting/Northing/Height values (or to reset them, if not valid).
    /// </summary>
    fun jniSetFixShift(easting: Int, northing: Int, height: Int, valid: Boolean) {
        // The three shift values are always set or cleared together, so they are either all
        // present or all null.
        if (valid) {
            fixEasting = easting
            fixNorthing = northing
            fixHeight = height
        } else {
            fixEasting = null
            fixNorthing = null
            fixHeight = null
        }
    }

    /// <summary>
    /// PTLString.Save is called to store all public (persistent) members/properties of this class in a bundle.<br/>
    /// This function has to be overriden from the base class (NMEAString).
    /// </summary>
    /// <param name="bundle">The bundle, were all data from class properties is saved to.</param>
    /// <param name="thgrp">Optional string, to be able to store multiple instance's data in one bundle.</param>
    /// <returns>The given bundle</returns>
    override fun save(bundle: Bundle, thgrp: String?): Bundle {
        super.save(bundle, thgrp)

        // Nested objects write under their own prefixed keys, so their entries do not collide with
        // this class's keys in a shared bundle. Null members write nothing.
        coord?.save(bundle, getBundleKey("ptl_", thgrp))
        gga?.save(bundle, getBundleKey("gga_", thgrp))
        // Stored as its toString form and read back through jniGetFixMode, so both sides must use
        // the same text.
        fixMode?.let { bundle.putString(getBundleKey("mode", thgrp), it.toString()) }
        fixEasting?.let { bundle.putInt(getBundleKey("fix_est", thgrp), it) }
        fixNorthing?.let { bundle.putInt(getBundleKey("fix_nor", thgrp), it) }
        fixHeight?.let { bundle.putInt(getBundleKey("fix_alt", thgrp), it) }
        return bundle
    }

    /// <summary>
    /// PTLString.Load is called to initialize all public (persistent) members/properties of this class from a bundle.<br/>
    /// This function has to be overriden from the base class (NMEAString).
    /// </summary>
    /// <param name="bundle">The bundle, were all data for class properties is loaded from.</param>
    /// <param name="thgrp">Optional string, to be able to use multiple instance's data from one bundle.</param>
    /// <returns>The return value from NMEAString.Load (base class)</returns>
    override fun load(bundle: Bundle, thgrp: String?): Boolean {
        // The fields below are read whether or not the base load succeeded; its result is only
        // passed through.
        val ok = super.load(bundle, thgrp)
        val coord1 = CoordLocal()
        // A temporary object is loaded and kept only if its own load reports success; otherwise
        // coord becomes null.
        coord = if (coord1.load(bundle, getBundleKey("ptl_", thgrp))) coord1 else null
        val gga1 = GGAString()
        gga = if (gga1.load(bundle, getBundleKey("gga_", thgrp))) gga1 else null
        fixEasting = getNullableInt(getBundleKey("fix_est", thgrp), bundle, 0)
        fixNorthing = getNullableInt(getBundleKey("fix_nor", thgrp), bundle, 0)
        fixHeight = getNullableInt(getBundleKey("fix_alt", thgrp), bundle, 0)
        val strFixMode = getNullableString(getBundleKey("mode", thgrp), bundle)
        fixMode = RtcmEnums.INSTANCE.jniGetFixMode(strFixMode)
        return ok
    }
}
