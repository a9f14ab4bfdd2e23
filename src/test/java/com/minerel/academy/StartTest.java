/*
 * Exercises the first screens. The four-step intro is shown only on first launch. The login form
 * posts the credentials, stores the returned token and session cookie, and skips itself when a
 * token is already saved.
 */
package com.minerel.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class StartTest extends AppTest {

    @Test
    public void introRunsItsFourStepsOnceThenLeadsToLogin() {
        IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
        TextView title = intro.findViewById(R.id.introTitle);
        assertEquals("Smart CV Builder 📄", title.getText().toString());
        // Three Next taps move from the first step to the fourth.
        for (int i = 0; i < 3; i++) intro.findViewById(R.id.btnNext).performClick();
        assertEquals("Track Your Progress 📈", title.getText().toString());
        // Next on the last step starts login and records that the intro has been seen.
        intro.findViewById(R.id.btnNext).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(prefs().getBoolean("isFirstTimeLaunch", true));

        IntroActivity later = Robolectric.setupActivity(IntroActivity.class);
        // On a later launch the intro finishes before setting its layout, so its views are never
        // found.
        assertNull(later.findViewById(R.id.introTitle));
        assertTrue(later.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginSavesTheSessionAndOpensTheDashboard() throws Exception {
        // Besides the token, the reply sets a session cookie.
        routes.put("api_login.php", new MockResponse().setBody("{\"status\":\"success\",\"token\":\"abc\"}")
                .addHeader("Set-Cookie", "PHPSESSID=s42; path=/"));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUsername)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();

        RecordedRequest sent = request("api_login.php");
        // The credentials are sent form-encoded, so the @ in the email becomes %40.
        assertEquals("email=ana%40example.com&password=secret", sent.getBody().readUtf8());
        waitFor(login::isFinishing);
        assertEquals("abc", prefs().getString("saved_user_token", ""));
        // The PHPSESSID cookie's value is saved next to the token.
        assertEquals("s42", prefs().getString("saved_phpsessid", ""));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loginRefusesEmptyFieldsShowsTheServersRefusalAndSkipsTheFormWithASession() throws Exception {
        serve("api_login.php", "{\"status\":\"error\",\"message\":\"Wrong password\"}");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btnLogin).performClick();
        // Empty fields are refused on the device with a toast and no request.
        assertEquals("Please enter your email and password.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        ((EditText) login.findViewById(R.id.etUsername)).setText("ana@example.com");
        ((EditText) login.findViewById(R.id.etPassword)).setText("bad");
        login.findViewById(R.id.btnLogin).performClick();
        // A refusal shows the server's message as a toast, keeps the form open and saves no token.
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("saved_user_token", ""));

        saveToken();
        // With a token already saved, login finishes at once and starts the main activity.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
