/*
 * Shows support contact buttons that hand off to outside apps and legal-page buttons that open
 * inside the app. Each contact button wraps startActivity in a try/catch, so a device with no app
 * for the link shows a short toast instead of crashing.
 */
package com.minerel.academy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class LegalSupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_support);

        ImageView btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> finish());

        // 1. Social & Support Communications
        findViewById(R.id.btnMessenger).setOnClickListener(v -> {
            // startActivity throws when no installed app can handle the intent; the catch turns
            // that into a short toast.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.me/exampleacademy")));
            } catch (Exception e) {
                Toast.makeText(this, "Unable to open Messenger", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.btnWhatsApp).setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=10000000000")));
            } catch (Exception e) {
                Toast.makeText(this, "WhatsApp not installed", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.btnEmail).setOnClickListener(v -> {
            try {
                // ACTION_SENDTO with a mailto address limits the chooser to email apps, and the
                // subject is filled in.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:support@academy.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Support Request");
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
            } catch (Exception e) {
                Toast.makeText(this, "No email client found", Toast.LENGTH_SHORT).show();
            }
        });

        // 2. In-app legal pages
        findViewById(R.id.btnTerms).setOnClickListener(v -> openWebPage("https://academy.example/terms.php"));
        findViewById(R.id.btnPrivacy).setOnClickListener(v -> openWebPage("https://academy.example/privacy_policy.php"));
        findViewById(R.id.btnRefund).setOnClickListener(v -> openWebPage("https://academy.example/refund_policy.php"));
    }

    /**
     * Legal pages load in the app's own web viewer through the TARGET_URL extra, the same extra
     * the flashcard checkout uses.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(LegalSupportActivity.this, CourseViewerActivity.class);
        intent.putExtra("TARGET_URL", url);
        startActivity(intent);
    }
}
