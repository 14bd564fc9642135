/*
 * Click handler for single-choice dialog lists that forwards the chosen index to a callback and
 * then cancels the dialog. The type field decides how the stored callback is cast and called: 0
 * calls it as a BleCallbackLambda with the index, and any other value calls it as a
 * LogActionHandler with the index and null.
 */
package app.billing2;

import android.content.DialogInterface;

import app.devices.BleCallbackLambda;
import app.gnss.ui.LogActionHandler;

import kotlin.jvm.internal.Lambda;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {

  public final int type;
  public final CharSequence[] items;
  public final Lambda callback;

  public ChoiceClickListener(CharSequence[] items, Lambda callback, int type) {
    this.type = type;
    this.items = items;
    this.callback = callback;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (type) {
      case 0: {
        CharSequence[] itemsRef = items;
        BleCallbackLambda cb = (BleCallbackLambda) callback;
        // Indices outside items, such as negative button constants, skip the callback, but the
        // dialog is still cancelled.
        if (which >= 0 && which < itemsRef.length) {
          cb.invoke(which);
        }
        dialog.cancel();
        break;
      }
      default: {
        CharSequence[] itemsRef = items;
        LogActionHandler cb = (LogActionHandler) callback;
        if (which >= 0 && which < itemsRef.length) {
          cb.invoke(which, null);
        }
        dialog.cancel();
        break;
      }
    }
  }
}
