package de.eltarix.lib.mvvm.binding.livedata;

import de.eltarix.lib.tracelog.Logger;

import java.util.Locale;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Live class for numeric values for input fields.
 * Values are floats.
 */
@SuppressWarnings("unused")
public class LiveErrorNumeric extends LiveErrorField<String> {

    /**
     * Number of decimals written by setNumericValue. setPrecision keeps it at 0 or above.
     */
    private int m_Precision;
    private boolean m_Signed;

    private String m_ErrorSigned;

    public LiveErrorNumeric() {
        super(""); // Default  is the empty string.
    }

    // Public Interface --------------------------------------------------------------------------
    public final void setNumericValue(float numvalue) {
        // Locale independent, so the text can be parsed back by Float.parseFloat
        String s = String.format(Locale.ROOT, "%." + m_Precision + "f", numvalue);
        // Example: precision 2 turns 3.14159 into "3.14", and precision 0 turns it into "3".
        this.setValue(s);
    }

    /**
     * Returns null for null, blank or unparsable text. A parse failure is only logged, not thrown.
     */
    public final Float getNumericValue() {
        Float result = null;
        try {
            String s = this.getValue();
            if (s != null && !StringsKt.isBlank(s))
                result = Float.parseFloat(s);
        } catch (NumberFormatException ex) {
            Logger.INSTANCE.ex(ex);
        }
        return result;
    }

    public final void setPrecision(int newPrecision) {
        // Negative values are stored as 0, which gives whole numbers.
        m_Precision = (newPrecision > 0) ? newPrecision : 0;
    }

    public final void setSigned(boolean isSigned, String errorText) {
        m_Signed = isSigned;
        m_ErrorSigned = errorText;
    }

    // Overrides ---------------------------------------------------------------------------------
    /**
     * Additional checks for the check method to see if the input string is parseable to a float.
     */
    @Override
    public boolean preCheckErrors(@NotNull String newValue) {
        // The base checks run first. If they fail, the numeric checks are skipped.
        if (!super.preCheckErrors(newValue)) return false;
        if (newValue == null || StringsKt.isBlank(newValue)) return true;

        try {
            // Numeric check
            float value = Float.parseFloat(newValue);
            // Signed check
            if (!m_Signed && value < 0f) {
                // Without an error text the value is still rejected, but no message is set.
                if (m_ErrorSigned != null) getErrorInfo().set(m_ErrorSigned);
                return false;
            }
        } catch (NumberFormatException ex) {
            // The exception text becomes the shown error message.
            String mexname = ex.toString();
            getErrorInfo().set(mexname);
            Logger.INSTANCE.ex(ex);
            return false;
        }
        return true;
    }
}
