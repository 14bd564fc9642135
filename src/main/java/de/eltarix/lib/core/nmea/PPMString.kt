/*
 * Holds the device status values reported by the NMEA PP sentences. The jniSet methods turn raw
 * integers, validity flags and letters into nullable dates and times or enum values. load and save
 * copy every field to and from an Android Bundle after the base class has handled its own data.
 * Each Bundle key comes from getBundleKey with a per-field prefix and the caller's keySuffix.
 * Enums are stored by ordinal, so save and load must use the same keys and the same enum order.
 */
package de.eltarix.lib.core.nmea

import android.os.Bundle
import de.eltarix.lib.utils.time.SimpleDate
import de.eltarix.lib.utils.time.SimpleTime

/**
 * Status values of the device reported by the NMEA *PP* sentences.
 */
data class PPMString(
    var utcDate: SimpleDate? = null,
    var utcTime: SimpleTime? = null,
    var version: Char = ' ',
    var hashValue: String = "",
    var input: Short = 0,
    var cpuLoad: Byte = 0,
    var temperature: Float = 0f,
    var batteryCapa: Byte = 0,
    var batteryADC: Byte = 0,
    var isLoading: Boolean = false,
    var tiltStatus: TiltStatus = TiltStatus.Invalid,
    var firmwareIMU: String = "",
    var firmwareBT: String = "",
    var hardwareUBlox: String = "",
    var firmwareUBlox: String = "",
    var hardware10xx: Char = ' ',
    var firmware10xx: String = "",
    var powerSupply: PowerSupply = PowerSupply.Invalid
) : NMEAString() {

    /**
     * If isValid is false, the raw value is ignored and the field becomes null rather than a
     * SimpleDate built from it; jniSetUtcTime below works the same way for the time.
     */
    fun jniSetUtcDate(value: Int, isValid: Boolean) { utcDate = if(isValid) SimpleDate(value) else null }
    fun jniSetUtcTime(value: Int, isValid: Boolean) { utcTime = if(isValid) SimpleTime(value) else null }

    /**
     * Maps the raw tilt status: 0 = Off, 1 = PowerOn, 2 = Initialize, 3 = Active, else Invalid.
     */
    fun jniSetTiltStatus(value: Int) { tiltStatus =
        when (value) {
            // These raw codes are not the enum ordinals that save writes. For example, raw 0 gives
            // Off, whose ordinal is 1, so the two numberings must not be mixed.
            0 -> TiltStatus.Off
            1 -> TiltStatus.PowerOn
            2 -> TiltStatus.Initialize
            3 -> TiltStatus.Active
            else -> TiltStatus.Invalid }
    }

    /**
     * Maps the power supply letter (case-insensitive): A = Battery, U = USB, P = Ethernet,
     * E = Extern, else Invalid.
     */
    fun jniSetPowerSupply(value: Char) { powerSupply =
        if (value == 'A' || value == 'a') PowerSupply.Battery
        else if (value == 'U' || value == 'u') PowerSupply.USB
        else if (value == 'P' || value == 'p') PowerSupply.Ethernet
        else if (value == 'E' || value == 'e') PowerSupply.Extern
        else PowerSupply.Invalid }

    /**
     * save stores ordinal and load indexes entries, so reordering or inserting constants changes
     * how existing bundles decode. Invalid must stay first, because a missing key loads as 0.
     */
    enum class TiltStatus {
        Invalid,
        Off,
        PowerOn,
        Initialize,
        Active,
    }

    /**
     * As with TiltStatus, the ordinal is the stored form. For example, Ethernet is saved as 3 and
     * read back through entries[3].
     */
    enum class PowerSupply {
        Invalid,
        Battery,
        USB,
        Ethernet,
        Extern
    }

    /**
     * @param[bundle] - Bundle containing the values
     * @param[keySuffix] - Identifier to distinguish the values
     * @return the result of the base class load
     */
    override fun load(bundle: Bundle, keySuffix: String?) : Boolean {
        // The base class result is returned unchanged, whatever happens while loading the fields
        // below.
        val result = super.load(bundle, keySuffix)

        // A fresh SimpleDate is kept only if its own load reports success; otherwise the field is
        // null. This mirrors save, which writes nothing for a null date.
        utcDate = SimpleDate()
        if(!utcDate!!.load(bundle, getBundleKey(KEY_DATE, keySuffix))) {
            utcDate = null
        }

        utcTime = SimpleTime()
        if(!utcTime!!.load(bundle, getBundleKey(KEY_TIME, keySuffix))) {
            utcTime = null
        }

        version = bundle.getChar(getBundleKey(KEY_VER, keySuffix), ' ')
        hashValue = bundle.getString(getBundleKey(KEY_HASH, keySuffix), "")
        input = bundle.getShort(getBundleKey(KEY_INPUT, keySuffix), 0)
        cpuLoad = bundle.getByte(getBundleKey(KEY_CPU, keySuffix), 0.toByte())
        // A missing key gives Float.MIN_VALUE, the smallest positive float, not the constructor
        // default of 0f.
        temperature =
            bundle.getFloat(getBundleKey(KEY_TEMP, keySuffix), java.lang.Float.MIN_VALUE)
        batteryCapa = bundle.getByte(getBundleKey(KEY_BATT_CAPA, keySuffix), 0.toByte())
        batteryADC = bundle.getByte(getBundleKey(KEY_BATT_ADC, keySuffix), 0.toByte())
        isLoading = bundle.getBoolean(getBundleKey(KEY_LOADING, keySuffix), false)

        // A missing key reads as 0, which indexes Invalid.
        val tiltS: Int = bundle.getInt(getBundleKey(KEY_TILT, keySuffix), 0)
        // An out-of-range value such as -1 or 9 throws from the entries lookup and falls back to
        // Invalid. A saved 4 decodes to Active.
        tiltStatus = try {
            TiltStatus.entries[tiltS]
        } catch (e: Exception) {
            TiltStatus.Invalid
        }

        // These prefixes are inline literals rather than companion constants, so each one must
        // match its counterpart in save exactly.
        firmwareIMU =   bundle.getString(getBundleKey("fwi_", keySuffix), "")
        firmwareBT =    bundle.getString(getBundleKey("fwb_", keySuffix), "")
        firmwareUBlox = bundle.getString(getBundleKey("fwu_", keySuffix), "")
        firmware10xx =  bundle.getString(getBundleKey("fwx_", keySuffix), "")
        hardwareUBlox = bundle.getString(getBundleKey("hwu_", keySuffix), "")
        hardware10xx =  bundle.getChar(  getBundleKey("hwx_", keySuffix), ' ')

        // The same ordinal scheme as the tilt status: 0 or a missing key gives Invalid, and
        // out-of-range values are caught.
        val pSply: Int = bundle.getInt(getBundleKey("pws_", keySuffix), 0)
        powerSupply = try {
            PowerSupply.entries[pSply]
        } catch (e: Exception) {
            PowerSupply.Invalid
        }

        return result
    }

    /**
     * @param[bundle] - Bundle for storing the values
     * @param[keySuffix] - Identifier to distinguish the values
     * @return The [bundle] is also returned to support the fluent API
     */
    override fun save(bundle: Bundle, keySuffix: String?): Bundle {
        // The base class writes first, and the fields follow under the same prefixes that load
        // reads.
        super.save(bundle, keySuffix)

        // A null date or time writes no entry, so a later load finds nothing under that key.
        utcDate?.save(bundle, getBundleKey(KEY_DATE, keySuffix))
        utcTime?.save(bundle, getBundleKey(KEY_TIME, keySuffix))
        bundle.putChar(getBundleKey(KEY_VER, keySuffix), version)
        bundle.putString(getBundleKey(KEY_HASH, keySuffix), hashValue)
        bundle.putShort(getBundleKey(KEY_INPUT, keySuffix), input)
        bundle.putByte(getBundleKey(KEY_CPU, keySuffix), cpuLoad)
        bundle.putFloat(getBundleKey(KEY_TEMP, keySuffix), temperature)
        bundle.putByte(getBundleKey(KEY_BATT_CAPA, keySuffix), batteryCapa)
        bundle.putByte(getBundleKey(KEY_BATT_ADC, keySuffix), batteryADC)
        bundle.putBoolean(getBundleKey(KEY_LOADING, keySuffix), isLoading)
        // Stores the ordinal, not the raw sentence code. For example, PowerOn is written as 2.
        bundle.putInt(getBundleKey(KEY_TILT, keySuffix), tiltStatus.ordinal)

        bundle.putString(getBundleKey("fwi_", keySuffix), firmwareIMU)
        bundle.putString(getBundleKey("fwb_", keySuffix), firmwareBT)
        bundle.putString(getBundleKey("fwu_", keySuffix), firmwareUBlox)
        bundle.putString(getBundleKey("fwx_", keySuffix), firmware10xx)
        bundle.putString(getBundleKey("hwu_", keySuffix), hardwareUBlox)
        bundle.putChar(  getBundleKey("hwx_", keySuffix), hardware10xx)

        bundle.putInt(getBundleKey("pws_", keySuffix), powerSupply.ordinal)

        // Returns the same bundle instance so that calls can be chained.
        return bundle
    }

    /**
     * Each prefix must stay distinct from the others and from the inline literals such as "fwi_",
     * or two fields would share one Bundle entry.
     */
    private companion object {
        private const val KEY_DATE = "udt_"
        private const val KEY_TIME = "utm_"
        private const val KEY_VER = "ver_"
        private const val KEY_HASH = "hsh_"
        private const val KEY_INPUT = "inp_"
        private const val KEY_CPU = "cpu_"
        private const val KEY_TEMP = "tmp_"
        private const val KEY_BATT_CAPA = "bat_"
        private const val KEY_BATT_ADC = "adc_"
        private const val KEY_LOADING = "ldg_"
        private const val KEY_TILT = "tlt_"
    }
}
