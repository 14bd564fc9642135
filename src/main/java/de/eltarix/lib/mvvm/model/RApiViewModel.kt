package de.eltarix.lib.mvvm.model

import de.eltarix.lib.mvvm.binding.livedata.LiveDataField
import de.eltarix.lib.utils.rapi.RApiError

abstract class RApiViewModel : BaseViewModel()
{
    val rapiErrorInfo = LiveDataField<String>()
    val rapiErrorCode = LiveDataField<Int>()
    val rapiOngoing = LiveDataField<Boolean>()


    /**
     * Method for POSTING a result of a finished API call to LiveData.
     *
     * It is safe for calling from any Thread because values are posted, so only the last value
     * may be delivered, if called in a loop.
     */
    fun onRApiFinished(info: String?, code: Int)
    {
        // Null or whitespace-only text becomes "", the value startRApiCall resets to.
        val infoclean = if (info.isNullOrBlank()) "" else info.trim()

        rapiOngoing.postValue(false)
        rapiErrorCode.postValue(code)
        rapiErrorInfo.postValue(infoclean)
    }

    /**
     * Method for POSTING the result of a finished API call from an RApiError to LiveData.
     *
     * If rapiError is null, error code 0 is posted. If its errorText is null or blank,
     * an empty text is posted.
     */
    fun onRApiFinished(rapiError: RApiError?)
    {
        val errorText = rapiError?.errorText
        val infoclean = if (errorText.isNullOrBlank()) "" else errorText.trim()

        rapiOngoing.postValue(false)
        // A null error posts 0, the same code startRApiCall resets to, so observers see it as no
        // error.
        rapiErrorCode.postValue(rapiError?.errorCode ?: 0)
        rapiErrorInfo.postValue(infoclean)
    }

    /**
     * Set this to signal an "API call ongoing" state to the UI - it will be un-set by calling
     * onRApiFinished(...)
     */
    fun startRApiCall()
    {
        // Error fields are cleared before ongoing turns true, so an observer reacting to ongoing
        // never sees the previous call's error.
        rapiErrorCode.value = 0
        rapiErrorInfo.value = ""
        rapiOngoing.value = true
    }
}
