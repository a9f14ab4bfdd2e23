/*
 * Exercises the main activity: the bottom tabs and side menu, which swap fragments in its
 * container or start other activities, and the home dashboard. The dashboard shows the server's
 * counts and lets the user change the daily goal. Each check goes through shown, which drains the
 * main looper so a pending fragment transaction is committed before the container is read.
 */
package com.minerel.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.RecordedRequest;

public class MainTest extends AppTest {

    /**
     * A dashboard reply with 15 minutes studied today against a goal of 30.
     */
    private static final String DASHBOARD = "{\"status\":\"success\",\"data\":{\"username\":\"Ana\",\"total_courses\":3,"
            + "\"total_flashcards\":2,\"total_mocks\":1,\"today_minutes\":15,\"daily_goal\":30}}";

    private Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void bottomNavigationSwitchesTheTabs() {
        saveToken();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Home is the first fragment shown.
        assertTrue(shown(main) instanceof HomeFragment);
        main.findViewById(R.id.nav_dashboard).performClick();
        assertTrue(shown(main) instanceof CoursesFragment);
        main.findViewById(R.id.nav_flashcards).performClick();
        assertTrue(shown(main) instanceof FlashcardsFragment);
        main.findViewById(R.id.nav_tests).performClick();
        assertTrue(shown(main) instanceof MockTestsFragment);
        main.findViewById(R.id.nav_cv_builder).performClick();
        assertTrue(shown(main) instanceof CVSelectionFragment);
        main.findViewById(R.id.nav_home).performClick();
        assertTrue(shown(main) instanceof HomeFragment);
    }

    @Test
    public void sideMenuOpensProfileAndLegalAndLogsOut() {
        saveToken();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnOpenSidebar).performClick();
        main.findViewById(R.id.menuMyProfile).performClick();
        assertTrue(shown(main) instanceof ProfileFragment);
        // Back in the profile returns to the home fragment.
        main.findViewById(R.id.btnBack).performClick();
        assertTrue(shown(main) instanceof HomeFragment);

        main.findViewById(R.id.menuLegal).performClick();
        assertEquals(LegalSupportActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Logging out clears the saved token, starts login and finishes the main activity.
        main.findViewById(R.id.menuLogout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", prefs().getString("saved_user_token", ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void dashboardShowsTheRepliesCountsAndChangesTheDailyGoal() throws Exception {
        saveToken();
        serve("api_dashboard.php", DASHBOARD);
        serve("api_update_goal.php", "{\"status\":\"success\",\"daily_goal\":45}");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView today = main.findViewById(R.id.tvTodayMins);
        // The today line is today_minutes over daily_goal, 15 / 30.
        waitFor(() -> today.getText().toString().equals("15 / 30 min today"));
        // The dashboard is fetched with the token as a form body.
        assertEquals("token=tok1", request("api_dashboard.php").getBody().readUtf8());
        assertEquals("Hello, Ana 👋", ((TextView) main.findViewById(R.id.tvGreeting)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.tvCountCourses)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.tvCountFlashcards)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tvCountMocks)).getText().toString());

        main.findViewById(R.id.tvDailyGoal).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The goal dialog's entry field is found by walking its view tree.
        editTextIn(dialog.getWindow().getDecorView()).setText("45");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's handling, which sends the update.
        shadowOf(Looper.getMainLooper()).idle();
        RecordedRequest goal = request("api_update_goal.php");
        // The new goal is sent with the token as goal_minutes.
        assertEquals("token=tok1&goal_minutes=45", goal.getBody().readUtf8());
        // The reply's daily_goal of 45 replaces the goal in both the today line and the goal
        // label.
        waitFor(() -> today.getText().toString().equals("15 / 45 min today"));
        assertEquals("🎯 Daily goal: 45 min", ((TextView) main.findViewById(R.id.tvDailyGoal)).getText().toString());

        // The grid tile switches to the mock-test tab.
        main.findViewById(R.id.btnGridMocks).performClick();
        assertTrue(shown(main) instanceof MockTestsFragment);
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null when
     * there is none.
     */
    private EditText editTextIn(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
