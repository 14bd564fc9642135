/*
 * Horizontal strip inside a TextInputLayout that holds a checkable icon button followed by a
 * prefix text view. The constructor reads styled attributes from the ChartData argument, whose
 * typedArray is a TypedArray, to set the icon's drawable, tint, description, size and scale type,
 * and the prefix's appearance, colour and text. setEndIconDrawable, setEndIconVisible,
 * updatePrefixPadding and updateVisibility keep these pieces consistent. Changing the drawable
 * toggles the icon's visibility, which re-pads the prefix and recomputes whether the strip itself
 * is shown. getOffsetWidth reports the horizontal space in front of the prefix text.
 */
package app.ui.input;

import G2.RippleFactory;
import G2.RippleStates;
import Q.ViewTagMap;
import R2.ViewTintUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;

import h1.ChartData;

import java.util.WeakHashMap;

public final class EndIconContainer extends LinearLayout {
  public ColorStateList iconTintList;
  public ImageView.ScaleType iconScaleType;
  public View.OnLongClickListener endIconLongClickListener;
  public final CheckableImageButton endIconView;
  public final TextInputLayout textInputLayout;
  public final AppCompatTextView prefixTextView;
  public int minIconSize;
  public boolean hintHidden;
  public CharSequence prefixText;
  public PorterDuff.Mode iconTintMode;

  public EndIconContainer(TextInputLayout text, ChartData extras) {
    super(text.getContext());
    textInputLayout = text;
    // Starts hidden. updateVisibility at the end of the constructor shows the strip only if the
    // icon or the prefix is visible.
    setVisibility(View.GONE);
    setOrientation(HORIZONTAL);
    setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

    LayoutInflater lay = LayoutInflater.from(getContext());
    // Inflated without attaching, so the icon keeps its layout params from the layout; it is added
    // to the strip only after configuration.
    endIconView = (CheckableImageButton) lay.inflate(2131558449, this, false);

    // Older platforms get an explicit ripple background with a 4dp radius
    if (Build.VERSION.SDK_INT <= 22) {
      Context ctx = endIconView.getContext();
      // Converts 4dp to pixels for the current display density; for example, a density of 2.0
      // gives a corner of 8 px.
      float corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, endIconView.getContext().getResources().getDisplayMetrics());
      int[] unused = RippleStates.states;
      Drawable background = RippleFactory.createRippleBackground(ctx, (int) corner);
      endIconView.setBackground(background);
    }

    prefixTextView = new AppCompatTextView(getContext(), null);

