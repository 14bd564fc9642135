/*
 * Generic tab fragment base whose onCreateView gets a view model of the class the subclass names.
 * That model is scoped to this fragment or to the host activity, linked to the activity's
 * TabActivityViewModel and initialised. The subclass then inflates the view and binding, and
 * onDestroyView clears the model and binding again.
 */
package de.eltarix.lib.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import de.eltarix.lib.base.activity.IfcFragmentActivity;
import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.mvvm.model.TabFragmentViewModel;
import de.eltarix.lib.tracelog.Logger;

import kotlin.NotImplementedError;

public abstract class BaseTabFragment<VM extends TabFragmentViewModel> extends Fragment {
    /**
     * Set only when createViewAndBinding returns a binding; null before the first view and after
     * onDestroyView.
     */
    private VM m_ViewModel;
    private ViewDataBinding dataBinding;
    private final int m_PageIdent;

    public BaseTabFragment(int m_PageIdent) {
        this.m_PageIdent = m_PageIdent;
    }

    public abstract ViewDataBinding createViewAndBinding(VM viewModel, int pageIdent, LayoutInflater inflater, ViewGroup container);

    public final ViewDataBinding getDataBinding() {
        return this.dataBinding;
    }

    public final VM getViewModel() {
        return this.m_ViewModel;
    }

    public abstract Class<VM> getViewModelClass();

    public abstract boolean getVmScopeIsFragment();

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.INSTANCE.d("pageId=" + this.m_PageIdent);
        FragmentActivity parentActivity = this.getActivity();
        if (parentActivity instanceof IfcFragmentActivity) {
            TabActivityViewModel activityViewModel = ((IfcFragmentActivity)parentActivity).getTabActivityViewModel();
            // Fragment scope gives each fragment its own model. Activity scope shares one instance
            // among all fragments of that activity asking for the same class.
            ViewModelStoreOwner viewModelScope = this.getVmScopeIsFragment() ? (ViewModelStoreOwner)this : (ViewModelStoreOwner)parentActivity;
            ViewModelProvider viewModelProvider = new ViewModelProvider(viewModelScope);
            // The provider returns an instance already in the store, so setActivityVM and init run
            // again on that same instance each time a view is created.
            TabFragmentViewModel viewModel = (TabFragmentViewModel)viewModelProvider.get(this.getViewModelClass());
            viewModel.setActivityVM(activityViewModel);
            viewModel.init(parentActivity);
            this.dataBinding = this.createViewAndBinding((VM)viewModel, this.m_PageIdent, inflater, container);
            ViewDataBinding binding = this.dataBinding;
            // If the subclass returns no binding, the model is not stored, getViewModel stays null
            // and onCreateView returns no view.
            if (binding != null) {
                // Ties binding updates to the view's lifecycle rather than the fragment's, so they
                // stop when the view is destroyed.
                binding.setLifecycleOwner(this.getViewLifecycleOwner());
                this.m_ViewModel = (VM)viewModel;
            }
        } else {
            throw new NotImplementedError("An operation is not implemented: Activity does not implement IfcFragmentActivity");
        }

        ViewDataBinding binding = this.dataBinding;
        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        Logger.INSTANCE.d("pageId=" + this.m_PageIdent);
        super.onDestroyView();
        // Cleared so the getters return null between one view and the next.
        this.m_ViewModel = null;
        this.dataBinding = null;
    }

    public final void setDataBinding(ViewDataBinding dataBinding) {
        this.dataBinding = dataBinding;
    }
}
