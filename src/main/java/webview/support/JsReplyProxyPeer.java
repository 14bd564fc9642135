/*
 * Carries one public, mutable JsReplyProxyBoundaryInterface reference, which stays null until some
 * caller assigns it.
 */
package webview.support;

import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;

public final class JsReplyProxyPeer {
  public JsReplyProxyBoundaryInterface boundary;
}
