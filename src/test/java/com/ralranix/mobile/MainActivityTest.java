/*
 * Robolectric tests that launch MainActivity and check the WebView its Capacitor bridge exposes:
 * the first URL loaded, zoom and scroll settings, the user-agent marker, and clearing of cache,
 * history and form data once per app version. Every test goes through start(), which builds a
 * fresh activity. The version-clearing test also relies on the shared preferences and cookies kept
 * across launches within one test.
 */
package com.ralranix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The leading space is part of the marker, so the user agent must end with a space plus this
     * token.
     */
    private static final String MARKER = " RalraNixNative/1.3.12";

    private static WebView start() {
        // The device's part: Capacitor checks the installed WebView's version at start.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // setup() runs the activity through its start-up lifecycle, so the bridge and its WebView
        // exist before they are returned.
        return Robolectric.buildActivity(MainActivity.class).setup().get().getBridge().getWebView();
    }

    @Test
    public void launchLoadsCapacitorAppUrl() {
        assertEquals("https://localhost", shadowOf(start()).getLastLoadedUrl());
    }

    @Test
    public void webViewHasNoZoomScrollBarsOrOverscroll() {
        WebView webView = start();
        WebSettings settings = webView.getSettings();
        assertFalse(settings.supportZoom());
        assertFalse(settings.getBuiltInZoomControls());
        assertFalse(settings.getDisplayZoomControls());
        assertFalse(webView.isVerticalScrollBarEnabled());
        assertFalse(webView.isHorizontalScrollBarEnabled());
        assertEquals(View.OVER_SCROLL_NEVER, webView.getOverScrollMode());
    }

    @Test
    public void userAgentEndsWithMarkerOnce() {
        String userAgent = start().getSettings().getUserAgentString();
        assertTrue(userAgent.endsWith(MARKER));
        // The first and last index match only when the marker occurs exactly once, so appending it
        // again on each launch would fail.
        assertEquals(userAgent.indexOf(MARKER), userAgent.lastIndexOf(MARKER));
    }

    @Test
    public void clearsStaleDataOncePerAppVersion() {
        CookieManager cookies = CookieManager.getInstance();
        // The far-future expiry keeps this cookie persistent, so it shows that clearing stale data
        // leaves cookies alone.
        cookies.setCookie("https://localhost", "kept=1; Expires=Fri, 01 Jan 2100 00:00:00 GMT");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ralranix_native_prefs", 0);
        // No last_version is stored yet, so the first launch clears and stores 1.3.12. A relaunch
        // with 1.3.12 must not clear, while writing 1.3.11 forces one more clear.
        assertCleared(true, start());
        assertEquals("1.3.12", prefs.getString("last_version", null));
        assertTrue(cookies.getCookie("https://localhost").contains("kept=1"));
        assertCleared(false, start());
        prefs.edit().putString("last_version", "1.3.11").commit();
        assertCleared(true, start());
        assertEquals("1.3.12", prefs.getString("last_version", null));
    }

    /**
     * Each launch creates a new WebView, so these shadow flags reflect only that launch.
     */
    private static void assertCleared(boolean cleared, WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(cleared, shadow.didClearCacheIncludeDiskFiles());
        assertEquals(cleared, shadow.wasClearHistoryCalled());
        assertEquals(cleared, shadow.wasClearFormDataCalled());
    }
}
