/*
 * Builds the home dashboard: onViewCreated binds the views and preferences, then fetchDashboard
 * loads the user's name, the three counts, today's minutes and the goal. todayMinutes is kept from
 * that reply so that showGoal can redraw the progress when only the goal changes. The goal dialog
 * checks the typed number, updateGoal sends it, and the goal the server returns is passed to
 * showGoal. Pull-to-refresh repeats the fetch, and the three grid buttons switch the activity's
 * bottom navigation to the matching tab.
 */
package com.minerel.academy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.minerel.academy.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dashboard: a greeting, the counts of the user's courses, flashcard packages and mock tests,
 * and today's study minutes against the daily goal, which a tap on the goal changes.
 */
public class HomeFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshHome;
    private TextView tvGreeting, tvCountCourses, tvCountFlashcards, tvCountMocks, tvTodayMins, tvDailyGoal;
    private ProgressBar progressCircle;
    private SharedPreferences sharedPreferences;
    /**
     * Set from the last successful dashboard reply; it stays 0 until then, so a goal saved before
     * the first reply shows 0 minutes.
     */
    private int todayMinutes = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshHome = view.findViewById(R.id.swipeRefreshHome);
        tvGreeting = view.findViewById(R.id.tvGreeting);
        tvCountCourses = view.findViewById(R.id.tvCountCourses);
        tvCountFlashcards = view.findViewById(R.id.tvCountFlashcards);
        tvCountMocks = view.findViewById(R.id.tvCountMocks);
        tvTodayMins = view.findViewById(R.id.tvTodayMins);
        tvDailyGoal = view.findViewById(R.id.tvDailyGoal);
        progressCircle = view.findViewById(R.id.progressCircle);
        // Assigned before the refresh listener and the first fetch, both of which read the token
        // from it.
        sharedPreferences = requireActivity().getSharedPreferences("AcademyPrefs", Context.MODE_PRIVATE);

        swipeRefreshHome.setOnRefreshListener(this::fetchDashboard);
        tvDailyGoal.setOnClickListener(v -> showGoalDialog());
        // Selecting the item fires MainActivity's bottom navigation listener, which replaces the
        // fragment, so these buttons reuse the tab switch instead of adding fragments themselves.
        view.findViewById(R.id.btnGridCourses).setOnClickListener(v -> openTab(R.id.nav_dashboard));
        view.findViewById(R.id.btnGridFlashcards).setOnClickListener(v -> openTab(R.id.nav_flashcards));
        view.findViewById(R.id.btnGridMocks).setOnClickListener(v -> openTab(R.id.nav_tests));

        fetchDashboard();
    }

    private void openTab(int menuItemId) {
        BottomNavigationView bottomNavigation = requireActivity().findViewById(R.id.bottom_navigation);
        bottomNavigation.setSelectedItemId(menuItemId);
    }

    private void fetchDashboard() {
        String token = sharedPreferences.getString("saved_user_token", "");
        // The refresh spinner is stopped even without a token; otherwise a pull-to-refresh would
        // keep spinning.
        if (token.isEmpty()) {
            swipeRefreshHome.setRefreshing(false);
            return;
        }

        ApiClient.getApiService().getDashboardData(token).enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, Response<DashboardResponse> response) {
                swipeRefreshHome.setRefreshing(false);
                // Only a successful reply with status "success" updates the screen; any other
                // reply leaves the old values in place and shows no toast.
                if (response.isSuccessful() && response.body() != null && "success".equals(response.body().status)) {
                    DashboardData data = response.body().data;
                    tvGreeting.setText("Hello, " + data.username + " 👋");
                    tvCountCourses.setText(String.valueOf(data.total_courses));
                    tvCountFlashcards.setText(String.valueOf(data.total_flashcards));
                    tvCountMocks.setText(String.valueOf(data.total_mocks));
                    // Stored before showGoal is called, because showGoal reads this field to
                    // compute the progress.
                    todayMinutes = data.today_minutes;
                    showGoal(data.daily_goal);
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                swipeRefreshHome.setRefreshing(false);
                // getContext() is null once the fragment is detached, for example after the user
                // leaves the tab before the reply arrives; the toast is then skipped.
                if (getContext() != null) Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showGoal(int goalMinutes) {
        tvTodayMins.setText(todayMinutes + " / " + goalMinutes + " min today");
        tvDailyGoal.setText("🎯 Daily goal: " + goalMinutes + " min");
        // An integer percent capped at 100: 45 of 60 minutes gives 4500 / 60 = 75, and 90 of 60
        // gives 150, which is shown as 100. A goal of 0 or less shows 0, so there is no division
        // by zero.
        progressCircle.setProgress(goalMinutes > 0 ? Math.min(100, todayMinutes * 100 / goalMinutes) : 0);
    }

    private void showGoalDialog() {
        EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint("Minutes per day");

        new AlertDialog.Builder(requireContext())
                .setTitle("Daily study goal")
                .setView(input)
                .setPositiveButton("Save", (d, w) -> {
                    String text = input.getText().toString().trim();
                    // An empty field is mapped to 0, so it meets the same refusal as a typed zero;
                    // TYPE_CLASS_NUMBER limits the input to digits.
                    int minutes = text.isEmpty() ? 0 : Integer.parseInt(text);
                    // The refusal returns before updateGoal, so updateGoal only ever receives
                    // positive minutes.
                    if (minutes <= 0) {
                        Toast.makeText(getContext(), "Enter the minutes for your goal", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    updateGoal(minutes);
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void updateGoal(int minutes) {
        String token = sharedPreferences.getString("saved_user_token", "");
        ApiClient.getApiService().updateDailyGoal(token, minutes).enqueue(new Callback<GoalResponse>() {
            @Override
            public void onResponse(Call<GoalResponse> call, Response<GoalResponse> response) {
                if (response.isSuccessful() && response.body() != null && "success".equals(response.body().status)) {
                    // The goal shown is the one the server returns, not the typed one, and
                    // todayMinutes from the last fetch is reused.
                    showGoal(response.body().daily_goal);
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), "Goal update failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GoalResponse> call, Throwable t) {
                if (getContext() != null) Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // API response models, shared with ProfileFragment through ApiService
    public static class DashboardResponse { public String status; public DashboardData data; }
    /**
     * Gson fills these public fields by name, so each name matches a JSON key of the dashboard
     * reply.
     */
    public static class DashboardData {
        public String username;
        public int total_courses;
        public int total_flashcards;
        public int total_mocks;
        public int today_minutes;
        public int daily_goal;
    }
    public static class GoalResponse { public String status; public int daily_goal; }
    public static class ProfileResponse { public String status; public ProfileData data; }
    public static class ProfileData { public String username; public String phone; public String bio; public String profile_pic; }
}
