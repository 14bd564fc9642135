/*
 * Preference-screen fragment base that, on attach, takes the host activity's TabActivityViewModel
 * through IfcFragmentActivity. It holds that model weakly, tells subclasses through
 * onActivityModelAttached, and drops the reference on detach.
 */
package de.eltarix.lib.base.fragment;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import de.eltarix.lib.base.activity.IfcFragmentActivity;
import de.eltarix.lib.mvvm.model.TabActivityViewModel;
import de.eltarix.lib.tracelog.Logger;

import java.lang.ref.WeakReference;

import kotlin.NotImplementedError;

public abstract class BasePrefFragment extends PreferenceFragmentCompat {
    /**
     * Weak so the fragment does not keep the activity model alive; it is null before onAttach and
     * after onDetach.
     */
    private WeakReference<TabActivityViewModel> m_ActivityModelRef;
    private final int prefPageId;

    public BasePrefFragment(int prefPageId) {
        this.prefPageId = prefPageId;
    }

    public final TabActivityViewModel getActivityModel() {
        WeakReference<TabActivityViewModel> activityModelRef = this.m_ActivityModelRef;
        // Returns null before attach, after detach, or once the model has been collected.
        return activityModelRef != null ? activityModelRef.get() : null;
    }

    public final int getPrefPageId() {
        return this.prefPageId;
    }

    /**
     * Called from onAttach right after the model reference is set, so getActivityModel can be used
     * here.
     */
    public void onActivityModelAttached() {
    }

    @Override
    public void onAttach(Context context) {
        Logger.INSTANCE.d("pageId: " + this.prefPageId);
        super.onAttach(context);
        FragmentActivity activity = this.requireActivity();
        // The host must implement IfcFragmentActivity; otherwise attaching fails with
        // NotImplementedError.
        if (activity instanceof IfcFragmentActivity) {
            TabActivityViewModel activityModel = ((IfcFragmentActivity)activity).getTabActivityViewModel();
            this.m_ActivityModelRef = new WeakReference<>(activityModel);
            this.onActivityModelAttached();
        } else {
            throw new NotImplementedError("An operation is not implemented: Activity does not implement IfcFragmentActivity");
        }
    }

    @Override
    public void onDetach() {
        Logger.INSTANCE.d("pageId: " + this.prefPageId);
        super.onDetach();
        WeakReference<TabActivityViewModel> activityModelRef = this.m_ActivityModelRef;
        if (activityModelRef != null) {
            activityModelRef.clear();
        }

        this.m_ActivityModelRef = null;
    }
}
