/*
 * Holds static int tables that turn an enum constant's ordinal into a small case number, so code
 * can switch on these enums by looking up the table instead of on the constants themselves. The
 * static block fills each table once, when the class loads. Each table is sized to its enum's
 * current value count, and any position it does not set keeps 0. A reader indexes a table with the
 * constant's ordinal() and switches on the number found, where 0 matches no listed case.
 */
package app.gpsstatus;

import de.eltarix.lib.core.coord.Angle;
import de.eltarix.lib.core.nmea.GGAString;
import de.eltarix.lib.core.nmea.NMEAString;
import de.eltarix.lib.core.units.Units;

import app.core.TimeFormat;

/** Static Singelton-Container für enum-indexierte Arrays*/
public abstract class EnumSwitchMaps
{
    public static final int[] $SwitchMap$de$eltarix$lib$core$units$Units$Velocity;
    public static final int[] $SwitchMap$de$eltarix$lib$core$units$Units$Length;
    public static final int[] $SwitchMap$de$eltarix$lib$core$nmea$NMEAString$NmeaType;
    public static final int[] $SwitchMap$de$eltarix$lib$core$coord$Angle$FmtUnit;
    public static final int[] $SwitchMap$format$TimeFormat;

    /**
     * Each assignment sits in its own try block. A constant missing from the enum at run time then
     * raises NoSuchFieldError for that entry only: the entry stays 0 and the following entries are
     * still filled.
     */
    static
    {
        // Sized by values().length rather than by the number of listed constants, so every ordinal
        // of the enum indexes in range. For example, if Knots has ordinal 3, position 3 receives
        // case 4.
        int[] is = new int[Units.Velocity.values().length];
        try {
            is[Units.Velocity.KmPerHour.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[Units.Velocity.MilesPerHour.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[Units.Velocity.MeterPerSec.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is[Units.Velocity.Knots.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$de$eltarix$lib$core$units$Units$Velocity = is;
        int[] is1 = new int[Units.Length.values().length];
        try {
            is1[Units.Length.Meter.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is1[Units.Length.Foot.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is1[Units.Length.FootUS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$de$eltarix$lib$core$units$Units$Length = is1;
        // The six listed NMEA types get cases 1 to 6. Any other NmeaType constant maps to 0.
        int[] is2 = new int[NMEAString.NmeaType.values().length];
        try {
            is2[NMEAString.NmeaType.Gga.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is2[NMEAString.NmeaType.Gsv.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is2[NMEAString.NmeaType.Gst.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is2[NMEAString.NmeaType.Rmc.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is2[NMEAString.NmeaType.Qsz.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is2[NMEAString.NmeaType.Rbx.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$de$eltarix$lib$core$nmea$NMEAString$NmeaType = is2;
        int[] is3 = new int[Angle.FmtUnit.values().length];
        try {
            is3[Angle.FmtUnit.DegMinSec.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is3[Angle.FmtUnit.DegMin.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is3[Angle.FmtUnit.Degree.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$de$eltarix$lib$core$coord$Angle$FmtUnit = is3;
        int[] is4 = new int[TimeFormat.values().length];
        try {
            // Positions here are written as fixed indexes rather than through ordinal(). The table
            // therefore only lines up with TimeFormat while its constants keep those ordinals.
            is4[3] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is4[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is4[1] = 3;
        } catch (NoSuchFieldError e) {}
        int[] is5 = new int[GGAString.Quality.values().length];
        try {
            is5[GGAString.Quality.GpsFix.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is5[GGAString.Quality.DGpsFix.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is5[GGAString.Quality.PpsFix.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            is5[GGAString.Quality.RtkFloat.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            is5[GGAString.Quality.Waas.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            is5[GGAString.Quality.RtkFixed.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // The TimeFormat field receives is4, the table filled through fixed positions.
        $SwitchMap$format$TimeFormat = is4;
    }
}
