/*
 * Keeps the status screen in step with a GpsStatusViewModel, using the same dirty-bit scheme as
 * the NMEA toggle binding but with sixteen LiveData sources. Bits 0x1 to 0x8000 each stand for one
 * view-model field, keyed by the id used for that field's LiveData registration. Bit 0x10000 means
 * a new view model, and 0x20000 means a full refresh. Change callbacks and setters set bits under
 * the object lock and request a rebind. executeBindings then reads only the fields whose own bit,
 * the view-model bit or the refresh bit is set, and writes just the matching views.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

import app.gpsstatus.GpsStatusViewModel;
import de.eltarix.gpsconnector.R;
import de.eltarix.lib.mvvm.binding.livedata.LiveDataField;
import de.eltarix.lib.mvvm.binding.livedata.LiveTextInfo;

/**
 * Binds {@link GpsStatusViewModel} fields to the screen's views.
 */
public final class StatusScreenBinding extends DetailBaseBinding {
    // Maps layout view ids to their index in the bindings array.
    public static final SparseIntArray viewIdIndex = new SparseIntArray();
    /**
     * Replaced by 0x20000 in the constructor, which selects every branch of the first pass.
     */
    public long dirtyFlags = -1;

    static {
        viewIdIndex.put(R.id.lbl_latitude, 16);
        viewIdIndex.put(R.id.iv_satellites, 17);
        viewIdIndex.put(R.id.iv_quality, 18);
        viewIdIndex.put(R.id.divider_status, 19);
        viewIdIndex.put(R.id.iv_altitude_state, 20);
        viewIdIndex.put(R.id.lbl_satellites, 21);
        viewIdIndex.put(R.id.lbl_position, 22);
        viewIdIndex.put(R.id.adViewTacho, 23);
    }

    public StatusScreenBinding(View root) {
        // Of the 24 slots, 16 to 23 come from viewIdIndex, and the rest are found by mapBindings
        // through the layout's binding tags; slot 0 is the root ConstraintLayout.
        this(root, mapBindings(root, 24, viewIdIndex));
    }

