/*
 * Declares the view references and view-model slot for the GPS status detail layout, which a
 * subclass fills from its inflated views and then drives through setViewModel. The subclass passes
 * each view, already cast, through the constructor, and these final fields keep them for code that
 * reads or configures the layout directly. The viewModel field is public and mutable so the
 * subclass can store the model it binds.
 */
package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

import app.gpsstatus.GpsStatusViewModel;

public abstract class DetailBaseBinding extends ViewDataBinding {
    public static final int DEFAULT_VALUE;
    public final AdView adView;
    public final AppCompatImageView icon1;
    public final AppCompatImageView icon2;
    public final AppCompatImageView icon3;
    public final AppCompatTextView titleText;
    public final AppCompatTextView subtitleText;
    public final AppCompatTextView bodyText;
    public final AppCompatTextView timeText;
    public final AppCompatTextView dateText;
    public final AppCompatTextView priceText;
    /**
     * The dividers are typed as plain View, so only View members are reachable through them.
     */
    public final View divider1;
    public final AppCompatTextView ratingText;
    public final AppCompatTextView ratingLabelText;
    public final AppCompatTextView labelText;
    public final AppCompatTextView valueText;
    public final AppCompatTextView unitText;
    public final AppCompatTextView noteText;
    public final View divider2;
    public final AppCompatTextView footerText;
    public final AppCompatTextView linkText;
    public final View divider3;
    public final View divider4;
    public final View divider5;
    /**
     * Not final: it is assigned after construction by the subclass's setViewModel and stays null
     * until then.
     */
    public GpsStatusViewModel viewModel;

    static {
        DEFAULT_VALUE = 0;
    }

    public DetailBaseBinding(View root
    , AdView adView, AppCompatImageView icon1, AppCompatImageView icon2, AppCompatImageView icon3
    , AppCompatTextView titleText, AppCompatTextView subtitleText, AppCompatTextView bodyText
    , AppCompatTextView timeText, AppCompatTextView dateText, AppCompatTextView priceText
    , View divider1, AppCompatTextView ratingText, AppCompatTextView ratingLabelText
    , AppCompatTextView labelText, AppCompatTextView valueText, AppCompatTextView unitText
    , AppCompatTextView noteText, View divider2, AppCompatTextView footerText
    , AppCompatTextView linkText, View divider3, View divider4, View divider5
    ) {
        // 16 reserves sixteen observable slots for the LiveData or observable fields the subclass
        // registers; the subclass's slot ids must stay below this count.
        super(null, root, 16);
        this.adView = adView;
        this.icon1 = icon1;
        this.icon2 = icon2;
        this.icon3 = icon3;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.bodyText = bodyText;
        this.timeText = timeText;
        this.dateText = dateText;
        this.priceText = priceText;
        this.divider1 = divider1;
        this.ratingText = ratingText;
        this.ratingLabelText = ratingLabelText;
        this.labelText = labelText;
        this.valueText = valueText;
        this.unitText = unitText;
        this.noteText = noteText;
        this.divider2 = divider2;
        this.footerText = footerText;
        this.linkText = linkText;
        this.divider3 = divider3;
        this.divider4 = divider4;
        this.divider5 = divider5;
    }
    public abstract void setViewModel(GpsStatusViewModel value);
}
