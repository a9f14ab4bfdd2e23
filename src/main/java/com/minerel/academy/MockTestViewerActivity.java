/*
 * Runs a mock test as a web page inside a full-screen WebView. onCreate hides the action bar,
 * status and navigation bars and keeps the screen on. It then builds the exam address from the
 * TEST_ID extra and loads it once setupWebView has configured JavaScript, storage, cookies, the
 * user agent, navigation handling and downloads. Navigations whose URL contains certain page names
 * close the activity instead of loading. Downloads are passed to the system DownloadManager and
 * saved as PNG files in the public Pictures folder. Back presses go through a confirmation dialog.
 */
package com.minerel.academy;

import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class MockTestViewerActivity extends AppCompatActivity {

    private WebView examWebView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1. Fullscreen immersive flags (hide status bar and navigation bar)
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keeps screen alive while writing exam
        // Sticky immersive mode lets a swipe from the edge show the bars briefly, after which they
        // hide again without app code.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide navigation bar automatically
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // Hide status bar
        );

        setContentView(R.layout.activity_mock_test_viewer);

        examWebView = findViewById(R.id.examWebView);
        progressBar = findViewById(R.id.progressBar);

        // With no extra the id is 0 and the page is still loaded with id 0, unlike the details
        // screen, which stops on 0.
        int testId = getIntent().getIntExtra("TEST_ID", 0);
        String targetUrl = "https://academy.example/take_mock_test.php?id=" + testId;

        // Settings and clients are set up before loadUrl, so the first page load already has
        // JavaScript, cookies and the navigation handler.
        setupWebView();
        examWebView.loadUrl(targetUrl);
    }

    private void setupWebView() {
        WebSettings s = examWebView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        // Lets page media start playing without a tap from the user.
        s.setMediaPlaybackRequiresUserGesture(false);

        // Append an app identifier to the default user agent
        String currentUA = s.getUserAgentString();
        // Keeps the default agent string and appends a suffix, so the server sees the usual
        // browser agent plus an app marker it can match.
        s.setUserAgentString(currentUA + " ExamPortalApp");

        // Accept cookies, including third-party cookies
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView, so it is passed this view rather than
        // applied globally.
        cookieManager.setAcceptThirdPartyCookies(examWebView, true);

        examWebView.setWebChromeClient(new WebChromeClient());
        examWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Close the exam screen when the page navigates to the course list,
                // the mock test list or the dashboard.
                if (url.contains("my_courses.php") || url.contains("mock_tests.php") || url.contains("dashboard")) {
                    // The match is a plain substring test on the whole URL, so a query string
                    // containing "dashboard" also closes the screen. Returning true cancels that
                    // navigation.
                    finish(); // Return back to the previous screen
                    return true; // block the navigation
                }
                // False hands the URL back to the WebView, which loads it in place.
                return false; // let all other page logic proceed normally
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown on every page start and hidden on finish, so each in-page navigation also
                // toggles the spinner.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // 2. Save downloaded certificate images to Pictures
        examWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // The Request constructor rejects URIs that are not HTTP or HTTPS with an
                    // exception, which the catch below turns into a toast.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    // The type is fixed to PNG whatever mimetype the page reported.
                    request.setMimeType("image/png");
                    // Copies the WebView's cookies for this URL into the download, so the
                    // DownloadManager request carries the same session as the page.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading Certificate Image...");

                    String fileName = URLUtil.guessFileName(url, contentDisposition, "image/png");
                    // Names not ending in ".png", checked case-insensitively, are replaced. A
                    // guessed "cert.bin" becomes "Certificate_" followed by the current
                    // milliseconds and ".png".
                    if (!fileName.toLowerCase().endsWith(".png")) {
                        fileName = "Certificate_" + System.currentTimeMillis() + ".png";
                    }
                    request.setTitle(fileName);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, fileName);

                    DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    manager.enqueue(request);
                    // The toast fires once the request is queued, before the download has actually
                    // finished.
                    Toast.makeText(getApplicationContext(), "Certificate saved to Gallery!", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // Any exception while building or queuing the request ends here and is
                    // reported with its message. Nothing is retried.
                    Toast.makeText(getApplicationContext(), "Download failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * super is not called, so the back key alone never closes the exam. Only "Leave" finishes the
     * activity, and "Stay", having no listener, just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        // Ask for confirmation before leaving the exam
        new AlertDialog.Builder(this)
                .setTitle("Quit Exam?")
                .setMessage("Are you sure you want to leave the exam room? Your timer will keep running and progress might be lost.")
                .setPositiveButton("Leave", (d, w) -> finish())
                .setNegativeButton("Stay", null)
                .show();
    }
}
