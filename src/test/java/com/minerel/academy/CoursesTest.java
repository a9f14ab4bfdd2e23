/*
 * Exercises the course list, which asks the server again for each search, category and page, and
 * also the course viewer. The list tests check the query string of each request. They also check
 * that a failed page is asked for again when the user scrolls, and that a reply to an earlier
 * choice is dropped once a later one has been sent. Card tests check how locked and enrolled
 * courses render and where their button leads. The rest follow a 401 reply, a missing token and a
 * login page in the viewer back to the login screen, with the token cleared.
 */
package com.minerel.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class CoursesTest extends AppTest {

    /** Ten courses a page: the first locked, the others enrolled at 45%. */
    private static String page() {
        StringBuilder data = new StringBuilder("{\"status\":\"success\",\"data\":[");
        for (int id = 1; id <= 10; id++) {
            // Only id 1 gets is_locked true; every course shares the same tags, progress and price
            // text, and gets a target_url built from its id.
            data.append(id > 1 ? "," : "").append("{\"id\":").append(id).append(",\"title\":\"Course ").append(id)
                    .append("\",\"tags\":[\"JLPT N3\"],\"progress_percentage\":45,\"target_url\":\"https://academy.example/course.php?id=")
                    .append(id).append("\",\"is_locked\":").append(id == 1).append(",\"price_text\":\"🔒 Rs. 2500\"}");
        }
        return data.append("]}").toString();
    }

    @Test
    public void coursesComeFromTheServerWithSearchCategoryAndNextPage() throws Exception {
        serve("api_courses.php", page());
        MainActivity main = openTab(R.id.nav_dashboard);
        RecyclerView list = main.findViewById(R.id.recyclerViewCourses);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The first load asks for page 1 of 10 with an empty search and the All category.
        assertEquals("/api_courses.php?token=tok1&page=1&limit=10&search=&category=All", request("api_courses.php").getPath());

        EditText search = main.findViewById(R.id.etSearchCourse);
        search.setText("kanji");
        // The search is sent on the keyboard's search action and starts again at page 1.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("/api_courses.php?token=tok1&page=1&limit=10&search=kanji&category=All", request("api_courses.php").getPath());

        ViewGroup chips = main.findViewById(R.id.categoryChipsContainer);
        chips.getChildAt(1).performClick();
        // The chip at index 1 sets the category to JLPT N3, encoded with %20, and keeps the search
        // text.
        assertEquals("/api_courses.php?token=tok1&page=1&limit=10&search=kanji&category=JLPT%20N3", request("api_courses.php").getPath());
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        // Running pending main-thread work lets the new rows lay out, so the scroll below reaches
        // their end.
        shadowOf(main.getMainLooper()).idle();
        // Scrolling past the last row asks for page 2 with the same search and category, and its
        // rows are appended, 10 + 10 = 20.
        list.scrollBy(0, 100000);
        assertEquals("/api_courses.php?token=tok1&page=2&limit=10&search=kanji&category=JLPT%20N3", request("api_courses.php").getPath());
        waitFor(() -> list.getAdapter().getItemCount() == 20);
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAnOutdatedReplyIsDropped() throws Exception {
        serve("api_courses.php", page());
        MainActivity main = openTab(R.id.nav_dashboard);
        RecyclerView list = main.findViewById(R.id.recyclerViewCourses);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // Takes the page 1 request off the record so the next check sees the one the scroll sends.
        request("api_courses.php");

        // An empty reply fails the request.
        serve("api_courses.php", "");
        list.scrollBy(0, 100000);
        assertTrue(request("api_courses.php").getPath().contains("&page=2&"));
        serve("api_courses.php", page());
        // Scrolling up and back down must ask again for the page that failed, until its rows
        // arrive.
        waitFor(() -> {
            list.scrollBy(0, -100000);
            list.scrollBy(0, 100000);
            return list.getAdapter().getItemCount() == 20;
        });
        // The retry is still for page 2, so a failed page does not move the page counter on.
        assertTrue(request("api_courses.php").getPath().contains("&page=2&"));

        // The search's reply comes after the category's, which the user chose later.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Requests with category All, which only the search sends, get a one-item reply
                // delayed by a second; any other request gets a full page at once.
                return request.getPath().contains("category=All")
                        ? new MockResponse().setBody("{\"status\":\"success\",\"data\":[{\"id\":99,\"title\":\"Kanji\"}]}").setBodyDelay(1, TimeUnit.SECONDS)
                        : new MockResponse().setBody(page());
            }
        });
        EditText search = main.findViewById(R.id.etSearchCourse);
        search.setText("kanji");
        // The search goes out with category All, then the chip at index 2 changes the category, so
        // that later request's reply arrives first.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ((ViewGroup) main.findViewById(R.id.categoryChipsContainer)).getChildAt(2).performClick();
        // Waiting past two seconds ensures the delayed reply has come in before the check.
        long late = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > late && list.getAdapter().getItemCount() == 10);
        // The list still shows the category's page, so the search's late reply was dropped rather
        // than replacing it.
        assertEquals("Course 1", ((TextView) row(list, 0).findViewById(R.id.txtCourseTitle)).getText().toString());
    }

    @Test
    public void lockedCardLeadsToItsDetailsAndEnrolledCardShowsProgress() throws Exception {
        serve("api_courses.php", page());
        MainActivity main = openTab(R.id.nav_dashboard);
        RecyclerView list = main.findViewById(R.id.recyclerViewCourses);
        waitFor(() -> list.getAdapter().getItemCount() == 10);

        View locked = row(list, 0);
        // The locked card shows the price text and hides the progress bar.
        assertEquals("🔒 Rs. 2500", ((TextView) locked.findViewById(R.id.txtPriceLock)).getText().toString());
        assertEquals(View.GONE, locked.findViewById(R.id.progressContainer).getVisibility());
        // Its button opens the course details page for its id, not its target_url.
        locked.findViewById(R.id.btnViewDetails).performClick();
        assertEquals("https://academy.example/course_details.php?id=1", nextStarted().getStringExtra("TARGET_URL"));

        View enrolled = row(list, 1);
        // An enrolled card shows progress_percentage with a percent sign, and its button opens its
        // own target_url.
        assertEquals(View.VISIBLE, enrolled.findViewById(R.id.progressContainer).getVisibility());
        assertEquals("45%", ((TextView) enrolled.findViewById(R.id.txtProgressPercentage)).getText().toString());
        enrolled.findViewById(R.id.btnViewDetails).performClick();
        assertEquals("https://academy.example/course.php?id=2", nextStarted().getStringExtra("TARGET_URL"));
    }

    @Test
    public void expiredTokenOrNoTokenLeadsToLogin() throws Exception {
        // A 401 code in an error reply ends the session: the screen finishes, login starts and the
        // saved token is cleared.
        serve("api_courses.php", "{\"status\":\"error\",\"code\":401}");
        MainActivity main = openTab(R.id.nav_dashboard);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", prefs().getString("saved_user_token", ""));

        // With no token saved, opening the course tab also leads to login.
        MainActivity loggedOut = Robolectric.setupActivity(MainActivity.class);
        loggedOut.findViewById(R.id.nav_dashboard).performClick();
        shadowOf(loggedOut.getMainLooper()).idle();
        assertTrue(loggedOut.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void viewerOpensThroughTheBridgeAndLeavesForLoginWhenTheSessionEnds() throws Exception {
        saveToken();
        Intent intent = new Intent().putExtra("TARGET_URL", "https://academy.example/course.php?id=3");
        CourseViewerActivity viewer = Robolectric.buildActivity(CourseViewerActivity.class, intent).setup().get();
        WebView web = viewer.findViewById(R.id.courseWebView);
        // The viewer opens the bridge page with the token, and the target with app=1 appended,
        // URL-encoded as the redirect.
        assertEquals("https://academy.example/app_bridge.php?token=tok1&redirect="
                        + URLEncoder.encode("https://academy.example/course.php?id=3&app=1", "UTF-8"),
                shadowOf(web).getLastLoadedUrl());
        // Mixed http content is never allowed in the course WebView.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // A page load starting at the login page means the web session ended, so the viewer clears
        // the token and returns to login.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://academy.example/login.php", null);
        assertTrue(viewer.isFinishing());
        assertEquals("", prefs().getString("saved_user_token", ""));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
