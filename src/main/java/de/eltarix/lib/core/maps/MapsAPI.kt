package de.eltarix.lib.core.maps

import de.eltarix.lib.core.LibInit
import de.eltarix.lib.core.coord.CoordWGS84
import de.eltarix.lib.shared.jni.JniBase

//-----------------------------------------------------------------------------------------
class MapsAPI : JniBase {
    //----------------------------------------------------------------------------------------
    /** Address result of the results */
    data class Result(
            var isValid: Boolean = false,
            var address: String? = null,
            var location: CoordWGS84? = null
    ) {
        //-----------------------------------------------------------------------------------------
        // Called by the native library to fill in a found location.
        fun jniSetAllData(latitude: Double, longitude: Double, address: String?) {
            // isValid is set last and only here, so a Result whose isValid is false was never
            // filled by the native side.
            this.location = CoordWGS84(latitude, longitude)
            this.address = address
            this.isValid = true
        }
    }
    //-----------------------------------------------------------------------------------------
    /** External library key */
    constructor(appKey: LibInit.Packages) : super() {
        // The object must be attached first. useGoogleAPI does nothing when not attached, so
        // swapping these lines would skip the key without any error.
        this.attachJNI(jniCreate())
        this.useGoogleAPI(appKey)
    }
    //-----------------------------------------------------------------------------------------
    // External (JNI) functions
    /** Creation of the API-interface. */
    private external fun jniCreate(): Long

    /** Destruction of the API-interface. */
    override fun implDestroyJNI(address: Long) {
        // Releases the native object that jniCreate created.
        this.jniDestroy(address)
    }

    private external fun jniDestroy(nativeAddress: Long)

    private external fun jniGetAddress(nativeAddress: Long, latitude: Double, longitude: Double): String?
    private external fun jniGetHeight(nativeAddress: Long, latitude: Double, longitude: Double, defaultHeight: Double): Double
    private external fun jniGetLocation(nativeAddress: Long, searchAddress: String): Result

    /** Setting the library key. */
    private external fun jniUseGoogleAPI(nativeAddress: Long, appKey: String)

    //-----------------------------------------------------------------------------------------
    // Public functions
    /** Get the address from a given coordinate. */
    fun getAddress(wgs84: CoordWGS84): Result? {
        var result: Result? = null
        if (this.isAttached()) {
            val address = this.jniGetAddress(this.getNativeAddress(), wgs84.latitude, wgs84.longitude)
            // Returns null both when the object is not attached and when no address was found.
            if (null != address) {
                // The Result holds the caller's wgs84 instance, not a copy, so later changes to it
                // show in the result.
                result = Result(true, address, wgs84)
            }
        }
        return result
    }

    /** Get the height of a coordinate if possible. */
    fun getHeight(wgs84: CoordWGS84): Boolean {
        var result = false
        if (this.isAttached()) {
            // The default height is returned when no height is available.
            val height = this.jniGetHeight(
                this.getNativeAddress(),
                wgs84.latitude,
                wgs84.longitude, -99999.99
            )
            // -99999.99 is the agreed "no height" value. Comparing against -99999.989 instead of
            // using equality tolerates rounding. Any height at or below -99999.989 counts as
            // unavailable.
            if (height > -99999.989) {
                result = true
                // This changes the caller's coordinate. Its altitude is left untouched when false
                // is returned.
                wgs84.altitude = height
            }
        }
        return result
    }

    /** Search for an address to get the location in wgs84. */
    fun getLocation(searchAddress: String): Result? {
        return if (this.isAttached()) {
            // A non-null Result may still have isValid set to false when nothing was found.
            this.jniGetLocation(this.getNativeAddress(), searchAddress)
        } else null
    }

    /** Set the library package key. */
    fun useGoogleAPI(appKey: LibInit.Packages) {
        if (this.isAttached())
            this.jniUseGoogleAPI(this.getNativeAddress(), appKey.toString())
    }
    //-----------------------------------------------------------------------------------------
}
