package de.eltarix.lib.core.coord

import java.util.Locale
import kotlin.math.PI

/** An Angle class */
class Angle(d:Double=0.0, s: System = System.Rad) {

    // *************
    // *** enums ***
    // *************

    /**
     * compass directions
     */
    enum class CompassDir { North, NorthEast, East, SouthEast, South, SouthWest, West, NorthWest }

    /**
     * Angle Representation System.
     */
    enum class System { Rad, Deg, Gon, Geo }

    /**
     * Formatting of the angle value.
     */
    enum class FmtUnit { Degree, DegMin, DegMinSec }

    /**
     * Added sign characters optionally.
     */
    enum class FmtSign { Unset, Latitude, Longitude }

    // ********************
    // *** inner classes **
    // ********************

    /**
     * Result of Degree Split.
     */
    data class Degree(var negative: Boolean = false,
                      var degrees: Int = 0, var minutes: Int = 0, var seconds: Double = 0.0)

    // *************************
    // *** Value of the Angle **
    // *************************

    private var m_Angle: Double = 0.0
    private var m_System: System = System.Rad

    // **************************
    // *** constructors/init ************************************************************

    /**
     * Set the given angle from the system to a normalized angle.
     * ( 0 .. 2 Pi, 0 .. 360°, 0 .. 400 gon, 0 .. 400 Geo ) */
    private fun normalize() {
        val sup = when(m_System) {
            System.Rad -> PI * 2.0
            System.Deg -> 360.0
            System.Gon, System.Geo -> 400.0
        }
        // Results lie in 0..sup, and sup itself is kept.
        while (m_Angle < 0) m_Angle += sup
        while (m_Angle > sup) m_Angle -= sup
    }

    init {
        set(d, s)
    }

    // *************
    // *** Clone ***********************************************************************

    /**
     * Clone an angle from this angle.
     * @return a clone of this value in the same system as initialized.
     */
    fun clone(): Angle {
        // The copy keeps the system of this angle.
        return Angle(m_Angle, m_System)
    }

    // *********************
    // *** get/set Angle ***************************************************************

    fun set(d: Double, s: System) {
        m_System = s
        // The remainder keeps the sign, so the stored value lies in (-sup, sup): -90° stays -90°
        // and 450° becomes 90°.
        m_Angle = d % when(s) {
            System.Rad -> PI * 2.0
            System.Deg -> 360.0
            System.Gon -> 400.0
            System.Geo -> 400.0
        }
    }

    fun get(s: System): Double {
        // Values pass through units of PI, e.g. 90 Deg is 0.5 PI, giving PI/2 rad or 100 gon.
        return if (s == m_System) m_Angle else {
            // convert to units of PI
            val ang = when(m_System) {
                System.Rad -> m_Angle / PI
                System.Deg -> m_Angle / 180.0
                System.Gon -> m_Angle / 200.0
                // Geo counts from 100 gon downward: Geo 100 is 0 rad and Geo 0 is PI/2.
                System.Geo -> (100.0 - m_Angle) / 200.0
            }
            // return system conversion
            when(s) {
                System.Rad -> ang * PI
                System.Deg -> ang * 180.0
                System.Gon -> ang * 200.0
                System.Geo -> 100.0 - ang * 200.0
            }
        }
    }

    // ***********************
    // *** Getter Shortcut ***************************************************************

    /**
     * @param hasZero if true, the zero is for North, else for East.
     * @return the matching compass direction according this angle.
     */
    fun getCompass(hasZero: Boolean = true): CompassDir {
        // This rewrites the stored value, so later get() calls return the non-negative angle.
        normalize()
        if (m_System == System.Geo) return Angle(getDeg(), System.Deg).getCompass(hasZero)
        return when {
            // Each direction covers 45°, centred on it. With hasZero false, angles run
            // counter-clockwise from East, e.g. 90° gives North and 315° gives SouthEast.
            getDeg() <= 22.5 -> if (hasZero) CompassDir.North else CompassDir.East
            getDeg() <= 67.5 -> CompassDir.NorthEast
            getDeg() <= 112.5 -> if (hasZero) CompassDir.East else CompassDir.North
            getDeg() <= 157.5 -> if (hasZero) CompassDir.SouthEast else CompassDir.NorthWest
            getDeg() <= 202.5 -> if (hasZero) CompassDir.South else CompassDir.West
            getDeg() <= 247.5 -> CompassDir.SouthWest
            getDeg() <= 292.5 -> if (hasZero) CompassDir.West else CompassDir.South
            getDeg() <= 337.5 -> if (hasZero) CompassDir.NorthWest else CompassDir.SouthEast
            else -> if (hasZero) CompassDir.North else CompassDir.East
        }
    }

