/*
 * Lets a list hand keyboard focus to sibling views. dispatchKeyEvent catches D-pad up and down and
 * looks up, inside the direct parent, the view whose id is stored in prevViewResId or
 * nextViewResId. Those ids must be set, through the fields or the setters, before the keys arrive.
 * Every other key goes to the normal ListView handling.
 */
package de.eltarix.gpsconnector.status.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;

public final class NmeaListView extends ListView {

    /**
     * Id of the view in the parent that takes focus on D-pad up; a public field that is also
     * reached through the getter and setter.
     */
    public int prevViewResId;
    public int nextViewResId;

    public NmeaListView(Context context, AttributeSet attribSet) {
        super(context, attribSet);
    }

    // D-pad up/down moves the focus to the previous/next view of the parent
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event != null && KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {//19
            View resView;
            ViewParent parent = getParent();
            // Only a ViewGroup parent can be searched; with any other parent the key is still
            // consumed.
            resView = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (resView != null) {
                View view = resView.findViewById(this.prevViewResId);
                if (view != null) {
                    view.requestFocus();
                }
            }
            // Returning true even when no view was found keeps the ListView from moving its own
            // selection up a row; the down branch does the same.
            return true;
        }
        if (event != null && KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {//20
            ViewParent parent = getParent();
            ViewGroup resView = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (resView != null) {
                View view = resView.findViewById(this.nextViewResId);
                if (view != null) {
                    view.requestFocus();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final int getNextViewResId() {
        return this.nextViewResId;
    }

    public final int getPrevViewResId() {
        return this.prevViewResId;
    }

    public final void setNextViewResId(int i) {
        this.nextViewResId = i;
    }

    public final void setPrevViewResId(int i) {
        this.prevViewResId = i;
    }
}
