package de.eltarix.lib.core.nmea

import android.os.Bundle

import de.eltarix.lib.core.coord.Point3D

/// <summary>
/// This class represents a telegram RBX, that contains diagnostic data of internal sensors.
/// </summary>
data class RBXString(
    var gForce: Point3D? = null,
    var rotRate: Point3D? = null,
    var battery: Int? = null,
    var isCharging: Boolean? = null,
    var pdop: Float? = null
) : NMEAString() {

    /// <summary>
    /// Returns the input voltage; the battery value is given in 0.1V steps
    /// </summary>
    fun getInputVoltage(): Double {
        // Returns 0.0 when no battery value is set; otherwise converts 0.1V steps, e.g. 124 gives
        // 12.4 V.
        val battery = this.battery ?: return 0.0
        return (battery / 10.0)
    }

    /// <summary>
    /// RBXString.jniSetBattery is called to set the battery voltage and charging status.
    /// </summary>
    /// <param name="inputVoltage">Battery voltage in 0.1V steps</param>
    /// <param name="isCharging">Flag, if the battery is charging</param>
    fun jniSetBattery(inputVoltage: Int, isCharging: Boolean) {
        // There is no validity flag here, so both values are always overwritten.
        this.battery = inputVoltage
        this.isCharging = isCharging
    }

    /// <summary>
    /// RBXString.jniSetGForce is called to set the G-sensor values.
    /// </summary>
    fun jniSetGForce(gX: Double, gY: Double, gZ: Double) {
        // Reuses the existing Point3D and only creates one when missing; set() then updates it in
        // place.
        this.gForce ?: Point3D().also { gForce = it }
        gForce?.set(gX, gY, gZ)
    }

    /// <summary>
    /// RBXString.jniSetRotRate is called to set the rotation sensor values.
    /// </summary>
    fun jniSetRotRate(rotX: Double, rotY: Double, rotZ: Double) {
        this.rotRate ?: Point3D().also { rotRate = it }
        rotRate?.set(rotX, rotY, rotZ)
    }

    /// <summary>
    /// RBXString.jniSetPDOP is called to set the PDOP value (or to reset it, if not valid).
    /// </summary>
    /// <param name="dropInPercent">The PDOP value</param>
    /// <param name="valid">Flag, if the current data is valid</param>
    fun jniSetPDOP(dropInPercent: Float, valid: Boolean) {
        // An invalid reading clears the value rather than keeping the last one.
        pdop =
            if (valid) {
                dropInPercent
            } else null
    }

    /// <summary>
    /// RBXString.Save is called to store all public (persistent) members/properties of this class in a bundle.<br/>
    /// This function has to be overriden from the base class (NMEAString).
    /// </summary>
    /// <param name="bundle">The bundle, were all data from class properties is saved to.</param>
    /// <param name="thgrp">Optional string, to be able to store multiple instance's data in one bundle.</param>
    /// <returns>The given bundle</returns>
    override fun save(bundle: Bundle, thgrp: String?): Bundle {
        super.save(bundle, thgrp)

        // gForce, rotRate, battery, isCharging and pdop are written here; load reads the same keys.
        gForce?.save(bundle, getBundleKey("gfc_", thgrp))
        rotRate?.save(bundle, getBundleKey("rot_", thgrp))
        battery?.let { bundle.putInt(getBundleKey("bat_", thgrp), it) }
        isCharging?.let { bundle.putBoolean(getBundleKey("chg_", thgrp), it) }
        pdop?.let { bundle.putFloat(getBundleKey("pdp_", thgrp), it) }
        return bundle
    }

    /// <summary>
    /// RBXString.Load is called to initialize all public (persistent) members/properties of this class from a bundle.<br/>
    /// This function has to be overriden from the base class (NMEAString).
    /// </summary>
    /// <param name="bundle">The bundle, were all data for class properties is loaded from.</param>
    /// <param name="thgrp">Optional string, to be able to use multiple instance's data from one bundle.</param>
    /// <returns>The return value from NMEAString.Load (base class)</returns>
    override fun load(bundle: Bundle, thgrp: String?): Boolean {
        val ok = super.load(bundle, thgrp)
        if (ok) {
            // Both objects are created before loading, so after a successful base load they are
            // non-null even when their keys are absent.
            gForce = Point3D()
            rotRate = Point3D()
            gForce?.load(bundle, getBundleKey("gfc_", thgrp))
            rotRate?.load(bundle, getBundleKey("rot_", thgrp))
            battery = getNullableInt(getBundleKey("bat_", thgrp), bundle, 0)
            val chgKey = getBundleKey("chg_", thgrp)
            isCharging = if (bundle.containsKey(chgKey)) bundle.getBoolean(chgKey) else null
            val pdpKey = getBundleKey("pdp_", thgrp)
            pdop = if (bundle.containsKey(pdpKey)) bundle.getFloat(pdpKey) else null
        } else {
            gForce = null
            rotRate = null
            battery = null
            isCharging = null
            pdop = null
        }
        return ok
    }
}
