package de.eltarix.lib.core.trs;

import de.eltarix.lib.core.coord.CoordLocal;
import de.eltarix.lib.core.coord.CoordWGS84;
import de.eltarix.lib.core.errors.ErrorInfo;
import de.eltarix.lib.shared.jni.JniBase;

/**
 * Java handle to one native reference system. Every accessor checks isAttached first, so a
 * detached instance returns null names and failed transforms instead of making a native call.
 */
public final class RefSystem extends JniBase {
    //-----------------
    //---  JNI native prototypes
    //-----------------
    private native void jniDestroy(long nRefsysAddr);

    private native String jniGetName(long nRefsysAddr);
    private native String jniGetCountry(long nRefsysAddr);
    private native boolean jniTransformNormal(long nRefsysAddr, double dLatDegree, double dLongDegree, double dAltitudeMeters, CoordLocal dstCoord);
    private native boolean jniTransformInverse(long nRefsysAddr, double dEasting, double dNorthing, double dAltitudeMeters, CoordWGS84 dstCoord);

    //
    //------------ Construction / destruction -----------------
    //

    // This constructor is used by RefSystemMgr.
    public RefSystem(long nRefsysAddr_p) {
        // The address is taken as given with no zero check here; RefSystemMgr.findSystem filters
        // out zero before constructing.
        attachJNI(nRefsysAddr_p);
    }

    //
    //------------ Access operations -----------------
    //

    /** Every RefSystem has a name. [Read-Only] */
    public String getName() {
        return this.isAttached() ? jniGetName(this.getNativeAddress()) : null;
    }
    /** Every RefSystem has a related country. [Read-Only] */
    public String getCountry() {
        return this.isAttached() ? jniGetCountry(this.getNativeAddress()) : null;
    }

    //
    //------------ Processing operations -----------------
    //

    /** Transforms geodetic WGS84 coordinates (LatLngEle) into target system coordinates.
     *  @param wgs84_src WGS84 coordinates ([lat, lng[,alt]]
     * */
    public CoordLocal transformNormal(CoordWGS84 wgs84_src) {
        CoordLocal dst_coord = new CoordLocal();
        boolean success = false;

        if (this.isAttached()) {
            // A missing altitude is sent as 0.0 m, so a point without height is transformed at
            // height zero. dst_coord is filled in place by the native call.
            success = jniTransformNormal(this.getNativeAddress(), wgs84_src.getLatitude(), wgs84_src.getLongitude(), wgs84_src.getAltitude() == null ? 0.0 : wgs84_src.getAltitude(), dst_coord);
        }
        if (!success) {
            // This one fixed error code marks both a detached handle and a failed native
            // transform, so callers cannot tell the two apart. A result object is always returned,
            // never null.
            dst_coord.setErrorCode(ErrorInfo.EC_Parameter);
        }
        return dst_coord;
    }

    /** Transforms coordinates (local system) into global lon/lat geographic degrees (WGS84). Tbe altitude is in meters.
     *  @param local_src Local coordinates (RefSystem)
     * */
    public CoordWGS84 transformInverse(CoordLocal local_src) {
        CoordWGS84 dst_wgs84 = new CoordWGS84();
        boolean success = false;

        if (this.isAttached()) {
            success = jniTransformInverse(this.getNativeAddress(), local_src.getEasting(), local_src.getNorthing(), local_src.getAltitude(), dst_wgs84);
        }
        if (!success) {
            // Same error code as in transformNormal, for a detached handle or a failed transform
            // alike.
            dst_wgs84.setErrorCode(ErrorInfo.EC_Parameter);
        }
        return dst_wgs84;
    }

    //
    //------------ Overridden JniBase methods -----------------
    //

    @Override
    public void implDestroyJNI(long nObjectAddr)  {
        this.jniDestroy(nObjectAddr);
    }

    // ------ Internal helper functions ------
    /** Return the c++ address of this Java object. */
    public final long getCppAddress() { return this.getNativeAddress(); }
}
