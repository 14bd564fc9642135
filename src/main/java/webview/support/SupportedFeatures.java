/*
 * Copies the glue factory's WebView feature list into a set once, at class initialization.
 */
package webview.support;

import java.util.Arrays;
import java.util.HashSet;

public abstract class SupportedFeatures {
  public static final HashSet supportedFeatures = new HashSet(Arrays.asList(WebViewGlue.factory.getWebViewFeatures()));
}
