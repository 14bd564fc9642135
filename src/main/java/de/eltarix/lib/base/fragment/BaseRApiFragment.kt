package de.eltarix.lib.base.fragment

import android.os.Bundle
import android.view.View

import androidx.annotation.CallSuper

import de.eltarix.lib.mvvm.model.RApiViewModel
import de.eltarix.lib.tracelog.Logger
import de.eltarix.lib.utils.view.AlertBox

/**
 * Shows the errors of RestApi requests reported by the view model in derivided
 * classes that implement a view model derrived from the RApiViewModel class.
 */
abstract class BaseRApiFragment<VM : RApiViewModel>(
    currentPage: Int
) : BaseFragment<VM>(currentPage) {


    /**
     * The callback is called in case that the view is created. The view model will be
     * intialized with the actual page displayed on the view.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listen for errors from restapi logged in the view model
        (viewModel as? RApiViewModel)?.let{ vm ->
            vm.getRapiErrorInfo().observe(viewLifecycleOwner) { errorMsg ->
                if (!errorMsg.isBlank()) {
                    // A missing error code is passed as 0. A null box means nothing is shown.
                    createAlertBox(vm.getRapiErrorCode().value ?: 0, errorMsg)?.showDlg()
                }
            }
        }
    }


    /**
     * Creates the dialog that shows a RestApi error; derived classes override it.
     */
    open fun createAlertBox(errCode: Int, errMsg: String): AlertBox? {
        Logger.INSTANCE.d("Override AlertBox creation")
        // Null means the default shows no dialog.
        return null
    }
}
