/*
 * Shows one course page inside a WebView, loading the address passed in the intent and, when a
 * token is stored, sending the first load through a bridge page that carries that token. onCreate
 * marks the address for app mode, builds the start address, configures the WebView, and installs
 * three pieces: a chrome client for video fullscreen, a page client for session expiry, progress
 * and offline handling, and a JavaScript bridge. After each page finishes, injected script hides
 * the site's own header elements and reports the scroll position back through the bridge, which
 * switches pull-to-refresh on or off. The chrome client, the bridge and the back handler all share
 * the fullscreen state, and only exitFullscreenSafely clears customView and isVideoFullscreen.
 */
package com.minerel.academy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.net.URLEncoder;

public class CourseViewerActivity extends AppCompatActivity {

    private WebView courseWebView;
    private ProgressBar webProgressBar;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ImageButton btnBackNative;
    private TextView tvPageTitle;

    private RelativeLayout layoutNoInternet;
    private Button btnRetry;

    /**
     * Set together in onShowCustomView; a non-null customView means a video currently fills the
     * screen.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Also stops scroll reports from changing pull-to-refresh while a video covers the page.
     */
    private boolean isVideoFullscreen = false;
    private FrameLayout fullscreenVideoContainer;
    private LinearLayout topBar;

    /**
     * Holds the intent address after app=1 is appended; stays null when the intent has no
     * TARGET_URL extra, and then no page is loaded at all.
     */
    private String targetUrl = "";

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ⚡️ SCREEN RECORDING / SCREENSHOT BLOCK
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_course_viewer);

        courseWebView = findViewById(R.id.courseWebView);
        webProgressBar = findViewById(R.id.webProgressBar);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        btnBackNative = findViewById(R.id.btnBackNative);
        tvPageTitle = findViewById(R.id.tvPageTitle);

        layoutNoInternet = findViewById(R.id.layoutNoInternet);
        btnRetry = findViewById(R.id.btnRetry);

        topBar = findViewById(R.id.topBar);
        fullscreenVideoContainer = findViewById(R.id.fullscreenVideoContainer);

        btnBackNative.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);

        targetUrl = getIntent().getStringExtra("TARGET_URL");
        String courseTitle = getIntent().getStringExtra("COURSE_TITLE");

        // A null or blank title leaves the layout's own title text in place.
        if (courseTitle != null && !courseTitle.trim().isEmpty()) {
            tvPageTitle.setText(courseTitle);
        }

        SharedPreferences preferences = getSharedPreferences("AcademyPrefs", MODE_PRIVATE);
        String savedToken = preferences.getString("saved_user_token", "");

        // Appends app=1 once, choosing the separator from the existing query: "c?id=5" becomes
        // "c?id=5&app=1", while "c" becomes "c?app=1". An address that already contains app=1
        // anywhere is left unchanged.
        if (targetUrl != null && !targetUrl.contains("app=1")) {
            String separator = targetUrl.contains("?") ? "&" : "?";
            targetUrl = targetUrl + separator + "app=1";
        }

        String startUrl = targetUrl;

        // With a stored token, the first load goes to the bridge page with the target
        // percent-encoded as the redirect value, so the target's own "?" and "&" stay inside that
        // one parameter. If encoding throws, the target is loaded directly instead.
        if (!savedToken.isEmpty() && targetUrl != null) {
            try {
                String urlEncoded = URLEncoder.encode(targetUrl, "UTF-8");
                startUrl = "https://academy.example/app_bridge.php?token=" + savedToken + "&redirect=" + urlEncoded;
            } catch (Exception e) {
                startUrl = targetUrl;
            }
        }

        // Routes the on-screen back button through onBackPressed, so it leaves fullscreen, steps
        // back in web history, or closes the screen, in that order.
        btnBackNative.setOnClickListener(v -> onBackPressed());

        WebSettings webSettings = courseWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // An https page may not load http subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Lets page video start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        String defaultUserAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(defaultUserAgent + " MineRelApp");

        MineRelApp.applyGlobalWebViewCache(courseWebView);

        // Page script sees this object as the global AndroidBridge; the script injected in
        // onPageFinished calls its onScrollDetected.
        courseWebView.addJavascriptInterface(new WebAppInterface(), "AndroidBridge");

        // 🔹 බාහිර VIDEO FULLSCREEN බ්‍රිජ් කිරීම (CUSTOM VIEW MANAGEMENT)
        courseWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);

                // A second fullscreen request while one is shown is refused by reporting it hidden
                // at once, so at most one custom view is ever attached.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                customView = view;
                customViewCallback = callback;
                isVideoFullscreen = true;

                // Hiding the top bar and the page leaves the video container as the only visible
                // content.
                if (topBar != null) {
                    topBar.setVisibility(View.GONE);
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setVisibility(View.GONE);
                }

                fullscreenVideoContainer.addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                ));
                fullscreenVideoContainer.setVisibility(View.VISIBLE);

                // Immersive sticky hides the status and navigation bars; a swipe shows them
                // briefly, and then they hide again.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN
                );

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // Uses the same restore path as the back button, whether the page or the WebView
                // ends fullscreen.
                exitFullscreenSafely();
            }
        });

        courseWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Any navigation to an address containing login.php counts as a lost session;
                // returning true cancels it, and the user goes to the native login screen.
                if (url.contains("login.php")) {
                    handleSessionExpired();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The same check here catches loads that do not pass through
                // shouldOverrideUrlLoading, such as those started by loadUrl.
                if (url.contains("login.php")) {
                    view.stopLoading();
                    handleSessionExpired();
                    return;
                }
                super.onPageStarted(view, url, favicon);
                webProgressBar.setVisibility(View.VISIBLE);
                // Each new load hides the offline panel left by an earlier failure.
                layoutNoInternet.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webProgressBar.setVisibility(View.GONE);

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // Hides the first header, nav, .top-bar and .back-button element of the page, then
                // adds a capturing scroll listener so scrolls inside inner scrollable elements
                // also report. The offset falls back from window to document to the scrolled
                // element and then to 0, and is rounded before it is sent.
                String js = "(function() {" +
                        "    var header = document.querySelector('header'); if(header) header.style.display = 'none';" +
                        "    var nav = document.querySelector('nav'); if(nav) nav.style.display = 'none';" +
                        "    var topBar = document.querySelector('.top-bar'); if(topBar) topBar.style.display = 'none';" +
                        "    var backBtn = document.querySelector('.back-button'); if(backBtn) backBtn.style.display = 'none';" +

                        "    window.addEventListener('scroll', function(e) {" +
                        "        var scrollY = window.scrollY || document.documentElement.scrollTop || (e.target ? e.target.scrollTop : 0) || 0;" +
                        "        AndroidBridge.onScrollDetected(Math.round(scrollY));" +
                        "    }, true);" +
                        " })();";

                // The script's return value is not needed, so no callback is given.
                view.evaluateJavascript(js, null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The offline panel appears only for a main-frame error while the network is
                // reported unavailable, and only when the WebView has no current address.
                // Subresource failures, or errors after a page is already shown, leave the view as
                // it is.
                if (request.isForMainFrame() && !MineRelApp.getInstance().isNetworkAvailable()) {
                    if (courseWebView.getUrl() == null) {
                        webProgressBar.setVisibility(View.GONE);
                        if(swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                        layoutNoInternet.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (courseWebView != null) {
                    // Reloads the current page, not the bridge start address.
                    courseWebView.reload();
                }
            });
        }

        // Retry loads startUrl, copied into a final local for the lambda, so a retry passes
        // through the bridge again with the token.
        final String retryUrl = startUrl;
        btnRetry.setOnClickListener(v -> {
            layoutNoInternet.setVisibility(View.GONE);
            webProgressBar.setVisibility(View.VISIBLE);
            if (retryUrl != null) {
                courseWebView.loadUrl(retryUrl);
            }
        });

        // An empty start address is not loaded.
        if (startUrl != null && !startUrl.isEmpty()) {
            courseWebView.loadUrl(startUrl);
        }
    }

    /**
     * JavascriptInterface methods are called on a WebView background thread, so the UI change is
     * posted with runOnUiThread.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void onScrollDetected(int scrollY) {
            runOnUiThread(() -> {
                if (swipeRefreshLayout != null && !isVideoFullscreen) {
                    // Pull-to-refresh works only near the top: scrollY 8 enables it and 11
                    // disables it. During fullscreen the last setting is kept.
                    swipeRefreshLayout.setEnabled(scrollY <= 10);
                }
            });
        }
    }

    /**
     * Clears the stored token so later screens see no session, then starts login as a new task
     * with the old stack cleared, so back cannot return here.
     */
    private void handleSessionExpired() {
        Toast.makeText(this, "Session expired. Please log in again.", Toast.LENGTH_LONG).show();
        SharedPreferences preferences = getSharedPreferences("AcademyPrefs", MODE_PRIVATE);
        preferences.edit().remove("saved_user_token").apply();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Returns at once when no custom view is shown, so a second call, for example onHideCustomView
     * after back, does nothing.
     */
    private void exitFullscreenSafely() {
        if (customView == null) return;

        fullscreenVideoContainer.removeView(customView);
        fullscreenVideoContainer.setVisibility(View.GONE);

        if (customViewCallback != null) {
            // Tells the WebView its fullscreen view is gone after the view has been detached from
            // the container.
            customViewCallback.onCustomViewHidden();
        }
        customView = null;
        isVideoFullscreen = false;

        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // After fullscreen the screen is fixed to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen, then steps back in web history, and only then closes the
        // activity.
        if (isVideoFullscreen || customView != null) {
            exitFullscreenSafely();
        } else if (courseWebView != null && courseWebView.canGoBack()) {
            courseWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