    private StatusScreenBinding(View root, Object[] bindings) {
        // Slots are handed to DetailBaseBinding's constructor by position, with null in three
        // positions. The field each view lands in depends on this order, so the layout indexes and
        // this argument list must stay aligned.
        super(root, (AdView) bindings[23], (AppCompatImageView) bindings[20], (AppCompatImageView) bindings[2],
                (AppCompatImageView) bindings[18], (AppCompatTextView) bindings[10], (AppCompatTextView) bindings[3],
                (AppCompatTextView) bindings[12], (AppCompatTextView) bindings[13], (AppCompatTextView) bindings[11],
                (AppCompatTextView) bindings[7], null, (AppCompatTextView) bindings[14],
                (AppCompatTextView) bindings[16], (AppCompatTextView) bindings[15], (AppCompatTextView) bindings[6],
                (AppCompatTextView) bindings[4], (AppCompatTextView) bindings[5], (View) bindings[1],
                (AppCompatTextView) bindings[8], (AppCompatTextView) bindings[9], null, (View) bindings[19], null);
        // Clears the binding tags on the views found through them, then ties the root to this
        // binding.
        icon2.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        titleText.setTag(null);
        subtitleText.setTag(null);
        bodyText.setTag(null);
        timeText.setTag(null);
        dateText.setTag(null);
        priceText.setTag(null);
        ratingText.setTag(null);
        labelText.setTag(null);
        valueText.setTag(null);
        unitText.setTag(null);
        noteText.setTag(null);
        divider2.setTag(null);
        footerText.setTag(null);
        linkText.setTag(null);
        setRootTag(root);
        // Every mask in executeBindings includes 0x20000, so this single bit makes the first pass
        // read all sixteen fields and write every view.
        synchronized (this) {
            dirtyFlags = 0x20000;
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
        long dirty;
        // Taking and zeroing the flags under the lock keeps bits set by callbacks during this pass
        // for the next pass.
        synchronized (this) {
            dirty = dirtyFlags;
            dirtyFlags = 0;
        }
        var vm = viewModel;
        String title = null;
        String body = null;
        String time = null;
        String date = null;
        String price = null;
        String rating = null;
        String labelVal = null;
        String label = null;
        String value = null;
        String unit = null;
        String note = null;
        String divider1 = null;
        String footer = null;
        String link = null;
        // The colors and icon resource stay 0 unless their field is read. Like the strings, each
        // is written only under the same mask that read it, so a default never reaches a view.
        int textColor = 0;
        int ratingColor = 0;
        int iconRes = 0;

        // Every mask has the form 0x3xxxx: the field's own bit plus 0x10000 and 0x20000. Example:
        // after speedValue changes, only 0x4000 is set, so just the 0x34000 block runs and only
        // footerText is written.
        if ((dirty & 0x3ffff) != 0) {
            LiveTextInfo titleInfo = null;
            if ((dirty & 0x30001) != 0) {
                titleInfo = vm != null ? vm.batteryText : null;
                // Moves registration id 0 onto the current model's batteryText. A null model or
                // field passes null, so nothing is observed under that id.
                updateLiveDataRegistration(0, titleInfo);
                title = titleInfo != null ? titleInfo.getValue() : null;
            }
            LiveDataField satInView = null;
            if ((dirty & 0x30002) != 0) {
                satInView = vm != null ? vm.satInViewText : null;
                updateLiveDataRegistration(1, satInView);
                // satInViewText is read through LiveDataField and cast to String; the result goes
                // to noteText.
                note = satInView != null ? (String) satInView.getValue() : null;
            }
            if ((dirty & 0x30004) != 0) {
                var altitude = vm != null ? vm.altitudeText : null;
                updateLiveDataRegistration(2, altitude);
                // altitudeText feeds titleText.
                body = altitude != null ? altitude.getValue() : null;
            }
            LiveTextInfo time1Info = null;
            if ((dirty & 0x30008) != 0) {
                time1Info = vm != null ? vm.timeText : null;
                updateLiveDataRegistration(3, time1Info);
                // timeText goes to divider2, which is cast to TextView when written.
                time = time1Info != null ? time1Info.getValue() : null;
            }
            if ((dirty & 0x30010) != 0) {
                var valid = vm != null ? vm.positionValid : null;
                updateLiveDataRegistration(4, valid);
                var on = valid != null ? valid.getValue() : null;
                // A null model, field or value counts as invalid, so the texts get text_invalid.
                boolean isOn = on != null && on;
                long valMask;
                if ((dirty & 0x30010) != 0) {
                    valMask = isOn ? 0x280000L : 0x140000L;
                    dirty |= valMask;
                }
                // One flag colors two views: labelText, which shows longitudeText, and ratingText,
                // which shows latitudeText.
                textColor = isOn
                        ? labelText.getContext().getColor(R.color.text_valid)
                        : labelText.getContext().getColor(R.color.text_invalid);
                ratingColor = isOn
                        ? ratingText.getContext().getColor(R.color.text_valid)
                        : ratingText.getContext().getColor(R.color.text_invalid);
            }
            LiveTextInfo elevDiffUpInfo = null;
            if ((dirty & 0x30020) != 0) {
                elevDiffUpInfo = vm != null ? vm.qualityText : null;
                updateLiveDataRegistration(5, elevDiffUpInfo);
                // qualityText feeds valueText.
                value = elevDiffUpInfo != null ? elevDiffUpInfo.getValue() : null;
            }
            if ((dirty & 0x30040) != 0) {
                var satTypes = vm != null ? vm.batteryIcon : null;
                updateLiveDataRegistration(6, satTypes);
                var icon = satTypes != null ? satTypes.getValue() : null;
                // A null batteryIcon value becomes resource id 0, and that is what icon2 receives.
                iconRes = icon != null ? icon : 0;
            }
            if ((dirty & 0x30080) != 0) {
                var satFix = vm != null ? vm.satInUseText : null;
                updateLiveDataRegistration(7, satFix);
                // satInUseText feeds unitText.
                unit = satFix != null ? satFix.getValue() : null;
            }
            if ((dirty & 0x30100) != 0) {
                var elevDiffDown = vm != null ? vm.altDeviationText : null;
                updateLiveDataRegistration(8, elevDiffDown);
                // altDeviationText feeds dateText.
                date = elevDiffDown != null ? elevDiffDown.getValue() : null;
            }
            if ((dirty & 0x30200) != 0) {
                var satInUse = vm != null ? vm.latitudeText : null;
                updateLiveDataRegistration(9, satInUse);
                // latitudeText feeds ratingText.
                rating = satInUse != null ? satInUse.getValue() : null;
            }
            LiveTextInfo elevAbsInfo = null;
            if ((dirty & 0x30400) != 0) {
                elevAbsInfo = vm != null ? vm.courseText : null;
                updateLiveDataRegistration(10, elevAbsInfo);
                // courseText feeds bodyText; courseDirection, below, feeds timeText.
                link = elevAbsInfo != null ? elevAbsInfo.getValue() : null;
            }
            if ((dirty & 0x30800) != 0) {
                var auxInfo = vm != null ? vm.courseDirection : null;
                updateLiveDataRegistration(11, auxInfo);
                price = auxInfo != null ? auxInfo.getValue() : null;
            }
            LiveDataField altInfo = null;
            if ((dirty & 0x31000) != 0) {
                altInfo = vm != null ? vm.posDeviationText : null;
                updateLiveDataRegistration(12, altInfo);
                // posDeviationText goes to priceText, velocityText to linkText and speedValue to
                // footerText; all three are LiveDataField values cast to String.
                footer = (String) (altInfo != null ? altInfo.getValue() : null);
            }
            LiveDataField latInfo = null;
            if ((dirty & 0x32000) != 0) {
                latInfo = vm != null ? vm.velocityText : null;
                updateLiveDataRegistration(13, latInfo);
                divider1 = (String) (latInfo != null ? latInfo.getValue() : null);
            }
            LiveDataField longInfo = null;
            if ((dirty & 0x34000) != 0) {
                longInfo = vm != null ? vm.speedValue : null;
                updateLiveDataRegistration(14, longInfo);
                labelVal = (String) (longInfo != null ? longInfo.getValue() : null);
            }
            LiveTextInfo valuesInfo = null;
            if ((dirty & 0x38000) != 0) {
                valuesInfo = vm != null ? vm.longitudeText : null;
                updateLiveDataRegistration(15, valuesInfo);
                // longitudeText feeds labelText. Its change callback sets bit 0x8000 inline in
                // onFieldChange rather than through a markDirty method.
                label = valuesInfo != null ? valuesInfo.getValue() : null;
            }
        }

        // Writes are grouped by mask, not by field order. Each write targets a different view
        // property, so their order does not change the result.
        if ((dirty & 0x31000) != 0) {
            priceText.setText(footer);
        }
        if ((dirty & 0x34000) != 0) {
            footerText.setText(labelVal);
        }
        if ((dirty & 0x32000) != 0) {
            linkText.setText(divider1);
        }
        if ((dirty & 0x30008) != 0) {
            ((TextView) divider2).setText(time);
        }
        if ((dirty & 0x30001) != 0) {
            subtitleText.setText(title);
        }
        if ((dirty & 0x30400) != 0) {
            bodyText.setText(link);
        }
        if ((dirty & 0x30800) != 0) {
            timeText.setText(price);
        }
        if ((dirty & 0x30100) != 0) {
            dateText.setText(date);
        }
        if ((dirty & 0x30200) != 0) {
            ratingText.setText(rating);
        }
        // Both colors come from positionValid, so a change there recolors the latitude and
        // longitude texts without touching their text.
        if ((dirty & 0x30010) != 0) {
            ratingText.setTextColor(ratingColor);
            labelText.setTextColor(textColor);
        }
        if ((dirty & 0x30004) != 0) {
            titleText.setText(body);
        }
        if ((dirty & 0x30020) != 0) {
            valueText.setText(value);
        }
        if ((dirty & 0x30080) != 0) {
            unitText.setText(unit);
        }
        if ((dirty & 0x30002) != 0) {
            noteText.setText(note);
        }
        if ((dirty & 0x38000) != 0) {
            labelText.setText(label);
        }
        if ((dirty & 0x30040) != 0) {
            icon2.setImageResource(iconRes);
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, int index, Object object) {
        // Each case sends registration id N to the marker for bit 1 << N. Every marker returns
        // false for an index other than 0, and an unknown id also returns false.
        return switch (localFieldId) {
            case 0 -> {
                final LiveTextInfo field = (LiveTextInfo) object;
                {
                    yield markDirty0(index);
                }
            }
            case 1 -> {
                final LiveDataField field = (LiveDataField) object;
                {
                    yield markDirty1(index);
                }
            }
            case 2 -> {
                final LiveTextInfo field = (LiveTextInfo) object;
                {
                    yield markDirty2(index);
                }
            }
            case 3 -> {
                final LiveTextInfo field = (LiveTextInfo) object;
                {
                    yield markDirty3(index);
                }
            }
            case 4 -> {
                final LiveDataField field = (LiveDataField) object;
                {
                    yield markDirty4(index);
                }
            }
            case 5 -> {
                final LiveTextInfo field = (LiveTextInfo) object;
                {
                    yield markDirty5(index);
                }
            }
            case 6 -> {
                final LiveDataField field = (LiveDataField) object;
                {
                    yield markDirty6(index);
                }
            }
            case 7 -> {
                final LiveTextInfo field = (LiveTextInfo) object;
                {
                    yield markDirty7(index);
                }
            }
            case 8 -> {
                final LiveDataField field = (LiveDataField) object;
                {
                    yield markDirty8(index);
                }
            }
            case 9 -> {
                final LiveTextInfo field = (LiveTextInfo) object;
                {
                    yield markDirty9(index);
                }
            }
            case 10 -> {
                final LiveTextInfo field = (LiveTextInfo) object;
                {
                    yield markDirty10(index);
                }
            }
            case 11 -> {
                final LiveDataField field = (LiveDataField) object;
                {
                    yield markDirty11(index);
                }
            }
            case 12 -> {
                final LiveDataField field = (LiveDataField) object;
                {
                    yield markDirty12(index);
                }
            }
            case 13 -> {
                final LiveDataField field = (LiveDataField) object;
                {
                    yield markDirty13(index);
                }
            }
            case 14 -> {
                final LiveDataField field = (LiveDataField) object;
                {
                    yield markDirty14(index);
                }
            }
            case 15 -> {
                final LiveTextInfo field = (LiveTextInfo) object;
                boolean changed = false;
                // Same rule as the markDirty methods, applied to bit 0x8000.
                if (index == 0) {
                    synchronized (this) {
                        dirtyFlags |= 0x8000;
                        changed = true;
                    }
                }
                yield changed;
            }
            default -> false;
        };
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only variable id 1 is accepted, as the view model; any other id leaves the binding
        // unchanged and returns false.
        if (1 == variableId) {
            setViewModel((GpsStatusViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(GpsStatusViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x10000 is in every mask, so the next pass re-registers all sixteen LiveData ids
            // against the new model and rewrites every view. With a null model, that means null
            // texts and invalid colors.
            dirtyFlags |= 0x10000;
        }
        notifyPropertyChanged(1);
        requestRebind();
    }

    /**
     * Field 0, batteryText: bit 0x1 matches mask 0x30001, the only block that refreshes
     * subtitleText. An index other than 0 changes nothing and returns false.
     */
    public final boolean markDirty0(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 1;
            return true;
        }
    }

    /**
     * Field 1, satInViewText: bit 0x2 matches mask 0x30002, which refreshes noteText.
     */
    public final boolean markDirty1(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 2;
            return true;
        }
    }

    /**
     * Field 2, altitudeText: bit 0x4 matches mask 0x30004, which refreshes titleText.
     */
    public final boolean markDirty2(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 4;
            return true;
        }
    }

    /**
     * Field 3, timeText: bit 0x8 matches mask 0x30008, which refreshes divider2.
     */
    public final boolean markDirty3(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 8;
            return true;
        }
    }

    /**
     * Field 4, positionValid: bit 0x10 matches mask 0x30010, which recolors labelText and
     * ratingText.
     */
    public final boolean markDirty4(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x10;
            return true;
        }
    }

