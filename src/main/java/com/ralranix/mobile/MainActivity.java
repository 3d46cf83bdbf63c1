/*
 * Sets up the Capacitor bridge's WebView after the activity is created. On the first run after
 * APP_VERSION changes, it wipes the WebView cache, history, form data and session cookies. It then
 * turns off zoom, scrollbars and overscroll, and tags the user agent. The version last handled is
 * kept in private shared preferences, so the wipe happens once per version change.
 */
package com.ralranix.mobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    private static final String PREFS_NAME = "ralranix_native_prefs";
    private static final String PREF_LAST_VERSION = "last_version";

    // When this changes, the stored WebView cache, history, form data and session cookies are cleared.
    private static final String APP_VERSION = "1.3.12";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zoom is disabled at native WebView level.
        Bridge bridge = getBridge();
        WebView webView = bridge != null ? bridge.getWebView() : null;
        if (webView == null) return;
        // Posted to the WebView's queue, so configuration runs on the UI thread after onCreate
        // returns.
        webView.post(() -> configureWebView(webView));
    }

    private void configureWebView(WebView webView) {
        try {
            clearStaleWebViewCacheIfNeeded(webView);

            WebSettings settings = webView.getSettings();
            settings.setBuiltInZoomControls(false);
            settings.setDisplayZoomControls(false);
            settings.setSupportZoom(false);

            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

            // Marks the user agent so the web side can detect the native app.
            String ua = settings.getUserAgentString();
            if (ua == null) ua = "";
            // The contains check stops the marker from being appended twice to the same settings.
            if (!ua.contains("RalraNixNative/")) {
                settings.setUserAgentString(ua + " RalraNixNative/" + APP_VERSION);
            }
        } catch (Exception ignored) {
            // Best effort; the app still runs without these settings.
        }
    }

    private void clearStaleWebViewCacheIfNeeded(WebView webView) {
        try {
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            // A missing entry falls back to a default that never equals APP_VERSION, so a first
            // launch also clears.
            String lastVersion = prefs.getString(PREF_LAST_VERSION, "");
            if (APP_VERSION.equals(lastVersion)) return;
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            CookieManager cookieManager = CookieManager.getInstance();
            // Only session cookies are removed and persistent ones remain; flush writes the change
            // to storage.
            cookieManager.removeSessionCookies(null);
            cookieManager.flush();
            // Saved last, so if any clear step throws, the version is not recorded and the wipe is
            // retried on the next launch.
            prefs.edit().putString(PREF_LAST_VERSION, APP_VERSION).apply();
        } catch (Exception ignored) {
        }
    }
}
