/*
 * Holds no members; the private constructor blocks creating any instance.
 */
package de.eltarix.lib.location;

public final class AppResourceIds {
    // Constructor
    private AppResourceIds () {
    }
}
