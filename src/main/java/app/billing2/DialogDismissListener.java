/*
 * Button handler whose action value selects the response: 0 only cancels the dialog, and any other
 * value hands the dialog and button index to AlertBox.onCancelClicked.
 */
package app.billing2;

import android.content.DialogInterface;

import de.eltarix.lib.utils.view.AlertBox;

public final class DialogDismissListener implements DialogInterface.OnClickListener {

  public final int action;

  public DialogDismissListener(int action) {
    this.action = action;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (action) {
      case 0: {
        dialog.cancel();
        break;
      }
      default: {
        AlertBox.onCancelClicked(dialog, which);
        break;
      }
    }
  }
}
