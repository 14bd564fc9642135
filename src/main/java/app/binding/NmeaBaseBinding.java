/*
 * Holds the views shared by NMEA screen bindings and the current NmeaViewModel, and leaves layout
 * mapping and setViewModel to subclasses. The views are fixed at construction, but the view model
 * can be swapped later.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

import app.gpsstatus.NmeaViewModel;
import de.eltarix.gpsconnector.status.views.NmeaListView;

/**
 * Abstract base for NMEA screen bindings.
 */
public abstract class NmeaBaseBinding extends ViewDataBinding {
    public static final int DEFAULT_ID = 0;

    public final AdView adView;
    public final AppCompatButton toggleButton;
    public final AppCompatButton resetButton;
    public final AppCompatButton helpButton;
    public final NmeaListView nmeaList;
    public final AppCompatTextView statusText;
    public NmeaViewModel viewModel;

    public NmeaBaseBinding(View root, AdView adView, AppCompatButton toggleButton,
                               AppCompatButton resetButton, AppCompatButton helpButton,
                               NmeaListView nmeaList, AppCompatTextView statusText) {
        // No binding component is passed, and two local field slots are reserved. These match the
        // LiveData registration ids 0 and 1 that NmeaToggleBinding uses.
        super(null, root, 2);
        this.adView = adView;
        this.toggleButton = toggleButton;
        this.resetButton = resetButton;
        this.helpButton = helpButton;
        this.nmeaList = nmeaList;
        this.statusText = statusText;
    }

    public abstract void setViewModel(NmeaViewModel viewModel);
}
