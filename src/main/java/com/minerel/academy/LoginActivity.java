/*
 * Opens MainActivity at once when a token is already saved, and otherwise shows the login form.
 * attemptLogin checks both fields and disables the button during the request. On a "success" reply
 * with a token, it stores the token, and any PHPSESSID cookie from the reply, in the shared
 * preferences before opening MainActivity. Any other reply shows the server's message, or a
 * generic one.
 */
package com.minerel.academy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minerel.academy.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs the user in with email and password. Every logged-out path of the app leads here; with a
 * saved token the form is skipped.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText etUsername, etPassword;
    private Button btnLogin;
    private ProgressBar progressBar;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("AcademyPrefs", MODE_PRIVATE);
        // Checked before setContentView, so a signed-in user never sees the form; the return skips
        // the view lookups below.
        if (!sharedPreferences.getString("saved_user_token", "").isEmpty()) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_login);

        etUsername = findViewById(R.id.etUsername);
        etPassword = findViewById(R.id.etPassword);
        btnLogin = findViewById(R.id.btnLogin);
        progressBar = findViewById(R.id.progressBar);

        btnLogin.setOnClickListener(v -> attemptLogin());
        findViewById(R.id.tvForgotPassword).setOnClickListener(v ->
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class)));
    }

    private void attemptLogin() {
        String email = etUsername.getText().toString().trim();
        // The email is trimmed but the password is not, so spaces in the password are sent as
        // typed.
        String password = etPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Please enter your email and password.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The button stays disabled until either callback runs, so repeated taps cannot send
        // several logins at once.
        btnLogin.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        ApiClient.getApiService().login(email, password).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                btnLogin.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                LoginResponse body = response.body();
                // A reply with status "success" but no token is treated as a failure.
                if (response.isSuccessful() && body != null && "success".equals(body.status) && body.token != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit().putString("saved_user_token", body.token);
                    // WebViewSessionManager restores this cookie for the academy's pages.
                    for (String cookie : response.headers().values("Set-Cookie")) {
                        if (cookie.startsWith("PHPSESSID=")) {
                            // Keeps only the cookie value: "PHPSESSID=abc123; path=/" is stored as
                            // "abc123". If several such headers arrive, the last one wins.
                            editor.putString("saved_phpsessid", cookie.substring("PHPSESSID=".length()).split(";")[0]);
                        }
                    }
                    // The token and the session value are written in one apply, before
                    // MainActivity starts and reads them.
                    editor.apply();
                    openMain();
                } else {
                    String message = body != null && body.message != null ? body.message : "Login failed";
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                btnLogin.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        // finish removes the login screen, so pressing back from MainActivity does not return to
        // it.
        finish();
    }

    public static class LoginResponse { public String status; public String message; public String token; }
}
