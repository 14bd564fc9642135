/*
 * Text watcher that reacts only after an edit. It calls into its TextInputLayout, then compares
 * the EditText's line count with the count from the previous edit, and when the text has lost
 * lines it resets the field's minimum height.
 */
package app.ui.input;

import Q.ViewTagMap;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.WeakHashMap;

public final class InputTextWatcher implements TextWatcher {
    public final EditText editText;
    public final TextInputLayout inputLayout;
    public int lineCount;

    public InputTextWatcher(TextInputLayout inpLayout, EditText textEnter) {
        this.inputLayout = inpLayout;
        this.editText = textEnter;
        // The starting count is taken here, so the first comparison is against the text present at
        // construction.
        this.lineCount = textEnter.getLineCount();
    }

    @java.lang.Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @java.lang.Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @java.lang.Override
    public final void afterTextChanged(Editable s) {
        TextInputLayout inpLayout = inputLayout;
        boolean state = !inpLayout.Q0;
        inpLayout.u(state, false);

        if (inpLayout.A) { inpLayout.n(s); }

        if (inpLayout.I) { inpLayout.v(s); }

        EditText el = editText;
        int currentLines = el.getLineCount();
        int previousLines = lineCount;

        // Only a drop in lines, such as 3 to 2, sets the minimum height to inpLayout.J0, and the
        // setter is skipped when the height already matches. Growing from 2 to 3 lines only
        // records the new count.
        if (currentLines != previousLines) {
            if (currentLines < previousLines) {
                WeakHashMap views = ViewTagMap.views;
                int height = el.getMinimumHeight();
                int appliedMin = inpLayout.J0;
                if (height != appliedMin) {
                    el.setMinimumHeight(appliedMin);
                }
            }
            // Any change updates the count, so the next edit compares against the current number
            // of lines.
            lineCount = currentLines;
        }
    }
}
