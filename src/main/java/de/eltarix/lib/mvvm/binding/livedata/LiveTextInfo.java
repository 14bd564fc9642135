package de.eltarix.lib.mvvm.binding.livedata;

import org.jetbrains.annotations.NotNull;

/**
 * A LiveDataField that contains extra string information of formatting.
 */

public final class LiveTextInfo extends LiveDataField<String> {

    /**
     * Both strings start empty rather than null, which matches their NotNull getters.
     */
    private String formatValue = "";    // Formatted  user input string (optional)
    private String extraText = "";      // Extra hint string for the value (optional)


    // getters and setters -----------------------------------------------------------------------

    @NotNull
    public final String getFormatValue() {
        return formatValue;
    }

    /**
     * This is a plain field next to the live value, so setting it does not notify observers.
     */
    public final void setFormatValue(@NotNull String value) {
        formatValue = value;
    }

    @NotNull
    public final String getExtraText() {
        return extraText;
    }

    public final void setExtraText(@NotNull String value) {
        extraText = value;
    }
}
