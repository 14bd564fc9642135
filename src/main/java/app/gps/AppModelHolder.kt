package app.gps

import de.eltarix.lib.mvvm.model.MasterModel

/**
 * Centralized Methods to access the model singleton
 *
 */
object AppModelHolder
{

    /**
     * Return reference to the concrete app model
     */
    @JvmStatic
    val appModel: LicenceModel
        // the wrapper keeps the model in a static field, so any wrapper instance reads it
        get() = MasterModel.SingletonMM().getMasterModel() as LicenceModel

}
