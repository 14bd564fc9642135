package de.eltarix.lib.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceFragmentCompat

import de.eltarix.lib.base.activity.IfcFragmentActivity
import de.eltarix.lib.base.app.BaseApplication
import de.eltarix.lib.mvvm.model.BaseViewModel
import de.eltarix.lib.tracelog.Logger

/**
 * Handle the initialization of a preference page and control the
 * business logic in derivided classes that implement a view model derrived
 * from the BaseViewModel class.
 *  currentPage = PageId that identifies the fragment while displaying the page.
 */
abstract class BasePrefsFragment<VM : BaseViewModel>(var currentPage: Int) : PreferenceFragmentCompat() {

    var viewModel: VM? = null


    /**
     * The callback is called when an android activity is attached to the fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity?.let { actv  ->
            // Init the view model
            // Get the viewModel class and of cause the BaseViewModel is not abstract!
            ViewModelProvider(actv)[getViewModelClass()].apply {
                if( actv.application !is BaseApplication ) TODO("Application is not derived from BaseApplication")
                init( context, (actv.application as BaseApplication).getAppModel() )
                // Register for view model changes that opens/closes pages on the fragment
                currentPage.observe(this@BasePrefsFragment) {
                    this@BasePrefsFragment.switchToPage(it)
                }
                viewModel = this
            }

            // If the navigator wants to handle the back button, derive for a handle function
            actv.onBackPressedDispatcher.addCallback(this@BasePrefsFragment, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    switchToPreviousPage()
                }
            })
        }
    }


    /**
     * The callback is called in case that the view is created. The view model will be
     * intialized with the actual page displayed on the view.
     */
    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The preference framework sets up its list first; only then is the page reported to the
        // view model.
        super.onViewCreated(view, savedInstanceState)
        viewModel?.switchToPage(currentPage)
    }


    /**
     * Switch to the next page in case that this is not already the current page.
     */
    open fun switchToPage(newPage: Int): Boolean {
        var success = false
        Logger.INSTANCE.d("current=${currentPage}  newPage=${newPage}")
        // Equal ids return false. A differing id returns true even when the activity cannot switch
        // pages.
        if( currentPage != newPage ) {
            success = true
            (activity as? IfcFragmentActivity)?.let{
                it.switchToPage(newPage)
            }
        }
        return success
    }


    /**
     * This method should be implemented in the derivided class to handle the check if a previous page exists.
     * If this is the case the pagegestore should switch to this page otherwise the view should be closed.
     */
    open fun switchToPreviousPage() {
        // Default only logs, so back presses are consumed without effect unless overridden.
        Logger.INSTANCE.fe()
    }


    /**
     * This abstract function returns the view model class that will be used for this app.
     */
    abstract fun getViewModelClass(): Class<VM>
}
