/*
 * Shows a licence purchase dialog for one feature. It inflates the dialog layout, checks that
 * every required child exists, wraps the children in a binding and builds an alert dialog with a
 * custom title carrying the app name and a tinted purchase icon. The title and bullet feature list
 * are chosen by feature. The monthly and yearly prices come from the first pricing phase of the
 * matching base plans. Only when both prices are found does it store the fragment, wire the three
 * buttons to DialogButtonListener and show the dialog. Those listeners read parentRef and feature
 * back from this object.
 */
package app.devices;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import app.billing2.BillingPeriod;
import app.gps.AppModelHolder;
import app.gps.LicenceModel;
import app.databinding.LicenceDialogBinding;
import app.retry.AlertDialogBuilder;



import de.eltarix.gpsconnector.R;
import de.eltarix.lib.core.lic.Licence;
import de.eltarix.lib.tracelog.Logger;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.android.billingclient.api.ProductDetails;





import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class LicenceDialogs {
    /**
     * Weak link to the fragment that opened the dialog, read by DialogButtonListener; once the
     * fragment is collected, get() yields null and the listeners skip their work after closing the
     * dialog.
     */
    public WeakReference parentRef;
    public LicenceDialogBinding binding;
    /**
     * Feature of the most recent dialog, None until the first call; the monthly and yearly buttons
     * pass it on to launchPurchase.
     */
    public Licence.SkuFeature feature = Licence.SkuFeature.None;
    public final LicenceModel viewModel;

    public LicenceDialogs() {
        int maxLines = LicenceModel.MAX_LINES;
        // The licence model is taken once, at construction, and used for the price lookup and the
        // demo checks.
        viewModel = AppModelHolder.getAppModel();
    }

    /**
     * Turns each string of the array into a bullet line followed by a newline, so two entries "a"
     * and "b" give "a\nb\n" with a trailing newline. An empty array gives an empty builder.
     */
    public static SpannableStringBuilder buildBulletText(Resources resources, int arrayId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String[] features = resources.getStringArray(arrayId);
        for (String feature : features) {
            SpannableString featureSpannable = new SpannableString(feature);
            // The bullet span covers the whole string, with a gap of 8 pixels between bullet and
            // text.
            featureSpannable.setSpan(new BulletSpan(8), 0, feature.length(), 0);
            builder.append(featureSpannable).append("\n");
        }
        return builder;
    }

    // Looks up a required child of the inflated dialog layout; a missing one is reported by its resource name.
    private static View requireView(View root, int id) {
        View child = root.findViewById(id);
        if (child == null) {
            // The resource name turns the error into a readable one, such as a package-qualified
            // id name, instead of a bare number.
            String resourceName = root.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        return child;
    }

    public final void showLicenceDialog(PrefPageFragment prefFrag, Licence.SkuFeature licFeature) {
        // With no hosting activity the fragment is detached, so no dialog can be shown and the
        // call does nothing.
        FragmentActivity context = prefFrag.getActivity();
        if (context == null) return;

        View root = context.getLayoutInflater().inflate(R.layout.dialog_licence, null, false);
        AppCompatButton monthButton = (AppCompatButton) requireView(root, R.id.btn_buy_month);
        AppCompatButton yearButton = (AppCompatButton) requireView(root, R.id.btn_buy_year);
        AppCompatButton requestButton = (AppCompatButton) requireView(root, R.id.btn_request_demo);
        // Some children are fetched only to prove they exist; a missing one throws
        // NullPointerException before any dialog is built.
        requireView(root, R.id.tv_label_month);
        requireView(root, R.id.tv_label_year);
        AppCompatTextView titleText = (AppCompatTextView) requireView(root, R.id.tv_licence_title);
        AppCompatTextView featureText = (AppCompatTextView) requireView(root, R.id.tv_licence_features);
        requireView(root, R.id.tv_price_info);
        AppCompatTextView monthPriceText = (AppCompatTextView) requireView(root, R.id.tv_price_month);
        AppCompatTextView yearPriceText = (AppCompatTextView) requireView(root, R.id.tv_price_year);
        requireView(root, R.id.tv_demo_info);
        this.binding = new LicenceDialogBinding((ConstraintLayout) root, monthButton, yearButton, requestButton,
                titleText, featureText, monthPriceText, yearPriceText);

        AlertDialogBuilder builder = new AlertDialogBuilder(context, R.style.AppTheme_AlertDialog);
        // The custom title view carries the app name and a purchase icon tinted with the licence
        // colour. Any failure while loading or tinting the icon is only logged, and the title then
        // shows without an icon.
        View inflate = context.getLayoutInflater().inflate(R.layout.dialog_app_title, null);
        AppCompatTextView titleView = inflate.findViewById(R.id.tv_dialog_title);
        if (titleView != null) {
            titleView.setText(context.getString(R.string.app_name));
            Resources appRes = context.getResources();
            try {
                int iconId = R.drawable.ic_purchase;
                int resColor = R.color.icon_licence;
                Drawable d = appRes.getDrawable(iconId, null);
                if (d != null) {
                    Drawable x = DrawableCompat.wrap(d);
                    x.setTint(ResourcesCompat.getColor(appRes, resColor, null));
                    titleView.setCompoundDrawablesWithIntrinsicBounds(x, null, null, null);
                }
            } catch (Exception e) {
                Logger.INSTANCE.ex(e);
            }
        }
        AlertDialog.Builder alertParams = builder.createBuilder(context, inflate);
        alertParams.setTitle(context.getText(R.string.app_name));
        LicenceDialogBinding viewBinding = this.binding;
        ConstraintLayout rootView = (ConstraintLayout) viewBinding.root;
        alertParams.setView(rootView);
        AlertDialog dialog = alertParams.create();
        // The feature is stored before the buttons are wired, because the monthly and yearly
        // listeners read it when clicked.
        this.feature = licFeature;
        viewBinding = this.binding;
        String title = "";
        // Only three features have a title; any other value, such as None, leaves the title empty.
        switch (licFeature) {
            case BLEBinary:
                title = context.getString(R.string.licence_title_ble);
                break;
            case NMEABinary:
                title = context.getString(R.string.licence_title_nmea_binary);
                break;
            case TcpIpReader:
                title = context.getString(R.string.licence_title_tcpip);
                break;
        }
        ((AppCompatTextView) viewBinding.titleText).setText(title);
        viewBinding = this.binding;
        CharSequence text = "";
        // Same selection as the title: the feature list stays empty for features without a string
        // array.
        switch (licFeature) {
            case BLEBinary:
                Resources targetRes = context.getResources();
                text = buildBulletText(targetRes, R.array.licence_features_ble);
                break;
            case NMEABinary:
                Resources targetRes2 = context.getResources();
                text = buildBulletText(targetRes2, R.array.licence_features_nmea_binary);
                break;
            case TcpIpReader:
                Resources targetRes3 = context.getResources();
                text = buildBulletText(targetRes3, R.array.licence_features_tcpip);
                break;
        }
        ((AppCompatTextView) viewBinding.featureText).setText(text);

        String priceJahr = "";
        String priceMonat = "";
        LicenceModel viewModel = this.viewModel;
        // When no product matches the feature, both prices stay empty, so the dialog is built but
        // never shown.
        ProductDetails sku = viewModel.findSku(licFeature);
        if (sku != null) {
            ProductDetails.SubscriptionOfferDetails anno = LicenceModel.findBasePlan(sku, BillingPeriod.PerAnno);
            if (anno != null) {
                ProductDetails.PricingPhases dispatcher = anno.getPricingPhases();
                if (dispatcher != null) {
                    List target = dispatcher.getPricingPhaseList();
                    if (target != null) {
                        // Only the first pricing phase of each base plan is used. An empty phase
                        // list or a missing formatted price leaves that price empty.
                        ProductDetails.PricingPhase priceItem = (ProductDetails.PricingPhase) kotlin.collections.CollectionsKt.firstOrNull(target);
                        if (priceItem != null) {
                            String price = priceItem.getFormattedPrice();
                            priceJahr = price != null ? price : "";
                        }
                    }
                }
            }
            ProductDetails.SubscriptionOfferDetails monat = LicenceModel.findBasePlan(sku, BillingPeriod.PerMonth);
            if (monat != null) {
                ProductDetails.PricingPhases dispatcher2 = monat.getPricingPhases();
                if (dispatcher2 != null) {
                    List target2 = dispatcher2.getPricingPhaseList();
                    if (target2 != null) {
                        ProductDetails.PricingPhase priceItem2 = (ProductDetails.PricingPhase) kotlin.collections.CollectionsKt.firstOrNull(target2);
                        if (priceItem2 != null) {
                            String price2 = priceItem2.getFormattedPrice();
                            priceMonat = price2 != null ? price2 : "";
                        }
                    }
                }
            }
        }

        final LicenceDialogBinding targetBinding = this.binding;
        ((AppCompatTextView) targetBinding.yearPriceText).setText(priceJahr);

        final LicenceDialogBinding priceBinding = this.binding;
        ((AppCompatTextView) priceBinding.monthPriceText).setText(priceMonat);

        // Both prices must be present to show the dialog. If, for example, only the yearly plan is
        // found, the monthly price is "" and the method returns without showing anything and
        // without updating parentRef.
        if (!priceJahr.isEmpty() && !priceMonat.isEmpty()) {
            parentRef = new WeakReference<>(prefFrag);
            viewBinding = this.binding;
            // Requesting a licence is possible only outside demo mode and only while no licence
            // request has been recorded yet.
            boolean enabled = !viewModel.isDemoMode() && !viewModel.unitNames.licenceRequested;
            ((AppCompatButton) viewBinding.requestButton).setEnabled(enabled);
            viewBinding = this.binding;
            ((AppCompatButton) viewBinding.requestButton).setOnClickListener(new DialogButtonListener(this, dialog, 0));
            viewBinding = this.binding;
            ((AppCompatButton) viewBinding.monthButton).setOnClickListener(new DialogButtonListener(this, dialog, 1));
            viewBinding = this.binding;
            ((AppCompatButton) viewBinding.yearButton).setOnClickListener(new DialogButtonListener(this, dialog, 2));
            dialog.show();
        }
    }
}
