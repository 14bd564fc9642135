package de.eltarix.lib.core.nmea

import android.os.Bundle

import de.eltarix.lib.core.coord.CoordWGS84
import de.eltarix.lib.utils.time.SimpleDate
import de.eltarix.lib.utils.time.SimpleTime

/**
 * GPRMC - Recommended Minimum Specific GNSS Data
 *
 *** NMEA 0183 Standard For Interfacing Marine Electronic Devices ***
 * Section 6: Sentence Formats Table: Approved Transducer Sentences and Formatters
 * 5 - GNSS RMC - Recommended Minimum Specific GNSS Data
 *
 *----------------------------------------------------------------------------------------------------------------
 *                                       1         2 3        4 5         6 7   8   9     10 11|
 *                                       |         | |        | |         | |   |   |      | | |
 *                                $--RMC,hhmmss.ss,A,llll.ll,a,yyyyy.yy,a,x.x,x.x,xxxxxx,x.x,a,m,*hh
 *                                ----------------------------------------------------------------------------
 *----------------------------------------------------------------------------------------------------------------
 *      Field	Meaning
 *        1		UTC time of the position data (hours, minutes, seconds and decimal fraction of a second)
 *        2		Status
 *              A = Navigation receiver warning A = Valid, V = Warning
 *        3		Latitude    (ddmm.mmmm  XX 60)
 *        4		N/S indicator
 * 		  5		Longitude   (dddmm.mmmm  XX 60)
 *        6 	E/W indicator
 *        7		Speed over ground, knots
 *        8		Track made good, degrees true
 *        9		Date (ddmmyy  XX 60)
 *       10 	Magnetic Variation, degrees
 *       11		E/W
 *       12		Mode
 *              A = Autonomous
 *              D = Differential
 *              E = Estimated
 *              M = Manual input mode
 *              S = Simulator mode
 *              N = Not valid
 * 		 13		Navigation status
 *              S = Safe
 *              C = Caution
 *              U = Unsafe
 *              V = Not valid for navigation
 *              NOTE — Can be blank on navigation status field until such time as the
 *              manufacturers have been able to acquire a facility to input this information
 *              into their processing units.
 * 14		Checksum
 *
 */
data class RMCString (
  var position: CoordWGS84? = null,
  var utcTime: SimpleTime? = null,
  var utcDate: SimpleDate? = null,
  var speed: Float? = null,
  var course: Float? = null,
  var variation: Float? = null,
  var fixStatus: FixStatus? = null,
  var faaMode: FAAMode? = null,
  var indicator: FixIndicator? = null
  ) : NMEAString() {

  /**
   * Constant names are stored in the bundle by toString and read back by valueOf, so renaming a
   * constant makes previously saved values load as null.
   */
  enum class FixStatus {
    Valid, Warning
  }

  enum class FixIndicator {
    Safe,
    Caution,
    Unsafe,
    Invalid
  }

  enum class FAAMode {
    Autonomous,
    Differential,
    Estimated,
    Manual,
    Simulated,
    Invalid
  }

  /**
   * Each part loads on its own, and a part that fails becomes null. The returned flag comes only
   * from the base class, so it does not reflect these fields.
   */
  override fun load(bundle:Bundle, prefix:String?) : Boolean {

    val loaded = super.load( bundle, prefix)

    // A fresh object is filled and kept only when its load succeeds, so a partly loaded position
    // never replaces null.
    var created = CoordWGS84()
    position = if( created.load( bundle, getBundleKey("pos_", prefix)))
      created
    else
      null

    val time = SimpleTime()
    utcTime = if( time.load( bundle, getBundleKey("utm_", prefix)))
      time
    else
      null

    val date = SimpleDate()
    utcDate = if( date.load( bundle, getBundleKey("udt_", prefix)))
      date
    else
      null

    // These keys must match the ones written in save, or the saved value is no longer found on
    // restore.
    speed = getNullableFloat( getBundleKey("vlo", prefix), bundle, Float.MIN_VALUE)
    course = getNullableFloat(getBundleKey("crs", prefix), bundle, Float.MIN_VALUE)
    variation = getNullableFloat(getBundleKey("var", prefix), bundle, Float.MIN_VALUE)

    // Stored strings go through the same setters native code uses, so blank or unknown values
    // become null instead of throwing.
    jniSetFixStatus( getNullableString(getBundleKey("fxs", prefix), bundle))
    jniSetFaaMode( getNullableString(getBundleKey("faa", prefix), bundle))
    jniSetIndicator( getNullableString(getBundleKey("ind", prefix), bundle))

    return loaded
  }

  /**
   * Null fields write no key at all, so load finds them absent.
   */
  override fun save(bundle: Bundle, prefix: String?): Bundle {
    super.save(bundle, prefix)

    position?.save(bundle, getBundleKey("pos_", prefix))
    utcTime?.save(bundle, getBundleKey("utm_", prefix))
    utcDate?.save(bundle, getBundleKey("udt_", prefix))

    speed?.let { value-> bundle.putFloat(getBundleKey("vlo", prefix), value) }
    course?.let { value-> bundle.putFloat(getBundleKey("crs", prefix), value) }
    variation?.let { value-> bundle.putFloat(getBundleKey("var", prefix), value) }

    // Stores the enum constant name, which the jniSet setters parse back with valueOf.
    fixStatus?.let { value-> bundle.putString(getBundleKey("fxs", prefix), value.toString()) }
    faaMode?.let { value-> bundle.putString(getBundleKey("faa", prefix), value.toString()) }
    indicator?.let { value-> bundle.putString(getBundleKey("ind", prefix), value.toString()) }

    return bundle
  }


  /* content methods used by native code */

  override fun jniSetLocation(position: CoordWGS84?) {
      this.position = position
  }

  /**
   * Native code passes a primitive plus a flag because Int cannot be null; isSet false clears the
   * field.
   */
  fun jniSetUtcTime(value: Int, isSet: Boolean) {
      utcTime = if (isSet) SimpleTime(value) else null
  }

  fun jniSetUtcDate(value: Int, isSet: Boolean) {
      utcDate = if (isSet) SimpleDate(value) else null
  }

  fun jniSetSpeed(value: Float, isSet: Boolean) {
      speed = if (isSet) value else null
  }

  fun jniSetCourse(value: Float, isSet: Boolean) {
      course = if (isSet) value else null
  }

  fun jniSetVariation(value: Float, isSet: Boolean) {
      variation = if (isSet) value else null
  }

  /**
   * Null or blank input gives null, and a name matching no constant is caught and also gives null.
   * Input from native code or an old bundle therefore never throws here.
   */
  fun jniSetFixStatus(value:String?) {
    fixStatus = if (!value.isNullOrBlank()) {
      try {
        FixStatus.valueOf(value)
      } catch (_: Exception) {
        null
      }
    }
    else
      null
  }

  fun jniSetFaaMode(value:String?) {
    faaMode = if (!value.isNullOrBlank()) {
      try {
        FAAMode.valueOf(value)
      } catch (_: Exception) {
        null
      }
    }
    else
      null
  }

  fun jniSetIndicator(value:String?) {
    indicator = if (!value.isNullOrBlank()) {
      try {
        FixIndicator.valueOf(value)
      } catch (_: Exception) {
        null
      }
    }
    else
      null
  }

}
