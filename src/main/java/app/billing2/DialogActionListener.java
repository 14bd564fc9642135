/*
 * Dialog button handler that cancels the dialog and runs a callback chosen by type. Types 0 and 1
 * pass TRUE or FALSE to a one-argument function, 2 calls a no-argument function, and any other
 * value calls a LogActionHandler with -1 and TRUE. onClick casts by type alone, so the Function1
 * constructor needs 0 or 1; a mismatched pair fails with a ClassCastException when the button is
 * clicked.
 */
package app.billing2;

import android.content.DialogInterface;

import app.gnss.ui.LogActionHandler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class DialogActionListener implements DialogInterface.OnClickListener {

  public final int type;
  public final Lambda callback;

  public DialogActionListener(int type, Function1 callback) {
    this.type = type;
    this.callback = (Lambda) callback;
  }

  public DialogActionListener(LogActionHandler callback) {
    this.type = 3;
    this.callback = callback;
  }

  public DialogActionListener(Function0 callback) {
    this.type = 2;
    this.callback = (Lambda) callback;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (type) {
      case 0: {
        Lambda cb = callback;
        dialog.cancel();
        ((Function1) cb).invoke(Boolean.TRUE);
        break;
      }
      case 1: {
        Lambda cb = callback;
        dialog.cancel();
        ((Function1) cb).invoke(Boolean.FALSE);
        break;
      }
      case 2: {
        Lambda cb = callback;
        dialog.cancel();
        ((Function0) cb).invoke();
        break;
      }
      default: {
        // Unlike the other branches, this one runs the callback before cancelling the dialog.
        Lambda cb = callback;
        ((LogActionHandler) cb).invoke(-1, Boolean.TRUE);
        dialog.cancel();
        break;
      }
    }
  }
}
