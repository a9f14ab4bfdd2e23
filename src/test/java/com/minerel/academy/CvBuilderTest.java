/*
 * Exercises the CV builder opened from its tab: the fields each CV type shows, the photo check on
 * the first step, which table rows reach the printed HTML, and the timed processing step. A shadow
 * WebView records the HTML passed to loadDataWithBaseURL so a test can read what would be printed.
 * The tests drive the step flipper directly by index and advance the looper's clock to cover the
 * 30-second processing wait.
 */
package com.minerel.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@Config(shadows = CvBuilderTest.PrintedWebView.class)
public class CvBuilderTest extends AppTest {

    /** Keeps the HTML that the builder hands to the WebView it prints. */
    @Implements(WebView.class)
    public static class PrintedWebView extends ShadowWebView {
        /**
         * Static so the test can read it after the builder has loaded it; it holds only the latest
         * document.
         */
        static String html;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            html = data;
            // Still hands the data on, so the default shadow behaviour is kept.
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    private ActivityController<MainActivity> openBuilder(int cardId) {
        ActivityController<MainActivity> app = startOnTab(R.id.nav_cv_builder);
        app.get().findViewById(cardId).performClick();
        // Idling lets the card's click finish showing the builder before the test looks up its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    @Test
    public void firstStepWaitsForAPhoto() {
        MainActivity main = openBuilder(R.id.btnJapaneseCV).get();
        // Without an uploaded photo, the first Next shows a toast and the flipper stays on step 0.
        main.findViewById(R.id.btnNext1).performClick();
        assertEquals("Please upload a photo first!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewFlipper) main.findViewById(R.id.stepFlipper)).getDisplayedChild());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutKatakanaName).getVisibility());
    }

    @Test
    public void englishCvHidesTheKanaAndSswFields() {
        MainActivity main = openBuilder(R.id.btnEnglishCV).get();
        assertEquals(View.GONE, main.findViewById(R.id.layoutKatakanaName).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutAddressKana).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutSSWFields).getVisibility());
    }

    @Test
    public void onlyCompleteRowsReachThePrintedCv() {
        MainActivity main = openBuilder(R.id.btnJapaneseCV).get();
        ((EditText) main.findViewById(R.id.etFullName)).setText("Ana Perera");
        // Adds a second education row, since rows are read by index from each container.
        main.findViewById(R.id.btnAddEdu).performClick();
        ViewGroup education = main.findViewById(R.id.containerEdu);
        fill(education, 0, "2015-04", "Colombo High School");
        // Each incomplete row lacks one cell: this education row its description, and the work row
        // below its year.
        fill(education, 1, "2019-03", "");
        fill(main.findViewById(R.id.containerWork), 0, "", "Hotel Kandy");
        main.findViewById(R.id.btnAddCert).performClick();
        fill(main.findViewById(R.id.containerCert), 0, "2020-07", "JLPT N3");

        main.findViewById(R.id.btnDownloadFinal).performClick();
        assertTrue(PrintedWebView.html.contains("氏名: Ana Perera"));
        assertTrue(PrintedWebView.html.contains("<tr><td style='text-align: center;'>2015-04</td><td style='padding-left: 10px;'>Colombo High School</td></tr>"));
        assertTrue(PrintedWebView.html.contains("<tr><td style='text-align: center;'>2020-07</td><td style='padding-left: 10px;'>JLPT N3</td></tr>"));
        // Rows with a blank year or description are left out of the printed HTML.
        assertFalse(PrintedWebView.html.contains("2019-03"));
        assertFalse(PrintedWebView.html.contains("Hotel Kandy"));
    }

    @Test
    public void processingLeadsToTheDownloadAfter30SecondsAndStopsWhenTheUserGoesBackOrLeaves() {
        ActivityController<MainActivity> app = openBuilder(R.id.btnJapaneseCV);
        MainActivity main = app.get();
        ViewFlipper steps = main.findViewById(R.id.stepFlipper);
        // Jumps straight to step 3 to skip the earlier steps and their checks.
        steps.setDisplayedChild(3);
        main.findViewById(R.id.btnStartProcess).performClick();
        assertEquals(4, steps.getDisplayedChild());
        // Going back during processing returns to step 3, and 31 seconds later the download step
        // has not appeared, so the timer was stopped.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(3, steps.getDisplayedChild());

        main.findViewById(R.id.btnStartProcess).performClick();
        // Left alone, processing reaches the download step, index 5, once 30 seconds have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(5, steps.getDisplayedChild());

        // The app is closed while processing.
        steps.setDisplayedChild(3);
        main.findViewById(R.id.btnStartProcess).performClick();
        // Destroying the activity mid-process and then running the clock past 30 seconds must not
        // throw; nothing else is asserted.
        app.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
    }

    /**
     * Each row is a ViewGroup whose first two children are the year and description fields.
     */
    private void fill(ViewGroup container, int row, String year, String description) {
        ViewGroup cells = (ViewGroup) container.getChildAt(row);
        ((EditText) cells.getChildAt(0)).setText(year);
        ((EditText) cells.getChildAt(1)).setText(description);
    }
}
