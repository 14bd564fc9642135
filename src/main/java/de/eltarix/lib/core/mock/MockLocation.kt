package de.eltarix.lib.core.mock

import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock

import de.eltarix.lib.core.coord.Angle
import de.eltarix.lib.core.coord.CoordWGS84
import de.eltarix.lib.core.mock.MockProvider.MockAltitude
import de.eltarix.lib.core.nmea.GGAString.Quality
import de.eltarix.lib.core.nmea.NMEAString.NmeaType
import de.eltarix.lib.core.nmea.NMEAUnion
import de.eltarix.lib.core.units.Units
import de.eltarix.lib.tracelog.Logger

/**
 * storage for NMEA-data which are used for the MockLocationProvider
 */
data class MockLocation(
	var location: CoordWGS84? = null,
	var speedMpS: Float? = null,
	var course: Float? = null,
	var devPosition : Float? = null,
	var devAltitude : Float? = null
) {
	// NMEA receive times & checking of timeouts
	private var m_RecvTimeRMC = 0L
	private var m_RecvTimeGGA = 0L
	private var m_RecvTimeGST = 0L
	private var m_RecvTimeGSV = 0L
	private var m_RecvTimeGSA = 0L

	private var m_GpsQuality: Quality? = null
	private var m_DGpsAge: Float? = null
	private var m_SatInView: Short? = null
	private var m_SatInUse: Short? = null
	private var m_HDop: Float? = null
	private var m_PDop: Float? = null
	private var m_VDop: Float? = null
	private var m_LocalHeight  = 0.0
	private var m_MockingAlt  = MockAltitude.Ellipsoidal

	// Differential status fields in Trimble-Location are not part of the Android-Developer interface;
	// Values: AutoRTKFix=4; AutoRTKFloat=5
	fun reset(mockingAlt: MockAltitude?) {
		m_RecvTimeRMC = 0L
		m_RecvTimeGGA = 0L
		m_RecvTimeGST = 0L
		m_RecvTimeGSV = 0L
		m_RecvTimeGSA = 0L
		m_LocalHeight = 0.0
		m_GpsQuality = null
		m_DGpsAge = null
		m_SatInView = null
		m_SatInUse = null
		m_HDop = null
		m_PDop = null
		m_VDop = null
		location = null
		speedMpS = null
		course = null
		devPosition = null
		devAltitude = null
		if (mockingAlt != null)
			m_MockingAlt = mockingAlt
	}

	/**
	 * @param nmeaData: stored data are used for the mocked location
	 * @param recent: Type of the currently received NMEA-message.
	 * @param useVtgData: if false, the data of a received RMC-message are ignored.
	 * @return: True, if the calling function should set the mocked location:
	 *            always for GGA, for RMC only when useVtgData is set.
	 */
	fun setMockData(nmeaData: NMEAUnion, recent: NmeaType, useVtgData: Boolean): Boolean {
		when (recent) {
			NmeaType.Rmc -> if (useVtgData) setRMCData(nmeaData)
			NmeaType.Ptl -> setPTLData(nmeaData)
			NmeaType.Gga -> setGGAData(nmeaData)
			NmeaType.Gst -> setGSTData(nmeaData)
			NmeaType.Gsv -> setGSVData(nmeaData)
			NmeaType.Gsa -> setGSAData(nmeaData)
			else -> return false
		}
		// Only GGA, or RMC when useVtgData is set, asks for a new location. PTL, GST, GSV and GSA
		// are stored but return false, and an RMC with useVtgData off is dropped entirely.
		return (useVtgData && NmeaType.Rmc == recent) || (NmeaType.Gga == recent)
	}
	// @------------------------------------------------------------------------------------

	@SuppressLint("NewApi")
	fun getInvalidLocation(): Location {
		val mockLocation = Location(LocationManager.GPS_PROVIDER)
		// reset() clears every field. Only the current wall-clock and elapsed-realtime stamps are
		// then set.
		mockLocation.reset()
		mockLocation.time = System.currentTimeMillis()
		mockLocation.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
		return mockLocation
	}

	/**
	 * getMockLocation
	 * @returns the current mocked location, or null if no location exists
	 */
	@SuppressLint("NewApi")
	fun getMockLocation(): Location? {
		location?.let { nmeaLoc ->

			val mockLocation = Location(LocationManager.GPS_PROVIDER)
			// Stale values are cleared first, so a timed-out GST or GSA cannot feed the accuracy
			// fields below.
			val nowMs = checkReceiveTimeouts()
			mockLocation.time = nowMs
			val latitude: Angle = Angle(nmeaLoc.latitude)
			val longitude: Angle = Angle(nmeaLoc.longitude)
			mockLocation.latitude = latitude.getDeg()
			mockLocation.longitude = longitude.getDeg()
			nmeaLoc.altitude?.let {
				mockLocation.altitude = it
			}
			speedMpS?.let { speed ->
				mockLocation.speed = speed
			}
			course?.let { crs ->
				mockLocation.bearing = crs
				// TODO Check the suggestion to:
				// SpeedError mit std = Unsicherheit/1.96 * SpeedWert aus speedPos (evtl. mal multiplizieren)
				// Bearing-Error std = Unsicherheit/1.96 * 200gon/SpeedWert aus speedPos
			}
			devPosition?.let { devPos ->
				mockLocation.accuracy = devPos // [m]
			}
			// Without GST, accuracy is estimated as 4.7 m × HDOP, with HDOP under 1 treated as 1.
			// So HDOP 0.8 gives 4.7 m and HDOP 2.0 gives 9.4 m. Without HDOP it is fixed at 47 m.
			if (!mockLocation.hasAccuracy()) {
				// Fehler nur ermittelt, wenn ein GST String bekannt geworden ist.
				// Ansonsten: Abschätzung mit HDOP (HDOP*VAR (HDOP=Varianz), innen (bei 1.0 bzw. kleiner) Pseudoerror=4.7m)
				mockLocation.accuracy = m_HDop?.let { i ->
					4.7f * (if (i < 1.0) 1.0f else i)
				} ?: run {
					// Wenn beides nicht, dann fixen wir es auf "mäßig"
					47.0f
				}
			}
			var withDevAlt = false
			// verticalAccuracyMeters exists only from API 26, so older devices get no vertical
			// accuracy.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Auch hier macht devPosition für altitude keinen Sinn, weil dann der pos. Fehler genommen wird
				devAltitude?.let { devAlt ->
					mockLocation.verticalAccuracyMeters = devAlt
					withDevAlt = true
				}
				// The same VDOP rule applies: VDOP 3.0 gives 14.1 m, and no VDOP gives 47 m.
				if (!withDevAlt) {
					// Fehler nur ermittelt, wenn ein GST String bekannt geworden ist.
					// Ansonsten: Abschätzung mit VDOP (VDOP*VAR (VDOP=Varianz), innen (bei 1.0 bzw. kleiner) Pseudoerror=4.7m)
					mockLocation.verticalAccuracyMeters = m_VDop?.let { i ->
						4.7f * (if (i < 1.0) 1.0f else i)
					} ?: run {
						47.0f
					}
				}
			}
			mockLocation.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()

			val extras = Bundle()
			m_HDop?.let {
				extras.putFloat("hdop", it)
			}
			m_VDop?.let {
				extras.putFloat("vdop", it)
			}
			m_PDop?.let {
				extras.putFloat("pdop", it)
			}
			devAltitude?.let {
				extras.putFloat("vrms", it)
			}
			devPosition?.let {
				extras.putFloat("hrms", it)
			}
			m_DGpsAge?.let {
				extras.putFloat("diffAge", it)
			}
			m_SatInUse?.let {
				extras.putInt("satellites", it.toInt())
			}
			m_SatInView?.let {
				// The in-view count is written under two keys for consumers reading either name.
				val totSat: Int = it.toInt()
				extras.putInt("totalSatInView", totSat)
				extras.putInt("satellitesView", totSat)
			}

			// The following differential status fields are not part of the Android developer interface (see above).
			getM_TrimbleDiffStatus()?.let { diffStatus ->
				extras.putInt("diffStatus", diffStatus) // Trimble-definition of diffStatus-value
			}

			mockLocation.extras = extras
			return mockLocation
		}
		return null
	}

	/**
	 * Maps GGA quality to Trimble's diffStatus codes. Any other quality gives 0, and no GGA gives
	 * null, so no extra is written.
	 */
	private fun getM_TrimbleDiffStatus(): Int? {
		return m_GpsQuality?.let {
			when (it) {
				Quality.GpsFix -> return 1		// 1: Single-Mode
				Quality.DGpsFix -> return 2		// 2: Diff-Mode
				Quality.RtkFixed -> return 4	// 4: AutoRTKFix
				Quality.RtkFloat -> return 5	// 5: AutoRtkFloat
				else -> return 0				// 0: unknown or invalid
			}
		}
	}
	// @------------------------------------------------------------------------------------
	/**
	 * checkReceiveTimeouts
	 * @return the actual time in ms since 01.01.1970
	 */
	private fun checkReceiveTimeouts(): Long {
		val now = System.currentTimeMillis()
		// A receive time of 0 means never received or already cleared, so that group is skipped.
		if (m_RecvTimeGST > 0L) {
			val diffTime = now - m_RecvTimeGST
			if (diffTime > 10_000L) {
				Logger.INSTANCE.d("clear GST: $m_RecvTimeGST | $now")
				m_RecvTimeGST = 0L
				devPosition = null
				devAltitude = null
			}
		}
		if (m_RecvTimeRMC > 0L) {
			if (now - m_RecvTimeRMC > 10_000L) {
				Logger.INSTANCE.d("clear RMC: $m_RecvTimeRMC | $now")
				m_RecvTimeRMC = 0L
				speedMpS = null
				course = null
			}
		}
		if (m_RecvTimeGGA > 0L) {
			// GGA times out after 2.5 s, far sooner than the others. It also clears HDOP, which
			// GSA sets too, so a live GSA alone may lose its HDOP here.
			if (now - m_RecvTimeGGA > 2500L) {
				Logger.INSTANCE.d("clear GGA: $m_RecvTimeGGA | $now")
				m_RecvTimeGGA = 0L
				m_HDop = null
				m_DGpsAge = null
				m_GpsQuality = null
			}
		}
		if (m_RecvTimeGSA > 0L) {
			if (now - m_RecvTimeGSA > 10_000L) {
				Logger.INSTANCE.d("clear GSA: $m_RecvTimeGSA | $now")
				m_RecvTimeGSA = 0L
				m_HDop = null
				m_PDop = null
				m_VDop = null
			}
		}
		if (m_RecvTimeGSV > 0L) {
			if (now - m_RecvTimeGSV > 60000L) {
				Logger.INSTANCE.d("clear GSV: $m_RecvTimeGSV | $now")
				m_RecvTimeGSV = 0L
				m_SatInView = null
				m_SatInUse = null
			}
		}
		return now
	}

	// @------------------------------------------------------------------------------------
	private fun setPTLData(nmeaData: NMEAUnion) {
		nmeaData.ptl?.let { ptlData ->
			ptlData.coord?.let { local ->
				// Vorsicht: Hier wird nicht mit dem Zeitstempel der zuletzt empfangenen PTL-Message gearbeitet.
				m_LocalHeight = local.altitude
			}
		}
	}
	private fun setRMCData(nmeaData: NMEAUnion) {
		m_RecvTimeRMC = nmeaData.gotRMC
		nmeaData.rmc?.let { rmcData ->
			rmcData.position?.let { wgsPos ->
				location?. let { lastLocation ->
					lastLocation.latitude = wgsPos.latitude
					// Only latitude and longitude are replaced, so an altitude from GGA is kept.
					location?.longitude = wgsPos.longitude
				} ?: run {
					location = CoordWGS84(wgsPos.latitude, wgsPos.longitude)
				}
			}
		}
		// Speed and course are overwritten even when the RMC carries none, which leaves them null.
		speedMpS = (nmeaData.getRMCSpeed(Units.Velocity.MeterPerSec))
		course = nmeaData.rmc?.course
	}
	private fun setGGAData(nmeaData: NMEAUnion) {
		m_RecvTimeGGA = nmeaData.gotGGA
		nmeaData.gga?.let { gga ->
			gga.position?.let { pos ->
				if (location == null) {
					// A placeholder is created only so assign() has a target. It is overwritten at
					// once.
					location = CoordWGS84(0.0, 0.0)
				}
				location?.assign(pos)
				pos.altitude?.let { alt ->
					location?.altitude = when (m_MockingAlt) {
						// GGA altitude is above the geoid. Adding the geoid separation gives an
						// ellipsoidal height, e.g. 100.0 + 47.5 = 147.5 m. A missing separation
						// adds 0.
						MockAltitude.Ellipsoidal -> (alt + (gga.geoidHeight ?: 0.0f)).toDouble()
						// This uses the last PTL height whatever its age, because PTL has no
						// receive time.
						MockAltitude.LocalHeight -> m_LocalHeight
						MockAltitude.Orthometric -> alt.toDouble()
					}
				}
			}
		}
		m_HDop = nmeaData.gga?.hdop
		m_DGpsAge = nmeaData.gga?.dgpsAge
		m_GpsQuality = nmeaData.gga?.gpsQuality
	}
	private fun setGSTData(nmeaData: NMEAUnion) {
		m_RecvTimeGST = nmeaData.gotGST
		devPosition = nmeaData.gst?.deviationPos
		devAltitude = nmeaData.gst?.deviationAlt
	}
	private fun setGSVData(nmeaData: NMEAUnion) {
		m_RecvTimeGSV = nmeaData.gotGSV
		m_SatInView = nmeaData.gsv?.viewSatCount
		// The in-use count is taken from the union, not from the GSV message.
		m_SatInUse = nmeaData.getSatCountInUse()
	}
	private fun setGSAData(nmeaData: NMEAUnion) {
		m_RecvTimeGSA = nmeaData.gotGSA
		m_HDop = nmeaData.gsa?.hdop
		m_VDop = nmeaData.gsa?.vdop
		m_PDop = nmeaData.gsa?.pdop
	}
}
