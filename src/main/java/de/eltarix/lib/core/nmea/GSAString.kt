/*
 * GSAString holds one GSA sentence: fix selection, fix mode, three dilution-of-precision values,
 * the used satellite PRNs and the satellite system. It moves them in and out of an Android Bundle
 * under keys built from a prefix by getBundleKey. The jniSet methods take raw values, mapping
 * strings to enum constants and taking floats with a hasValue flag, so absent or unparseable input
 * becomes null. load reuses the string and satellite setters, so Bundle input follows the same
 * null rules as direct calls.
 */
package de.eltarix.lib.core.nmea

import android.os.Bundle

/**
 * The NMEA GSA String as an object: GPS DOP and active satellites (GPGSA)
 */
data class GSAString(
    var selection: Selection? = null,
    var fixMode: FixMode? = null,
    // Dilution of Precision
    var pdop: Float? = null,         // Position dilution of precision
    var hdop: Float? = null,         // Horizontal dilution of precision
    var vdop: Float? = null,         // Vertical dilution of precision
    // List of used satellites (PRN)
    var usedSatellites :List<Short>? = null,
    var satSystem: NMEAString.SatSystem? = null
    ): NMEAString() {

    override fun load (bundle: Bundle, bundleKeyPre: String?): Boolean {
        val res = super.load(bundle,bundleKeyPre)
        jniSetSelection(getNullableString(getBundleKey("sel",bundleKeyPre),bundle))
        jniSetFixMode(getNullableString(getBundleKey("fix",bundleKeyPre),bundle))
        jniSetSatSystem(getNullableString(getBundleKey("sys",bundleKeyPre),bundle))
        this.pdop = getNullableFloat(getBundleKey("pdop",bundleKeyPre),bundle,Float.MIN_VALUE)
        this.hdop = getNullableFloat(getBundleKey("hdop",bundleKeyPre),bundle,Float.MIN_VALUE)
        this.vdop = getNullableFloat(getBundleKey("vdop",bundleKeyPre),bundle,Float.MIN_VALUE)
        // A missing "used" key becomes an empty array, which jniSetUsedSats then turns into null.
        jniSetUsedSats(bundle.getShortArray(getBundleKey("used",bundleKeyPre))?: ShortArray(0))
        return res
    }
    override fun save (bundle: Bundle, bundleKeyPre: String?): Bundle {
        super.save(bundle,bundleKeyPre)
        // For Selection and FixMode, toString gives the constant name, which the valueOf calls in
        // load read back.
        this.selection?.let { bundle.putString(getBundleKey("sel",bundleKeyPre),it.toString()) }
        this.fixMode?.let { bundle.putString(getBundleKey("fix",bundleKeyPre),it.toString()) }
        this.satSystem?.let { bundle.putString(getBundleKey("sys",bundleKeyPre),it.toString()) }
        this.pdop?.let { bundle.putFloat(getBundleKey("pdop",bundleKeyPre),it) }
        this.hdop?.let { bundle.putFloat(getBundleKey("hdop",bundleKeyPre),it) }
        this.vdop?.let { bundle.putFloat(getBundleKey("vdop",bundleKeyPre),it) }
        this.usedSatellites?.let { bundle.putShortArray(getBundleKey("used",bundleKeyPre),it.toShortArray()) }
        return bundle
    }

    fun jniSetSelection(value: String?) {
        // Null or blank input gives null. valueOf is case-sensitive and throws on unknown names,
        // so "automatic" also ends up null.
        this.selection = if (value.isNullOrBlank()) null else {
            try {
                Selection.valueOf(value)
            } catch (e:Exception) {
                null
            }
        }
    }

    fun jniSetFixMode(value: String?) {
        this.fixMode = if (value.isNullOrBlank()) null else {
            try {
                FixMode.valueOf(value)
            } catch (e:Exception) {
                null
            }
        }
    }

    /**
     * The flag lets a caller report a missing field without passing a nullable float.
     */
    fun jniSetPDOP(value: Float,hasValue:Boolean) {
        this.pdop =  if (hasValue) value else null
    }
    fun jniSetHDOP(value: Float,hasValue:Boolean) {
        this.hdop =  if (hasValue) value else null
    }
    fun jniSetVDOP(value: Float,hasValue:Boolean) {
        this.vdop = if (hasValue) value else null
    }
    fun jniSetUsedSats(value: ShortArray) {
        this.usedSatellites = value.asList()
        // An empty list is stored as null, so save then writes no "used" key at all.
        if (this.usedSatellites.isNullOrEmpty()) this.usedSatellites = null
    }
    fun jniSetSatSystem(value: String?) {
        this.satSystem = if (value.isNullOrBlank()) null else {
            try {
                // Unknown system names give null instead of letting the exception escape.
                SatSystem.valueOf(value)
            } catch (e:Exception) {
                null
            }
        }
    }

    /**
     * The GPS fix selection
     */
    enum class Selection {
        Automatic,
        Manual
    }
    /**
     * The GPS FixMode
     */
    enum class FixMode {
        NoFix,
        Mode2D,
        Mode3D
    }
}
