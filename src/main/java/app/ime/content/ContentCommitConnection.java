/*
 * Wraps an InputConnection so that commitContent reaches commitHandler first, and only goes on to
 * the wrapped connection when the handler returns false.
 */
package app.ime.content;

import commit.SkuCallback;
import inputcompat.ConsentStatus;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitConnection
  extends InputConnectionWrapper {
  public final SkuCallback commitHandler;

  public ContentCommitConnection(InputConnection target, SkuCallback replaceToCommitHandler) {
    // The false flag makes the wrapper non-mutable, so its target cannot be replaced later.
    super(target, false);

    commitHandler = replaceToCommitHandler;
  }

  @Override
  public boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
    ConsentStatus contentInfo = null;
    // The handler receives null when the info is null or the platform is below API 25.
    if (inputContentInfo != null && Build.VERSION.SDK_INT >= 25)
      contentInfo = new ConsentStatus(new app.ime.content.InputContentInfoWrapper(inputContentInfo), 13);

    if (commitHandler.onCommitContent(contentInfo, i, bundle))
      return true;

    return super.commitContent(inputContentInfo, i, bundle);
  }
}
