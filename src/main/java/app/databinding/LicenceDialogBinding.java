package app.databinding;

/**
 * Views of the licence offer dialog bound by hand: the root, the month, year and request buttons,
 * the title and feature texts and the two price texts.
 */
public final class LicenceDialogBinding {
    public final Object root;
    public final Object monthButton;
    public final Object yearButton;
    public final Object requestButton;
    public final Object titleText;
    public final Object featureText;
    public final Object monthPriceText;
    public final Object yearPriceText;

    public LicenceDialogBinding(Object root, Object monthButton, Object yearButton, Object requestButton,
                                Object titleText, Object featureText, Object monthPriceText, Object yearPriceText) {
        this.root = root;
        this.monthButton = monthButton;
        this.yearButton = yearButton;
        this.requestButton = requestButton;
        this.titleText = titleText;
        this.featureText = featureText;
        this.monthPriceText = monthPriceText;
        this.yearPriceText = yearPriceText;
    }
}
