package de.eltarix.lib.base.activity

import android.content.Intent
import android.os.Build

import de.eltarix.lib.base.svc.SvcBase
import de.eltarix.lib.base.svc.SvcBinder
import de.eltarix.lib.tracelog.Logger

/**
 * The class takes care of loading and managing the services of the app.
 * <p>
 * All services are loaded in the activity's onStart method and unloaded in the activity's onStop
 * method.
 */
abstract class BaseServiceActivity(backAction: BaseActivity.BackAction)
    : BaseActivity(backAction)
{
    /**
     * Created on the first start and set back to null on stop, so every onStart binds through a
     * new binder.
     */
    private var m_SvcBinder: SvcBinder? = null


    abstract fun createSvcBinder(): SvcBinder


    abstract fun createSvcIntent(): Intent


    fun getBoundService(): SvcBase? = m_SvcBinder?.getBoundSvc()


    override fun onStart() {
        Logger.INSTANCE.fe()
        super.onStart()
        startService()
    }


    override fun onStop() {
        Logger.INSTANCE.fe()
        super.onStop()
        // Only unbinds here; the service started in startService keeps running until
        // stopAppService stops it.
        m_SvcBinder?.let {
            it.unbind()
            m_SvcBinder = null
        }
    }


    /**
     * Start the service that is implemented by the derivided class
     */
    private fun startService(): Boolean {
        Logger.INSTANCE.v("start app service on $this")
        if (m_SvcBinder == null)
            m_SvcBinder = createSvcBinder()
        val svcCreateIntent = createSvcIntent()

        // Background binders use a plain start. Otherwise API 26 (O) and later need
        // startForegroundService, and older versions use startService.
        if (m_SvcBinder?.isBackground() == true ){
            startService(svcCreateIntent)
        } else {
            // Start the service in the foreground
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(svcCreateIntent)
            } else {
                startService(svcCreateIntent)
            }
        }
        // Binding follows the start call, so unbinding in onStop alone does not end the service.
        // Returns false when there is no binder.
        return m_SvcBinder?.bind(this, svcCreateIntent) ?: false
    }


    /**
     * Stop the service that is implemented by the derivided class complete
     */
    fun stopAppService() {
        Logger.INSTANCE.v("stop app service on $this")
        m_SvcBinder?.let {
            it.unbind()
            m_SvcBinder = null
        }
        // Uses a new intent from createSvcIntent, which must address the same service that
        // startService started.
        stopService(createSvcIntent())
    }


    /**
     * This method is called when the service is connected to the app.
     */
    open fun onSvcConnected(service: SvcBase) {
        Logger.INSTANCE.d("Service: $service")
    }


    /**
     * This method is called when the service is disconnected from the app.
     */
    open fun onSvcDisconnected(service: SvcBase) {
        Logger.INSTANCE.d("Service: $service")
    }
}
