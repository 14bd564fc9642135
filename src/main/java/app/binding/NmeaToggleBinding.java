/*
 * Keeps the NMEA toggle screen in step with an NmeaViewModel through dirty bits. Setting the view
 * model, LiveData change callbacks and invalidateAll set bits in dirtyFlags under the object lock,
 * then call requestRebind. executeBindings takes and clears those bits and writes only the views
 * whose inputs changed. Bit 0x1 stands for statusText, 0x2 for enabledState, 0x4 for a new view
 * model, and 0x8 for a full refresh that also attaches the click listener.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

import app.gpsstatus.NmeaViewModel;
import de.eltarix.gpsconnector.R;
import listener.ButtonClickListener;
import de.eltarix.gpsconnector.status.views.NmeaListView;
import de.eltarix.lib.mvvm.binding.livedata.LiveDataField;
import de.eltarix.lib.mvvm.binding.livedata.LiveTextInfo;

/**
 * Binds {@link NmeaViewModel} to the NMEA toggle screen layout.
 */
public final class NmeaToggleBinding extends NmeaBaseBinding {
    // Maps layout view ids to their index in the bindings array.
    public static final SparseIntArray viewIdIndex = new SparseIntArray();
    public long dirtyFlags = -1;

    public final ButtonClickListener clickListener;

    static {
        viewIdIndex.put(R.id.adViewTerminal, 3);
        viewIdIndex.put(R.id.nmea_list, 4);
        viewIdIndex.put(R.id.btn_log_start, 5);
        viewIdIndex.put(R.id.btn_log_stop, 6);
    }

    public NmeaToggleBinding(View root) {
        // mapBindings collects seven views. Slots 3 to 6 come from viewIdIndex, and the other
        // slots are found through the layout's binding tags, with slot 0 the root
        // ConstraintLayout.
        this(root, mapBindings(root, 7, viewIdIndex));
    }

    private NmeaToggleBinding(View root, Object[] bindings) {
        // Slot 2 becomes toggleButton, btn_log_start becomes resetButton, btn_log_stop becomes
        // helpButton, and slot 1 is the status text.
        super(root, (AdView) bindings[3], (AppCompatButton) bindings[2], (AppCompatButton) bindings[5],
                (AppCompatButton) bindings[6], (NmeaListView) bindings[4], (AppCompatTextView) bindings[1]);
        toggleButton.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        statusText.setTag(null);
        setRootTag(root);
        // Created once here, but attached to toggleButton only in passes where bit 0x8 is set.
        clickListener = new ButtonClickListener(this, 2);
        synchronized (this) {
            dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void executeBindings() {
        // Copying and zeroing the flags inside the lock means a change that arrives during this
        // pass sets bits for the next pass instead of being lost.
        long dirty;
        synchronized (this) {
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
        var vm = viewModel;
        String status = null;
        String labelText = null;
        Drawable icon = null;

        // Mask 0xd covers status, view model and full refresh; mask 0xe covers enabled state, view
        // model and full refresh. Example: an enabledState change sets only 0x2, and 0x2 & 0xd is
        // 0, so the button is rebuilt while the status text is left alone.
        if ((dirty & 0xf) != 0) {
            if ((dirty & 0xd) != 0) {
                var statusInfo = vm != null ? vm.statusText : null;
                // Points registration id 0 at the current model's statusText, so after a
                // view-model swap, changes come from the new model.
                updateLiveDataRegistration(0, statusInfo);
                status = statusInfo != null ? statusInfo.getValue() : null;
            }
            if ((dirty & 0xe) != 0) {
                var enabledInfo = vm != null ? vm.enabledState : null;
                updateLiveDataRegistration(1, enabledInfo);
                Boolean enabled = enabledInfo != null ? enabledInfo.getValue() : null;

                boolean boolEnabled = enabled != null && enabled;
                if ((dirty & 0xe) != 0) {
                    dirty |= boolEnabled ? 0xa0 : 0x50;
                }
                labelText = toggleButton.getResources().getString(
                        boolEnabled ? R.string.nmea_format_on : R.string.nmea_format_raw);

                Drawable icn = boolEnabled
                        ? androidx.appcompat.content.res.AppCompatResources.getDrawable(toggleButton.getContext(), R.drawable.ic_format_on)
                        : androidx.appcompat.content.res.AppCompatResources.getDrawable(toggleButton.getContext(), R.drawable.ic_format_raw);
                icon = icn;
            }
        }

        if ((dirty & 0xe) != 0) {
            TextView btn = toggleButton;
            if (icon != null) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            Drawable[] currentDrawables = btn.getCompoundDrawables();
            // Only the top slot is replaced; the left, right and bottom drawables already on the
            // button are kept.
            btn.setCompoundDrawables(currentDrawables[0], icon, currentDrawables[2], currentDrawables[3]);
            toggleButton.setText(labelText);
        }
        if ((dirty & 0x8) != 0) {
            toggleButton.setOnClickListener(clickListener);
        }
        if ((dirty & 0xd) != 0) {
            statusText.setText(status);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, int bindingVersion, Object viewModel) {
        // Returns true only when a tracked field reports index 0. Field 0 goes through markDirty0,
        // and field 1 sets bit 0x2 inline.
        return switch (localFieldId) {
            case 0 -> {
                final LiveTextInfo field = (LiveTextInfo) viewModel;
                yield markDirty0(bindingVersion);
            }
            case 1 -> {
                final LiveDataField field = (LiveDataField) viewModel;
                boolean changed = false;
                if (bindingVersion == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x2;
                        changed = true;
                    }
                }
                yield changed;
            }
            default -> false;
        };
    }

    @Override
    public boolean setVariable(int variableResId, Object value) {
        boolean variableSet = true;
        if (1 == variableResId) {
            setViewModel((NmeaViewModel) value);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(NmeaViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x4;
        }
        // Bit 0x4 falls in both masks, so the next pass re-reads both LiveData fields from the new
        // model, even when that model is null.
        notifyPropertyChanged(1);
        requestRebind();
    }

    /**
     * Sets bit 0x1 for statusText. Any index other than 0 is ignored and reported as no change.
     */
    public final boolean markDirty0(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x1;
            return true;
        }
    }

    /** Marks every binding dirty, as after construction, and schedules a pass. */
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing drops pending bits, but 8 falls inside every mask, so
            // nothing is skipped.
            dirtyFlags = 8;
        }
        requestRebind();
    }
}
