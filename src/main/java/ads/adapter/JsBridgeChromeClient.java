/*
 * A WebChromeClient that notifies the WebViewBridge once, when loading first reaches 100 percent.
 * It also passes the message of every JavaScript prompt to the bridge.
 */
package ads.adapter;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class JsBridgeChromeClient extends WebChromeClient {
    public final WebViewBridge bricks;

    public boolean progressDone = false;

    public JsBridgeChromeClient(WebViewBridge bricks) {
        this.bricks = bricks;
    }

    @Override
    public final void onProgressChanged(WebView webView, int i) {
        // This class never resets progressDone, so later loads that reach 100 do not notify again.
        if (i == 100 && !this.progressDone) {
            this.progressDone = true;
            this.bricks.onPageChanged(webView);
        }
    }

    @Override
    public final boolean onJsPrompt(WebView webView, String str, String str2, String str3, JsPromptResult jsPromptResult) {
        this.bricks.handleJsPrompt(webView, str2);
        // Returning false leaves the prompt to the WebView's default handling. The default value
        // and the result object are not used here.
        return false;
    }
}
