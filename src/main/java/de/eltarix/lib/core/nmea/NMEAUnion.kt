/*
 * Keeps the latest parsed NMEA sentence of each kind, each paired with a Long field, and derives
 * combined values from them. Callers assign the fields directly, the getters read them, and reset
 * clears every pair back to null and zero.
 */
package de.eltarix.lib.core.nmea

import de.eltarix.lib.core.errors.ErrorInfo
import de.eltarix.lib.core.units.Units

data class NMEAUnion(
    var  gga: GGAString? = null, var gotGGA: Long = 0L,
    var  gsa: GSAString? = null, var gotGSA: Long = 0L,
    var  gst: GSTString? = null, var gotGST: Long = 0L,
    var  hdt: HDTString? = null, var gotHDT: Long = 0L,
    var  zda: ZDAString? = null, var gotZDA: Long = 0L,
    var  rmc: RMCString? = null, var gotRMC: Long = 0L,
    var  ptl: PTLString? = null, var gotPTL: Long = 0L,
    var  qsz: QSZString? = null, var gotQSZ: Long = 0L,
    var  rbx: RBXString? = null, var gotRBX: Long = 0L,
    var  gsv: GSVString? = null, var gotGSV: Long = 0L,
    var  ppm: PPMString? = null, var gotPPM: Long = 0L
    ){

    fun getPTLErrorMsg(): ErrorInfo? {
        var error: ErrorInfo? = null
        // An error is built when no PTL sentence is held or its code is nonzero; a missing PTL
        // gives code 0.
        if (ptl == null || ptl!!.errorCode != 0) {
            error = ErrorInfo(
                ptl?.errorCode ?: 0
            )
            error.getLibErrorText(error.activeLanguage)
        }
        return error
    }

    fun getRMCSpeed(unit: Units.Velocity): Float?{
        val speed: Float? = rmc?.speed
        // The RMC speed is taken as knots and converted to the requested unit; the result is null
        // when RMC or its speed is missing.
        val speedNew: Double? = speed?.let { Units.getCompanion().convertVelo(Units.Velocity.Knots, it.toDouble(), unit) }
        val speedNew2: Float? = speedNew?.toFloat()
        return speedNew2
    }

    fun getSatCountInUse(): Short?{
        // Both used counts are capped at the in-view count, or at 199 when no GSV is held.
        val satsInViewL: Short = gsv?.viewSatCount ?: 199
        val satsL1 = gsv?.usedSatCount
        var usedSats = satsL1
        if (usedSats != null) if (usedSats > satsInViewL) usedSats = satsInViewL
        val satsL5 = gga?.usedSatCount
        var usedSatsL5 = satsL5
        if (usedSatsL5 != null) if (usedSatsL5 > satsInViewL) usedSatsL5 = satsInViewL
        if (usedSats == null) return usedSatsL5
        // without a GGA count the result stays unknown
        if (usedSatsL5 != null) {
            // The larger count wins: with 8 in view, GSV 7 and GGA 9, GGA is capped to 8 and 8 is
            // returned.
            if (usedSats < usedSatsL5) usedSats = usedSatsL5
            return usedSats
        }else{
            return null
        }
    }

    /**
     * Reset NMEA blocks to null
     * Should be called to invalidate existing NMEA data
     */
    fun reset(){
        gga = null; gotGGA = 0
        gsa = null; gotGSA = 0
        gst = null; gotGST = 0
        hdt = null; gotHDT = 0
        zda = null; gotZDA = 0
        rmc = null; gotRMC = 0
        ptl = null; gotPTL = 0
        qsz = null; gotQSZ = 0
        rbx = null; gotRBX = 0
        gsv = null; gotGSV = 0
        ppm = null; gotPPM = 0
    }
}
