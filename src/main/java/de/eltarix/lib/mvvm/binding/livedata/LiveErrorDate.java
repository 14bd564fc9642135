/*
 * Pairs a date field's text with a parsed SimpleDate, converted both ways with one shared format.
 * Text from setValue or postValue is parsed into the date; setDate and setToday change the date
 * and write its formatted text back.
 */
package de.eltarix.lib.mvvm.binding.livedata;

import de.eltarix.lib.utils.time.SimpleDate;

import org.jetbrains.annotations.NotNull;

/**
 * A specialized LiveField for date values with error handling.
 */
@SuppressWarnings("unused")
public final class LiveErrorDate extends LiveErrorField<String> {

    private SimpleDate.Format dateFormat = SimpleDate.Format.YMD;
    private SimpleDate dateValue = new SimpleDate();

    public LiveErrorDate() {
        super(""); // Default  is the empty string.
    }

    // Getters and Setters ---------------------------------------------------------------------
    public final SimpleDate.Format getDateFormat() {
        return dateFormat;
    }

    public final void setDateFormat(@NotNull SimpleDate.Format value) {
        dateFormat = value;
    }

    public final SimpleDate getDateValue() {
        return dateValue;
    }

    public final void setDateValue(@NotNull SimpleDate value) {
        dateValue = value;
    }

    // Override for special behaviour  ---------------------------------------------------------
    @Override
    public void setValue(@NotNull String textValue) {
        dateValue.parse(textValue, dateFormat);
        super.setValue(textValue);
    }

    @Override
    public void postValue(@NotNull String textValue) {
        super.postValue(textValue);
        // Parsed at once on the calling thread, although the posted text reaches observers only
        // later.
        dateValue.parse(textValue, dateFormat);
    }

    public final void setDate(@NotNull SimpleDate date) {
        dateValue.setDate(date);
        // Calling super.setValue bypasses this class's override, so the freshly formatted text is
        // not parsed back into the date.
        super.setValue(dateValue.asText(dateFormat));
    }

    public final void setToday() {
        dateValue.today();
        super.setValue(dateValue.asText(dateFormat));
    }
}
