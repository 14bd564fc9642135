/*
 * Static pass-throughs to android.webkit WebView and TracingController calls, so callers reach
 * these platform APIs through one class. Each method forwards its arguments unchanged and returns
 * the platform result, except startTracing, which never returns normally.
 */
package webview.support;

import android.os.Looper;
import android.webkit.TracingController;
import android.webkit.WebView;

import common.Checks;
import webkitcompat.TraceConfig;

import java.io.OutputStream;
import java.util.concurrent.Executor;

public abstract class WebViewApiWrapper {
  public static TracingController getTracingController() {
    return TracingController.getInstance();
  }

  public static ClassLoader getWebViewClassLoader() {
    return WebView.getWebViewClassLoader();
  }

  public static Looper getWebViewLooper(WebView webView) {
    return webView.getWebViewLooper();
  }

  public static boolean isTracing(TracingController tracingController) {
    return tracingController.isTracing();
  }

  public static void setDataDirectorySuffix(String suffix) {
    WebView.setDataDirectorySuffix(suffix);
  }

  public static void startTracing(TracingController tracingController, TraceConfig tracingConfig) {
    // Never returns normally.
    Checks.fail();
    // If this line is reached, throwing null raises a NullPointerException, so the method still
    // cannot return.
    throw null;
  }

  public static boolean stopTracing(
    TracingController tracingController, OutputStream outputStream, Executor executor) {
    // Returns false when tracing is not active; trace data is written to outputStream using
    // executor.
    return tracingController.stop(outputStream, executor);
  }
}
