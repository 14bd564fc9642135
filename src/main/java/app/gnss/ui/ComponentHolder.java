package app.gnss.ui;

import com.google.android.gms.internal.measurement.K1_2;

import app.dialogs.LicenceDialog;

import java.lang.ref.WeakReference;

/**
 * Plain holder with public fields and no logic. ref is a WeakReference, so its target may be
 * collected and get() then returns null.
 */
public final class ComponentHolder {
    public K1_2 measurement;
    public LicenceDialog dialog;
    public WeakReference ref;
}
