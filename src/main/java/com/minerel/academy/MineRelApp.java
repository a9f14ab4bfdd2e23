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
        return info != null && info.isConnected();
    }

    /**
     * Pages come from the cache when it holds them and from the network otherwise; with no
     * network the cache is used even when it is stale.
     */
    public static void applyGlobalWebViewCache(WebView webView) {
        WebSettings settings = webView.getSettings();
        boolean online = instance == null || instance.isNetworkAvailable();
        settings.setCacheMode(online ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
}
