/*
 * Holds one NTRIP caster entry and orders casters by country, then by name. A shared switch can
 * move German entries to the front.
 */
package de.eltarix.lib.core.ntrip

data class NtripCaster(var name: String,
                       var hostOrIP: String,
                       var portNr: Short,
                       var country: String,
                       var info: String,
                       var sendNMEA: Boolean,
                       var isTLS: Boolean): Comparable<NtripCaster> {

    fun reset() {
        name = ""; hostOrIP = ""; country = ""; info = ""; portNr = 0; sendNMEA = false; isTLS = false;
    }

    override fun compareTo(other: NtripCaster): Int {
        var result: Int = country.compareTo(other.country)
        if (result == 0) return name.compareTo(other.name)
        else {
            // If only one side is "Deutschland" or "Germany" (in any case), that side sorts first.
            // Two German spellings keep their plain country order, so "Deutschland" comes before
            // "Germany".
            if (sortGermanyFirst) {
                result = when {
                    isGermany(country) && isGermany(other.country) -> result
                    country.equals("Deutschland", ignoreCase = true) ||
                    country.equals("Germany", ignoreCase = true) -> -1
                    other.country.equals("Deutschland", ignoreCase = true) ||
                    other.country.equals("Germany", ignoreCase = true) -> 1
                    else -> result
                }
            }
            return result
        }
    }

    private fun isGermany(c: String): Boolean =
        c.equals("Deutschland", ignoreCase = true) || c.equals("Germany", ignoreCase = true)

    companion object {
        // Shared by all instances, so changing it affects every sort that runs afterwards.
        var sortGermanyFirst = false
    }
}
