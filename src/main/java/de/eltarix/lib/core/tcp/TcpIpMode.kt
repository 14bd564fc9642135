package de.eltarix.lib.core.tcp

/**
 * Mode-Object for TCP/IP connections.
 */
data class TcpIpMode(
    var hostName: String = "",
    var ipAddress: String = "",
    var portNr: Short = 0,
    var connectTimeout: Int = 1000
)
