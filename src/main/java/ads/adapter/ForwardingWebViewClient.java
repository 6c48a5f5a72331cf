/*
 * Combines two WebViewClient instances behind one and lets a() hand either back by a string key.
 * Exceptions from the primary are logged on every callback, while exceptions from the fallback
 * propagate except in onFormResubmission (Error only), onReceivedClientCertRequest and the two URL
 * override paths. A true from the primary, or a forced flag, is pushed down through nested
 * ForwardingWebViewClient fallbacks so each primary in the chain sees the URL. Callbacks that
 * return a value, other than the URL overrides, return only the fallback's or the default's
 * result.
 */
package ads.adapter;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u1d39;
import com.ironsource.adqualitysdk.sdk.i.u2be;

import java.util.ArrayList;

/**
 * Passes each callback to the primary client first (logging its failures),
 * then to the fallback client, or to the default implementation if there is none.
 */
public final class ForwardingWebViewClient extends WebViewClient implements com.ironsource.adqualitysdk.sdk.i.D_2, u1d39 {
    /**
     * Tag for every log line in this class, and the tag passed to u2be when a() gets an unknown
     * key.
     */
    public static final String logTag;

    /**
     * Keys that a() compares against to return fallbackClient or primaryClient; both are set once
     * in the static block.
     */
    public static final String fallbackClientKey;
    public static final String primaryClientKey;

    static {
        String decrypt = StringFog.decrypt("", ""), decrypt2 = StringFog.decrypt("", ""), decrypt3 = StringFog.decrypt("", "");
        logTag = decrypt;
        fallbackClientKey = decrypt2;
        primaryClientKey = decrypt3;
    }

    /**
     * Receives each callback second and supplies the return value; it may be null, in which case
     * the WebViewClient defaults run instead.
     */
    public final WebViewClient fallbackClient;
    /**
     * Receives each callback first and is never null-checked, so a null primary only causes one
     * logged exception per callback before the fallback runs.
     */
    public final WebViewClient primaryClient;

    /**
     * The first argument becomes the fallback and the second the primary, the reverse of the order
     * in which callbacks reach them.
     */
    public ForwardingWebViewClient(WebViewClient webViewClient, WebViewClient webViewClient2) {
        this.fallbackClient = webViewClient;
        this.primaryClient = webViewClient2;
    }

    /**
     * Resolves a key to one of the two wrapped clients. Example: a key equal to primaryClientKey
     * returns primaryClient; any other key builds a u2be from the context holder, request context,
     * logTag and key, calls its b with the holder's context, and returns null.
     */
    @Override
    public Object a(ContextHolder contextHolder, String str, ArrayList arrayList, CallContext callContext, RequestContext requestContext) {
        try {
            String str2 = this.fallbackClientKey;
            // 65535 marks no match; the switch compares hash codes first and equals confirms them,
            // so a different string with a colliding hash still ends as no match.
            char c = 65535;
            switch (str.hashCode()) {
                case 381550901:
                    if (str.equals(str2)) {
                        c = 0;
                        break;
                    }
                    break;
                case 368095040:
                    if (str.equals(this.primaryClientKey)) {
                        c = 1;
                        break;
                    }
                    break;
            }
            if (c == 0) {
                return this.fallbackClient;
            }
            if (c == 1) {
                return this.primaryClient;
            }
            String str3 = this.logTag;
            new u2be(contextHolder, requestContext, str3, str).b(contextHolder.getContext());
            return null;
        } catch (Exception e) {
            // Any Exception, including one thrown while building or calling u2be, is reported with
            // a message built from the key, and null is returned instead of propagating.
            ErrorReporter.report(contextHolder.getContext(),
                    MessageJoiner.join("", "",
                    MessageBuilder.build("",
                    "", new StringBuilder(), str)), e, null);
            return null;
        }
    }

