/*
 * Binds a satellite view model to the two count text views of an inflated layout. The constructor
 * maps views by tag and id, then marks everything dirty. Setters and LiveData callbacks each OR a
 * bit into dirtyFlags and request a rebind, and executeBindings takes and clears those bits to
 * decide which texts to refresh. Bit 0x1 means satCountText changed, 0x2 viewSatCountText, 0x4 a
 * new view model and 0x8 a full refresh. Every read and write of dirtyFlags shown here is
 * synchronized on the instance, since setters, change callbacks and the binding pass all touch it.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;

import de.eltarix.gpsconnector.R;
import de.eltarix.lib.mvvm.binding.livedata.LiveTextInfo;

import app.gpsstatus.SatelliteViewModel;

public final class AdListBindingImpl extends AdListBaseBinding {
    /**
     * Maps layout view ids to slots 3 to 11 of the bindings array; slots 0 to 2 are not listed
     * here and are found by the data binding library through their view tags.
     */
    public static final SparseIntArray VIEW_IDS;
    static {
        VIEW_IDS = new SparseIntArray();
        VIEW_IDS.put(R.id.iv_satellites, 3);
        VIEW_IDS.put(R.id.lbl_sats_used, 4);
        VIEW_IDS.put(R.id.iv_sats_used, 5);
        VIEW_IDS.put(R.id.lbl_sats_in_view, 6);
        VIEW_IDS.put(R.id.iv_sats_in_view, 7);
        VIEW_IDS.put(R.id.adViewSats, 8);
        VIEW_IDS.put(R.id.tv_sats_title, 9);
        VIEW_IDS.put(R.id.sats_header, 10);
        VIEW_IDS.put(R.id.sats_list, 11);
    }

    public long dirtyFlags = -1;

    public AdListBindingImpl(View root) {
        // 12 is the size of the bindings array, one slot for each index from 0 to 11 used below.
        this(root, mapBindings(root, 12, VIEW_IDS));
    }

    private AdListBindingImpl(View root, Object[] bindings) {
        super(root
            , (AdView) bindings[8] // adView
            , (LinearLayout) bindings[10] // container
            , (ListView) bindings[11] // listView
            , (AppCompatTextView) bindings[9] // title
            , (AppCompatTextView) bindings[1] // primary
            , (AppCompatTextView) bindings[2] // secondary
            );
        AppCompatImageView imageView5 = (AppCompatImageView) bindings[5];
        AppCompatImageView imageView7 = (AppCompatImageView) bindings[7];
        AppCompatImageView imageView3 = (AppCompatImageView) bindings[3];
        AppCompatTextView textView4 = (AppCompatTextView) bindings[4];
        AppCompatTextView textView6 = (AppCompatTextView) bindings[6];
        ((ConstraintLayout) bindings[0]).setTag(null);
        // The root and the two bound text views were located by their tags; those tags are cleared
        // now that the references are held in fields.
        this.primaryText.setTag(null);
        this.secondaryText.setTag(null);
        setRootTag(root);
        synchronized (this) {
            // 0x8 falls inside both masks 0xd and 0xe, so the first pass sets both texts even
            // before a view model exists.
            this.dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override public final void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing under the lock means a change arriving during the pass sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        LiveTextInfo viewModelSatCountText = null;
        LiveTextInfo viewModelViewSatCountText = null;
        SatelliteViewModel viewModel = this.viewModel;
        String viewModelSatCountText1 = null;
        String viewModelViewSatCountText1 = null;

        // 0xf is the union of all four bits, so a zero snapshot skips every read.
        if ((dirtyFlags & 0xfL) != 0) {

            // 0xd is 0x1 | 0x4 | 0x8: the primary text depends on satCountText itself and on which
            // view model holds it. Example: flags 0x2 gives 0x2 & 0xd = 0, so only the secondary
            // branch runs.
            if ((dirtyFlags & 0xdL) != 0) {

                if (viewModel != null) {
                    // read viewModel.satCountText
                    viewModelSatCountText = viewModel.satCountText;
                }
                // Registering slot 0 on every pass follows a view model swap: the old LiveData is
                // dropped and the new one observed; with no view model, null is registered and the
                // text is set to null.
                updateLiveDataRegistration(0, viewModelSatCountText);


                if (viewModelSatCountText != null) {
                    // read viewModel.satCountText.getValue()
                    viewModelSatCountText1 = viewModelSatCountText.getValue();
                }
            }
            // 0xe is 0x2 | 0x4 | 0x8, the same scheme applied to the secondary text and LiveData
            // slot 1.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.viewSatCountText
                        viewModelViewSatCountText = viewModel.viewSatCountText;
                    }
                updateLiveDataRegistration(1, viewModelViewSatCountText);


                    if (viewModelViewSatCountText != null) {
                        // read viewModel.viewSatCountText.getValue()
                        viewModelViewSatCountText1 = viewModelViewSatCountText.getValue();
                    }
            }
        }
        // Each text view is written only when one of its own bits was in the snapshot.
        if ((dirtyFlags & 0xdL) != 0) {
            this.primaryText.setText(viewModelSatCountText1);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.secondaryText.setText(viewModelViewSatCountText1);
        }
    }
    @Override public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    /**
     * Called when the LiveData observed in slot 0 or 1 changes; returning true tells the library
     * the binding must be rebound.
     */
    @Override public final boolean onFieldChange(int localFieldId, int field, Object obj) {
        switch (localFieldId) {
            case 0 :
                LiveTextInfo satCountText = (LiveTextInfo) obj;
                return onChangeSatCountText(field);
            case 1 :
                LiveTextInfo viewSatCountText = (LiveTextInfo) obj;
                // Only field id 0, a whole-object change, marks the text dirty; any other id is
                // ignored.
                if (field != 0) {
                    return false;
                }
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    @Override public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Variable id 1 is the only one this binding maps to setViewModel; returning false for
        // others tells the caller the variable was not accepted.
        if (1 == variableId) {
            setViewModel((SatelliteViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setViewModel(SatelliteViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        // notifyPropertyChanged lets bindings observing this one see the new model; requestRebind
        // then schedules executeBindings, where bit 0x4 refreshes both texts and re-registers both
        // LiveData slots.
        notifyPropertyChanged(1);
        requestRebind();
    }

    public final boolean onChangeSatCountText(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            // Sets 0x1, which only the 0xd mask includes, so only the primary text is refreshed.
            dirtyFlags |= 0x1L;
        }
        return true;
    }


    /** Marks every binding dirty, as after construction, and schedules a pass. */
    public void invalidateAll() {
        synchronized (this) {
            // Assigned rather than ORed: 0x8 alone already selects both texts, so earlier bits
            // would add nothing.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }
}
