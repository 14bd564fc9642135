package de.eltarix.lib.core.nmea

import android.os.Bundle

/* GSV - Satellites In View ---------------------------------------------
     1 2  3  4 5  6 7  8 9  10   11(12)(13)(14)
  $GPGSV,3,1,10,20,69,210,19,02,88,326,51,12,27,050,47,25,10,033,45*7A
  $GPGSV,3,2,10,06,11,121,00,29,16,272,16,11,09,085,00,27,05,099,00*74
  $GPGSV,3,3,10,31,33,102,44*77
   1) Total number of messages being sent (1 - 3)
   2) Message number (1 - 3)
   3) Satellites in View
   4)  Satellite PRN number (1-32, 33-64 for WAAS)
   5)  Elevation, degrees (90 maximum)
   6)  Azimuth, degrees / angle from True geographic north (000 - 359)
   7)  SNR (Signal to Noise Ratio), null when not tracking (dB)(0 - 99) / 0 when not in use
   (all following fields after this one and up to the next checksum can be considered as a repeating group for each satellite in view, ie, it can be repeated from 1 to 4 times in each sentence)
   8)  PRN of satellite second
   9)  Elevation of satellite second
  10)  Azimuth of satellite second
  11)  SNR of satellite second
  12)  PRN of satellite third
  13)  Elevation of satellite third
  14)  Azimuth of satellite third
  15)  SNR of satellite third
  16)  PRN of satellite fourth
  17)  Elevation of satellite fourth
  18)  Azimuth of satellite fourth
  19)  SNR of satellite fourth
 */
data class GSVString(
    var msgCount: Byte? = null,
    var msgNr: Byte? = null,
    var viewSatCount: Short? = null,
    var usedSatCount: Short? = null,
    var satellites: MutableList<SatInfo>? = null
): NMEAString() {

    /** JNI function to receive satellites information of this sentence. */
    @Suppress("unused")
    fun jniAddSatInfo(system: String?, talkerChar1: Byte, talkerChar2: Byte,
                      prn: Short, elevation: Byte, azimuth: Short, strength: Byte, inUse: Boolean) {

        // Build talker string
        val talkerStr: String = if (talkerChar1 > 0) (talkerChar1.toInt().toChar())
                                            .toString() + if (talkerChar2 > 0) (talkerChar2.toInt().toChar()).toString() else ""
                                else ""

        // The list is created only when the first satellite arrives, so a sentence without
        // satellites keeps it null and save writes no satellite keys.
        if (satellites == null) satellites = mutableListOf()

        // A null or unrecognised system name makes valueOf throw; the catch maps it to
        // SatSystem.Unknown so one bad entry never aborts the sentence.
        val satSys: SatSystem = try {SatSystem.valueOf(system ?: "")} catch (_:Exception) {SatSystem.Unknown}   // Get own system entry
        satellites?.add( SatInfo(satSys, talkerStr, prn, elevation, azimuth, strength, inUse) )
    }

    /**
     * The msgCount, msgNr, usedSatCount and viewSatCount setters store null when the native side
     * flags the value invalid, so only valid fields are saved later.
     */
    @Suppress("unused")
    fun jniSetMsgCount(msgCount: Byte, valid: Boolean) { this.msgCount = if (valid) msgCount else null }

    @Suppress("unused")
    fun jniSetMsgNr(msgNr: Byte, valid: Boolean) { this.msgNr = if (valid) msgNr else null }

    @Suppress("unused")
    fun jniSetUsedSats(usedSatCount: Short, valid: Boolean) { this.usedSatCount = if (valid) usedSatCount else null }

    @Suppress("unused")
    fun jniSetViewSats(viewSatCount: Short, valid: Boolean) { this.viewSatCount = if (valid) viewSatCount else null }

    /**
     * Store information of one satellite of this system.
     */
    data class SatInfo(var system: SatSystem,
                       var talker: String,
                       var prn: Short,
                       var elevation: Byte,
                       var azimuth: Short,
                       var strength: Byte,
                       var inUse: Boolean
    )

    override fun load(data: Bundle, prefix: String?): Boolean {
        val result: Boolean = super.load(data, prefix)

        msgCount = getNullableByte(getBundleKey("msgcnt", prefix), data, -1)
        msgNr = getNullableByte(getBundleKey("msgnr", prefix), data, -1)
        viewSatCount = getNullableShort(getBundleKey("inview", prefix), data, -1)
        usedSatCount = getNullableShort(getBundleKey("inuse", prefix), data, -1)

        // Satellites
        satellites = null
        /**
         * A missing count reads as -1, so the guard below treats both a missing count and zero as
         * no satellites. A list that was saved empty therefore loads back as null.
         */
        val satCounter: Int = data.getInt(getBundleKey("sats", prefix), -1)
        if (satCounter > 0) {
            satellites = mutableListOf()
            for (i in 0..<satCounter) {
                // These per-index keys must match the ones written in save; entry i is rebuilt
                // from the keys prefixed "i_".
                val system: String? = data.getString(getBundleKey("${i}_sys", prefix), "")
                val talker: String? = data.getString(getBundleKey("${i}_tlk", prefix), "")
                val prn: Short = data.getShort(getBundleKey("${i}_prn", prefix), 0)
                val elevation: Byte? = data.getByte(getBundleKey("${i}_ele", prefix), 0)
                val azimuth: Short = data.getShort(getBundleKey("${i}_azm", prefix), 0)
                val strength: Byte? = data.getByte(getBundleKey("${i}_stg", prefix), 0)
                val use: Boolean = data.getBoolean(getBundleKey("${i}_use", prefix), false)

                satellites?.let {
                    // The system name was written with toString in save and is parsed back with
                    // valueOf here, so the two must stay matching; anything unparseable becomes
                    // Unknown.
                    val satSys: SatSystem = try {SatSystem.valueOf(system!!)} catch (_:Exception) {SatSystem.Unknown}   // Get own system entry
                    // getString with a non-null default yields that default for a missing key, so
                    // talker is never null here.
                    it.add(SatInfo(satSys, talker!!, prn, elevation!!, azimuth, strength!!, use))
                }
            }
        }

        return result
    }

    override fun save(data: Bundle, prefix: String?): Bundle {
        super.save(data, prefix)

        msgCount?.let { data.putByte(getBundleKey("msgcnt", prefix), it) }
        msgNr?.let { data.putByte(getBundleKey("msgnr", prefix), it) }
        viewSatCount?.let { data.putShort(getBundleKey("inview", prefix), it) }
        usedSatCount?.let { data.putShort(getBundleKey("inuse", prefix), it) }

        // Save all found satellites
        satellites?.let {
            // The count goes in before the entries because load reads exactly this many indexed
            // entries, 0 to size-1.
            data.putInt(getBundleKey("sats", prefix), it.size)
            for (i: Int in it.indices) {
                data.putString(getBundleKey("${i}_sys", prefix), it[i].system.toString())
                data.putString(getBundleKey("${i}_tlk", prefix), it[i].talker)
                data.putShort(getBundleKey("${i}_prn", prefix), it[i].prn)
                data.putByte(getBundleKey("${i}_ele", prefix), it[i].elevation)
                data.putShort(getBundleKey("${i}_azm", prefix), it[i].azimuth)
                data.putByte(getBundleKey("${i}_stg", prefix), it[i].strength)
                data.putBoolean(getBundleKey("${i}_use", prefix), it[i].inUse)
            }
        }

        return data
    }
}
