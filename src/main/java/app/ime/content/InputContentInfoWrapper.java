/*
 * Implements ContentInfoAccessor by delegating every call to a held platform InputContentInfo,
 * which it either builds from URIs and a description or takes ready-made.
 */
package app.ime.content;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper
  implements ContentInfoAccessor {
  public final InputContentInfo info;

  public InputContentInfoWrapper(Uri sourceUri, ClipDescription clipDescription, Uri linkUri) {
    info = new InputContentInfo(sourceUri, clipDescription, linkUri);
  }

  public InputContentInfoWrapper(Object wrapped) {
    // Throws ClassCastException if wrapped is not an InputContentInfo. A null is stored and only
    // fails on the first delegated call.
    info = (InputContentInfo) wrapped;
  }

  @Override
  public Object unwrap() {
    return info;
  }

  @Override
  public Uri getContentUri() {
    return info.getContentUri();
  }

  @Override
  public void requestPermission() {
    info.requestPermission();
  }

  @Override
  public ClipDescription getDescription() {
    return info.getDescription();
  }

  @Override
  public Uri getLinkUri() {
    return info.getLinkUri();
  }
}