    /**
     * Backs shouldOverrideUrlLoading(WebView, WebResourceRequest) with force false; nested clients
     * are called with force true. Example: with A(primary P1, fallback B(primary P2, fallback C)),
     * if P1 returns true then B runs with force true, so P2 still sees the request, B passes it on
     * to C if C is a ForwardingWebViewClient, and A returns true.
     */
    public boolean shouldOverrideRequest(WebView webView, WebResourceRequest webResourceRequest, boolean z) {
        try {
            // A true from the primary, or force being set, returns true without asking a plain
            // fallback; only a ForwardingWebViewClient fallback is told.
            if (this.primaryClient.shouldOverrideUrlLoading(webView, webResourceRequest) || z) {
                WebViewClient webViewClient = this.fallbackClient;
                // The nested call's return value is ignored because the result is already true.
                if (webViewClient instanceof ForwardingWebViewClient) {
                    ((ForwardingWebViewClient) webViewClient).shouldOverrideRequest(webView, webResourceRequest, true);
                }
                return true;
            }
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        // Reached when the primary returned false or threw; the fallback decides, and a throw from
        // it is logged and leaves the decision to the default.
        WebViewClient webViewClient2 = this.fallbackClient;
        if (webViewClient2 != null) {
            try {
                return webViewClient2.shouldOverrideUrlLoading(webView, webResourceRequest);
            } catch (Throwable th2) {
                Logger.logError(this.logTag, StringFog.decrypt("", ""), th2, false);
            }
        }
        // Default used when there is no fallback or the fallback threw.
        return super.shouldOverrideUrlLoading(webView, webResourceRequest);
    }

    /**
     * Same flow as shouldOverrideRequest for the String overload, reached from
     * shouldOverrideUrlLoading(WebView, String) with force false.
     */
    public boolean shouldOverrideUrl(WebView webView, String str, boolean z) {
        try {
            if (this.primaryClient.shouldOverrideUrlLoading(webView, str) || z) {
                WebViewClient webViewClient = this.fallbackClient;
                if (webViewClient instanceof ForwardingWebViewClient) {
                    ((ForwardingWebViewClient) webViewClient).shouldOverrideUrl(webView, str, true);
                }
                return true;
            }
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient2 = this.fallbackClient;
        // Unlike the request overload, a fallback whose class is exactly WebViewClient is skipped
        // and the default is used directly; subclasses are still asked.
        if (webViewClient2 != null && !webViewClient2.getClass().equals(WebViewClient.class)) {
            try {
                return this.fallbackClient.shouldOverrideUrlLoading(webView, str);
            } catch (Throwable th2) {
                Logger.logError(this.logTag, StringFog.decrypt("", ""), th2, false);
            }
        }
        return super.shouldOverrideUrlLoading(webView, str);
    }

    /**
     * As in most void callbacks below, a failure in the primary is logged and the event still
     * reaches the fallback or the default, while a throw from the fallback reaches the caller.
     */
    @Override
    public void doUpdateVisitedHistory(WebView webView, String str, boolean z) {
        try {
            this.primaryClient.doUpdateVisitedHistory(webView, str, z);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.doUpdateVisitedHistory(webView, str, z);
        } else {
            super.doUpdateVisitedHistory(webView, str, z);
        }
    }

    @Override
    public void onFormResubmission(WebView webView, Message message, Message message2) {
        try {
            this.primaryClient.onFormResubmission(webView, message, message2);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        // This step is guarded against Error only, so a RuntimeException from the fallback or the
        // default still propagates.
        try {
            WebViewClient webViewClient = this.fallbackClient;
            if (webViewClient != null) {
                webViewClient.onFormResubmission(webView, message, message2);
            } else {
                super.onFormResubmission(webView, message, message2);
            }
        } catch (Error e) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), e, false);
        }
    }

    @Override
    public void onLoadResource(WebView webView, String str) {
        try {
            this.primaryClient.onLoadResource(webView, str);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onLoadResource(webView, str);
        } else {
            super.onLoadResource(webView, str);
        }
    }

