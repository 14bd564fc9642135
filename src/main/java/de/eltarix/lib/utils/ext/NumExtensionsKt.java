package de.eltarix.lib.utils.ext;

public final class NumExtensionsKt {
	/**
	 * Whether two double type values, x and y, are considered equal by comparing the rest to an acceptable range of difference delta.
	 *
	 * @param x double value to be compared
	 * @param y double value to be compared
	 * @param delta an interval of acceptable difference for comparing
	 *
	 * @return returns true if x equals y, or x approximately equals y with acceptable range of delta.
	 */
	public static final boolean equalsDelta(double x, double y, double delta) {
		// The x == y test covers equal infinities, where x - y is NaN. NaN never compares equal,
		// not even to itself. For example, equalsDelta(1.0, 1.05, 0.1) is true.
		if (x == y || Math.abs(x - y) <= delta) {
			return true;
		}
		return false;
	}
}
