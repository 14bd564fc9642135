package de.eltarix.lib.utils.data

/**
 * Simple data class to store a value for a given key.
 */
data class Int2Any (var key: Int, var value: Any) {

    /**
     * Only the value is shown. equals and hashCode still compare both key and value.
     */
    override fun toString(): String {
        return value.toString()
    }
}
