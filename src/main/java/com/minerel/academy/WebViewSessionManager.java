/*
 * Restores a saved login inside WebView by copying the saved token, and the PHPSESSID if one was
 * saved, from the AcademyPrefs preferences into the shared cookie store. Both keys read as empty
 * when missing, so with no saved token no cookie is written.
 */
package com.minerel.academy;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

public class WebViewSessionManager {

    public static void preWarmSession(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AcademyPrefs", Context.MODE_PRIVATE);
        String savedToken = prefs.getString("saved_user_token", "");
        String phpSessId = prefs.getString("saved_phpsessid", "");

        if (savedToken.isEmpty()) return;

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String[] domainVariations = {"academy.example", ".academy.example"};

        // Each cookie is written twice, once for the bare domain and once for the leading-dot
        // form.
        for (String domain : domainVariations) {
            // The token cookie gets a 2592000-second max-age, while PHPSESSID has none and so
            // lasts only for the browser session.
            cookieManager.setCookie("https://academy.example", "session_token=" + savedToken + "; path=/; domain=" + domain + "; max-age=2592000");
            if (!phpSessId.isEmpty()) {
                cookieManager.setCookie("https://academy.example", "PHPSESSID=" + phpSessId + "; path=/; domain=" + domain);
            }
        }
        // flush pushes the new cookies to persistent storage now rather than waiting for WebView's
        // own sync.
        cookieManager.flush();
    }
}