    if (ViewTintUtils.isLayoutRtl(getContext())) {
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) endIconView.getLayoutParams();
      lp.setMarginEnd(0);
    }

    TypedArray tc = (TypedArray) extras.typedArray;
    View.OnLongClickListener listener = endIconLongClickListener;
    // Resets click handling so the icon starts with neither a click nor a long-click listener.
    endIconView.setOnClickListener(null);
    ViewTintUtils.applyLongClickListener(endIconView, listener);
    endIconLongClickListener = null;
    endIconView.setOnLongClickListener(null);
    ViewTintUtils.applyLongClickListener(endIconView, null);

    // Tint list and mode are read before the drawable, so setEndIconDrawable below can apply them.
    if (tc.hasValue(69)) {
      iconTintList = ViewTintUtils.readColorStateList(getContext(), extras, 69);
    }

    if (tc.hasValue(70)) {
      PorterDuff.Mode mode = A2.G_2.i(tc.getInt(70, -1), null);
      iconTintMode = mode;
    }


    // The description and the checkable flag are applied only when a drawable attribute exists,
    // and checkable defaults to true.
    if (tc.hasValue(66)) {
      setEndIconDrawable(extras.getDrawable(66));

      if (tc.hasValue(65)) {
        CharSequence description = tc.getText(65);
        // This is a reference comparison: the setter is skipped only when the same object is
        // already set, and equal text held in another object is still written.
        if (endIconView.getContentDescription() != description) {
          endIconView.setContentDescription(description);
        }
      }

      boolean checkable = tc.getBoolean(64, true);
      endIconView.setCheckable(checkable);
    }

    // Falls back to a dimension resource when the attribute is absent. A negative size throws, and
    // a size equal to minIconSize skips the update; because minIconSize starts at 0, a size of 0
    // leaves the button's minimums untouched.
    int iconSize = tc.getDimensionPixelSize(67, getResources().getDimensionPixelSize(2131165909));
    if (iconSize < 0) {
      throw new IllegalArgumentException("startIconSize cannot be less than 0");
    } else if (iconSize != minIconSize) {
      minIconSize = iconSize;
      endIconView.setMinimumWidth(iconSize);
      endIconView.setMinimumHeight(iconSize);
    }

    if (tc.hasValue(68)) {
      iconScaleType = ViewTintUtils.toScaleType(tc.getInt(68, -1));
      endIconView.setScaleType(iconScaleType);
    }

    prefixTextView.setVisibility(View.GONE);
    prefixTextView.setId(2131362338);
    prefixTextView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    WeakHashMap views = ViewTagMap.views;
    prefixTextView.setAccessibilityLiveRegion(1);

    int prefixStyle = tc.getResourceId(60, 0);
    ViewTintUtils.setTextAppearance(prefixTextView, prefixStyle);

    if (tc.hasValue(61)) {
      ColorStateList prefixColor = extras.getColorStateList(61);
      prefixTextView.setTextColor(prefixColor);
    }
    CharSequence prefixValue = tc.getText(59);
    // Empty text is stored as null so that updateVisibility hides the prefix, while the text view
    // still receives the raw value.
    prefixText = !TextUtils.isEmpty(prefixValue) ? prefixValue : null;
    prefixTextView.setText(prefixValue);
    // Visibility is settled before the children are added, and they are added icon first, so the
    // icon sits at the start of the strip.
    updateVisibility();
    addView(endIconView);
    addView(prefixTextView);
  }

  /**
   * Sums the strip's start padding, the icon's measured width plus its end margin when visible,
   * and the prefix's start padding. For example, padding 0, a 48 px icon with an 8 px margin and
   * prefix padding 0 give 56. Because measured widths are used, the result reflects the last
   * measure pass.
   */
  public final int getOffsetWidth() {
    int pw = 0;
    View icon = endIconView;
    if (icon.getVisibility() == View.VISIBLE) {
      pw += icon.getMeasuredWidth();
      ViewGroup.MarginLayoutParams sp = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
      pw += sp.getMarginEnd();
    }
    WeakHashMap views = ViewTagMap.views;
    return getPaddingStart() + pw + prefixTextView.getPaddingStart();
  }

  /**
   * A non-null drawable gets the stored tint, shows the icon and refreshes its tint state. A null
   * drawable hides the icon, removes its listeners and clears its content description.
   */
  public final void setEndIconDrawable(Drawable d) {
    endIconView.setImageDrawable(d);
    if (d != null) {
      ColorStateList csl = iconTintList;
      PorterDuff.Mode md = iconTintMode;
      CheckableImageButton checkableImageButton = endIconView;
      TextInputLayout tl = textInputLayout;
      ViewTintUtils.applyIconTint(tl, checkableImageButton, csl, md);
      setEndIconVisible(true);
      checkableImageButton = endIconView;
      csl = iconTintList;
      ViewTintUtils.applyIconTintState(tl, checkableImageButton, csl);
    } else {
      setEndIconVisible(false);
      View.OnLongClickListener l = endIconLongClickListener;
      endIconView.setOnClickListener(null);
      ViewTintUtils.applyLongClickListener(endIconView, l);
      endIconLongClickListener = null;
      endIconView.setOnLongClickListener(null);
      ViewTintUtils.applyLongClickListener(endIconView, null);
      if (endIconView.getContentDescription() != null) {
        endIconView.setContentDescription(null);
      }
    }
  }

  public final void setEndIconVisible(boolean flag) {
    CheckableImageButton imgBtn = endIconView;
    // Both visibilities are reduced to 0/1 flags for comparison, so only a real change touches
    // visibility, prefix padding and the strip's own visibility.
    int visibility = imgBtn.getVisibility() == View.VISIBLE ? 1 : 0;
    if (visibility != (flag ? 1 : 0)) {
      visibility = flag ? View.VISIBLE : View.GONE;
      imgBtn.setVisibility(visibility);
      updatePrefixPadding();
      updateVisibility();
    }
  }

  public final void updatePrefixPadding() {
    EditText editText = textInputLayout.t;
    // Without an EditText from the layout there are no paddings to copy, so the prefix padding is
    // left unchanged.
    if (editText == null) {
      return;
    }

    // With the icon hidden, the prefix takes the edit text's start padding so its text lines up
    // with the input. With the icon shown it gets 0. Top and bottom follow the compound paddings,
    // and the end uses a fixed dimension.
    int startPadding = 0;
    if (endIconView.getVisibility() != View.VISIBLE) {
      WeakHashMap views = ViewTagMap.views;
      startPadding = editText.getPaddingStart();
    }

    int topPadding = editText.getCompoundPaddingTop();
    int padding = getContext().getResources().getDimensionPixelSize(2131165779);
    int bottomPadding = editText.getCompoundPaddingBottom();

    WeakHashMap views = ViewTagMap.views;
    TextView tv = prefixTextView;
    int i1 = startPadding;
    int i2 = topPadding;
    int i3 = padding;
    tv.setPaddingRelative(i1, i2, i3, bottomPadding);
  }

  public final void updateVisibility() {
    int end = endIconView.getVisibility();
    // The prefix shows only when it has text and hintHidden is false, and the strip is visible if
    // either child is. For example, a GONE icon, set text and hintHidden true leave the whole
    // strip GONE.
    int prefix = prefixText != null && !hintHidden ? View.VISIBLE : View.GONE;
    int container = end == View.VISIBLE || prefix == View.VISIBLE ? View.VISIBLE : View.GONE;
    setVisibility(container);

    prefixTextView.setVisibility(prefix);
    textInputLayout.q();
  }

  @Override
  public final void onMeasure(int i, int j) {
    // Padding is recomputed on every measure so it follows the edit text's current paddings.
    super.onMeasure(i, j);
    updatePrefixPadding();
  }
}
