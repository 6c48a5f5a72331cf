/*
 * A WebViewClient that overrides nothing, so every callback keeps the platform's default behavior.
 */
package ads.adapter;

import android.webkit.WebViewClient;

public final class DefaultWebViewClient
extends WebViewClient {
}
