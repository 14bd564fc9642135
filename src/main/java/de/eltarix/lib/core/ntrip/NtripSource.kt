package de.eltarix.lib.core.ntrip

/**
 * Mount Point
 *
 * Identifier
 *
 * Format
 *
 * Format Details
 *
 * Navigation System
 *
 * Network
 *
 * Country
 *
 * NMEA - must the client send GGA
 *
 * Generator
 *
 * Compression
 *
 * NTRIP Authentification
 */

data class NtripSource(
    var mountPoint: String,
    var identifier: String,
    var format: String,
    var fmtDetails: String,
    var navSystem: String,
    var network: String,
    var country: String,
    var generator: String,
    var compression: String,
    var authentification: String,
    var sendNMEA: Boolean
    ) : Comparable<NtripSource>
{
    /**
     * Ordering uses only the mount point, so sorting ignores all other fields; equality, generated
     * by the data class, still compares every field.
     */
    override fun compareTo(other: NtripSource) = mountPoint.compareTo(other.mountPoint)

    /**
     * Clears every field in place, so holders of this instance see the change.
     */
    fun reset() {
        mountPoint = ""
        identifier = ""
        format = ""
        fmtDetails = ""
        navSystem = ""
        network = ""
        country = ""
        generator = ""
        compression = ""
        authentification = ""
        sendNMEA = false
    }
}
