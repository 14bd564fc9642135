/*
 * Binds a GPS status view model's live-data text, validity flag and icon onto a fixed detail
 * layout, tracking pending work in one long bit mask. The constructor maps the inflated views into
 * a 33-slot array, passes them to the base class, marks everything dirty and schedules a pass.
 * Change callbacks from observed live data reach onFieldChange, which sets the bit matching the
 * field's local id. setViewModel and invalidateAll set the two high bits instead. executeBindings
 * takes and clears the mask under the lock, reads and re-registers only the fields whose bit or a
 * high bit is set, then writes just the affected views.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

import de.eltarix.gpsconnector.R;
import de.eltarix.lib.mvvm.binding.livedata.LiveDataField;
import de.eltarix.lib.mvvm.binding.livedata.LiveTextInfo;

import app.gpsstatus.GpsStatusViewModel;

public final class DetailBinding extends DetailBaseBinding {

    /**
     * Gives layout ids of views with no bound expression fixed slots 16–32 in the array
     * mapBindings fills, so the constructor can fetch them by index; for example, slot 23 is the
     * one later cast to the ad view.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.lbl_latitude, 16);
        sViewsWithIds.put(R.id.divider_motion, 17);
        sViewsWithIds.put(R.id.lbl_time, 18);
        sViewsWithIds.put(R.id.divider_position, 19);
        sViewsWithIds.put(R.id.lbl_longitude, 20);
        sViewsWithIds.put(R.id.lbl_speed, 21);
        sViewsWithIds.put(R.id.lbl_altitude, 22);
        sViewsWithIds.put(R.id.adViewTacho, 23);
        sViewsWithIds.put(R.id.guideline_start, 24);
        sViewsWithIds.put(R.id.guideline_middle, 25);
        sViewsWithIds.put(R.id.guideline_end, 26);
        sViewsWithIds.put(R.id.lbl_course, 27);
        sViewsWithIds.put(R.id.divider_time, 28);
        sViewsWithIds.put(R.id.iv_satellites, 29);
        sViewsWithIds.put(R.id.iv_quality, 30);
        sViewsWithIds.put(R.id.iv_altitude_state, 31);
        sViewsWithIds.put(R.id.lbl_satellites, 32);
    }

    // one dirty bit per observed view model field, 0x10000 for the view model itself, 0x20000 for invalidate all
    public long mDirtyFlags = -1L;

    public DetailBinding(View root) {
        // 33 is the array length, one more than the highest slot, 32, used in sViewsWithIds.
        this(root, mapBindings(root, 33, sViewsWithIds));
    }

    private DetailBinding(View root, Object[] bindings) {
        // Argument order must match the DetailBaseBinding constructor's parameters, and each index
        // selects a slot from the mapped array. A cast throws ClassCastException if the layout
        // puts a different view type in that slot.
        super(root,
                (AdView) bindings[23],
                (AppCompatImageView) bindings[31],
                (AppCompatImageView) bindings[2],
                (AppCompatImageView) bindings[30],
                (AppCompatTextView) bindings[12],
                (AppCompatTextView) bindings[3],
                (AppCompatTextView) bindings[14],
                (AppCompatTextView) bindings[15],
                (AppCompatTextView) bindings[13],
                (AppCompatTextView) bindings[11],
                (View) bindings[28],
                (AppCompatTextView) bindings[6],
                (AppCompatTextView) bindings[16],
                (AppCompatTextView) bindings[7],
                (AppCompatTextView) bindings[10],
                (AppCompatTextView) bindings[8],
                (AppCompatTextView) bindings[9],
                (View) bindings[1],
                (AppCompatTextView) bindings[4],
                (AppCompatTextView) bindings[5],
                (View) bindings[19],
                null,
                (View) bindings[17]);
        // initialize components
        this.icon2.setTag(null);
        // initialize root
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.bodyText.setTag(null);
        this.timeText.setTag(null);
        this.dateText.setTag(null);
        this.priceText.setTag(null);
        this.ratingText.setTag(null);
        this.labelText.setTag(null);
        this.valueText.setTag(null);
        this.unitText.setTag(null);
        this.noteText.setTag(null);
        this.divider2.setTag(null);
        this.footerText.setTag(null);
        this.linkText.setTag(null);
        // initialize bindings
        this.setRootTag(root);
        // initialize invalidate all
        synchronized (this) {
            // Setting only the invalidate-all bit is enough, because every read block below masks
            // with 0x30000 plus its own bit, so the first pass reads every field and writes every
            // view.
            mDirtyFlags = 0x20000L;
        }
        requestRebind();
    }

    @Override
    public final void executeBindings() {
        // The mask is copied and cleared in one locked step. A callback that sets a bit after this
        // point is kept for the next pass rather than being lost or cleared unread.
        long flags;
        synchronized (this) {
            flags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // init variables
        final int batteryIcon;
        final String altitude, altDeviation, timeText, subtitle, latitude, quality, posDeviation, longitude, speedValue, course, courseI;
        final int longitudeColor;
        final int latitudeColor;
        final String satInUse, satInView;
        final String velocityText;
        // get values
        final GpsStatusViewModel vm = viewModel;
        // sequential event processing
        if ((flags & 0x3ffffL) != 0) {
            // Each block tests its own field bit together with 0x30000. For example, if only
            // latitudeText changed, flags is 0x100: 0x100 & 0x30001 is 0, so this block is
            // skipped, while 0x100 & 0x30100 is nonzero, so only latitude is read and only
            // ratingText is written.
            if ((flags & 0x30001L) != 0) {
                final LiveTextInfo info = vm != null ? vm.batteryText : null;
                // Registration id 0 pairs with case 0 in onFieldChange, which sets bit 1. The id,
                // the mask bit here and the switch case must stay in step for every field.
                updateLiveDataRegistration(0, info);
                subtitle = info != null ? info.getValue() : null;
            } else
                subtitle = null;
            if ((flags & 0x30002L) != 0) {
                final LiveDataField field = vm != null ? vm.satInViewText : null;
                updateLiveDataRegistration(1, field);
                satInView = field != null ? (String) field.getValue() : null;
            } else
                satInView = null;
            if ((flags & 0x30004L) != 0) {
                final LiveTextInfo info = vm != null ? vm.altitudeText : null;
                updateLiveDataRegistration(2, info);
                altitude = info != null ? info.getValue() : null;
            } else
                altitude = null;
            if ((flags & 0x30008L) != 0) {
                final LiveTextInfo info = vm != null ? vm.timeText : null;
                updateLiveDataRegistration(3, info);
                timeText = info != null ? info.getValue() : null;
            } else
                timeText = null;
            if ((flags & 0x30010L) != 0) {
                final LiveDataField field = vm != null ? vm.positionValid : null;
                updateLiveDataRegistration(4, field);
                final Boolean isPositionValid = field != null ? (Boolean) field.getValue() : null;
                // A missing field, a null value and false are all treated as invalid, so the
                // colours fall back to text_invalid.
                final boolean valid = isPositionValid != null && isPositionValid;
                flags |= valid ? 0x280000L : 0x140000L;
                // Each colour is resolved through the context of the view it will be applied to,
                // labelText for longitude and ratingText for latitude.
                longitudeColor = valid
                        ? labelText.getContext().getColor(R.color.text_valid)
                        : labelText.getContext().getColor(R.color.text_invalid);
                latitudeColor = valid
                        ? ratingText.getContext().getColor(R.color.text_valid)
                        : ratingText.getContext().getColor(R.color.text_invalid);
            } else {
                // These zeros are never applied, since the colour writes further down use the same
                // 0x30010 mask as this block.
                latitudeColor = 0;
                longitudeColor = 0;
            }
            if ((flags & 0x30020L) != 0) {
                final LiveTextInfo info = vm != null ? vm.qualityText : null;
                updateLiveDataRegistration(5, info);
                quality = info != null ? info.getValue() : null;
            } else
                quality = null;
            if ((flags & 0x30040L) != 0) {
                final LiveDataField field = vm != null ? vm.batteryIcon : null;
                updateLiveDataRegistration(6, field);
                final Integer iconValue = field != null ? (Integer) field.getValue() : null;
                // An absent Integer becomes resource id 0 instead of throwing on unboxing.
                batteryIcon = iconValue != null ? iconValue : 0;
            } else {
                batteryIcon = 0;
            }
            if ((flags & 0x30080L) != 0) {
                final LiveTextInfo info = vm != null ? vm.satInUseText : null;
                updateLiveDataRegistration(7, info);
                satInUse = info != null ? info.getValue() : null;
            } else
                satInUse = null;
            if ((flags & 0x30100L) != 0) {
                final LiveTextInfo info = vm != null ? vm.latitudeText : null;
                updateLiveDataRegistration(8, info);
                latitude = info != null ? info.getValue() : null;
            } else
                latitude = null;
            if ((flags & 0x30200L) != 0) {
                final LiveDataField field = vm != null ? vm.altDeviationText : null;
                updateLiveDataRegistration(9, field);
                // The cast throws ClassCastException if this field ever holds something other than
                // a String; the other LiveDataField reads behave the same way.
                altDeviation = field != null ? (String) field.getValue() : null;
            } else
                altDeviation = null;
            if ((flags & 0x30400L) != 0) {
                final LiveTextInfo info = vm != null ? vm.courseText : null;
                updateLiveDataRegistration(10, info);
                course = info != null ? info.getValue() : null;
            } else
                course = null;
            if ((flags & 0x30800L) != 0) {
                final LiveDataField field = vm != null ? vm.courseDirection : null;
                updateLiveDataRegistration(11, field);
                courseI = field != null ? (String) field.getValue() : null;
            } else
                courseI = null;
            if ((flags & 0x31000L) != 0) {
                final LiveDataField field = vm != null ? vm.posDeviationText : null;
                updateLiveDataRegistration(12, field);
                posDeviation = field != null ? (String) field.getValue() : null;
            } else
                posDeviation = null;
            if ((flags & 0x32000L) != 0) {
                final LiveDataField field = vm != null ? vm.velocityText : null;
                updateLiveDataRegistration(13, field);
                velocityText = field != null ? (String) field.getValue() : null;
            } else
                velocityText = null;
            if ((flags & 0x34000L) != 0) {
                final LiveDataField field = vm != null ? vm.speedValue : null;
                updateLiveDataRegistration(14, field);
                speedValue = field != null ? (String) field.getValue() : null;
            } else
                speedValue = null;
            if ((flags & 0x38000L) != 0) {
                final LiveTextInfo info = vm != null ? vm.longitudeText : null;
                updateLiveDataRegistration(15, info);
                longitude = info != null ? info.getValue() : null;
            } else
                longitude = null;
        } else {
            batteryIcon = 0;
            altitude = null;
            altDeviation = null;
            timeText = null;
            subtitle = null;
            latitude = null;
            quality = null;
            posDeviation = null;
            longitude = null;
            speedValue = null;
            course = null;
            courseI = null;
            longitudeColor = 0;
            latitudeColor = 0;
            satInUse = null;
            satInView = null;
            velocityText = null;
        }
        // sequential view updates
        if ((flags & 0x30040L) != 0) {
            this.icon2.setImageResource(batteryIcon);
        }
        if ((flags & 0x30004L) != 0) {
            this.titleText.setText(altitude);
        }
        if ((flags & 0x30001L) != 0) {
            this.subtitleText.setText(subtitle);
        }
        if ((flags & 0x30400L) != 0) {
            this.bodyText.setText(course);
        }
        if ((flags & 0x30800L) != 0) {
            this.timeText.setText(courseI);
        }
        if ((flags & 0x30200L) != 0) {
            this.dateText.setText(altDeviation);
        }
        if ((flags & 0x31000L) != 0) {
            this.priceText.setText(posDeviation);
        }
        if ((flags & 0x30100L) != 0) {
            this.ratingText.setText(latitude);
        }
        // Both colours depend only on the positionValid bit, separate from the text bits 0x100 and
        // 0x8000, so a validity change recolours the coordinates without resetting their text.
        if ((flags & 0x30010L) != 0) {
            this.ratingText.setTextColor(latitudeColor);
            this.labelText.setTextColor(longitudeColor);
        }
        if ((flags & 0x38000L) != 0) {
            this.labelText.setText(longitude);
        }
        if ((flags & 0x30020L) != 0) {
            this.valueText.setText(quality);
        }
        if ((flags & 0x30080L) != 0) {
            this.unitText.setText(satInUse);
        }
        if ((flags & 0x30002L) != 0) {
            this.noteText.setText(satInView);
        }
        if ((flags & 0x30008L) != 0) {
            ((AppCompatTextView) this.divider2).setText(timeText);
        }
        if ((flags & 0x34000L) != 0) {
            this.footerText.setText(speedValue);
        }
        if ((flags & 0x32000L) != 0) {
            this.linkText.setText(velocityText);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0L;
        }
    }

    @Override
    public final boolean onFieldChange(int localFieldId, int fieldId, Object object) {
        // localFieldId is the id that was given to updateLiveDataRegistration, so case n sets bit
        // 1 << n. Ids outside 0–15 fall through to false.
        switch (localFieldId) {
            case 0:
                return onSubtitleInfoChanged(fieldId);
            case 1:
                return onSatInViewTextChanged(fieldId);
            case 2:
                return onAltitudeTextChanged(fieldId);
            case 3:
                return onTimeTextChanged(fieldId);
            case 4:
                return onPositionValidChanged(fieldId);
            case 5:
                return onQualityTextChanged(fieldId);
            case 6:
                return onBatteryIconChanged(fieldId);
            case 7:
                return onSatInUseTextChanged(fieldId);
            case 8:
                return onLatitudeTextChanged(fieldId);
            case 9:
                return onAltDeviationTextChanged(fieldId);
            case 10:
                return onCourseTextChanged(fieldId);
            case 11:
                return onCourseDirectionChanged(fieldId);
            case 12:
                return onPosDeviationTextChanged(fieldId);
            case 13:
                return onVelocityTextChanged(fieldId);
            case 14:
                return onSpeedValueChanged(fieldId);
            case 15:
                // Same rule as the helper methods, written inline: registration 15 (longitudeText)
                // maps to bit 0x8000.
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x8000L;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Id 1 is the only variable accepted and is also the property id notified in setViewModel.
        // Any other id is reported as not set.
        if (1 == variableId) {
            this.setViewModel((GpsStatusViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public final void setViewModel(GpsStatusViewModel val) {
        this.viewModel = val;
        synchronized(this) {
            // Bit 0x10000 makes every read block run in the next pass, so all sixteen fields are
            // re-registered against the new model, or dropped when it is null.
            mDirtyFlags |= 0x10000L;
        }
        // Listeners are notified before the rebind is scheduled; the views themselves change only
        // when executeBindings runs.
        notifyPropertyChanged(1);
        this.requestRebind();
    }

    /**
     * Only fieldId 0 marks registration 0 (batteryText) dirty as bit 1. Other ids leave the mask
     * alone and return false, so the caller sees the change as not handled.
     */
    public final boolean onSubtitleInfoChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 1, satInViewText, maps to bit 2, which drives noteText.
     */
    public final boolean onSatInViewTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 2, altitudeText, maps to bit 4, which drives titleText.
     */
    public final boolean onAltitudeTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 4L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 3, timeText, maps to bit 8.
     */
    public final boolean onTimeTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 8L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 4, positionValid, maps to bit 0x10, which controls only the two coordinate
     * colours.
     */
    public final boolean onPositionValidChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 5, qualityText, maps to bit 0x20, which drives valueText.
     */
    public final boolean onQualityTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 6, batteryIcon, maps to bit 0x40, which drives the icon2 image.
     */
    public final boolean onBatteryIconChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 7, satInUseText, maps to bit 0x80, which drives unitText.
     */
    public final boolean onSatInUseTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 8, latitudeText, maps to bit 0x100, which drives ratingText's text but not its
     * colour.
     */
    public final boolean onLatitudeTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x100L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 9, altDeviationText, maps to bit 0x200, which drives dateText.
     */
    public final boolean onAltDeviationTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x200L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 10, courseText, maps to bit 0x400, which drives bodyText.
     */
    public final boolean onCourseTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x400L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 11, courseDirection, maps to bit 0x800, which drives timeText.
     */
    public final boolean onCourseDirectionChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x800L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 12, posDeviationText, maps to bit 0x1000, which drives priceText.
     */
    public final boolean onPosDeviationTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1000L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 13, velocityText, maps to bit 0x2000, which drives linkText.
     */
    public final boolean onVelocityTextChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2000L;
                return true;
            }
        }
        return false;
    }

    /**
     * Registration 14, speedValue, maps to bit 0x4000, which drives footerText.
     */
    public final boolean onSpeedValueChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4000L;
                return true;
            }
        }
        return false;
    }

    /** Marks every binding dirty, as after construction, and schedules a pass. */
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing drops any pending field bits. Nothing is lost, because
            // 0x20000 alone selects every read and write block in the next pass.
            mDirtyFlags = 0x20000L;
        }
        requestRebind();
    }
}
