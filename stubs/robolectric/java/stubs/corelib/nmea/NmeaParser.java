// Stand-in for the maker's native core library (CoreLib-6.3.1): its NMEA 0183 parser, in plain Java.
package stubs.corelib.nmea;

import de.eltarix.lib.core.enums.IpcEnums;
import de.eltarix.lib.core.errors.ErrorInfo;
import de.eltarix.lib.core.nmea.GGAString;
import de.eltarix.lib.core.nmea.GSAString;
import de.eltarix.lib.core.nmea.GSTString;
import de.eltarix.lib.core.nmea.GSVString;
import de.eltarix.lib.core.nmea.HDTString;
import de.eltarix.lib.core.nmea.NMEAString;
import de.eltarix.lib.core.nmea.RMCString;
import de.eltarix.lib.core.nmea.ZDAString;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses "$ttSSS,...*hh" sentences into the lib's sentence objects, filled only through the
 * setters the native side calls: positions in radians, time packed as hh<<24|mm<<16|ss<<8|1/100 s,
 * date as yyyy<<16|mm<<8|dd, speed in knots, enum values by constant name. A sentence with a wrong
 * or missing checksum becomes an invalid generic NMEAString. GSV parts of all talkers are gathered
 * to one GSV cycle, completed at the next other sentence (or flush); a satellite is "in use" when
 * its PRN is in the latest GSA set of its system.
 */
final class NmeaParser {

    /** One object to hand to the clients, with its bit in the NMEA group. */
    static final class Emit {
        final long bit;
        final NMEAString sentence;

        Emit(long bit, NMEAString sentence) {
            this.bit = bit;
            this.sentence = sentence;
        }
    }

    private static final String[] QUALITY = {"NoFix", "GpsFix", "DGpsFix", "PpsFix", "RtkFixed",
            "RtkFloat", "Estimated", "Manualmode", "Simulation", "Waas"};

    private static final class Sat {
        final NMEAString.SatSystem system;
        final String talker;
        final int prn, elevation, azimuth, snr;

        Sat(NMEAString.SatSystem system, String talker, int prn, int elevation, int azimuth, int snr) {
            this.system = system;
            this.talker = talker;
            this.prn = prn;
            this.elevation = elevation;
            this.azimuth = azimuth;
            this.snr = snr;
        }
    }

    /** PRNs of the latest GSA set per system. */
    private final Map<NMEAString.SatSystem, Set<Integer>> usedSats = new EnumMap<>(NMEAString.SatSystem.class);
    private boolean lastWasGsa;
    /** The GSV cycle being gathered. */
    private final List<Sat> cycleSats = new ArrayList<>();
    private final Map<String, Integer> cycleViewCount = new LinkedHashMap<>();
    private int cycleMsgCount, cycleMsgNr;

    synchronized void reset() {
        usedSats.clear();
        lastWasGsa = false;
        cycleSats.clear();
        cycleViewCount.clear();
    }

    /** Parse one line (without CR/LF); the objects to dispatch, possibly none. */
    synchronized List<Emit> parse(String line) {
        List<Emit> out = new ArrayList<>();
        if (!line.startsWith("$")) return out;
        int star = line.lastIndexOf('*');
        if (star < 0 || star + 3 != line.length()) {
            out.add(new Emit(IpcEnums.SUB_NMEA_NMEA, invalid(line, ErrorInfo.EC_NMEA_Invalid)));
            return out;
        }
        String body = line.substring(1, star);
        int sum = 0;
        for (int i = 0; i < body.length(); i++) sum ^= body.charAt(i);
        int given;
        try {
            given = Integer.parseInt(line.substring(star + 1), 16);
        } catch (NumberFormatException e) {
            given = -1;
        }
        if (given != sum) {
            out.add(new Emit(IpcEnums.SUB_NMEA_NMEA, invalid(line, ErrorInfo.EC_NMEA_Checksum)));
            return out;
        }
        String[] f = body.split(",", -1);
        String address = f[0];
        String talker = address.length() == 5 ? address.substring(0, 2) : "";
        String type = address.length() == 5 ? address.substring(2) : address;

        if (!type.equals("GSV")) out.addAll(flush());
        if (!type.equals("GSA")) lastWasGsa = false;
        switch (type) {
            case "GGA": out.add(new Emit(IpcEnums.SUB_NMEA_GGA, fill(gga(f), line, sum))); break;
            case "RMC": out.add(new Emit(IpcEnums.SUB_NMEA_RMC, fill(rmc(f), line, sum))); break;
            case "GSA": out.add(new Emit(IpcEnums.SUB_NMEA_GSA, fill(gsa(f, talker), line, sum))); break;
            case "GSV": {
                // A first part of a talker already gathered starts the next cycle.
                Integer nr = integer(f, 2);
                if (nr != null && nr == 1 && cycleViewCount.containsKey(talker)) out.addAll(flush());
                GSVString gsv = gsv(f, talker);
                if (gsv != null) out.add(new Emit(IpcEnums.SUB_NMEA_GSV, fill(gsv, line, sum)));
                break;
            }
            case "GST": out.add(new Emit(IpcEnums.SUB_NMEA_GST, fill(gst(f), line, sum))); break;
            case "ZDA": out.add(new Emit(IpcEnums.SUB_NMEA_ZDA, fill(zda(f), line, sum))); break;
            case "HDT": out.add(new Emit(IpcEnums.SUB_NMEA_HDT, fill(hdt(f), line, sum))); break;
            default: out.add(new Emit(IpcEnums.SUB_NMEA_NMEA, fill(new NMEAString(), line, sum)));
        }
        return out;
    }

