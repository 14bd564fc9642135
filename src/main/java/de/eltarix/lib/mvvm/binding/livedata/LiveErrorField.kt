package de.eltarix.lib.mvvm.binding.livedata

import androidx.databinding.ObservableField

/**
 * Enhanced [LiveDataField]. In addition this LiveData-Field holds an ErrorInfo item and
 * is able to perform the simple required-check.
 *
 * m_EmptyValue: Value for empty field. Type of this value relevant for T!
 */
open class LiveErrorField<T> (private val m_EmptyValue: T): LiveDataField<T>() {

    class ErrorInfo: ObservableField<String?>() {
        fun clearError() {
            this.set(null)
        }

        fun hasError(): Boolean {
            return (this.get() ?: "").isNotBlank()
        }

        /**
         * Stores the trimmed error text, or null if the text is blank.
         */
        override fun set(value: String?) {
            // Blank text becomes null, so hasError stays false for whitespace-only messages.
            super.set(if (value == null || value.isBlank()) null else value.trim())
        }
    }

    private var m_ErrorRequired: String? = null

    /**
     * Error information instance for this field
     */
    val errorInfo = ErrorInfo()

    /**
     * Main check-routine.
     * optInput: optional check of an input value, that has not yet been copied into
     *  the field.
     */
    private fun checkRequired(optInput: T? = null) : Boolean {
        // With no required text, every value passes and errorInfo is left unchanged.
        if (m_ErrorRequired == null) {
            return true
        }

        //Clear existing error info
        errorInfo.clearError()

        // If argument 'optInput==null' then test on current field-value, otherwise
        // test on that changed input
        val inValue = optInput ?: this.value
        // A null input cannot be told apart from no input, so the current field value is tested
        // instead.
        var lf_Error = (m_EmptyValue == inValue)

        // Strings are also tested trimmed, so "  " counts as empty when m_EmptyValue is "".
        if (!lf_Error && inValue is String) {
            lf_Error = (m_EmptyValue == inValue.trim())
        }

        if (lf_Error) {
            errorInfo.set(m_ErrorRequired)
            return false
        } else {
            return true
        }
    }

    /**
     * Call all possible checks and decide if ok in total.
     * Currently available checks: required.
     * Returns: true=value is ok, false=value is not ok.
     */
    fun checkErrors() : Boolean {
        return checkRequired(null)
    }

    /**
     * Clears the field.
     */
    fun clear() {
        if (!this.isUnset()) {
            // Calls the parent setValue so the required check cannot reject the empty value.
            // Observers and the listener still fire if the value changed.
            return super.setValue(m_EmptyValue)
        }
    }

    /**
     * Returns true if the field is not null and also has
     * no error message.
     */
    fun isValid(): Boolean {
        // Uses the error from the last check; the value is not checked again here.
        return !this.isUnset() && !errorInfo.hasError()
    }

    /**
     * Call the appropriate checks before a new value can be set
     * to the field.
     * Function returns true if the value may be set to the field.
     *
     * Main check-preprocessing.
     * optInput: optional check of an input value, that has not yet been copied into
     *  the field.
     */
    open fun preCheckErrors(optInput: T?) : Boolean {
        // Clears first because checkRequired returns early without clearing when no required text
        // is set.
        errorInfo.clearError()
        return checkRequired(optInput)
    }

    // Set Required check
    fun setRequired(errorText: String) {
        // Blank text turns the required check off.
        m_ErrorRequired = if (errorText.isBlank()) null else errorText.trim()
    }

    /**
     * Sets the value only if the error checks pass.
     */
    override fun setValue(inValue: T?) {
        // A rejected value is dropped and errorInfo keeps the required text.
        if (preCheckErrors(inValue)) {
            return super.setValue(inValue)
        }
    }
}
