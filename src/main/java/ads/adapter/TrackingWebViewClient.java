/*
 * A WebViewClient that sends URLs starting with the bridge's prefix to handleBridgeCall and stops
 * them from loading. Every other navigation is reported to the bridge with a flag derived from the
 * page-load state. The field earlie holds an original URL of the WebView. sync is true from
 * onPageStarted until the page finishes or another navigation passes through, and finished stays
 * true once either happens.
 */
package ads.adapter;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class TrackingWebViewClient extends WebViewClient {
    public final WebViewBridge bricks;

    public boolean sync = false;

    public boolean finished = false;

    public String earlie = null;

    public TrackingWebViewClient(WebViewBridge bricks) {
        this.bricks = bricks;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        if (str.startsWith(this.bricks.urlPrefix)) {
            // Bridge calls always overwrite earlie, while the other paths only fill it when it is
            // null.
            this.earlie = webView.getOriginalUrl();
            // Only the text after the prefix is passed on.
            String substring = str.substring(this.bricks.urlPrefix.length());
            WebViewBridge bricks = this.bricks;
            bricks.handleBridgeCall(webView, bricks.urlPrefix, substring);
            return true;
        }
        if (this.earlie == null) {
            this.earlie = webView.getOriginalUrl();
        }
        WebViewBridge bricks2 = this.bricks;
        boolean z = true;
        // The flag is true when a page load has started and one has finished before. Otherwise it
        // is true only when both URLs exist and they differ. For example, with sync false, earlie
        // "a" and original URL "b", the flag is true; original URL "a" gives false.
        if (!this.sync || !this.finished) {
            String originalUrl = webView.getOriginalUrl();
            if (originalUrl == null || this.earlie == null || originalUrl.equals(this.earlie)) {
                z = false;
            }
        }
        bricks2.onNavigation(webView, str, z);
        this.finished = true;
        this.sync = false;
        // Returning false lets the WebView load the URL itself.
        return false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        // The request overload calls the String version, so both paths share one logic.
        return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        // onPageChanged runs both when a page starts and when it finishes.
        this.bricks.onPageChanged(webView);
        this.sync = true;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        this.bricks.onPageChanged(webView);
        this.sync = false;
        this.finished = true;
        if (this.earlie == null) {
            this.earlie = webView.getOriginalUrl();
        }
    }
}
