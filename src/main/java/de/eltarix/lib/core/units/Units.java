package de.eltarix.lib.core.units;

/** Conversion and API for different units.
<br>The outer Units class defines basic constants. In the companion objects
    all conversion functions are provided.
*/
public final class Units {
	// CONSTANTS
    /** Supported velocity units. */
    public enum Velocity { MeterPerSec, KmPerHour, MilesPerHour, Knots; }
	/** Supported length units. */
	public enum Length { Meter, Foot, FootUS }
	/** Base length = 1 foot to meter factor. */
	private static final double FOOT_TO_METER = 0.3048;
	/** Base length = 1 US survey foot to meter factor. */
	private static final double FTUS_TO_METER = 0.3048006096012192;
	/**
	 * Kilometres per nautical mile and per statute mile. The velocity helpers multiply by these to
	 * reach km/h from knots or mph.
	 */
	private static final double SEAMILE_TO_KM = 1.852;
	private static final double MILE_TO_KM = 1.609344;

	/** Shared instance providing the conversion functions. */
	public static final Companion Companion = new Companion();

	/** The shared instance for Kotlin callers, where the name Companion means the nested class. */
	public static Companion getCompanion() { return Companion; }


    /**
     * Stateless holder of the conversion functions. The private constructor keeps Units.Companion
     * the only instance.
     */
    public static final class Companion {
		private Companion() {
			// empty default constructor
		}

		/** Convert a velocity value between diverse units.
		 *  @param pValueSrc Input value in the source unit.
		 *  @param eSrcUnit The source velocity unit.
		 *  @param eDstUnit The target velocity unit.
		 *  @return The converted velocity value (in the group of the input type).
		 *  The unsupported/unavailable group values are passed unchanged.*/
		public final double convertVelo(Velocity eSrcUnit, double pValueSrc, Velocity eDstUnit) {
			// Dispatches on the target unit, and each helper then switches on the source unit. A
			// source equal to the target falls into the helper's default and is returned
			// unchanged.
			switch (eDstUnit) {
			case KmPerHour:
				return veloToKmPerHour(eSrcUnit, pValueSrc);
			case MilesPerHour:
				return veloToMilesPerHour(eSrcUnit, pValueSrc);
			case Knots:
				return veloToKnots(eSrcUnit, pValueSrc);
			case MeterPerSec:
            // MeterPerSec and any unmatched target share the m/s path.
            default:
                return veloToMeterPerSec(eSrcUnit, pValueSrc);
            }
        }

		/** Convert a velocity value between diverse units.
		 *  @param pValueSrc Input value in the source unit.
		 *  @param eSrcUnit The source velocity unit
		 *  @return The converted velocity value (in the group of the input type).
		 *  The unsupported/unavailable group values are passed unchanged.
		 */
		public final double veloToMeterPerSec(Velocity eSrcUnit, double pValueSrc) {
			final double METER_PER_SEC_TO_KMH = 3.6;

			switch(eSrcUnit) {
			case KmPerHour:
				return pValueSrc / METER_PER_SEC_TO_KMH;
			case Knots:
				return pValueSrc * SEAMILE_TO_KM / METER_PER_SEC_TO_KMH;
			case MilesPerHour:
				// Converts via km/h. For example, 60 mph * 1.609344 = 96.56064 km/h, and 96.56064
				// / 3.6 = 26.8224 m/s.
				return pValueSrc * MILE_TO_KM / METER_PER_SEC_TO_KMH;
			case MeterPerSec:
			default:
				return pValueSrc;
			}
		}

		/** Convert a velocity value between diverse units.
		 *  @param eSrcUnit The source velocity unit.
		 *  @param pValueSrc Input value in the source unit.
		 *  @return The converted velocity value (in the group of the input type).
		 *  The unsupported/unavailable group values are passed unchanged.
		 */
		public final double veloToMilesPerHour(Velocity eSrcUnit, double pValueSrc) {
			final double METER_PER_SEC_TO_KMH = 3.6;

			switch(eSrcUnit) {
			case KmPerHour:
				return pValueSrc / MILE_TO_KM;
			case Knots:
				return pValueSrc * SEAMILE_TO_KM / MILE_TO_KM;
			case MeterPerSec:
				// Dividing before multiplying gives the same value. For example, 26.8224 m/s /
				// 1.609344 * 3.6 = 60 mph.
				return pValueSrc / MILE_TO_KM * METER_PER_SEC_TO_KMH;
			default:
				return pValueSrc;
			}
		}

		/** Convert a velocity value between diverse units.
		 *  @param eSrcUnit The source velocity unit.
		 *  @param pValueSrc Input value in the source unit.
		 *  @return The converted velocity value (in the group of the input type).
		 *  The unsupported/unavailable group values are passed unchanged.
		 */
		public final double veloToKnots(Velocity eSrcUnit, double pValueSrc) {
			final double METER_PER_SEC_TO_KMH = 3.6;

			switch(eSrcUnit) {
			case KmPerHour:
                return pValueSrc / SEAMILE_TO_KM;
            case MilesPerHour:
                // Goes from mph to km/h, then from km/h to knots.
                return pValueSrc / SEAMILE_TO_KM * MILE_TO_KM;
            case MeterPerSec:
                return pValueSrc / SEAMILE_TO_KM * METER_PER_SEC_TO_KMH;
            default:
                return pValueSrc;
            }
        }

		/** Convert a velocity value between diverse units.
		 *  @param eSrcUnit The source velocity unit.
		 *  @param pValueSrc Input value in the source unit.
		 *  @return The converted velocity value (in the group of the input type).
		 *  The unsupported/unavailable group values are passed unchanged.
		 */
		public final double veloToKmPerHour(Velocity eSrcUnit, double pValueSrc) {
			final double METER_PER_SEC_TO_KMH = 3.6;

			switch(eSrcUnit) {
			case MeterPerSec:
                return pValueSrc * METER_PER_SEC_TO_KMH;
            case Knots:
                return pValueSrc * SEAMILE_TO_KM;
			case MilesPerHour:
				return pValueSrc * MILE_TO_KM;
			default:
				return pValueSrc;
			}
		}

		/** Convert a length value between diverse units.
		 *  @param eDstUnit The target length unit.
		 *  @param pValueInM Input value in meters.
		 *  @return The converted length value.
		 *  Non supported length units remain unchanged. */
		public final double meterToUnit(Length eDstUnit, double pValueInM) {
			switch(eDstUnit) {
			case Foot:
				// For example, 1000 m / 0.3048 = 3280.8399 ft.
				return pValueInM / FOOT_TO_METER;
			case FootUS:
				// The US survey foot is slightly longer, so 1000 m / 0.3048006096012192 =
				// 3280.8333 US ft, about 0.0066 ft fewer than international feet.
				return pValueInM / FTUS_TO_METER;
			case Meter:
			default:
				// Meter needs no conversion.
				return pValueInM;
			}
		}

		/** Convert a length value between diverse units.
		 *  @param eSrcUnit The source length unit.
		 *  @param pValueInEUnit Input value in given units.
		 *  @return The converted length value in meters
		 *  Non supported length units remain unchanged.*/
		public final double unitToMeter(Length eSrcUnit, double pValueInEUnit) {
			switch(eSrcUnit) {
			case Foot:
				// This is the exact inverse of meterToUnit, so a round trip returns the input up
				// to floating-point rounding.
				return pValueInEUnit * FOOT_TO_METER;
			case FootUS:
				return pValueInEUnit * FTUS_TO_METER;
			case Meter:
			default:
				// Meter needs no conversion.
				return pValueInEUnit;
			}
		}
	}

}
