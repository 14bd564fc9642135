/*
 * Fills a two-line row from items whose value is a MultiLine, putting its first line in text1 and
 * its second in text2.
 */
package de.eltarix.lib.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import de.eltarix.lib.utils.data.Int2Any;
import de.eltarix.lib.utils.data.Int2AnyList;
import de.eltarix.lib.utils.data.MultiLine;

public final class MultiLineInt2AnyViewAdapter extends Int2AnyViewAdapter {

    public MultiLineInt2AnyViewAdapter(Context ctx, int layoutResId, Int2AnyList listData) {
        super(ctx, layoutResId, listData);
    }

    @Override
    public void refreshView(View rootView, Int2Any value) {
        Object objValue = value.getValue();
        // Values of any other type leave the row untouched.
        MultiLine line = (objValue instanceof MultiLine ? (MultiLine) objValue : null);
        if (line != null) {
            TextView textView = rootView.findViewById(android.R.id.text1);
            // Each TextView is optional, so a layout with only text1 still works.
            if (textView != null) {
                textView.setText(line.getLine1());
            }
            textView = rootView.findViewById(android.R.id.text2);
            if (textView != null) {
                textView.setText(line.getLine2());
            }
        }
    }

}
