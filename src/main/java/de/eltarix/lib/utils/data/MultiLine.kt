package de.eltarix.lib.utils.data

/**
 * Class defines the internal data structure to support
 * to simulate a 2-line text in a TextView or Button
 * by using a string containing a delimiter (#).
 *
 * Constructor can be called with line-data or the splitted string
 *  in the first argument.
 */
data class MultiLine(var line1: String, var line2: String = "", private val m_Delimiter : String = "#") {

    /**
     * Only line1 is parsed. Line "Top # Bottom" gives line1 "Top" and line2 "Bottom", and parts
     * after a second delimiter are dropped. Without a second part, the line2 argument is kept.
     */
    init {
        if (line1.indexOf(m_Delimiter) >= 0) {
            var inString = line1
            line1 = ""
            onLineChangedInternal(inString)
        }
    }

    /**
     * Equal to another MultiLine with the same lines,
     * or to a String equal to the first line.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other is MultiLine) {
            return line1 == other.line1 && line2 == other.line2
        }
        if (other is String) {
            return line1 == other
        }
        return false
    }

    /**
     * Uses line1 only, so MultiLines that are equal always share a hash.
     */
    override fun hashCode(): Int {
        return line1.hashCode()
    }

    /**
     * Only line1 is returned, so text built from toString loses line2.
     */
    override fun toString(): String {
        return line1
    }

    /**
     * Function:
     * - Tool function (neutral)
     * - Splits on basis of a delimiter in separate lines
     * - Stores lines in instance variables
     * Parameters:
     *  inLine: input string as value to be parsed
     */
    private fun onLineChangedInternal(inLine: String) {

        // Get the lines
        val items = inLine.split(m_Delimiter)

        // Check number of items
        if (items.size > 0) {
            line1 = items[0].trim()
        }

        if (items.size > 1) {
            line2 = items[1].trim()
        }
    }

}
