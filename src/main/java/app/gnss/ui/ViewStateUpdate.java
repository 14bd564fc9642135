/*
 * Applies one observed value to the tacho fragment's detail binding, with kind choosing the
 * action: 0 sets icon3's drawable, 1 tints icon1, 2 shows or hides the subtitle and icon2, 3 and 4
 * refresh the status, and any other kind refreshes the ad. Each branch casts the value to the type
 * it expects, so a mismatched value throws ClassCastException, and a null Integer or Boolean
 * throws on unboxing in kinds 0 to 2.
 */
package app.gnss.ui;

import app.gnss.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import app.binding.DetailBaseBinding;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

public final class ViewStateUpdate extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public final int kind;

    public final TachoFragment fragment;

    public ViewStateUpdate(TachoFragment tachoFragment, int kind) {
        // Arity 1 for the Kotlin Lambda base, matching Function1.
        super(1);
        this.kind = kind;
        this.fragment = tachoFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // Only kind 2 uses it.
        int visibility = View.GONE;
        switch (this.kind) {
            case 0: {
                Integer num = (Integer) obj;
                int intValue = num;
                TachoFragment tachoFragment = this.fragment;
                Context context = tachoFragment.getContext();
                // With no context the fragment is not attached, so the icon is left unchanged.
                if (context != null) {
                    // The value is a drawable id from GpsStatusViewModel.qualityIcons, not a colour.
                    DetailBaseBinding tachoBinding = tachoFragment.getTachoBinding();
                    if (tachoBinding != null) {
                        tachoBinding.icon3.setImageResource(intValue);
                    }
                }
                break;
            }
            case 1: {
                Boolean bool = (Boolean) obj;
                boolean booleanValue = bool;
                TachoFragment tachoFragment = this.fragment;
                Context context = tachoFragment.getContext();
                if (context != null) {
                    // true gives the neutral tint, false the bad-state tint; the context is needed
                    // to resolve the colour.
                    int color = ContextCompat.getColor(context, booleanValue ? R.color.icon_state_neutral : R.color.icon_state_bad);
                    DetailBaseBinding tachoBinding = tachoFragment.getTachoBinding();
                    if (tachoBinding != null) {
                        ImageViewCompat.setImageTintList(tachoBinding.icon1, ColorStateList.valueOf(color));
                    }
                }
                break;
            }
            case 2: {
                Boolean bool = (Boolean) obj;
                boolean booleanValue = bool;
                // Unlike kinds 0 and 1, this branch needs no context, only a binding.
                DetailBaseBinding tachoBinding = this.fragment.getTachoBinding();
                if (tachoBinding != null) {
                    // true shows subtitle and icon2, false hides both.
                    if (booleanValue) {
                        visibility = View.VISIBLE;
                    }
                    tachoBinding.subtitleText.setVisibility(visibility);
                    tachoBinding.icon2.setVisibility(visibility);
                }
                break;
            }
            case 3: {
                Integer value = (Integer) obj;
                // The Integer is cast but unused; kinds 3 and 4 both redraw the status from the
                // current binding, passed without a null check.
                TachoFragment tachoFragment = this.fragment;
                tachoFragment.updateStatus(tachoFragment.getTachoBinding());
                break;
            }
            case 4: {
                Integer value = (Integer) obj;
                TachoFragment tachoFragment = this.fragment;
                tachoFragment.updateStatus(tachoFragment.getTachoBinding());
                break;
            }
            default: {
                Integer value = (Integer) obj;
                TachoFragment tachoFragment = this.fragment;
                // Kind 5 or any other unlisted value lands here and refreshes the ad; the value is
                // only cast.
                tachoFragment.updateAd(tachoFragment.getTachoBinding());
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
