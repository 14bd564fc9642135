package de.eltarix.lib.core.nmea

import android.os.Bundle

import de.eltarix.lib.core.coord.Point3D

/// <summary>
/// This class represents a telegram QSZ, that contains diagnostic data of internal sensors.
/// </summary>
data class QSZString(
    var gsensor: Point3D? = null,
    var battery: Int? = null
) : NMEAString() {

    /// <summary>
    /// QSZString.jniSetBattery is called to set the battery value.
    /// </summary>
    /// <param name="milliVolt">Battery value</param>
    /// <param name="valid">Flag, if the current data is valid</param>
    fun jniSetBattery(milliVolt: Int, valid: Boolean) {
        // An invalid reading clears the value rather than keeping the last one.
        battery =
            if (valid) {
                milliVolt
            } else null
    }

    /// <summary>
    /// QSZString.jniSetGSensor is called to set the G-sensor values (or to reset them, if not valid).
    /// </summary>
    fun jniSetGSensor(g1: Double, g2: Double, g3: Double, valid: Boolean) {
        if (valid) {
            // The existing Point3D is reused and only created when missing, so set() updates it in
            // place and anyone holding that reference sees the new values.
            this.gsensor ?: Point3D().also { gsensor = it }
            gsensor?.set(g1, g2, g3)
        } else {
            gsensor = null
        }
    }

    /// <summary>
    /// QSZString.Save is called to store all public (persistent) members/properties of this class in a bundle.<br/>
    /// This function has to be overriden from the base class (NMEAString).
    /// </summary>
    /// <param name="bundle">The bundle, were all data from class properties is saved to.</param>
    /// <param name="thgrp">Optional string, to be able to store multiple instance's data in one bundle.</param>
    /// <returns>The given bundle</returns>
    override fun save(bundle: Bundle, thgrp: String?): Bundle {
        super.save(bundle, thgrp)

        // The "gsr_" and "bat_" prefixes must match the keys used in load.
        gsensor?.save(bundle, getBundleKey("gsr_", thgrp))
        battery?.let { bundle.putInt(getBundleKey("bat_", thgrp), it) }
        return bundle
    }

    /// <summary>
    /// QSZString.Load is called to initialize all public (persistent) members/properties of this class from a bundle.<br/>
    /// This function has to be overriden from the base class (NMEAString).
    /// </summary>
    /// <param name="bundle">The bundle, were all data for class properties is loaded from.</param>
    /// <param name="thgrp">Optional string, to be able to use multiple instance's data from one bundle.</param>
    /// <returns>The return value from NMEAString.Load (base class)</returns>
    override fun load(bundle: Bundle, thgrp: String?): Boolean {
        val ok = super.load(bundle, thgrp)
        // If the base load fails, both fields are cleared so no values remain from earlier state.
        if (ok) {
            // The result of Point3D.load is ignored, so gsensor is always non-null after a
            // successful base load.
            gsensor = Point3D().also { it.load(bundle, getBundleKey("gsr_", thgrp)) }
            battery = getNullableInt(getBundleKey("bat_", thgrp), bundle, 0)
        } else {
            gsensor = null
            battery = null
        }
        return ok
    }
}
