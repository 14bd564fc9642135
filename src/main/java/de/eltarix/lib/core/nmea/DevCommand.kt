/*
 * Holds the fields of one device command result; reset() returns every field to its constructor
 * default.
 */
package de.eltarix.lib.core.nmea

data class DevCommand (
	var isValid: Boolean = false,
	var cmdIdent: Int = 0,
	var cmdTitle: String? = null,
	var firmware: String? = null,
	var serialNo: String? = null,
	var dbgText: String? = null,
) {
	fun reset() {
		isValid = false
		cmdIdent = 0
		cmdTitle = null
		firmware = null
		serialNo = null
		dbgText = null
	}
}
