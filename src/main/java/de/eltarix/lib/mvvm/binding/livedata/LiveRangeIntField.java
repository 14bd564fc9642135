package de.eltarix.lib.mvvm.binding.livedata;

/**
 * A specialized LiveDataField to hold integer values with an internal range.
 */

public final class LiveRangeIntField extends LiveDataField<Integer> {

    /**
     * Both bounds start at 0. They are only stored here, and setRange does not check that min is
     * at most max.
     */
    private int rangeMin;
    private int rangeMax;

    // Getters and Setters ----------------------------------------------------------------------
    public final int getRangeMin() {return rangeMin;}

    public final void setRangeMin(int min) {rangeMin = min;}

    public final int getRangeMax() {return rangeMax;}

    public final void setRangeMax(int max) {rangeMax = max;}

    public final void setRange(int min, int max) {
        rangeMin = min;
        rangeMax = max;
    }
}
