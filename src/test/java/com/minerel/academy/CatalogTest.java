/*
 * Exercises the flashcard and mock-test catalogue screens, plus the mock-test details and exam
 * screens, against canned JSON replies. The list tests load one reply, then drive the search field
 * and category chips. They check that the row count changes while the request count does not.
 * Clicks are traced to the activity or checkout page each row starts, which depends on its
 * has_access flag. The details and exam tests build their activities directly with a TEST_ID extra
 * and check the loaded page, the rendered stats and history, and how the screen closes.
 */
package com.minerel.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CatalogTest extends AppTest {

    @Test
    public void flashcardPackagesFilterOnTheDeviceAndOpenByAccess() throws Exception {
        // Three packages: ids 1 and 3 are open, and id 2 is locked with a price and is the only
        // one whose description mentions restaurants.
        serve("api_flashcards.php", "{\"status\":\"success\",\"data\":["
                + "{\"id\":1,\"title\":\"JLPT N3 Kanji\",\"description\":\"Kanji\",\"total_cards\":300,\"has_access\":true},"
                + "{\"id\":2,\"title\":\"SSW Food Words\",\"description\":\"Restaurant words\",\"price\":1500,\"has_access\":false},"
                + "{\"id\":3,\"title\":\"Daily Phrases\",\"total_cards\":50,\"has_access\":true}]}");
        MainActivity main = openTab(R.id.nav_flashcards);
        RecyclerView list = main.findViewById(R.id.recyclerViewPackages);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && server.getRequestCount() == 2); // with the dashboard's

        EditText search = main.findViewById(R.id.etSearchPackage);
        // The lowercase term still matches "Restaurant" in id 2's description, so one row is left.
        search.setText("restaurant");
        assertEquals(1, list.getAdapter().getItemCount());
        // With the search cleared, the chip at index 3 keeps only the locked package, whose row
        // shows the lock and the price from the reply.
        search.setText("");
        ((ViewGroup) main.findViewById(R.id.categoryChipsContainer)).getChildAt(3).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).contains("🔒 Rs. 1500"));
        // Still two requests after searching and switching chips, so neither refetches and
        // filtering runs over the list already loaded.
        assertEquals(2, server.getRequestCount());

        // A locked package's action button leads to the checkout page with type=flashcard and its
        // id instead of opening it.
        row(list, 0).findViewById(R.id.btnAction).performClick();
        assertEquals("https://academy.example/checkout.php?type=flashcard&id=2", nextStarted().getStringExtra("TARGET_URL"));
        ((ViewGroup) main.findViewById(R.id.categoryChipsContainer)).getChildAt(1).performClick();
        // After the chip at index 1 the first row is package 1, and tapping an open package's row
        // starts the folder screen with its id.
        row(list, 0).performClick();
        Intent folders = nextStarted();
        assertEquals(FlashcardFolderActivity.class.getName(), folders.getComponent().getClassName());
        assertEquals(1, folders.getIntExtra("PACKAGE_ID", 0));
    }

    @Test
    public void mockTestsFilterByTitleOrCategoryAndOpenByAccess() throws Exception {
        // Id 5 is open with a category, id 6 is locked, and id 7 has no category and no "food" in
        // its title.
        serve("api_mocktests.php", "{\"status\":\"success\",\"data\":["
                + "{\"id\":5,\"title\":\"JLPT N3 Set 1\",\"category_name\":\"Grammar\",\"duration_minutes\":60,\"total_marks\":50,\"has_access\":true},"
                + "{\"id\":6,\"title\":\"Food Service Practice\",\"category_name\":\"SSW\",\"price\":2000,\"has_access\":false},"
                + "{\"id\":7,\"title\":\"Quiz\",\"description\":\"Mixed food questions\",\"has_access\":true}]}");
        MainActivity main = openTab(R.id.nav_tests);
        // The list request carries the saved token as a query parameter.
        assertEquals("/api_mocktests.php?token=tok1", request("api_mocktests.php").getPath());
        RecyclerView list = main.findViewById(R.id.recyclerViewTests);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // A test without category_name is labelled General at the top of its row.
        assertTrue(texts(row(list, 2)).startsWith("General\nQuiz\n"));

        ViewGroup chips = main.findViewById(R.id.categoryChipsContainer);
        // The chip at index 1 leaves only test 5, whose action button starts the exam flow with
        // TEST_ID 5.
        chips.getChildAt(1).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.btnAction).performClick();
        assertEquals(5, nextStarted().getIntExtra("TEST_ID", 0));

        chips.getChildAt(0).performClick();
        ((EditText) main.findViewById(R.id.etSearchTest)).setText("food");
        // "food" matches test 6 by its title regardless of case and test 7 only by its
        // description, so two rows remain.
        assertEquals(2, list.getAdapter().getItemCount());
        // Chip 3 narrows the result to locked test 6, whose button leads to checkout with its
        // mock_test_id.
        chips.getChildAt(3).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.btnAction).performClick();
        assertEquals("https://academy.example/checkout.php?mock_test_id=6", nextStarted().getStringExtra("TARGET_URL"));
    }

    @Test
    public void detailsShowStatsAndHistoryAndStartTheExam() throws Exception {
        saveToken();
        // Passing marks are 30, and the two attempts score exactly 30 and 29, one on each side of
        // the line.
        serve("api_mocktest_details.php", "{\"status\":\"success\",\"data\":{\"id\":5,\"title\":\"JLPT N3 Set 1\","
                + "\"description\":\"Full test\",\"duration_minutes\":60,\"total_questions\":40,\"total_marks\":50,\"passing_marks\":30,"
                + "\"history\":[{\"score\":30,\"created_at\":\"2026-12-01\"},{\"score\":29,\"created_at\":\"2026-12-02\"}]}}");
        MockTestDetailsActivity details = Robolectric.buildActivity(MockTestDetailsActivity.class,
                new Intent().putExtra("TEST_ID", 5)).setup().get();
        // The details request sends the token and the TEST_ID extra as test_id.
        assertEquals("/api_mocktest_details.php?token=tok1&test_id=5", request("api_mocktest_details.php").getPath());
        ViewGroup content = details.findViewById(R.id.dynamicContentContainer);
        waitFor(() -> content.getChildCount() > 0);
        assertTrue(texts(content).contains("⏱ 60\nMinutes\n📝 40\nQuestions\n🏆 50\nMarks\n"));
        // A score equal to passing_marks shows PASS and one below it shows FAIL, each as score
        // over total_marks.
        assertTrue(texts(content).contains("2026-12-01\nScore: 30 / 50\nPASS\n2026-12-02\nScore: 29 / 50\nFAIL\n"));

        details.findViewById(R.id.btnStartExam).performClick();
        Intent exam = nextStarted();
        assertEquals(MockTestViewerActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(5, exam.getIntExtra("TEST_ID", 0));

        // An error status makes the details screen show a toast and finish instead of rendering.
        serve("api_mocktest_details.php", "{\"status\":\"error\"}");
        MockTestDetailsActivity failed = Robolectric.buildActivity(MockTestDetailsActivity.class,
                new Intent().putExtra("TEST_ID", 9)).setup().get();
        waitFor(failed::isFinishing);
        assertEquals("Failed to load details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void examLoadsTheTestClosesOnTheListAndAsksBeforeLeaving() {
        MockTestViewerActivity exam = Robolectric.buildActivity(MockTestViewerActivity.class,
                new Intent().putExtra("TEST_ID", 5)).setup().get();
        WebView web = exam.findViewById(R.id.examWebView);
        assertEquals("https://academy.example/take_mock_test.php?id=5", shadowOf(web).getLastLoadedUrl());
        // Moving to another exam page is left to the WebView and does not close the screen.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://academy.example/take_mock_test.php?q=2"));
        assertFalse(exam.isFinishing());

        // Back does not leave at once; only the confirmation dialog's positive button finishes the
        // activity.
        exam.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(exam.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exam.isFinishing());

        MockTestViewerActivity done = Robolectric.buildActivity(MockTestViewerActivity.class,
                new Intent().putExtra("TEST_ID", 5)).setup().get();
        WebView doneWeb = done.findViewById(R.id.examWebView);
        // Navigating to the test list page is intercepted, and the screen finishes.
        assertTrue(shadowOf(doneWeb).getWebViewClient().shouldOverrideUrlLoading(doneWeb, "https://academy.example/mock_tests.php"));
        assertTrue(done.isFinishing());
    }
}
