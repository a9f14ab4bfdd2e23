/*
 * Shows a paged list of courses fetched from the server with the stored token, filtered by a
 * search query and one of four fixed categories. Search, pull-to-refresh and chip taps reset to
 * page 1 and replace the list, while scrolling to the bottom asks for the next page and appends
 * it. The fields currentPage, currentSearchQuery, currentCategory and isLoading carry request
 * state between these triggers and the response callback, and latestCall makes sure only the
 * newest request's reply is used. A missing token, or a reply with code 401, clears the token and
 * opens the login screen.
 */
package com.minerel.academy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.minerel.academy.adapters.CourseAdapter;
import com.minerel.academy.models.Course;
import com.minerel.academy.models.CourseResponse;
import com.minerel.academy.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CoursesFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerViewCourses;
    private ProgressBar progressBar;
    private LinearLayout emptyStateLayout;

    private EditText etSearchCourse;
    private LinearLayout categoryChipsContainer;

    private CourseAdapter courseAdapter;
    /**
     * Changed in place only, and the adapter is notified after each change.
     */
    private List<Course> courseList = new ArrayList<>();
    private SharedPreferences sharedPreferences;

    private int currentPage = 1;
    /**
     * Page size sent with every request.
     */
    private final int limitPerPage = 10;
    private String currentSearchQuery = "";
    private String currentCategory = "All";
    /**
     * Blocks scroll-triggered page loads while a request is in flight. Only a reply to latestCall
     * sets it back to false.
     */
    private boolean isLoading = false;
    // Only the latest request's reply is shown; an earlier one may belong to another search or
    // category.
    private Call<CourseResponse> latestCall;

    /**
     * Array order is chip order; "All" matches the starting currentCategory, so the first chip
     * starts selected.
     */
    private final String[] categories = {"All", "JLPT N3", "SSW Food Service", "Mock Tests"};

    public CoursesFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_courses, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerViewCourses = view.findViewById(R.id.recyclerViewCourses);
        progressBar = view.findViewById(R.id.progressBar);
        emptyStateLayout = view.findViewById(R.id.emptyStateLayout);
        etSearchCourse = view.findViewById(R.id.etSearchCourse);
        categoryChipsContainer = view.findViewById(R.id.categoryChipsContainer);

        // Reads the same preference file and token key the course viewer uses.
        sharedPreferences = requireActivity().getSharedPreferences("AcademyPrefs", Context.MODE_PRIVATE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerViewCourses.setLayoutManager(layoutManager);

        courseAdapter = new CourseAdapter(getContext(), courseList);
        recyclerViewCourses.setAdapter(courseAdapter);

        setupCategoryChips();

        // 🔹 Search Bar: keyboard search / enter action
        etSearchCourse.setOnEditorActionListener((v, actionId, event) -> {
            // Fires on the keyboard's search action or on a hardware Enter key press. The query is
            // taken only here, trimmed, and not on each typed character; returning true consumes
            // the event.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                currentSearchQuery = etSearchCourse.getText().toString().trim();
                currentPage = 1;
                fetchCoursesFromServer(true);
                return true;
            }
            return false;
        });

        // 🔹 Pull to Refresh
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A refresh keeps the current query and category and only restarts at page 1.
            currentPage = 1;
            fetchCoursesFromServer(true);
        });

        recyclerViewCourses.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are checked. The next page is requested once the last item
                // is on screen: with 10 items, first visible position 4 and 6 visible children, 4
                // + 6 >= 10 requests page 2.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    if (!isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                        currentPage++;
                        fetchCoursesFromServer(false);
                    }
                }
            }
        });

        fetchCoursesFromServer(true);
    }

    private void setupCategoryChips() {
        // Rebuilds every chip so the selected styling follows currentCategory.
        categoryChipsContainer.removeAllViews();
        for (String category : categories) {
            TextView chip = new TextView(getContext());
            chip.setText(category);
            chip.setTextSize(14);
            // Padding, margins and corner radius here are raw pixels, not dp.
            chip.setPadding(40, 16, 40, 16);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 4, 24, 8);
            chip.setLayoutParams(params);

            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(50);

            if (category.equals(currentCategory)) {
                shape.setColor(Color.parseColor("#DC2626"));
                chip.setTextColor(Color.WHITE);
                chip.setElevation(6);
                chip.setTypeface(null, android.graphics.Typeface.BOLD);
            } else {
                shape.setColor(Color.parseColor("#F3F4F6"));
                shape.setStroke(2, Color.parseColor("#E5E7EB"));
                chip.setTextColor(Color.parseColor("#374151"));
                chip.setElevation(0);
                chip.setTypeface(null, android.graphics.Typeface.NORMAL);
            }

            chip.setBackground(shape);
            chip.setOnClickListener(v -> {
                // Tapping the chip that is already selected does nothing. Otherwise the list is
                // emptied before the fetch, so the old category's items do not show while loading.
                if (!currentCategory.equals(category)) {
                    currentCategory = category;
                    setupCategoryChips();
                    currentPage = 1;
                    courseList.clear();
                    courseAdapter.notifyDataSetChanged();
                    fetchCoursesFromServer(true);
                }
            });

            categoryChipsContainer.addView(chip);
        }
    }

    private void fetchCoursesFromServer(boolean isInitialOrRefresh) {
        // Only initial or refresh loads show the spinner and hide the empty state; page loads rely
        // on isLoading alone.
        if (isInitialOrRefresh) {
            progressBar.setVisibility(View.VISIBLE);
            emptyStateLayout.setVisibility(View.GONE);
        }
        isLoading = true;

        String userToken = sharedPreferences.getString("saved_user_token", "");
        // With no token, no request is made and the user is sent to login.
        if (userToken.isEmpty()) {
            performNativeLogout();
            return;
        }

        Call<CourseResponse> call = ApiClient.getApiService().getCourses(userToken, currentPage, limitPerPage, currentSearchQuery, currentCategory);
        // Recorded before enqueue, so any reply compares against the newest request.
        latestCall = call;

        call.enqueue(new Callback<CourseResponse>() {
            @Override
            public void onResponse(@NonNull Call<CourseResponse> call, @NonNull Response<CourseResponse> response) {
                // Replies to older requests are dropped without touching isLoading or any view.
                if (call != latestCall) return;
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                if (response.isSuccessful() && response.body() != null) {
                    CourseResponse body = response.body();
                    // A 401 code inside a successful HTTP reply still ends the session.
                    if (body.getCode() == 401) {
                        performNativeLogout();
                        return;
                    }

                    // Any status other than "success" leaves the list unchanged; only the loading
                    // indicators are cleared.
                    if ("success".equals(body.getStatus())) {
                        List<Course> fetchedCourses = body.getData();

                        // පිටුව 1කට එන විට පමණක් පරණ දත්ත පොකුරු වලට පිළිස්සීම වැළැක්වීමට ලැයිස්තුව සුරයි
                        if (isInitialOrRefresh) {
                            courseList.clear();
                        }

                        if (fetchedCourses != null && !fetchedCourses.isEmpty()) {
                            courseList.addAll(fetchedCourses);
                        }

                        courseAdapter.notifyDataSetChanged();
                        // The empty state follows the whole list, so an empty later page keeps the
                        // earlier items and hides the empty state.
                        emptyStateLayout.setVisibility(courseList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CourseResponse> call, @NonNull Throwable t) {
                if (call != latestCall) return;
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // The failed page is asked for again on the next scroll.
                if (!isInitialOrRefresh) currentPage--;
                emptyStateLayout.setVisibility(courseList.isEmpty() ? View.VISIBLE : View.GONE);
                // The fragment may be detached by the time the reply arrives, so the toast is
                // skipped without a context.
                if (getContext() != null) Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void performNativeLogout() {
        // When detached from an activity, nothing happens, and the token is kept.
        if (getActivity() != null) {
            sharedPreferences.edit().remove("saved_user_token").apply();
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        }
    }
}
