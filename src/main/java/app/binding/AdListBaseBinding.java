/*
 * Declares the view references and view-model slot that the satellite-list binding fills in. The
 * concrete subclass supplies the views found in the inflated layout and implements setViewModel to
 * store the model and schedule a rebind.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

import app.gpsstatus.SatelliteViewModel;

public abstract class AdListBaseBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final AdView adView;
    public final LinearLayout container;
    public final ListView listView;
    public final AppCompatTextView titleText;
    public final AppCompatTextView primaryText;
    public final AppCompatTextView secondaryText;
    public SatelliteViewModel viewModel;

    static {
        DEFAULT_VALUE = 0;
    }

    public AdListBaseBinding(View root
    , AdView adView, LinearLayout container, ListView listView, AppCompatTextView titleText
    , AppCompatTextView primaryText, AppCompatTextView secondaryText
    ) {
        // No binding component is passed, and 2 reserves two observable slots, matching the two
        // LiveData registrations the subclass makes in slots 0 and 1.
        super(null, root, 2);
        this.adView = adView;
        this.container = container;
        this.listView = listView;
        this.titleText = titleText;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }
    public abstract void setViewModel(SatelliteViewModel value);
}