    @Override
    public void onPageCommitVisible(WebView webView, String str) {
        try {
            this.primaryClient.onPageCommitVisible(webView, str);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onPageCommitVisible(webView, str);
        } else {
            super.onPageCommitVisible(webView, str);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        try {
            this.primaryClient.onPageFinished(webView, str);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onPageFinished(webView, str);
        } else {
            super.onPageFinished(webView, str);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        try {
            this.primaryClient.onPageStarted(webView, str, bitmap);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onPageStarted(webView, str, bitmap);
        } else {
            super.onPageStarted(webView, str, bitmap);
        }
    }

    @Override
    public void onReceivedClientCertRequest(WebView webView, ClientCertRequest clientCertRequest) {
        try {
            this.primaryClient.onReceivedClientCertRequest(webView, clientCertRequest);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        // Here any Throwable from the fallback or the default is also logged, so a failure in
        // either client does not reach the caller.
        try {
            WebViewClient webViewClient = this.fallbackClient;
            if (webViewClient != null) {
                webViewClient.onReceivedClientCertRequest(webView, clientCertRequest);
            } else {
                super.onReceivedClientCertRequest(webView, clientCertRequest);
            }
        } catch (Throwable th2) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th2, false);
        }
    }

    @Override
    public void onReceivedError(WebView webView, int i, String str, String str2) {
        try {
            this.primaryClient.onReceivedError(webView, i, str, str2);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onReceivedError(webView, i, str, str2);
        } else {
            super.onReceivedError(webView, i, str, str2);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler httpAuthHandler, String str, String str2) {
        try {
            this.primaryClient.onReceivedHttpAuthRequest(webView, httpAuthHandler, str, str2);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onReceivedHttpAuthRequest(webView, httpAuthHandler, str, str2);
        } else {
            super.onReceivedHttpAuthRequest(webView, httpAuthHandler, str, str2);
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        try {
            this.primaryClient.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        } else {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView webView, String str, String str2, String str3) {
        try {
            this.primaryClient.onReceivedLoginRequest(webView, str, str2, str3);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onReceivedLoginRequest(webView, str, str2, str3);
        } else {
            super.onReceivedLoginRequest(webView, str, str2, str3);
        }
    }

    /**
     * Both clients receive the same SslErrorHandler, so either one can act on it; the primary sees
     * the error first.
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        try {
            this.primaryClient.onReceivedSslError(webView, sslErrorHandler, sslError);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onReceivedSslError(webView, sslErrorHandler, sslError);
        } else {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
        }
    }

    /**
     * The primary's result is dropped; the fallback's answer is returned, or true when there is no
     * fallback, and the default is not called.
     */
    @Override
    public boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
        try {
            this.primaryClient.onRenderProcessGone(webView, renderProcessGoneDetail);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            return webViewClient.onRenderProcessGone(webView, renderProcessGoneDetail);
        }
        return true;
    }

    @Override
    public void onScaleChanged(WebView webView, float f, float f2) {
        try {
            this.primaryClient.onScaleChanged(webView, f, f2);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onScaleChanged(webView, f, f2);
        } else {
            super.onScaleChanged(webView, f, f2);
        }
    }

    @Override
    public void onTooManyRedirects(WebView webView, Message message, Message message2) {
        try {
            this.primaryClient.onTooManyRedirects(webView, message, message2);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onTooManyRedirects(webView, message, message2);
        } else {
            super.onTooManyRedirects(webView, message, message2);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        try {
            this.primaryClient.onUnhandledKeyEvent(webView, keyEvent);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onUnhandledKeyEvent(webView, keyEvent);
        } else {
            super.onUnhandledKeyEvent(webView, keyEvent);
        }
    }

    /**
     * The primary's response is computed and discarded; only the fallback's or the default's
     * response reaches the WebView.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        try {
            this.primaryClient.shouldInterceptRequest(webView, str);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            return webViewClient.shouldInterceptRequest(webView, str);
        }
        return super.shouldInterceptRequest(webView, str);
    }

    /**
     * As with shouldInterceptRequest, the primary's answer is discarded and the fallback's or the
     * default's is returned.
     */
    @Override
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        try {
            this.primaryClient.shouldOverrideKeyEvent(webView, keyEvent);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            return webViewClient.shouldOverrideKeyEvent(webView, keyEvent);
        }
        return super.shouldOverrideKeyEvent(webView, keyEvent);
    }

    /**
     * Entry point for the String overload; force is false, so only a true from the primary
     * triggers the nested propagation.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        return shouldOverrideUrl(webView, str, false);
    }

    /**
     * Request-based error overload, with the same primary-then-fallback order as the int-code
     * overload above.
     */
    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        try {
            this.primaryClient.onReceivedError(webView, webResourceRequest, webResourceError);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            webViewClient.onReceivedError(webView, webResourceRequest, webResourceError);
        } else {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }

    /**
     * Entry point for the request overload, with force false.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        return shouldOverrideRequest(webView, webResourceRequest, false);
    }

    /**
     * Request-based overload with the same rule: the primary's response is discarded.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        try {
            this.primaryClient.shouldInterceptRequest(webView, webResourceRequest);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        WebViewClient webViewClient = this.fallbackClient;
        if (webViewClient != null) {
            return webViewClient.shouldInterceptRequest(webView, webResourceRequest);
        }
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }
}
