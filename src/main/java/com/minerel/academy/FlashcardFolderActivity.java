/*
 * Shows the folders of one flashcard package as a list: onCreate reads the package id and title
 * from the launching intent, and fetchFolders sends the saved token and that id to the API. On a
 * "success" reply it replaces the shared folders list and refreshes FolderAdapter, which binds
 * each row from that same list. A tap on a row opens CourseViewerActivity on that folder's viewer
 * page, with the folder title. Without a saved token or a package id nothing is requested, and the
 * list stays empty.
 */
package com.minerel.academy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minerel.academy.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the folders of the flashcard package in the "PACKAGE_ID" extra. A folder opens its cards
 * in CourseViewerActivity.
 */
public class FlashcardFolderActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private FolderAdapter adapter;
    /**
     * Owned by the activity and read directly by FolderAdapter. Only the reply callback changes
     * it, always as clear, then addAll, then notifyDataSetChanged, so the adapter's count and
     * bindings stay in step.
     */
    private final List<FlashcardFolder> folders = new ArrayList<>();
    /**
     * Zero means no package was passed, because 0 is the default given to getIntExtra;
     * fetchFolders then skips the request.
     */
    private int packageId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_flashcard_folder);

        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        TextView tvPageTitle = findViewById(R.id.tvPageTitle);
        tvPageTitle.setText(getIntent().getStringExtra("PACKAGE_TITLE"));
        progressBar = findViewById(R.id.progressBar);

        RecyclerView recyclerViewFolders = findViewById(R.id.recyclerViewFolders);
        recyclerViewFolders.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FolderAdapter();
        recyclerViewFolders.setAdapter(adapter);

        // The adapter is attached before the fetch starts, because the reply callback calls
        // adapter.notifyDataSetChanged.
        packageId = getIntent().getIntExtra("PACKAGE_ID", 0);
        fetchFolders();
    }

    private void fetchFolders() {
        SharedPreferences preferences = getSharedPreferences("AcademyPrefs", MODE_PRIVATE);
        String token = preferences.getString("saved_user_token", "");
        // A missing token or package id returns before the progress bar is shown, so the spinner
        // is never left visible.
        if (token.isEmpty() || packageId == 0) return;

        progressBar.setVisibility(View.VISIBLE);
        // ApiClient posts callbacks to the main thread, so both callbacks below can touch the
        // views directly.
        ApiClient.getApiService().getFlashcardFolders("no-cache", token, packageId).enqueue(new Callback<FolderApiResponse>() {
            @Override
            public void onResponse(Call<FolderApiResponse> call, Response<FolderApiResponse> response) {
                progressBar.setVisibility(View.GONE);
                // A reply counts only with an HTTP success, a body and status "success"; any other
                // reply, including an error status inside a 2xx body, shows the toast and keeps
                // the old list.
                if (response.isSuccessful() && response.body() != null && "success".equals(response.body().status)) {
                    folders.clear();
                    // A null data field leaves the list empty rather than keeping the previous
                    // folders.
                    if (response.body().data != null) folders.addAll(response.body().data);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(FlashcardFolderActivity.this, "Failed to load folders", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FolderApiResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(FlashcardFolderActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flashcard_folder, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder h, int position) {
            FlashcardFolder f = folders.get(position);
            h.txtFolderTitle.setText(f.title);
            // Example: total_cards 12 shows "📚 12 Cards".
            h.txtFolderSubtitle.setText("📚 " + f.total_cards + " Cards");
            // The listener captures this row's folder f; a recycled holder gets a new listener on
            // each bind, so it always opens its current folder.
            h.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(FlashcardFolderActivity.this, CourseViewerActivity.class);
                // The folder id becomes the folder_id query value, so id 7 ends the address with
                // folder_id=7.
                intent.putExtra("TARGET_URL", "https://academy.example/flashcard_viewer.php?folder_id=" + f.id);
                intent.putExtra("COURSE_TITLE", f.title);
                startActivity(intent);
            });
        }

        @Override public int getItemCount() { return folders.size(); }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtFolderTitle, txtFolderSubtitle;
            ViewHolder(@NonNull View v) {
                super(v);
                txtFolderTitle = v.findViewById(R.id.txtFolderTitle);
                txtFolderSubtitle = v.findViewById(R.id.txtFolderSubtitle);
            }
        }
    }

    // API response models
    public static class FolderApiResponse { public String status; public List<FlashcardFolder> data; }
    public static class FlashcardFolder { public int id; public String title; public int total_cards; }
}
