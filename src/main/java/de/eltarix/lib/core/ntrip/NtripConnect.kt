/*
 * Describes a connection target and parses it from a colon-separated string. Targets compare
 * loosely: host and mount point ignore case, a leading slash on a mount point is ignored, and TLS
 * is checked only on request.
 */
package de.eltarix.lib.core.ntrip

data class NtripConnect(var hostOrIP: String,
                        var portNr: Short,
                        var mountPoint: String,
                        var isTLS: Boolean) {
    companion object {
        fun createFromString(connectData: String): NtripConnect? {
            // The string needs at least four fields in the form host:port:mount:tls, and extra
            // fields are ignored. A non-numeric port, or one outside the Short range, returns
            // null. Any TLS token other than "1" means false, so "caster:2101:MP1:1" gives TLS
            // true.
            val tokenized: List<String> = connectData.split(":")
            if (tokenized.size >= 4) {
                val hostName: String = tokenized[0]
                val tmpPort: Short? = tokenized[1].toShortOrNull()
                if (tmpPort != null) {
                    val mountPoint: String = tokenized[2]
                    val tls: Boolean = "1" == tokenized[3]
                    return NtripConnect(hostName, tmpPort, mountPoint, tls)
                }
            }
            return null
        }
    }

    fun reset() {
        hostOrIP = ""; mountPoint = ""; portNr = 0; isTLS = false;
    }

    fun isEqual(ntripData: NtripConnect, withCheckTLS: Boolean = false): Boolean {
        return isEqual(ntripData.hostOrIP, ntripData.portNr, ntripData.mountPoint, if (withCheckTLS) ntripData.isTLS else null)
    }

    fun isEqual(host: String, port: Short, mount: String, withTLS: Boolean? = null): Boolean {
        // A null withTLS skips the TLS check. Otherwise it must equal isTLS.
        if (withTLS == isTLS || withTLS == null) {
            if (host.compareTo(hostOrIP, ignoreCase = true) == 0 && port == portNr) {
                if (mount.compareTo(mountPoint, ignoreCase = true) == 0) return true
                else {
                    // mount points match also when only one of them has a leading slash
                    val ownHasSlash: Boolean = when (mountPoint.firstOrNull()) { '/' -> true; else -> false }
                    val otherHasSlash: Boolean = when (mount.firstOrNull()) { '/' -> true; else -> false }
                    // For example, "/MP1" matches "mp1". If neither side has a slash and the names
                    // differ, the result is false.
                    if (ownHasSlash || otherHasSlash)
                        return (if (ownHasSlash) mountPoint.substring(1) else mountPoint)
                            .compareTo(if (otherHasSlash) mount.substring(1) else mount, ignoreCase = true) == 0
                    else return false
                }
            }
        }
        return false
    }
}
