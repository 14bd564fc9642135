/*
 * Checks whether multi-process WebView is in use. It passes only when the base Feature check
 * passes, ViewTintUtils reports MULTI_PROCESS, and the WebView statics say multi-process is
 * enabled.
 */
package webview.support;

import boundary.ViewTintUtils;
import webkitcompat.CompatState;

public final class MultiProcessChecker extends Feature {
    public MultiProcessChecker(String str, int maxVersion, String str2) {
        super(str, maxVersion, str2);
    }

    @Override
    public final boolean isSupported() {
        if (!super.isSupported()) {
            return false;
        }
        if (ViewTintUtils.hasFeature("MULTI_PROCESS")) {
            int level = CompatState.level;
            // Throws instead of returning false when the MULTI_PROCESS feature object is itself
            // unsupported.
            if (!WebViewFeatures.MULTI_PROCESS.isSupported()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            return WebViewGlue.factory.getStatics().isMultiProcessEnabled();
        }
        return false;
    }
}
