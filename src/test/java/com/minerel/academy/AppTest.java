/*
 * Base class for Robolectric tests against a MockWebServer. Before each test a dispatcher maps
 * request paths to the replies in routes, and the server's address goes into the academy.base.url
 * property that ApiClient reads, so the app's calls reach this server; after each test the server
 * stops and the property is cleared. Helpers save a token, fetch recorded requests by endpoint,
 * run the main looper until a condition holds, and open MainActivity on a given tab.
 */
package com.minerel.academy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Runs the app under Robolectric against a MockWebServer on this machine, which answers each
 * path with the reply that the test gave for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final MockWebServer server = new MockWebServer();
    /**
     * A concurrent map, because the dispatcher reads it on the server's thread while the tests
     * write it on the test thread.
     */
    protected final Map<String, MockResponse> routes = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // encodedPath excludes the query, and the leading slash is dropped, so
                // "/api_profile.php" looks up "api_profile.php"; a path with no route gets a 404.
                MockResponse reply = routes.get(request.getRequestUrl().encodedPath().substring(1));
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // ApiClient rebuilds its client whenever this address differs from the one it last used,
        // so each test's new port takes effect.
        System.setProperty("academy.base.url", server.url("/").toString());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        System.clearProperty("academy.base.url");
    }

    protected void serve(String path, String json) {
        routes.put(path, new MockResponse().setBody(json));
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AcademyPrefs", Context.MODE_PRIVATE);
    }

    protected void saveToken() {
        // commit writes synchronously, so an activity started right after this reads the token.
        prefs().edit().putString("saved_user_token", "tok1").commit();
    }

    /** The next request to the endpoint; requests to others are passed over. */
    protected RecordedRequest request(String endpoint) throws InterruptedException {
        RecordedRequest request;
        do {
            // Each wait lasts up to 5 seconds; a null after a timeout ends the loop and is
            // returned to the caller.
            request = server.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().startsWith("/" + endpoint));
        return request;
    }

    /** Lets the main thread run, request callbacks included, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Fails the test once 5 seconds pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // The sleep gives the server thread time to answer; idling the main looper then runs
            // the callbacks that ApiClient posted there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** MainActivity with a saved session, showing the tab of the given menu item. */
    protected MainActivity openTab(int menuItemId) {
        return startOnTab(menuItemId).get();
    }

    /** The same, with the controller that can take the activity on through its lifecycle. */
    protected ActivityController<MainActivity> startOnTab(int menuItemId) {
        saveToken();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking the navigation item's view selects it, which makes MainActivity swap in that
        // tab's fragment.
        app.get().findViewById(menuItemId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    /** The texts of every TextView under the view, one a line. */
    protected String texts(View view) {
        // A view that is neither a TextView nor a ViewGroup adds nothing to the result.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    protected View row(RecyclerView list, int position) {
        // A RecyclerView creates no rows until it is measured and laid out, so a fixed 1080 by
        // 20000 pixel layout builds holders for the rows that fit; a row outside that area has no
        // holder, and findViewHolderForAdapterPosition returns null for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
