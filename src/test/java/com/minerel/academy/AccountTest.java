/*
 * Tests the account screens end to end against AppTest's mock server: the profile fragment's
 * fetch, validation and update; the password reset form's messages; the intents of the legal and
 * support buttons; and the session cookies that WebViewSessionManager sets. Each test serves JSON
 * for each endpoint, drives the views by clicks, and checks both the screen and the request bodies
 * the app sent.
 */
package com.minerel.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

public class AccountTest extends AppTest {

    @Test
    public void profileFillsFromTheReplyRefusesAnEmptyNameAndSavesTheFields() throws Exception {
        serve("api_profile.php", "{\"status\":\"success\",\"data\":{\"username\":\"Ana\",\"phone\":\"0771234567\",\"bio\":\"Learning\",\"profile_pic\":\"\"}}");
        saveToken();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.menuMyProfile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The profile fetch is the first request to this endpoint, so request returns it; its form
        // body carries the token and the fetch action.
        assertEquals("token=tok1&action=fetch", request("api_profile.php").getBody().readUtf8());
        EditText name = main.findViewById(R.id.etUsername);
        waitFor(() -> name.getText().toString().equals("Ana"));
        assertEquals("0771234567", ((EditText) main.findViewById(R.id.etPhone)).getText().toString());

        // A single space counts as empty, so the save is refused with a toast before any request
        // is sent.
        name.setText(" ");
        main.findViewById(R.id.btnSaveProfile).performClick();
        assertEquals("Name cannot be empty!", ShadowToast.getTextOfLatestToast());

        name.setText("Ana Perera");
        main.findViewById(R.id.btnSaveProfile).performClick();
        // The space in "Ana Perera" is form-encoded as %20, and the empty picture field is sent as
        // an empty value.
        assertEquals("token=tok1&action=update_profile&username=Ana%20Perera&phone=0771234567&bio=Learning&profile_pic_base64=",
                request("api_profile.php").getBody().readUtf8());
        waitFor(() -> "✅ Profile Updated Successfully!".equals(ShadowToast.getTextOfLatestToast()));

        // The user goes back before the request fails; an empty reply fails it.
        routes.put("api_profile.php", new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS));
        main.findViewById(R.id.btnSaveProfile).performClick();
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back pops the profile entry that MainActivity put on the back stack, leaving the
        // HomeFragment it replaced.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        // The failure toast still shows after the profile fragment is gone.
        waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void passwordResetShowsTheServersMessageAndClearsTheFieldOnSuccess() throws Exception {
        ForgotPasswordActivity reset = Robolectric.setupActivity(ForgotPasswordActivity.class);
        TextView message = reset.findViewById(R.id.tvForgotMsg);
        EditText email = reset.findViewById(R.id.etForgotEmail);
        reset.findViewById(R.id.btnSendReset).performClick();
        assertEquals("Please enter your email address.", message.getText().toString());
        // An empty email is refused on the device, so the server has recorded no request.
        assertEquals(0, server.getRequestCount());

        serve("api_forgot_password.php", "{\"status\":\"error\",\"message\":\"No account with that email\"}");
        email.setText("nobody@example.com");
        reset.findViewById(R.id.btnSendReset).performClick();
        waitFor(() -> message.getText().toString().equals("No account with that email"));
        // After an error reply the typed email stays in the field; only a success clears it, as
        // checked below.
        assertEquals("nobody@example.com", email.getText().toString());

        serve("api_forgot_password.php", "{\"status\":\"success\",\"message\":\"Reset link sent\"}");
        email.setText("ana@example.com");
        reset.findViewById(R.id.btnSendReset).performClick();
        waitFor(() -> message.getText().toString().equals("Reset link sent"));
        assertEquals("", email.getText().toString());
        request("api_forgot_password.php");
        // request skips requests to other endpoints; the @ in the email is form-encoded as %40.
        assertEquals("email=ana%40example.com", request("api_forgot_password.php").getBody().readUtf8());
    }

    @Test
    public void legalAndSupportButtonsOpenTheirPages() {
        LegalSupportActivity legal = Robolectric.setupActivity(LegalSupportActivity.class);
        assertEquals("https://m.me/exampleacademy", clicked(legal, R.id.btnMessenger).getDataString());
        assertEquals("https://api.whatsapp.com/send?phone=10000000000", clicked(legal, R.id.btnWhatsApp).getDataString());
        // The started intent wraps the mail intent in EXTRA_INTENT, and the mailto address is read
        // from that inner intent.
        Intent email = clicked(legal, R.id.btnEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@academy.example", email.getDataString());
        assertEquals("https://academy.example/terms.php", clicked(legal, R.id.btnTerms).getStringExtra("TARGET_URL"));
        assertEquals("https://academy.example/privacy_policy.php", clicked(legal, R.id.btnPrivacy).getStringExtra("TARGET_URL"));
        assertEquals("https://academy.example/refund_policy.php", clicked(legal, R.id.btnRefund).getStringExtra("TARGET_URL"));
        legal.findViewById(R.id.btnBack).performClick();
        assertTrue(legal.isFinishing());
    }

    private Intent clicked(LegalSupportActivity legal, int buttonId) {
        legal.findViewById(buttonId).performClick();
        // Each click is read back at once through nextStarted, so each check sees only the intent
        // that its own click started.
        return nextStarted();
    }

    @Test
    public void sessionCookiesAreSetOnlyWithASavedToken() {
        prefs().edit().putString("saved_phpsessid", "s42").commit();
        WebViewSessionManager.preWarmSession(RuntimeEnvironment.getApplication());
        // Without a token, a saved session id alone sets no cookie for the site.
        assertNull(CookieManager.getInstance().getCookie("https://academy.example"));

        saveToken();
        WebViewSessionManager.preWarmSession(RuntimeEnvironment.getApplication());
        String cookies = CookieManager.getInstance().getCookie("https://academy.example");
        // Once the token is saved, both the token and the stored session id are set as cookies.
        assertTrue(cookies.contains("session_token=tok1"));
        assertTrue(cookies.contains("PHPSESSID=s42"));
    }
}
