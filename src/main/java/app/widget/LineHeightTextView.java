/*
 * Text view that, on each text appearance change, also applies a line height read from that
 * appearance, resolving theme-attribute references through the context's theme. setTextAppearance
 * tries two styleable indexes in order and applies the first non-negative pixel size.
 */
package app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import res.StyleableAttrs;
import util.DrawableUtils;

public final class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        // Only when the boolean theme attribute is enabled (defaults to true)
        if (DrawableUtils.resolveBoolean(context, 2130969759, true)) {
            final TypedArray ta = context.getTheme().obtainStyledAttributes(resId, StyleableAttrs.textAppearance);
            // Indexes 1 and 2 of the textAppearance styleable are tried in that order; the array
            // can be recycled right after, since the result is a plain int.
            final int lineHeight = resolveDimensionPixelSize(getContext(), ta, 1, 2);
            ta.recycle();
            // A negative result means neither index held a dimension, so the current line height
            // is kept.
            if (lineHeight >= 0) {
                setLineHeight(lineHeight);
            }
        }
    }
    public static int resolveDimensionPixelSize(
            final Context context,
            final TypedArray ta,
            final int ... attrs) {
        int value = -1;
        // The loop stops once a value is non-negative. Example: index 1 absent gives -1, then
        // index 2 holding 24px gives 24, which is returned.
        for (int i = 0; i < attrs.length && value < 0; ++i) {
            final int attr = attrs[i];
            final TypedValue dst = new TypedValue();
            // Theme attribute references are resolved against the context's theme
            if (ta.getValue(attr, dst) && (dst.type == TypedValue.TYPE_ATTRIBUTE)) {
                final TypedArray ta2;
                // dst.data holds the referenced attribute id; resolving it yields -1 when the
                // theme does not define it.
                ta2 = context.getTheme().obtainStyledAttributes(new int[] { dst.data });
                value = ta2.getDimensionPixelSize(0, -1);
                ta2.recycle();
            } else {
                value = ta.getDimensionPixelSize(attr, -1);
            }
        }
        return value;
    }
}
