/*
 * Lists mock tests with a search box and category chips, and routes each card to details or
 * checkout. fetchTestsFromApi runs when the view is created and on swipe-to-refresh, and a
 * successful response replaces fullTestList. filterTestsLocally refills displayList from
 * fullTestList using the current query and category, and the adapter reads displayList directly.
 * Search typing, the search key and chip taps all re-run the filter without a network call.
 * setupCategoryChips rebuilds every chip on each selection to update their styles. The nested
 * static classes are the list response shapes.
 */
package com.minerel.academy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.minerel.academy.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MockTestsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerViewTests;
    private ProgressBar progressBar;
    private EditText etSearchTest;
    private LinearLayout categoryChipsContainer;
    private SharedPreferences sharedPreferences;

    private TestAdapter adapter;
    /**
     * fullTestList keeps the last successful result, while displayList is the filtered subset. The
     * adapter holds displayList itself, so it must be cleared and refilled in place, never
     * reassigned.
     */
    private List<MockTestItem> fullTestList = new ArrayList<>();
    private List<MockTestItem> displayList = new ArrayList<>();
    /**
     * Kept trimmed and lowercased. The empty default matches every title, because contains("") is
     * always true.
     */
    private String currentSearchQuery = "";
    private String currentCategory = "All";

    /**
     * Array order is chip order. "All" comes first and matches currentCategory's default, so the
     * first build shows it selected.
     */
    private final String[] categories = {"All", "JLPT N3", "JLPT N2", "SSW", "General"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mock_tests, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerViewTests = view.findViewById(R.id.recyclerViewTests);
        progressBar = view.findViewById(R.id.progressBar);
        etSearchTest = view.findViewById(R.id.etSearchTest);
        categoryChipsContainer = view.findViewById(R.id.categoryChipsContainer);
        sharedPreferences = requireActivity().getSharedPreferences("AcademyPrefs", Context.MODE_PRIVATE);

        recyclerViewTests.setLayoutManager(new LinearLayoutManager(getContext()));
        // Passes the displayList object itself, which is what lets filterTestsLocally update the
        // list shown just by changing that list.
        adapter = new TestAdapter(displayList);
        recyclerViewTests.setAdapter(adapter);

        setupCategoryChips();

        etSearchTest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke with the same normalizing as the editor action below,
                // so both paths give identical results.
                currentSearchQuery = s.toString().trim().toLowerCase();
                filterTestsLocally();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        etSearchTest.setOnEditorActionListener((v, actionId, event) -> {
            // The event is null for IME actions, hence the null check before reading a key code.
            // Returning true consumes the search or Enter action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                currentSearchQuery = etSearchTest.getText().toString().trim().toLowerCase();
                filterTestsLocally();
                return true;
            }
            return false;
        });

        // Pull-to-refresh reuses the same fetch. Every exit path of fetchTestsFromApi stops the
        // refresh spinner.
        swipeRefreshLayout.setOnRefreshListener(this::fetchTestsFromApi);
        fetchTestsFromApi();
    }

    private void setupCategoryChips() {
        // Removes the old chips first, because this method runs again on each selection and would
        // otherwise append a second set.
        categoryChipsContainer.removeAllViews();
        for (String cat : categories) {
            TextView chip = new TextView(getContext());
            chip.setText(cat);
            chip.setTextSize(14f);
            chip.setPadding(40, 16, 40, 16);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 4, 24, 8);
            chip.setLayoutParams(params);

            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(50f);

            // Only the chip equal to currentCategory gets the filled, raised, bold style. All
            // others get the bordered, flat, normal style.
            if (cat.equals(currentCategory)) {
                shape.setColor(Color.parseColor("#10B981"));
                chip.setTextColor(Color.WHITE);
                chip.setElevation(6f);
                chip.setTypeface(null, android.graphics.Typeface.BOLD);
            } else {
                shape.setColor(Color.parseColor("#F3F4F6"));
                shape.setStroke(2, Color.parseColor("#E5E7EB"));
                chip.setTextColor(Color.parseColor("#374151"));
                chip.setElevation(0f);
                chip.setTypeface(null, android.graphics.Typeface.NORMAL);
            }
            chip.setBackground(shape);

            chip.setOnClickListener(v -> {
                // Tapping the chip that is already selected does nothing. Otherwise the new
                // category is stored before the rebuild, so the restyled chips and the filter both
                // see it.
                if (!currentCategory.equals(cat)) {
                    currentCategory = cat;
                    setupCategoryChips();
                    filterTestsLocally();
                }
            });
            categoryChipsContainer.addView(chip);
        }
    }

    private void filterTestsLocally() {
        displayList.clear();
        for (MockTestItem t : fullTestList) {
            // Either field may match. A null description only fails its own half, so a title match
            // still counts.
            boolean matchesSearch = t.title.toLowerCase().contains(currentSearchQuery) ||
                    (t.description != null && t.description.toLowerCase().contains(currentSearchQuery));

            // Matching is a case-insensitive substring test on either category_name or title. For
            // example, the "JLPT N3" chip matches a title "jlpt n3 set 1" even when its
            // category_name differs. "All" skips the test entirely, and "General" also takes the
            // tests without a category, which the cards label "General".
            boolean matchesCategory = currentCategory.equals("All") ||
                    (t.category_name == null && currentCategory.equals("General")) ||
                    (t.category_name != null && t.category_name.toUpperCase().contains(currentCategory.toUpperCase())) ||
                    t.title.toUpperCase().contains(currentCategory.toUpperCase());

            // Both tests must pass. With the query "set 1" and the "SSW" chip, a test titled "SSW
            // Set 1" is kept, while "JLPT N2 Set 1" is dropped.
            if (matchesSearch && matchesCategory) {
                displayList.add(t);
            }
        }
        // The whole list may change at once, so the adapter is told to rebind everything rather
        // than given item positions.
        adapter.notifyDataSetChanged();
    }

    private void fetchTestsFromApi() {
        String token = sharedPreferences.getString("saved_user_token", "");
        // Without a saved token, no request is made, and a pull-to-refresh spinner is stopped.
        if (token.isEmpty()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Shown on pull-to-refresh as well, alongside the refresh spinner, and hidden again in
        // both callbacks.
        progressBar.setVisibility(View.VISIBLE);

        ApiClient.getApiService().getMockTests(token).enqueue(new Callback<MockTestApiResponse>() {
            @Override
            public void onResponse(Call<MockTestApiResponse> call, Response<MockTestApiResponse> response) {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                if (response.isSuccessful() && response.body() != null && "success".equals(response.body().status)) {
                    // The list is replaced only on a "success" response. Any other response keeps
                    // the previous list on screen with no message.
                    fullTestList.clear();
                    // A null data field leaves the list empty, so the filter then shows no cards.
                    if (response.body().data != null) fullTestList.addAll(response.body().data);
                    filterTestsLocally();
                }
            }

            @Override
            public void onFailure(Call<MockTestApiResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // The Toast needs a Context, and getContext is null once the fragment is detached,
                // so the message is skipped then.
                if (getContext() != null) Toast.makeText(getContext(), "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // === Mock test card adapter ===
    private class TestAdapter extends RecyclerView.Adapter<TestAdapter.ViewHolder> {
        /**
         * The same list object as the fragment's displayList, read on every bind and count.
         */
        private final List<MockTestItem> tests;

        public TestAdapter(List<MockTestItem> tests) { this.tests = tests; }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mock_test, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder h, int pos) {
            MockTestItem t = tests.get(pos);

            // Null categories are shown as "General", which is why the filter lets the "General"
            // chip match tests with no category.
            h.tvCategory.setText(t.category_name != null ? t.category_name : "General");
            h.tvTitle.setText(t.title);
            h.tvDuration.setText("⏱ " + t.duration_minutes + " Mins");
            h.tvMarks.setText("🏆 " + t.total_marks + " Marks");

            // has_access decides both the price label and the button's text and tint for each
            // bound card, so recycled views are always fully overwritten.
            if (t.has_access) {
                h.txtPriceLock.setText("✅ Enrolled");
                h.txtPriceLock.setTextColor(Color.parseColor("#10B981"));
                h.btnAction.setText("▶ Start Test");
                h.btnAction.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#10B981")));
            } else {
                h.txtPriceLock.setText("Rs. " + t.price);
                h.txtPriceLock.setTextColor(Color.parseColor("#DC2626"));
                h.btnAction.setText("🛒 Buy Now");
                h.btnAction.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#DC2626")));
            }

            // Tapping the card opens the test details screen
            h.cardBody.setOnClickListener(v -> {
                Intent i = new Intent(getContext(), MockTestDetailsActivity.class);
                i.putExtra("TEST_ID", t.id);
                startActivity(i);
            });

            h.btnAction.setOnClickListener(v -> {
                if (t.has_access) {
                    // Enrolled students go to the test details screen
                    Intent i = new Intent(getContext(), MockTestDetailsActivity.class);
                    i.putExtra("TEST_ID", t.id);
                    startActivity(i);
                } else {
                    // Buy Now opens the checkout page in the course viewer
                    Intent i = new Intent(getContext(), CourseViewerActivity.class);
                    // Without access, the course viewer is sent to the checkout page with this
                    // test's id in the query.
                    i.putExtra("TARGET_URL", "https://academy.example/checkout.php?mock_test_id=" + t.id);
                    startActivity(i);
                }
            });
        }

        @Override public int getItemCount() { return tests.size(); }

        /**
         * Looks up the card's views once per holder so that binding does not search the view tree
         * again. btnAction is a TextView styled as a button.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout cardBody;
            TextView tvCategory, tvTitle, tvDuration, tvMarks, txtPriceLock, btnAction;
            public ViewHolder(@NonNull View v) {
                super(v);
                cardBody = v.findViewById(R.id.cardBody);
                tvCategory = v.findViewById(R.id.txtCategoryTag);
                tvTitle = v.findViewById(R.id.txtTestTitle);
                tvDuration = v.findViewById(R.id.txtDuration);
                tvMarks = v.findViewById(R.id.txtMarks);
                txtPriceLock = v.findViewById(R.id.txtPriceLock);
                btnAction = v.findViewById(R.id.btnAction);
            }
        }
    }

    // API response models
    public static class MockTestApiResponse { public String status; public List<MockTestItem> data; }
    /**
     * One card's data. category_name may be null, which both the filter and the card treat as
     * "General".
     */
    public static class MockTestItem {
        public int id;
        public String title;
        public String description;
        public String category_name;
        public int duration_minutes;
        public int total_marks;
        public int price;
        public boolean has_access;
    }
}
