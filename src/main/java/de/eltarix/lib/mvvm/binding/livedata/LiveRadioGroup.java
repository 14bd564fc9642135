package de.eltarix.lib.mvvm.binding.livedata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A special LiveField for a group of radio buttons.
 * The value is the resource id of the selected radio button.
 * To get the real value you may call getValueName() or getValueResId().
 */
public final class LiveRadioGroup extends LiveDataField<Integer> {

    /**
     * Parallel arrays: the name at index i belongs to the button id at index i.
     */
    private int[]      m_ButtonResIDs;
    private String[]   m_ButtonNames;

    /**
     * Add the radio buttons of the group.
     * @param buttonResIDs   The ids of the radio buttons.
     * @param btnNameValues fixed names of each button (optional).
     */
    public final void addRadioButtons(@NotNull int[] buttonResIDs, @Nullable String[] btnNameValues) {
        // Replaces any buttons and names set before. Names may be null, and then getValueName
        // always returns null.
        m_ButtonResIDs = buttonResIDs;
        m_ButtonNames = btnNameValues;
    }

    /**
     * Returns null if nothing is selected, no names were given, the id is not registered, or the
     * names array is shorter than the ids array.
     */
    @Nullable
    public final String getValueName() {
        String result = null;
        Integer   resId = this.getValue();
        if (resId != null) {
            int entryIndex = -1;
            if (m_ButtonResIDs != null) {
                // Find the entry index for the ID
                final int intId = resId;
                for (int e = 0; e < m_ButtonResIDs.length; e++) {
                    if (intId == m_ButtonResIDs[e]) {
                        entryIndex = e;
                        break;
                    }
                }
            }
            // If a separate value-string array is specified, take the value by entry position
            String[] buttonValues = m_ButtonNames;
            // null if there is no entry at that position
            if (buttonValues != null)  result = (entryIndex >= 0 && entryIndex < buttonValues.length) ? buttonValues[entryIndex] : null;
        }
        return result;
    }

    /**
     * Returns the selected id only if it is one of the registered button ids, otherwise null.
     */
    @Nullable
    public final Integer getValueResId() {
        Integer   resId = this.getValue();
        Integer   result = null;
        if (resId != null) {
            int entryIndex = -1;
            if (m_ButtonResIDs != null) {
                // Find the entry index for the ID
                final int intId = resId;
                for (int e = 0; e < m_ButtonResIDs.length; e++) {
                    if (intId == m_ButtonResIDs[e]) { entryIndex = e; break; }
                }
            }
            if (entryIndex >= 0) result = resId;
        }
        return result;
    }

}
