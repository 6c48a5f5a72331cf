/*
 * Decides whether a WebView load is handed to a WebEventContext task run through
 * TaskExecutor.executeAsync. Nothing happens while the owner's support config is disabled. With a
 * non-empty prefix list, only a URL that starts with one of the prefixes is handed on; with a null
 * or empty list, every URL is.
 */
package ads.adapter;

import android.webkit.WebView;

import java.util.List;

public final class WebViewLoadTask
extends SafeRunnable {
    public final WebEventController owner;
    public final boolean reload;
    public final String url;
    public final WebView view;

    public WebViewLoadTask(WebEventController webEventController, WebView webView, String url, boolean reload) {
        this.owner = webEventController;
        this.view = webView;
        this.url = url;
        this.reload = reload;
    }

    @Override
    public final void doRun() {
        WebSupportConfig support = this.owner.support;
        if (support.enabled) {
            List prefixes = support.prefixes;
            if (prefixes != null && !prefixes.isEmpty()) {
                for (String prefix : (List<String>)this.owner.support.prefixes) {
                    // The first matching prefix hands the load off once and returns, so
                    // overlapping prefixes never start a second task. For example, prefixes "ab"
                    // and "a" with URL "abc" start exactly one task, and URL "x" starts none.
                    if (!this.url.startsWith(prefix)) continue;
                    WebEventController controller = this.owner;
                    WebView webView = this.view;
                    String loadUrl = this.url;
                    boolean reloadPage = this.reload;
                    controller.getClass();
                    TaskExecutor.executeAsync(new WebEventContext(controller, webView, loadUrl, reloadPage));
                    return;
                }
            } else {
                // A null or empty prefix list sends every load on, with the same arguments as the
                // matching case.
                WebEventController controller = this.owner;
                WebView webView = this.view;
                String loadUrl = this.url;
                boolean reloadPage = this.reload;
                controller.getClass();
                TaskExecutor.executeAsync(new WebEventContext(controller, webView, loadUrl, reloadPage));
            }
        }
    }
}
