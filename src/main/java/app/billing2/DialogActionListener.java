package app.billing2;

import android.content.DialogInterface;

import app.gnss.ui.LogActionHandler;

/**
 * The type must match the callback's actual kind, because it is cast at click time and a mismatch
 * throws ClassCastException.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {

  public final int type;
  public final k4.j_2 callback;

  public DialogActionListener(int type, j4.l_2 callback) {
    this.type = type;
    this.callback = (k4.j_2) callback;
  }

  public DialogActionListener(LogActionHandler callback) {
    this.type = 3;
    this.callback = callback;
  }

  public DialogActionListener(j4.a_2 callback) {
    this.type = 2;
    this.callback = (k4.j_2) callback;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (type) {
      case 0: {
        k4.j_2 cb = callback;
        dialog.cancel();
        ((j4.l_2) cb).invoke(Boolean.TRUE);
        break;
      }
      case 1: {
        k4.j_2 cb = callback;
        dialog.cancel();
        ((j4.l_2) cb).invoke(Boolean.FALSE);
        break;
      }
      case 2: {
        k4.j_2 cb = callback;
        dialog.cancel();
        ((j4.a_2) cb).invoke();
        break;
      }
      // Unlike the other branches, this one invokes the callback before cancelling the dialog.
      default: {
        k4.j_2 cb = callback;
        ((LogActionHandler) cb).invoke(-1, Boolean.TRUE);
        dialog.cancel();
        break;
      }
    }
  }
}
