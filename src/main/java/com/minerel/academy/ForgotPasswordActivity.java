/*
 * Lets a user request a password reset by posting the entered email address to the server and
 * showing the server's reply. The click handler rejects an empty address. sendPasswordReset then
 * disables the button, sends the request on a background thread and posts the result back to the
 * main thread. There showMessage styles the reply as a success or a failure, and the button is
 * re-enabled whatever the outcome.
 */
package com.minerel.academy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.minerel.academy.network.ApiClient;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    /**
     * The URL is built once per activity instance from the API client's base URL.
     */
    private final String FORGOT_API_URL = ApiClient.getBaseUrl() + "api_forgot_password.php";

    private EditText etForgotEmail;
    private Button btnSendReset;
    private TextView tvForgotMsg;
    private TextView tvBackToLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        etForgotEmail = findViewById(R.id.etForgotEmail);
        btnSendReset = findViewById(R.id.btnSendReset);
        tvForgotMsg = findViewById(R.id.tvForgotMsg);
        tvBackToLogin = findViewById(R.id.tvBackToLogin);

        tvBackToLogin.setOnClickListener(v -> finish());

        btnSendReset.setOnClickListener(v -> {
            String email = etForgotEmail.getText().toString().trim();

            // The check runs after trimming, so an address made only of spaces is also rejected
            // without a request.
            if (email.isEmpty()) {
                showMessage("Please enter your email address.", false);
                return;
            }

            sendPasswordReset(email);
        });
    }

    private void sendPasswordReset(String email) {
        btnSendReset.setText("Sending...");
        btnSendReset.setEnabled(false);
        // Hides any earlier message so a stale result is not shown while the request runs.
        tvForgotMsg.setVisibility(View.GONE);

        // Each tap gets a new single-thread executor; the disabled button blocks a second tap
        // until this request ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                URL url = new URL(FORGOT_API_URL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // The address is URL-encoded so characters such as + or & survive form encoding.
                String postData = "email=" + URLEncoder.encode(email, "UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(postData.getBytes());
                os.flush();
                os.close();

                // Lines are appended without separators; parsing the JSON does not depend on the
                // line breaks.
                Scanner scanner = new Scanner(conn.getInputStream());
                StringBuilder response = new StringBuilder();
                while (scanner.hasNext()) {
                    response.append(scanner.nextLine());
                }
                scanner.close();

                JSONObject jsonObj = new JSONObject(response.toString());
                // getString throws if either key is missing; the exception lands in the catch
                // block and shows the generic network error.
                String status = jsonObj.getString("status");
                String message = jsonObj.getString("message");

                // Views may only be touched on the main thread, so the result is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (status.equals("success")) {
                        showMessage(message, true);
                        // The field is cleared only on success, so an address the server rejected
                        // stays available for editing.
                        etForgotEmail.setText("");
                    } else {
                        showMessage(message, false);
                    }
                    btnSendReset.setText("Send Reset Link");
                    btnSendReset.setEnabled(true);
                });

            } catch (Exception e) {
                // Every failure ends here with one generic message: connection errors, error HTTP
                // codes (where getInputStream throws) and replies that cannot be parsed.
                new Handler(Looper.getMainLooper()).post(() -> {
                    showMessage("Network Error. Please check your connection.", false);
                    btnSendReset.setText("Send Reset Link");
                    btnSendReset.setEnabled(true);
                });
            }
        });
        // The request already queued still runs; the worker thread ends after it.
        executor.shutdown();
    }

    /**
     * Success and failure use different background and text colours on the same message view.
     */
    private void showMessage(String msg, boolean isSuccess) {
        tvForgotMsg.setText(msg);
        tvForgotMsg.setVisibility(View.VISIBLE);
        if (isSuccess) {
            tvForgotMsg.setBackgroundColor(0xFFE8F5E9);
            tvForgotMsg.setTextColor(0xFF2E7D32);
        } else {
            tvForgotMsg.setBackgroundColor(0xFFFEF2F2);
            tvForgotMsg.setTextColor(0xFFB91C1C);
        }
    }
}
