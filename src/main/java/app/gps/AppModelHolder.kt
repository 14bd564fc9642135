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
    val appModel: LicenceModel
        get() = MasterModel.SingletonMM.getMasterModel() as LicenceModel

}
