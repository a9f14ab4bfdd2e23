/*
 * Shows the user's flashcard packages as a scrollable list that a search box and a row of category
 * chips can narrow. onViewCreated wires the views and calls fetchPackagesFromApi, which uses the
 * saved token to load every package into fullPackageList. filterPackagesLocally then copies the
 * matching packages into displayList, which the adapter reads directly. Typing in the search box,
 * tapping a chip and each successful reload all rerun that same filter, so the current query and
 * category survive a refresh. Tapping a row opens the package when the user has access, or a
 * checkout page otherwise.
 */
package com.minerel.academy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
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

import com.bumptech.glide.Glide;
import com.minerel.academy.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlashcardsFragment extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerViewPackages;
    private ProgressBar progressBar;
    private EditText etSearchPackage;
    private LinearLayout categoryChipsContainer;
    
    private PackageAdapter adapter;
    /**
     * Holds every package from the last successful response; only fetchPackagesFromApi replaces
     * its contents, and filtering never changes it.
     */
    private List<FlashcardPackage> fullPackageList = new ArrayList<>();
    /**
     * The adapter is given this same list object, so it must be cleared and refilled in place,
     * never reassigned; after a reassignment the adapter would keep showing the old list.
     */
    private List<FlashcardPackage> displayList = new ArrayList<>();
    
    private SharedPreferences sharedPreferences;
    
    // Search & Category States
    private String currentSearchQuery = "";
    /**
     * A chip shows as selected only when this equals one of the labels in categories; the value
     * "All" turns the category test off.
     */
    private String currentCategory = "All";
    /**
     * Chip labels in display order. Apart from "All", each label is matched as a case-insensitive
     * substring of a package title, not against a separate category field.
     */
    private final String[] categories = {"All", "JLPT N3", "JLPT N2", "SSW", "Daily"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flashcards, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerViewPackages = view.findViewById(R.id.recyclerViewPackages);
        progressBar = view.findViewById(R.id.progressBar);
        etSearchPackage = view.findViewById(R.id.etSearchPackage);
        categoryChipsContainer = view.findViewById(R.id.categoryChipsContainer);

        // The login token that fetchPackagesFromApi reads is stored in this preferences file.
        sharedPreferences = requireActivity().getSharedPreferences("AcademyPrefs", Context.MODE_PRIVATE);

        recyclerViewPackages.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PackageAdapter(displayList);
        recyclerViewPackages.setAdapter(adapter);

        // 1. क्याटेगोरी चिपहरूको डिनामिक रेंडरिङ
        setupCategoryChips();

        // 2. सर्च टेक्स्ट-वाचरले नेटवर्क कल नगरी लोकल रूपमा फिल्टर गर्छ
        etSearchPackage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is trimmed and lowercased because filterPackagesLocally lowercases
                // titles and descriptions before comparing; typing "  Kanji " gives the query
                // "kanji".
                currentSearchQuery = s.toString().trim().toLowerCase();
                filterPackagesLocally();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        // The keyboard search action or an Enter key reapplies the current text and consumes the
        // event. Other actions return false so the default handling still runs.
        etSearchPackage.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                currentSearchQuery = etSearchPackage.getText().toString().trim().toLowerCase();
                filterPackagesLocally();
                return true;
            }
            return false;
        });

        // 3. स्वाइप टु रिफ्रेश लॉजिक
        swipeRefreshLayout.setOnRefreshListener(this::fetchPackagesFromApi);

        // 4. सर्भर बाट प्याकेजहरू तान्नुहोस्
        fetchPackagesFromApi();
    }

    private void setupCategoryChips() {
        // Clearing the old chips first lets a click rebuild the whole row with the new selection
        // colours instead of adding a second set.
        categoryChipsContainer.removeAllViews();
        for (String cat : categories) {
            TextView chip = new TextView(getContext());
            chip.setText(cat);
            chip.setTextSize(14);
            chip.setPadding(40, 16, 40, 16);
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 24, 0);
            chip.setLayoutParams(params);
            
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(50f);
            
            // Only the chip equal to currentCategory gets the filled background and white text;
            // every other chip gets the muted style.
            boolean isSelected = cat.equals(currentCategory);
            shape.setColor(Color.parseColor(isSelected ? "#6D28D9" : "#F3F4F6"));
            chip.setBackground(shape);
            
            if (isSelected) {
                chip.setTextColor(Color.WHITE);
            } else {
                chip.setTextColor(Color.parseColor("#374151"));
            }

            chip.setOnClickListener(v -> {
                // Tapping the chip that is already selected does nothing, which skips a needless
                // rebuild and refilter.
                if (!currentCategory.equals(cat)) {
                    currentCategory = cat;
                    setupCategoryChips(); // Re-render UI selections
                    filterPackagesLocally();
                }
            });
            categoryChipsContainer.addView(chip);
        }
    }

    /**
     * Rebuilds displayList from fullPackageList, keeping only packages that pass both the search
     * test and the category test.
     */
    private void filterPackagesLocally() {
        displayList.clear();
        for (FlashcardPackage p : fullPackageList) {
            // An empty query matches every title, because any string contains the empty string, so
            // clearing the box shows every package in the chosen category.
            boolean matchTitle = p.title.toLowerCase().contains(currentSearchQuery);
            // A null description counts as no match rather than failing; the package can still
            // pass on its title.
            boolean matchDesc = p.description != null && p.description.toLowerCase().contains(currentSearchQuery);
            boolean matchesSearch = matchTitle || matchDesc;
            
            // Example: with "JLPT N2" selected, a title "Complete jlpt n2 Vocabulary" passes
            // because both sides are uppercased before the substring test, while a title that
            // mentions only N3 is hidden.
            boolean matchesCategory = currentCategory.equals("All") || p.title.toUpperCase().contains(currentCategory.toUpperCase());
            
            if (matchesSearch && matchesCategory) {
                displayList.add(p);
            }
        }
        // The whole list is refreshed because filtering can add and remove rows at any position.
        adapter.notifyDataSetChanged();
    }

    private void fetchPackagesFromApi() {
        String savedToken = sharedPreferences.getString("saved_user_token", "");
        // With no saved token, no request is made. The pull-to-refresh spinner is stopped so it
        // does not keep turning, and the progress bar never appears.
        if (savedToken.isEmpty()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // The Retrofit call runs asynchronously. Each callback first hides the progress bar and
        // stops the refresh spinner, so neither indicator stays on however the call ends.
        ApiClient.getApiService().getFlashcardPackages(savedToken).enqueue(new Callback<FlashcardApiResponse>() {
            @Override
            public void onResponse(Call<FlashcardApiResponse> call, Response<FlashcardApiResponse> response) {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);

                // Only an HTTP success with a body whose status is "success" replaces the list;
                // any other answer leaves the packages already loaded untouched.
                if (response.isSuccessful() && response.body() != null && "success".equals(response.body().status)) {
                    fullPackageList.clear();
                    // A successful answer with null data empties the list, so the screen then
                    // shows no packages.
                    if (response.body().data != null) {
                        fullPackageList.addAll(response.body().data);
                    }
                    // Reapplies the current search and category to the fresh data, so the user's
                    // filters survive a refresh.
                    filterPackagesLocally();
                }
            }

            @Override
            public void onFailure(Call<FlashcardApiResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // getContext is checked because the fragment may no longer be attached by the time
                // the call fails.
                if (getContext() != null) Toast.makeText(getContext(), "Showing cached offline data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {
        /**
         * This is the fragment's displayList itself, so the changes made by filterPackagesLocally
         * appear once notifyDataSetChanged is called.
         */
        private final List<FlashcardPackage> packages;

        public PackageAdapter(List<FlashcardPackage> packages) {
            this.packages = packages;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flashcard_package, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Rows are recycled, so the badge, button text and tint are set in both branches
            // below; otherwise a row could keep them from its previous package.
            FlashcardPackage p = packages.get(position);

            holder.tvTitle.setText(p.title);
            // For example, a total_cards of 25 is shown as "📚 25 Cards".
            holder.tvCards.setText("📚 " + p.total_cards + " Cards");
            
            if (p.image_url != null && !p.image_url.isEmpty()) {
                Glide.with(holder.itemView.getContext()).load(p.image_url)
                        .placeholder(android.R.color.darker_gray).into(holder.imgView);
            } else {
                // A load still pending from the row's previous package must not land here.
                Glide.with(holder.itemView.getContext()).clear(holder.imgView);
                holder.imgView.setImageResource(android.R.color.transparent);
                holder.imgView.setBackgroundColor(Color.parseColor("#E5E7EB"));
            }

            if (p.has_access) {
                holder.tvBadge.setText("✅ Enrolled");
                holder.tvBadge.setTextColor(Color.parseColor("#10B981"));
                holder.btnAction.setText("▶ Open");
                holder.btnAction.setBackgroundTintList(android.content.res.ColorStateList.valueOf(Color.parseColor("#10B981")));
            } else {
                // price is an integer, so a price of 500 reads "🔒 Rs. 500".
                holder.tvBadge.setText("🔒 Rs. " + p.price);
                holder.tvBadge.setTextColor(Color.parseColor("#DC2626"));
                holder.btnAction.setText("🛒 Buy Now");
                holder.btnAction.setBackgroundTintList(android.content.res.ColorStateList.valueOf(Color.parseColor("#DC2626")));
            }

            // The action captures this row's package. Both listeners are replaced on every bind,
            // so a recycled row always acts on its current package.
            Runnable clickAction = () -> {
                if (p.has_access) {
                    Intent intent = new Intent(getContext(), FlashcardFolderActivity.class);
                    // The folder screen receives the package id and title as extras.
                    intent.putExtra("PACKAGE_ID", p.id);
                    intent.putExtra("PACKAGE_TITLE", p.title);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), CourseViewerActivity.class);
                    // A locked package opens its checkout page, keyed by the package id, inside
                    // the in-app web viewer.
                    String checkoutUrl = "https://academy.example/checkout.php?type=flashcard&id=" + p.id;
                    intent.putExtra("TARGET_URL", checkoutUrl);
                    startActivity(intent);
                }
            };

            // Tapping anywhere on the row or on the action button runs the same action.
            holder.itemView.setOnClickListener(v -> clickAction.run());
            holder.btnAction.setOnClickListener(v -> clickAction.run());
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imgView;
            TextView tvTitle, tvCards, tvBadge, btnAction;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                imgView = itemView.findViewById(R.id.imgPackageThumbnail);
                tvTitle = itemView.findViewById(R.id.txtPackageTitle);
                tvCards = itemView.findViewById(R.id.txtTotalCards);
                tvBadge = itemView.findViewById(R.id.txtBadge);
                btnAction = itemView.findViewById(R.id.btnAction);
            }
        }
    }

    /**
     * A plain data holder filled from the list response. The filter and the row binding call
     * methods on title with no null check, so every package is expected to have a title.
     */
    public static class FlashcardPackage {
        public int id;
        public String title;
        public String description;
        public int price;
        public int total_cards;
        public boolean has_access;
        public String image_url;
    }

    /**
     * Wraps the package list response; this screen reads only status and data.
     */
    public static class FlashcardApiResponse {
        public String status;
        public String view_mode;
        public List<FlashcardPackage> data;
    }
}
