/*
 * Holds one GGA fix as nullable fields, where null means the value is absent. The jniSet methods
 * fill the fields from a primitive value plus a presence flag. The companion maps a Quality to a
 * drawable or a short label for display. save writes only non-null fields into a Bundle under
 * prefixed keys, and load reads the same keys back.
 */
package de.eltarix.lib.core.nmea

import android.os.Bundle
import de.eltarix.lib.core.R
import de.eltarix.lib.core.coord.CoordWGS84
import de.eltarix.lib.utils.time.SimpleTime

data class GGAString(
	var position: CoordWGS84? = null,
	var utcTime: SimpleTime? = null,
	var gpsQuality: Quality? = null,
	var usedSatCount: Short? = null,
	var dgpsStation: Short? = null,
	var hdop: Float? = null,
	var dgpsAge: Float? = null,
	var geoidHeight: Float? = null
	) : NMEAString() {
	/**
	 * Quality codes
	 */
	enum class Quality {
		/**
		 * Constant names are also the stored form: save writes toString() and jniSetGpsQuality
		 * parses with valueOf, so renaming one breaks stored or incoming strings.
		 */
		NoFix,
		GpsFix,
		DGpsFix,
		PpsFix,
		RtkFixed,
		RtkFloat,
		Estimated,
		Manualmode,
		Simulation,
		Waas
	}

	companion object {

		/**
		 * Null and the unlisted qualities (NoFix, Estimated, Manualmode, Simulation) fall through
		 * to else and get the no-fix icon.
		 */
		fun getQualityIcon(quality: Quality?): Int {
			return when(quality) {
				Quality.GpsFix -> {
					R.drawable.ic_gnss_gps
				}
				Quality.DGpsFix,
				Quality.PpsFix,
				Quality.Waas -> {
					R.drawable.ic_gnss_dgps
				}
				Quality.RtkFixed -> {
					R.drawable.ic_gnss_rtkfix
				}
				Quality.RtkFloat -> {
					R.drawable.ic_gnss_rtkfloat
				}
				else -> {
					R.drawable.ic_gnss_nofix
				}
			}
		}

		/**
		 * Here RtkFloat joins the DGPS group and GpsFix shows the auto icon; else again covers
		 * null and the unlisted qualities.
		 */
		fun getQualityIconPPM(quality: Quality?): Int {
			return when(quality) {
				Quality.GpsFix -> {
					R.drawable.ic_gnss_auto
				}
				Quality.DGpsFix,
				Quality.PpsFix,
				Quality.RtkFloat,
				Quality.Waas -> {
					R.drawable.ic_gnss_dgps
				}
				Quality.RtkFixed -> {
					R.drawable.ic_gnss_rtkfloat
				}
				else -> {
					R.drawable.ic_gnss_nofix
				}
			}
		}

		/**
		 * The when covers every constant plus null, so a new Quality constant fails to compile
		 * until it gets a label; forPPM only changes the GpsFix label.
		 */
		fun getQualityText(quality: Quality?, forPPM: Boolean): String {
			return when(quality) {
				null -> "\u2014"
				Quality.NoFix -> "\u2014"
				Quality.GpsFix -> if (forPPM) "Autonom" else "GPS"
				Quality.DGpsFix -> "DGPS"
				Quality.PpsFix -> "PPS"
				Quality.RtkFixed -> "FIXED"
				Quality.RtkFloat -> "FLOAT"
				Quality.Estimated -> "ESTIM"
				Quality.Manualmode -> "MANU"
				Quality.Simulation -> "SIMU"
				Quality.Waas -> "WAAS"
			}
		}
	}

	/**
	 * A false flag ignores the primitive and stores null, e.g. (3.5, false) clears dgpsAge.
	 */
	fun jniSetDGPSAge(age: Float, hasAge: Boolean) {
		dgpsAge = if (hasAge) age else null
	}

	fun jniSetDGPSRef(dgpsRef: Short, hasRef: Boolean) {
		dgpsStation = if (hasRef) dgpsRef else null
	}

	fun jniSetGeoidAlt(altitude: Float, hasAltitude: Boolean) {
		geoidHeight = if (hasAltitude) altitude else null
	}

	fun jniSetGpsQuality(qualityString: String?) {
		// Cleared first so a null, blank or unknown name leaves no stale quality; valueOf throws
		// for an unknown name like "Rtk", which is swallowed and leaves null.
		gpsQuality = null
		val qlt = qualityString
		if (qlt != null && !qlt.isBlank()) {
			try {
				gpsQuality = Quality.valueOf(qlt)
			}
			catch (ignore: Exception) {
			}
		}
	}

	fun jniSetHdop(hdop: Float, hasHdop: Boolean) {
		this.hdop = if (hasHdop) hdop else null
	}

	override fun jniSetLocation(location: CoordWGS84?) {
		position = location
	}

	fun jniSetUsedSats(usedSats: Short, hasUsedSats: Boolean) {
		this.usedSatCount = if (hasUsedSats) usedSats else null
	}

	fun jniSetUtcTime(time: Int, hasTime: Boolean) {
		utcTime = if (hasTime) SimpleTime(time) else null
	}

	override fun load(bundle: Bundle, prefix: String?): Boolean {
		// Only super's result is returned; the fields below are read whether or not it succeeded.
		val success = super.load(bundle, prefix)
		val loc = CoordWGS84()
		// A fresh CoordWGS84 is kept only when its load reports success.
		this.position = if (loc.load(bundle, getBundleKey("pos_", prefix))) loc else null
		val time = SimpleTime()
		this.utcTime = if (time.load(bundle, getBundleKey("utc_", prefix))) time else null
		this.usedSatCount = getNullableShort(getBundleKey("used", prefix), bundle, -1)
		this.dgpsStation = getNullableShort(getBundleKey("stnr", prefix), bundle, -1)
		this.hdop = getNullableFloat(getBundleKey("hdop", prefix), bundle, Float.MIN_VALUE)
		this.dgpsAge = getNullableFloat(getBundleKey("age", prefix), bundle, Float.MIN_VALUE)
		this.geoidHeight = getNullableFloat(getBundleKey("geoz", prefix), bundle, Float.MIN_VALUE)
		jniSetGpsQuality(getNullableString(getBundleKey("qual", prefix), bundle))
		return success
	}

	override fun save(bundle: Bundle, prefix: String?): Bundle {
		// Each field below is written only when non-null, so a null field leaves its key out of
		// the bundle.
		super.save(bundle, prefix)
		this.position?.save(bundle, getBundleKey("pos_", prefix))
		this.utcTime?.save(bundle, getBundleKey("utc_", prefix))
		this.gpsQuality?.let{ bundle.putString(getBundleKey("qual", prefix), it.toString()) }
		this.usedSatCount?.let{ bundle.putShort(getBundleKey("used", prefix), it) }
		this.dgpsStation?.let{ bundle.putShort(getBundleKey("stnr", prefix), it) }
		this.hdop?.let{ bundle.putFloat(getBundleKey("hdop", prefix), it) }
		this.dgpsAge?.let{ bundle.putFloat(getBundleKey("age", prefix), it) }
		this.geoidHeight?.let{ bundle.putFloat(getBundleKey("geoz", prefix), it) }
		return bundle
	}
}
