package de.eltarix.lib.mvvm.binding.livedata;

/**
 * A specialized LiveDataField to fire a trigger.
 * A trigger is an action that may be called more than once.
 * Each fired trigger counts the value up, so an observer gets every new trigger count.
 * Trigger counts start with 1, count 0 is used for the initial value.
 */

public final class LiveDataTrigger extends LiveDataField<Integer> {

    private int lastTriggerCount;

    /**
     * A null value counts as 0, so the first trigger sends 1. postData chooses postValue over
     * setValue.
     */
    public synchronized void fireTrigger(boolean postData) {
        Integer triggerCount = this.getValue();
        if (triggerCount == null) triggerCount = 0;
        if (triggerCount < lastTriggerCount) triggerCount = lastTriggerCount;
        triggerCount++;
        lastTriggerCount = triggerCount;
        if (postData) this.postValue(triggerCount);
        else this.setValue(triggerCount);
    }
}
