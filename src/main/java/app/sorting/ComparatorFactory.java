package app.sorting;

import de.eltarix.lib.core.nmea.GSVString;

import java.util.Comparator;

/**
 * Orders satellites for the satellite list (SatListUpdate). Kind 2 orders the satellites in use by
 * signal strength, strongest first; kind 3 orders the others by system, then PRN.
 */
public final class ComparatorFactory implements Comparator<GSVString.SatInfo> {
    public final int kind;

    public ComparatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(GSVString.SatInfo a, GSVString.SatInfo b) {
        if (kind == 2) {
            return Byte.compare(b.getStrength(), a.getStrength());
        }
        int bySystem = a.getSystem().compareTo(b.getSystem());
        return (bySystem != 0) ? bySystem : Short.compare(a.getPrn(), b.getPrn());
    }
}
