/*
 * Abstracts access to committed input content: its URIs, description, permission request and the
 * wrapped platform object.
 */
package app.ime.content;

import android.content.ClipDescription;
import android.net.Uri;

public interface ContentInfoAccessor {
  Object unwrap();

  void requestPermission();

  Uri getContentUri();

  ClipDescription getDescription();

  Uri getLinkUri();
}
