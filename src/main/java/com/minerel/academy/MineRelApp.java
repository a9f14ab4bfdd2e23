/*
 * Keeps the Application in a static field at startup so that static helpers can check
 * connectivity, and sets a WebView's cache mode from that check. applyGlobalWebViewCache relies on
 * onCreate having run first.
 */
package com.minerel.academy;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MineRelApp extends Application {

    private static MineRelApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MineRelApp getInstance() {
        return instance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A missing connectivity service and the lack of an active network both count as offline.
        return info != null && info.isConnected();
    }

    /**
     * Online, the WebView takes cached pages while they are fresh; offline, it takes them even
     * when they are stale.
     */
    public static void applyGlobalWebViewCache(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(instance.isNetworkAvailable() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
}
