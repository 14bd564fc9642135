package de.eltarix.lib.core.coord

import android.os.Bundle

import de.eltarix.lib.utils.ext.NumExtensionsKt.equalsDelta

import java.util.Locale

/**
 * This data object describes 3D space coordinates without any location characteristic.
 *
 * @param x [double]
 * @param y [double]
 * @param z [double]
 *
 * @property x Related axis "x" coordinate. [double]
 * @property y Related axis "y" coordinate. [double]
 * @property z Related axis "z" coordinate. [double]
 */
data class Point3D(var x : Double = 0.0,
                   var y : Double = 0.0,
                   var z: Double = 0.0)
{
    /**
     * Compares the content of two different coordinates.
     *
     * @param other The other Point3D object to compare with. [Point3D]
     *
     * @return True, if all of three coordinate values are equals. [Boolean]
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // There is no error code here. All three axes must agree within 1e-9, which is tighter
        // than CoordLocal's 1e-6.
        return when (other) {
            is Point3D -> (equalsDelta(x, other.x, 1e-9) &&
                           equalsDelta(y, other.y, 1e-9) &&
                           equalsDelta(z, other.z, 1e-9))
            else -> false
        }
    }

    /**
     * @return An hash code number for this instance. Its value is calculated from all class properties at once. [Int]
     */
    override fun hashCode(): Int {
        var result = x.hashCode()
        result = 31 * result + y.hashCode()
        result = 31 * result + z.hashCode()
        return result
    }

    /**
     * Generates a clone of itself.
     *
     * @return A new object instance with identical property values. [Point3D]
     */
    fun duplicate() = Point3D(x, y, z)

    /**
     * @param x The value for 'x'
     * @param y The value for 'y'
     * @param z The value for 'z'
     */
    fun set(x: Double, y:Double, z: Double) {
        this.x = x
        this.y = y
        this.z = z
    }

    /**
     * @param src The source 3D coordinate object. All related values are copied.
     */
    fun set(src: Point3D) {
        // Only the three values are copied. src is not kept, so later changes to src do not affect
        // this point.
        this.x = src.x
        this.y = src.y
        this.z = src.z
    }

    /**
     * Tries to load all coordinate values from bundle items.
     *
     * @param b This bundle instance hold all related items. [Bundle]
     * @param preKey (optional) This keyword qualifier expands the bundle Id to a unique Id for the related module or plugin. [String]  e.g. "target_" will transform the key qualifier to "target_x", "target_y", "target_z" ...
     * @param valDef (optional) default value for each coordinate in case it is missing in the bundle.
     */
    fun load(b: Bundle, preKey: String?=null, valDef: Double=0.0) {
        // Missing keys silently yield valDef, and nothing reports it. Unlike the coordinate
        // classes there is no "err" key to test for presence.
        x = b.getDouble(if (preKey==null) "x"  else preKey+"x", valDef)
        y = b.getDouble(if (preKey==null) "y"  else preKey+"y", valDef)
        z = b.getDouble(if (preKey==null) "z"  else preKey+"z", valDef)
    }

    /**
     * Tries to save all coordinate values to bundle items.
     *
     * @param b This bundle instance hold all related items. [Bundle]
     * @param preKey (optional) This keyword qualifier expands the bundle Id to a unique Id for the related module or plugin. [String]  e.g. "target_" will transform the key qualifier to "target_x", "target_y", "target_z" ...
     */
    fun save(b: Bundle, preKey: String?=null) {
        // Keys are the bare axis names. preKey "target_" gives "target_x", "target_y" and
        // "target_z", matching what load() reads.
        b.putDouble(if (preKey==null) "x" else preKey+"x", x)
        b.putDouble(if (preKey==null) "y" else preKey+"y", y)
        b.putDouble(if (preKey==null) "z" else preKey+"z", z)
    }

    /**
     * @override
     *
     * @return Formatted human readable (text) representation of this object instance. [String]
     */
    override fun toString(): String = String.format(Locale.US, "Point3D(%.3f,%.3f,%.3f)", x,y,z)
}
