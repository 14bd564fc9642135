package de.eltarix.lib.core.coord;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AngleTest {

    @Test
    public void wholeDegreeLatitudeCarriesIntoTheDegrees() {
        // 39° in radians comes back as 38.99999999999999°, as the status screen formats a GGA's latitude
        Angle latitude = new Angle(Math.toRadians(39.0), Angle.System.Rad);
        assertEquals("39°00'0.000\"N", latitude.getFormatted(Angle.FmtUnit.DegMinSec, 3, Angle.FmtSign.Latitude));
    }
}
