/*
 * Shows a four-step onboarding carousel on first launch and goes straight to login on later
 * launches. onCreate checks a flag in shared preferences, starts two endless decorative animations
 * and shows step 1 with loadStep. Next advances currentStep until step 4; after that, Next works
 * like Skip and calls completeIntroAndStart, which clears the flag and opens login.
 */
package com.minerel.academy;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class IntroActivity extends AppCompatActivity {

    private ImageView introGifView;
    private TextView introTitle, introDesc, btnSkip;
    private Button btnNext;

    /**
     * Runs from 1 to 4; loadStep is only ever called with 1 or with this value.
     */
    private int currentStep = 1;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("AcademyPrefs", MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install sees the intro.
        boolean isFirstTime = sharedPreferences.getBoolean("isFirstTimeLaunch", true);

        if (!isFirstTime) {
            startActivity(new Intent(IntroActivity.this, LoginActivity.class));
            finish();
            // Returns before setContentView, so none of the views below exist on this path.
            return;
        }

        setContentView(R.layout.activity_intro);

        introGifView = findViewById(R.id.introGifView);
        introTitle = findViewById(R.id.introTitle);
        introDesc = findViewById(R.id.introDesc);
        btnNext = findViewById(R.id.btnNext);
        btnSkip = findViewById(R.id.btnSkip);

        // ग्लो स्पिनिङ एनिमेसन सुरु
        startSpinning(findViewById(R.id.magicGlowRed));

        // इमेज अप-डाउन फ्लोटिङ लॉजिक
        startFloatingAnimation();

        loadStep(1);

        btnNext.setOnClickListener(v -> {
            // Steps advance one at a time and never go back, so step 4 is the last screen shown
            // before login.
            if (currentStep < 4) {
                currentStep++;
                loadStep(currentStep);
            } else {
                completeIntroAndStart();
            }
        });

        btnSkip.setOnClickListener(v -> completeIntroAndStart());
    }

    private void startSpinning(View targetView) {
        // Guards against a layout that has no glow view; the animation is only decorative.
        if (targetView == null) return;
        targetView.clearAnimation();
        // The view makes one full turn around its centre every 4 seconds at constant speed,
        // repeated without end.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(4000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        targetView.startAnimation(rotate);
    }

    private void startFloatingAnimation() {
        // Moves the image up 40 pixels and back within each 3-second run; REVERSE repetition keeps
        // the motion continuous.
        ObjectAnimator floatAnimator = ObjectAnimator.ofFloat(introGifView, "translationY", 0f, -40f, 0f);
        floatAnimator.setDuration(3000);
        floatAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        floatAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        floatAnimator.start();
    }

    private void loadStep(int step) {
        // The same animation instance is started on all three views so they fade in together.
        Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        introGifView.startAnimation(fadeIn);
        introTitle.startAnimation(fadeIn);
        introDesc.startAnimation(fadeIn);

        if (step == 1) {
            introGifView.setImageResource(R.drawable.ic_intro_cv_builder);
            introTitle.setText("Smart CV Builder 📄");
            introDesc.setText("Create professional Japanese and English CVs instantly with our AI-powered native builder.");
            // The button text is set only at steps 1 and 4. Steps only move forward, so steps 2
            // and 3 keep the "Next" label set at step 1.
            btnNext.setText("Next");
        } else if (step == 2) {
            introGifView.setImageResource(R.drawable.ic_intro_flashcards);
            introTitle.setText("Smart Flashcards 🎴");
            introDesc.setText("Interactive flashcards built with AI to help you master Japanese Kanji effortlessly.");
        } else if (step == 3) {
            introGifView.setImageResource(R.drawable.ic_intro_mocktest);
            introTitle.setText("Real-time Mock Tests ⏱️");
            introDesc.setText("Practice with timed exams and get instant feedback just like the real JLPT environment.");
        } else if (step == 4) {
            introGifView.setImageResource(R.drawable.ic_intro_dashboard);
            introTitle.setText("Track Your Progress 📈");
            introDesc.setText("Monitor your learning goals and see your growth with our intelligent smart dashboard.");
            btnNext.setText("Get Started 🚀");
        }
    }

    private void completeIntroAndStart() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isFirstTimeLaunch", false);
        // apply writes the flag in the background; on the next launch onCreate takes the early
        // exit to login.
        editor.apply();

        Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
        startActivity(intent);
        // Finishing removes the intro from the back stack, so pressing Back on the login screen
        // does not return here.
        finish();
    }
}