    /** Complete a gathered GSV cycle; empty when none is open. */
    synchronized List<Emit> flush() {
        List<Emit> out = new ArrayList<>();
        if (cycleViewCount.isEmpty()) return out;
        GSVString gsv = new GSVString();
        int view = 0;
        for (int n : cycleViewCount.values()) view += n;
        gsv.jniSetMsgCount((byte) cycleMsgCount, true);
        gsv.jniSetMsgNr((byte) cycleMsgNr, true);
        gsv.jniSetViewSats((short) view, true);
        gsv.jniSetUsedSats((short) usedCount(), true);
        for (Sat s : cycleSats) addSat(gsv, s);
        gsv.setValid(true);
        gsv.jniSetNmeaSource(1);
        cycleSats.clear();
        cycleViewCount.clear();
        out.add(new Emit(IpcEnums.SUB_GSV_CYCLE, gsv));
        return out;
    }

    private static NMEAString invalid(String line, int errorCode) {
        NMEAString s = new NMEAString();
        s.setNmeaData(line);
        s.setValid(false);
        s.setErrorCode(errorCode);
        s.jniSetNmeaSource(1);
        return s;
    }

    private static <T extends NMEAString> T fill(T s, String line, int sum) {
        s.setNmeaData(line);
        s.setValid(true);
        s.setCheckSum((short) sum);
        s.setErrorCode(ErrorInfo.EC_Ok);
        s.jniSetNmeaSource(1);
        return s;
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i].trim() : "";
    }

    private static Float num(String[] f, int i) {
        try {
            return Float.valueOf(field(f, i));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer integer(String[] f, int i) {
        try {
            return Integer.valueOf(field(f, i));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** hhmmss.ss to the packed time, or null. */
    static Integer time(String s) {
        if (s.length() < 6) return null;
        try {
            int h = Integer.parseInt(s.substring(0, 2));
            int m = Integer.parseInt(s.substring(2, 4));
            double sec = Double.parseDouble(s.substring(4));
            int ss = (int) sec;
            int hs = (int) Math.round((sec - ss) * 100.0);
            if (hs > 99) hs = 99;
            return (h << 24) | (m << 16) | (ss << 8) | hs;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** (d)ddmm.mmmm plus hemisphere to radians, or null. */
    private static Double angle(String value, String hemisphere, int degDigits) {
        if (value.length() <= degDigits || hemisphere.isEmpty()) return null;
        try {
            double deg = Integer.parseInt(value.substring(0, degDigits))
                    + Double.parseDouble(value.substring(degDigits)) / 60.0;
            if (hemisphere.equals("S") || hemisphere.equals("W")) deg = -deg;
            return Math.toRadians(deg);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void location(NMEAString s, String[] f, int at, Float altitude) {
        Double lat = angle(field(f, at), field(f, at + 1), 2);
        Double lon = angle(field(f, at + 2), field(f, at + 3), 3);
        boolean valid = lat != null && lon != null;
        s.jniSetLocation(valid ? lat : 0.0, valid ? lon : 0.0, altitude != null ? altitude : 0.0, valid);
    }

    private static GGAString gga(String[] f) {
        GGAString g = new GGAString();
        Integer t = time(field(f, 1));
        g.jniSetUtcTime(t != null ? t : 0, t != null);
        location(g, f, 2, num(f, 9));
        Integer q = integer(f, 6);
        g.jniSetGpsQuality(q != null && q >= 0 && q < QUALITY.length ? QUALITY[q] : null);
        Integer used = integer(f, 7);
        g.jniSetUsedSats(used != null ? used.shortValue() : 0, used != null);
        Float hdop = num(f, 8);
        g.jniSetHdop(hdop != null ? hdop : 0f, hdop != null);
        Float sep = num(f, 11);
        g.jniSetGeoidAlt(sep != null ? sep : 0f, sep != null);
        Float age = num(f, 13);
        g.jniSetDGPSAge(age != null ? age : 0f, age != null);
        Integer station = integer(f, 14);
        g.jniSetDGPSRef(station != null ? station.shortValue() : 0, station != null);
        return g;
    }

    private static RMCString rmc(String[] f) {
        RMCString r = new RMCString();
        Integer t = time(field(f, 1));
        r.jniSetUtcTime(t != null ? t : 0, t != null);
        String status = field(f, 2);
        r.jniSetFixStatus(status.equals("A") ? "Valid" : status.equals("V") ? "Warning" : null);
        location(r, f, 3, null);
        Float speed = num(f, 7);
        r.jniSetSpeed(speed != null ? speed : 0f, speed != null);
        Float course = num(f, 8);
        r.jniSetCourse(course != null ? course : 0f, course != null);
        String d = field(f, 9);
        Integer date = null;
        if (d.length() == 6) {
            try {
                date = ((2000 + Integer.parseInt(d.substring(4, 6))) << 16)
                        | (Integer.parseInt(d.substring(2, 4)) << 8) | Integer.parseInt(d.substring(0, 2));
            } catch (NumberFormatException ignored) {
            }
        }
        r.jniSetUtcDate(date != null ? date : 0, date != null);
        Float variation = num(f, 10);
        if (variation != null && field(f, 11).equals("W")) variation = -variation;
        r.jniSetVariation(variation != null ? variation : 0f, variation != null);
        r.jniSetFaaMode(faaMode(field(f, 12)));
        r.jniSetIndicator(indicator(field(f, 13)));
        return r;
    }

    private static String faaMode(String m) {
        switch (m) {
            case "A": return "Autonomous";
            case "D": return "Differential";
            case "E": return "Estimated";
            case "M": return "Manual";
            case "S": return "Simulated";
            case "N": return "Invalid";
            default: return null;
        }
    }

    private static String indicator(String m) {
        switch (m) {
            case "S": return "Safe";
            case "C": return "Caution";
            case "U": return "Unsafe";
            case "V": return "Invalid";
            default: return null;
        }
    }

    /** The satellite system of a PRN seen with a talker id. */
    static NMEAString.SatSystem system(String talker, int prn) {
        switch (talker) {
            case "GL": return NMEAString.SatSystem.Glonass;
            case "GA": return NMEAString.SatSystem.Galileo;
            case "GB":
            case "BD": return NMEAString.SatSystem.Beidou;
            case "GQ": return NMEAString.SatSystem.Qzss;
            case "GI": return NMEAString.SatSystem.Irnss;
            default:
                if (prn >= 1 && prn <= 32) return NMEAString.SatSystem.Gps;
                if ((prn >= 33 && prn <= 64) || (prn >= 120 && prn <= 158)) return NMEAString.SatSystem.Sbas;
                if (prn >= 65 && prn <= 96) return NMEAString.SatSystem.Glonass;
                return talker.equals("GP") ? NMEAString.SatSystem.Gps : NMEAString.SatSystem.Unknown;
        }
    }

    private static NMEAString.SatSystem systemById(Integer id) {
        if (id == null) return null;
        switch (id) {
            case 1: return NMEAString.SatSystem.Gps;
            case 2: return NMEAString.SatSystem.Glonass;
            case 3: return NMEAString.SatSystem.Galileo;
            case 4: return NMEAString.SatSystem.Beidou;
            case 5: return NMEAString.SatSystem.Qzss;
            case 6: return NMEAString.SatSystem.Irnss;
            default: return null;
        }
    }

    private GSAString gsa(String[] f, String talker) {
        GSAString g = new GSAString();
        String sel = field(f, 1);
        g.jniSetSelection(sel.equals("A") ? "Automatic" : sel.equals("M") ? "Manual" : null);
        Integer fix = integer(f, 2);
        g.jniSetFixMode(fix == null ? null : fix == 1 ? "NoFix" : fix == 2 ? "Mode2D" : fix == 3 ? "Mode3D" : null);
        List<Integer> prns = new ArrayList<>();
        for (int i = 3; i <= 14; i++) {
            Integer prn = integer(f, i);
            if (prn != null) prns.add(prn);
        }
        Float pdop = num(f, 15), hdop = num(f, 16), vdop = num(f, 17);
        g.jniSetPDOP(pdop != null ? pdop : 0f, pdop != null);
        g.jniSetHDOP(hdop != null ? hdop : 0f, hdop != null);
        g.jniSetVDOP(vdop != null ? vdop : 0f, vdop != null);
        short[] used = new short[prns.size()];
        for (int i = 0; i < used.length; i++) used[i] = prns.get(i).shortValue();
        g.jniSetUsedSats(used);
        NMEAString.SatSystem sys = systemById(integer(f, 18));
        if (sys == null) sys = prns.isEmpty() ? null : system(talker, prns.get(0));
        g.jniSetSatSystem(sys != null ? sys.name() : null);

        // The GSA sentences of one epoch come one after the other; the first one starts a new set.
        if (!lastWasGsa) usedSats.clear();
        lastWasGsa = true;
        for (int prn : prns) {
            NMEAString.SatSystem s = systemById(integer(f, 18));
            if (s == null) s = system(talker, prn);
            usedSats.computeIfAbsent(s, k -> new HashSet<>()).add(prn);
        }
        return g;
    }

    private int usedCount() {
        int n = 0;
        for (Set<Integer> s : usedSats.values()) n += s.size();
        return n;
    }

    private void addSat(GSVString gsv, Sat s) {
        Set<Integer> used = usedSats.get(s.system);
        byte t1 = s.talker.length() > 0 ? (byte) s.talker.charAt(0) : 0;
        byte t2 = s.talker.length() > 1 ? (byte) s.talker.charAt(1) : 0;
        gsv.jniAddSatInfo(s.system.name(), t1, t2, (short) s.prn, (byte) s.elevation, (short) s.azimuth,
                (byte) s.snr, used != null && used.contains(s.prn));
    }

    private GSVString gsv(String[] f, String talker) {
        Integer count = integer(f, 1), nr = integer(f, 2), view = integer(f, 3);
        if (count == null || nr == null) return null;
        GSVString gsv = new GSVString();
        gsv.jniSetMsgCount(count.byteValue(), true);
        gsv.jniSetMsgNr(nr.byteValue(), true);
        gsv.jniSetViewSats(view != null ? view.shortValue() : 0, view != null);
        gsv.jniSetUsedSats((short) usedCount(), true);
        int groups = (f.length - 4) / 4;
        for (int g = 0; g < groups; g++) {
            Integer prn = integer(f, 4 + g * 4);
            if (prn == null) continue;
            Integer el = integer(f, 5 + g * 4), az = integer(f, 6 + g * 4), snr = integer(f, 7 + g * 4);
            Sat s = new Sat(system(talker, prn), talker, prn, el != null ? el : 0, az != null ? az : 0,
                    snr != null ? snr : 0);
            addSat(gsv, s);
            cycleSats.add(s);
        }
        cycleViewCount.put(talker, view != null ? view : 0);
        cycleMsgCount = count;
        cycleMsgNr = nr;
        return gsv;
    }

    private static GSTString gst(String[] f) {
        GSTString g = new GSTString();
        Integer t = time(field(f, 1));
        g.jniSetUtcTime(t != null ? t : 0, t != null);
        Float v;
        v = num(f, 2); g.jniSetDevRms(v != null ? v : 0f, v != null);
        v = num(f, 3); g.jniSetDevMajor(v != null ? v : 0f, v != null);
        v = num(f, 4); g.jniSetDevMinor(v != null ? v : 0f, v != null);
        v = num(f, 5); g.jniSetMajorDir(v != null ? v : 0f, v != null);
        v = num(f, 6); g.jniSetDevLat(v != null ? v : 0f, v != null);
        v = num(f, 7); g.jniSetDevLong(v != null ? v : 0f, v != null);
        v = num(f, 8); g.jniSetDevAlt(v != null ? v : 0f, v != null);
        return g;
    }

    private static ZDAString zda(String[] f) {
        ZDAString z = new ZDAString();
        Integer t = time(field(f, 1));
        z.jniSetUtcTime(t != null ? t : 0, t != null);
        Integer d = integer(f, 2), m = integer(f, 3), y = integer(f, 4);
        boolean dateOk = d != null && m != null && y != null;
        z.jniSetUtcDate(dateOk ? (y << 16) | (m << 8) | d : 0, dateOk);
        Integer zh = integer(f, 5), zm = integer(f, 6);
        z.jniSetZoneHours(zh != null ? zh.byteValue() : 0, zh != null);
        z.jniSetZoneMinutes(zm != null ? zm.byteValue() : 0, zm != null);
        return z;
    }

    private static HDTString hdt(String[] f) {
        HDTString h = new HDTString();
        Float v = num(f, 1);
        h.jniSetHeading(v != null ? v : 0f, v != null);
        return h;
    }
}