    /**
     * @return the angle in Degree.
     */
    fun getDeg(): Double {
        return get(System.Deg)
    }

    /**
     * @return the angle in a structure containing sign, degree, arcminutes and arcseconds
     */
    fun getDegDegree(): Degree {
        var deg = get(System.Deg)
        val negative = deg < 0
        if (negative) deg *= -1.0
        var dg = deg.toInt()
        // For dg >= 1, deg < 2*dg holds, so the remainder is the fractional part: 12.5 gives dg 12
        // and 0.5, which is 30 minutes and 0 seconds.
        deg = if (dg > 0) deg % dg else deg
        deg *= 60.0
        var ar = deg.toInt()
        deg = if (ar > 0) deg % ar else deg
        deg *= 60.0
        // Seconds within 1E-10 of 60 are carried into the minutes, so rounding noise never shows
        // as 60 seconds.
        if ((60.0 - deg) <= 1E-10) {
            if (ar + 1 < 60) {
                ar++
                deg = 0.0
            } else {
                dg++
                ar -= 59
                deg = 0.0
            }
        } else if (deg <= 1E-10) deg = 0.0
        return Degree(negative, dg, ar, deg)
    }

    /**
     * @return the angle formatted in String.
     */
    fun getFormatted(fmtUnit: FmtUnit, fracDigits: Int,
                     fmtSign: FmtSign): String {
        val deg = get(System.Deg)
        val signStr = when (fmtSign) {
            FmtSign.Unset -> ""
            FmtSign.Latitude -> if (deg < 0) "S" else "N"
            FmtSign.Longitude -> if (deg < 0) "W" else "E"
        }
        var fmt = "%"
        return when (fmtUnit) {
            FmtUnit.Degree -> {
                fmt += ".$fracDigits" + "f°" + signStr
                // With an N/S/E/W letter the value is shown unsigned. Without one the minus sign
                // stays.
                val dg = if (deg < 0 && signStr.isNotEmpty()) deg * -1.0 else deg
                // Locale.US always gives a '.' decimal separator, whatever the device locale.
                String.format(Locale.US, fmt, dg)
            }
            FmtUnit.DegMin -> {
                fmt += "d°%.${fracDigits}f'" + signStr
                val dgmmint = getDegDegree()
                // getDegDegree returns unsigned parts, so the sign is put back on the degrees only
                // when no letter is shown. For example, -12.5 as Latitude with one digit gives
                // "12°30.0'S".
                val dg = if (dgmmint.negative && signStr.isEmpty()) -dgmmint.degrees else dgmmint.degrees
                val mn = dgmmint.minutes + (dgmmint.seconds / 60.0)
                String.format(Locale.US, fmt, dg, mn)
            }
            FmtUnit.DegMinSec -> {
                fmt += "d°%02d'%.${fracDigits}f\"" + signStr
                val dgmmint = getDegDegree()
                val dg = if (dgmmint.negative && signStr.isEmpty()) -dgmmint.degrees else dgmmint.degrees
                String.format(Locale.US, fmt, dg, dgmmint.minutes, dgmmint.seconds)
            }
        }
    }

    /**
     * @return the angle in Gon.
     */
    fun getGon(): Double {
        return get(System.Gon)
    }

    /**
     * @return the angle in Rad.
     */
    fun getRad(): Double {
        return get(System.Rad)
    }
}
