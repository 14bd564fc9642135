/*
 * Shows string values in the platform's one-line list row, whose root view is itself the TextView.
 */
package de.eltarix.lib.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.eltarix.lib.utils.data.Int2Any;
import de.eltarix.lib.utils.data.Int2AnyList;

public final class SimpleListInt2AnyViewAdapter extends Int2AnyViewAdapter {

    public SimpleListInt2AnyViewAdapter(Context ctx, Int2AnyList listData) {
        // The layout is fixed, so callers pass no resource id.
        super(ctx, android.R.layout.simple_list_item_1, listData);
    }

    @Override
    public void refreshView(View rootView, Int2Any value) {
        Object objValue = value.getValue();
        // Non-string values, and a row whose root is not a TextView, leave the row unchanged.
        String stringValue = (objValue instanceof String ? (String) objValue : null);
        if (stringValue != null) {
            TextView textView = (rootView instanceof TextView ? (TextView) rootView : null);
            if (textView != null) {
                textView.setText(stringValue);
            }
        }
    }
}
