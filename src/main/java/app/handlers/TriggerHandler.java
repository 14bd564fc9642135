package app.handlers;

import androidx.databinding.ViewDataBinding;

import app.binding.AdListBaseBinding;
import app.gnss.ui.SatelliteFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Observer body for the satellite tab's trigger. Like the other tabs' trigger observers (kind 5 of
 * ViewStateUpdate, mode 1 of NmeaLineObserver) it ignores the value and refreshes the banner.
 */
public final class TriggerHandler extends Lambda implements Function1 {
    public final SatelliteFragment fragment;
    public final int kind;

    public TriggerHandler(SatelliteFragment satelliteFragment, int kind) {
        super(1);
        this.fragment = satelliteFragment;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        ViewDataBinding dataBinding = fragment.getDataBinding();
        fragment.updateAdVisibility(dataBinding instanceof AdListBaseBinding ? (AdListBaseBinding) dataBinding : null);
        return Unit.INSTANCE;
    }
}
