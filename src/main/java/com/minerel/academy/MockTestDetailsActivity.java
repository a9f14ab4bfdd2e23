/*
 * Shows the details of one mock test and lets the user start it. onCreate reads the test id from
 * the launching Intent's TEST_ID extra and the token saved under "saved_user_token" in the
 * "AcademyPrefs" preferences, then calls fetchTestDetails. On a response whose status is
 * "success", buildNativeUI creates all content views in code inside the dynamic container. These
 * are the title, three stat cards made by createStatCard, an about card and one row for each past
 * attempt. It then reveals the scroll view and bottom bar and wires the start button to
 * MockTestViewerActivity with the same id. Any failed or rejected request shows a toast and closes
 * the screen. The nested static classes are the response shapes the callback reads.
 */
package com.minerel.academy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.minerel.academy.network.ApiClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MockTestDetailsActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private ScrollView contentScrollView;
    private LinearLayout dynamicContentContainer;
    private LinearLayout bottomActionLayout;
    private TextView btnStartExam;
    private SharedPreferences sharedPreferences;

    /**
     * Stays 0 when the TEST_ID extra is absent, and fetchTestDetails treats 0 as "no test" and
     * makes no request.
     */
    private int testId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mocktest_details);

        if (getSupportActionBar() != null) getSupportActionBar().hide();

        ImageButton btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> finish());

        progressBar = findViewById(R.id.progressBar);
        contentScrollView = findViewById(R.id.contentScrollView);
        dynamicContentContainer = findViewById(R.id.dynamicContentContainer);
        bottomActionLayout = findViewById(R.id.bottomActionLayout);
        btnStartExam = findViewById(R.id.btnStartExam);

        sharedPreferences = getSharedPreferences("AcademyPrefs", MODE_PRIVATE);
        // Read before fetchTestDetails runs, because the request, and later the start button's
        // Intent, both use this field.
        testId = getIntent().getIntExtra("TEST_ID", 0);

        // Only the network callback builds the content, so until it returns the screen shows
        // whatever the layout itself defines.
        fetchTestDetails();
    }

    private void fetchTestDetails() {
        // An empty default stands for "not logged in", so a missing preference takes the same
        // early return as an empty token.
        String token = sharedPreferences.getString("saved_user_token", "");
        // On this early return nothing is built and the start button never gets a click listener,
        // so the screen stays as the layout left it.
        if (token.isEmpty() || testId == 0) return;

        progressBar.setVisibility(View.VISIBLE);

        // enqueue runs the call asynchronously, and Retrofit on Android delivers the callback on
        // the main thread, which is why the callback can touch views directly.
        ApiClient.getApiService().getMockTestDetails("no-cache", token, testId).enqueue(new Callback<TestDetailsResponse>() {
            @Override
            public void onResponse(Call<TestDetailsResponse> call, Response<TestDetailsResponse> response) {
                progressBar.setVisibility(View.GONE);
                // All three checks must pass. Calling equals on the literal is false for a null
                // status instead of throwing, and a non-2xx response, empty body or any other
                // status goes to the failure branch.
                if (response.isSuccessful() && response.body() != null && "success".equals(response.body().status)) {
                    buildNativeUI(response.body().data);
                } else {
                    Toast.makeText(MockTestDetailsActivity.this, "Failed to load details", Toast.LENGTH_SHORT).show();
                    // Closes the screen instead of leaving an empty page, returning the user to
                    // the list.
                    finish();
                }
            }
            @Override
            public void onFailure(Call<TestDetailsResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MockTestDetailsActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void buildNativeUI(TestData data) {
        // Clears the container first, so building a second time replaces the content rather than
        // appending a copy below it.
        dynamicContentContainer.removeAllViews();

        // === 1. Title ===
        TextView tvTitle = new TextView(this);
        tvTitle.setText(data.title);
        tvTitle.setTextSize(24f);
        tvTitle.setTextColor(Color.parseColor("#111827"));
        tvTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        tvTitle.setPadding(0, 0, 0, 24);
        dynamicContentContainer.addView(tvTitle);

        // === 2. Stats Row (Minutes, Questions, Marks) ===
        LinearLayout statsRow = new LinearLayout(this);
        statsRow.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 3 with each card at width 0 and weight 1 gives every stat card one third
        // of the row width.
        statsRow.setWeightSum(3f);
        statsRow.setPadding(0, 0, 0, 32);

        // The int is appended to the emoji prefix, so a duration_minutes of 60 shows as the emoji
        // then "60", with the label "Minutes" beneath it.
        statsRow.addView(createStatCard("⏱ " + data.duration_minutes, "Minutes"));
        statsRow.addView(createStatCard("📝 " + data.total_questions, "Questions"));
        statsRow.addView(createStatCard("🏆 " + data.total_marks, "Marks"));
        dynamicContentContainer.addView(statsRow);

        // === 3. About Test Card ===
        LinearLayout aboutCard = new LinearLayout(this);
        aboutCard.setOrientation(LinearLayout.VERTICAL);
        aboutCard.setPadding(32, 32, 32, 32);
        GradientDrawable aboutBg = new GradientDrawable();
        aboutBg.setColor(Color.WHITE);
        aboutBg.setCornerRadius(24f);
        aboutBg.setStroke(2, Color.parseColor("#E5E7EB"));
        aboutCard.setBackground(aboutBg);

        TextView tvAboutTitle = new TextView(this);
        tvAboutTitle.setText("About This Test");
        tvAboutTitle.setTextSize(16f);
        tvAboutTitle.setTextColor(Color.BLACK);
        tvAboutTitle.setTypeface(null, android.graphics.Typeface.BOLD);
        tvAboutTitle.setPadding(0, 0, 0, 16);
        aboutCard.addView(tvAboutTitle);

        TextView tvDesc = new TextView(this);
        tvDesc.setText(data.description);
        tvDesc.setTextSize(14f);
        tvDesc.setTextColor(Color.parseColor("#4B5563"));
        aboutCard.addView(tvDesc);

        dynamicContentContainer.addView(aboutCard);

        // === 4. Past History Records ===
        if (data.history != null && !data.history.isEmpty()) {
            TextView tvHistoryTitle = new TextView(this);
            // The heading carries the attempt count, so a history of 3 items reads "(3)" at its
            // end. An empty or null history skips the whole section, heading included.
            tvHistoryTitle.setText("📊 Your Previous Records (" + data.history.size() + ")");
            tvHistoryTitle.setTextSize(18f);
            tvHistoryTitle.setTextColor(Color.parseColor("#1F2937"));
            tvHistoryTitle.setTypeface(null, android.graphics.Typeface.BOLD);
            tvHistoryTitle.setPadding(0, 48, 0, 24);
            dynamicContentContainer.addView(tvHistoryTitle);

            for (HistoryItem hist : data.history) {
                LinearLayout histRow = new LinearLayout(this);
                histRow.setOrientation(LinearLayout.HORIZONTAL);
                histRow.setPadding(32, 24, 32, 24);
                histRow.setGravity(Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rowParams.setMargins(0, 0, 0, 16);
                histRow.setLayoutParams(rowParams);

                GradientDrawable rowBg = new GradientDrawable();
                rowBg.setColor(Color.WHITE);
                rowBg.setCornerRadius(24f);
                rowBg.setStroke(4, Color.parseColor("#3B82F6"));
                histRow.setBackground(rowBg);

                // Left side: date & score info
                LinearLayout infoLayout = new LinearLayout(this);
                infoLayout.setOrientation(LinearLayout.VERTICAL);
                // Width 0 with weight 1 makes the info column take all space left over, which
                // pushes the badge added after it to the right edge.
                infoLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

                TextView tvDate = new TextView(this);
                tvDate.setText(hist.created_at);
                tvDate.setTextSize(12f);
                tvDate.setTextColor(Color.parseColor("#9CA3AF"));
                infoLayout.addView(tvDate);

                TextView tvScore = new TextView(this);
                // The score is shown against the test's total_marks, not the item's own total
                // field. A score of 35 on a 50-mark test reads "Score: 35 / 50".
                tvScore.setText("Score: " + hist.score + " / " + data.total_marks);
                tvScore.setTextSize(16f);
                tvScore.setTextColor(Color.BLACK);
                tvScore.setTypeface(null, android.graphics.Typeface.BOLD);
                infoLayout.addView(tvScore);

                histRow.addView(infoLayout);

                // Right badge (PASS/FAIL styling)
                TextView tvBadge = new TextView(this);
                // Reaching the threshold counts as a pass: with passing_marks 40, a score of 40 is
                // PASS and 39 is FAIL. The flag picks the text, text color and background
                // together.
                boolean isPassed = hist.score >= data.passing_marks;
                tvBadge.setText(isPassed ? "PASS" : "FAIL");
                tvBadge.setTextSize(12f);
                tvBadge.setTextColor(Color.parseColor(isPassed ? "#15803D" : "#B91C1C"));
                tvBadge.setTypeface(null, android.graphics.Typeface.BOLD);
                tvBadge.setPadding(24, 8, 24, 8);

                GradientDrawable badgeBg = new GradientDrawable();
                badgeBg.setColor(Color.parseColor(isPassed ? "#DCFCE7" : "#FEE2E2"));
                badgeBg.setCornerRadius(12f);
                tvBadge.setBackground(badgeBg);

                histRow.addView(tvBadge);
                dynamicContentContainer.addView(histRow);
            }
        }

        // Show content and bottom action bar
        contentScrollView.setVisibility(View.VISIBLE);
        // The content and start bar become visible only here, after a successful build. Failure
        // paths close the activity instead.
        bottomActionLayout.setVisibility(View.VISIBLE);

        // Open the exam web view when clicking start exam
        btnStartExam.setOnClickListener(v -> {
            Intent intent = new Intent(MockTestDetailsActivity.this, MockTestViewerActivity.class);
            intent.putExtra("TEST_ID", testId);
            startActivity(intent);
        });
    }

    /**
     * Builds one bordered card with the value above a smaller label. Its width 0 and weight 1 only
     * share space correctly inside a horizontal row such as the stats row, and the 8-unit side
     * margins keep cards apart.
     */
    private LinearLayout createStatCard(String value, String label) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        cardParams.setMargins(8, 0, 8, 0);
        card.setLayoutParams(cardParams);
        card.setPadding(16, 24, 16, 24);

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(24f);
        bg.setStroke(2, Color.parseColor("#E5E7EB"));
        card.setBackground(bg);

        TextView tvVal = new TextView(this);
        tvVal.setText(value);
        tvVal.setTextSize(16f);
        tvVal.setTextColor(Color.BLACK);
        tvVal.setTypeface(null, android.graphics.Typeface.BOLD);
        card.addView(tvVal);

        TextView tvLabel = new TextView(this);
        tvLabel.setText(label);
        tvLabel.setTextSize(10f);
        tvLabel.setTextColor(Color.parseColor("#6B7280"));
        // Shows the label in capitals, so "Minutes" appears as "MINUTES" without changing the
        // passed string.
        tvLabel.setAllCaps(true);
        tvLabel.setTypeface(null, android.graphics.Typeface.BOLD);
        card.addView(tvLabel);

        return card;
    }

    // JSON response models for the test details API
    public static class TestDetailsResponse { public String status; public TestData data; }
    /**
     * Holds the payload that buildNativeUI renders. history may be null or empty, in which case no
     * records section is shown.
     */
    public static class TestData {
        public int id;
        public String title;
        public String description;
        public int duration_minutes;
        public int total_questions;
        public int total_marks;
        public int passing_marks;
        public int price;
        public boolean has_access;
        public List<HistoryItem> history;
    }
    /**
     * One past attempt. score is compared with the test's passing_marks, and created_at is shown
     * exactly as received, with no formatting.
     */
    public static class HistoryItem { public int score; public int total; public int percentage; public String created_at; }
}
