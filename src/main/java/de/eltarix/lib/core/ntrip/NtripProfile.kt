/*
 * Holds a named NTRIP login profile and converts it to and from one tab-separated line that ends
 * in an EOL marker. Profiles sort by name alone.
 */
package de.eltarix.lib.core.ntrip

import java.util.StringTokenizer

data class NtripProfile(
    var name: String,
    var hostOrIP: String,
    var portNr: Short,
    var mountPoint: String,
    var isTLS: Boolean,
    var userName: String,
    var password: String
    ): Comparable<NtripProfile> {
    companion object {
        fun createFromString(profileData: String): NtripProfile? {
            // StringTokenizer skips empty fields, so at least seven non-empty tokens are needed.
            // The trailing EOL token is never read. An unparsable port falls back to 2101, and TLS
            // is true only for the token 1.
            val tokenized: StringTokenizer = StringTokenizer(profileData, "\t")
            if (tokenized.countTokens() >= 7) {
                return  NtripProfile(
                name = tokenized.nextToken().trim(),
                hostOrIP = tokenized.nextToken().trim(),
                portNr = tokenized.nextToken().toShortOrNull() ?: 2101,
                mountPoint = tokenized.nextToken().trim(),
                isTLS = (tokenized.nextToken().toIntOrNull()?.let { if (it == 1) true else false }) ?: false,
                userName = tokenized.nextToken().trim(),
                password = tokenized.nextToken().trimEnd()
                )
            }
            return null
        }
    }

    fun asSingleLine(): String {
        // Tabs are removed from each text field so a value cannot shift the field order. An empty
        // field is written as a single space so the tokenizer still counts it, and trimming on
        // parse turns that space back into an empty string.
        return    (name.replace("\t", "")     .ifEmpty { " "} + "\t"
                +  (hostOrIP.replace("\t", ""))    .ifEmpty { " "} + "\t"
                +  (portNr.toInt())          + "\t"
                +  (mountPoint.replace("\t", "")).ifEmpty { " "} + "\t"
                +  (if (isTLS) 1 else 0)    + "\t"
                +  (userName.replace("\t", ""))    .ifEmpty { " "} + "\t"
                +  (password.replace("\t", ""))    .ifEmpty { " "} + "\t" + "EOL\n"
                )
    }

    fun reset() {
        name = ""; hostOrIP = ""; mountPoint = ""; userName = ""; password = ""; portNr = 0; isTLS = false;
    }


    /**
     * Copies every field into this instance, so it equals other while staying the same object.
     */
    fun assign(other: NtripProfile) {
        name       = other.name
        hostOrIP   = other.hostOrIP
        mountPoint = other.mountPoint
        userName   = other.userName
        password   = other.password
        portNr     = other.portNr
        isTLS      = other.isTLS
    }

    override fun compareTo(other: NtripProfile): Int {
        return name.compareTo(other.name)
    }
}