    /**
     * Field 5, qualityText: bit 0x20 refreshes valueText.
     */
    public final boolean markDirty5(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x20;
            return true;
        }
    }

    /**
     * Field 6, batteryIcon: bit 0x40 resets icon2's image resource.
     */
    public final boolean markDirty6(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x40;
            return true;
        }
    }

    /**
     * Field 7, satInUseText: bit 0x80 refreshes unitText.
     */
    public final boolean markDirty7(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x80;
            return true;
        }
    }

    /**
     * Field 8, altDeviationText: bit 0x100 refreshes dateText.
     */
    public final boolean markDirty8(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x100;
            return true;
        }
    }

    /**
     * Field 9, latitudeText: bit 0x200 refreshes ratingText's text but not its color.
     */
    public final boolean markDirty9(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x200;
            return true;
        }
    }

    /**
     * Field 10, courseText: bit 0x400 refreshes bodyText.
     */
    public final boolean markDirty10(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x400;
            return true;
        }
    }

    /**
     * Field 11, courseDirection: bit 0x800 refreshes timeText.
     */
    public final boolean markDirty11(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x800;
            return true;
        }
    }

    /**
     * Field 12, posDeviationText: bit 0x1000 refreshes priceText.
     */
    public final boolean markDirty12(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x1000;
            return true;
        }
    }

    /**
     * Field 13, velocityText: bit 0x2000 refreshes linkText.
     */
    public final boolean markDirty13(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x2000;
            return true;
        }
    }

    /**
     * Field 14, speedValue: bit 0x4000 refreshes footerText.
     */
    public final boolean markDirty14(int index) {
        if (index != 0) {
            return false;
        }
        synchronized (this) {
            dirtyFlags |= 0x4000;
            return true;
        }
    }

    /** Marks every binding dirty, as after construction, and schedules a pass. */
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing drops pending bits, but 0x20000 is part of every mask,
            // so nothing is skipped.
            dirtyFlags = 0x20000;
        }
        requestRebind();
    }
}
