package de.eltarix.lib.mvvm.binding.livedata

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * LiveDataField is super class for specific LiveData classes.
 * It notifies a registered listener whenever its value changes.
 */
open class LiveDataField <T> () : MutableLiveData<T>()  {

    /**
     * -1 means no id was registered; the listener still receives it.
     */
    private var m_FieldId = -1

    // Listener notified on value changes
    private var m_OnChanged: IFieldChanged? = null

    /**
     * Check if the field has no value (=its current value is null)
     */
    fun isUnset(): Boolean {
        return this.value == null
    }

    /**
     * Sets the value only if a difference to old value
     * can be detected.
     */
    override fun postValue(o: T?) {
        // Compares with the current value, not a pending post. The listener fires now, before the
        // posted value reaches the main thread.
        if (o != this.value) {
            super.postValue(o)
            m_OnChanged?.onFieldChanged(m_FieldId)
        }
    }

    /**
     * Sets the value always. Even when no difference to old value
     * can be detected.
     */
    fun postValueForce(lValue: T?) {
        // Skips the comparison, so observers and the listener fire even for an equal value. The
        // post goes to the base setValue: LiveData's own post would end in the comparing override.
        Handler(Looper.getMainLooper()).post { super.setValue(lValue) }
        m_OnChanged?.onFieldChanged(m_FieldId)
    }

    /**
     * Register an OnChanged-communication interface.
     */
    fun registerOnChanged(onChanged: IFieldChanged?, fieldId: Int = -1) {
        // Keep instance to fire onChanged events
        m_OnChanged = onChanged
        m_FieldId = fieldId
    }

    /**
     * Sets the value only if a difference to old value
     * can be detected.
     */
    override fun setValue(o: T?) {
        // Equal values, by T's equals, notify neither observers nor the listener.
        if (o != this.value) {
            super.setValue(o)
            m_OnChanged?.onFieldChanged(m_FieldId)
        }
    }

    /**
     * Communication interface to module
     */
    interface IFieldChanged {
        fun onFieldChanged(fieldId: Int)
    }



}
