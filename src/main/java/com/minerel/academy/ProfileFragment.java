/*
 * Lets the signed-in user view and edit their profile. When the view is created, it reads the
 * saved token from the AcademyPrefs preferences and fetches the current profile through ApiClient.
 * It fills the name, phone and bio fields and downloads the photo on a background thread. Picking
 * a new photo decodes it for preview and keeps it as a JPEG Base64 string in a field, which the
 * save action sends with the trimmed text fields. The launcher is registered in onCreate, before
 * any click can launch it, and both network calls are asynchronous Retrofit callbacks that restore
 * the save button's label when they finish.
 */
package com.minerel.academy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.minerel.academy.network.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends Fragment {

    private ImageView btnBack, imgEditProfile;
    private TextView btnChangePhoto, btnSaveProfile;
    private EditText etUsername, etPhone, etBio;
    private ActivityResultLauncher<Intent> imagePickerLauncher;
    private SharedPreferences sharedPreferences;
    /**
     * Stays empty until a photo is picked, so a save without a new photo sends an empty string as
     * the image.
     */
    private String base64ImageString = ""; // Gallery du Photo Base64 ma convert thai ne store thase

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Activity Result API needs registration before the fragment is started, which is why
        // this happens in onCreate and not in a click handler.
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A cancelled pick returns a code other than RESULT_OK, so the preview and the
                    // stored Base64 string stay as they were.
                    if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
                        Uri imageUri = result.getData().getData();
                        processSelectedImage(imageUri);
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        btnBack = view.findViewById(R.id.btnBack);
        imgEditProfile = view.findViewById(R.id.imgEditProfile);
        btnChangePhoto = view.findViewById(R.id.btnChangePhoto);
        btnSaveProfile = view.findViewById(R.id.btnSaveProfile);
        etUsername = view.findViewById(R.id.etUsername);
        etPhone = view.findViewById(R.id.etPhone);
        etBio = view.findViewById(R.id.etBio);

        // The same preferences file supplies the token for both network calls and holds the cached
        // name and avatar keys that a successful save removes.
        sharedPreferences = requireActivity().getSharedPreferences("AcademyPrefs", Context.MODE_PRIVATE);

        btnBack.setOnClickListener(v -> requireActivity().getOnBackPressedDispatcher().onBackPressed());

        btnChangePhoto.setOnClickListener(v -> {
            // ACTION_GET_CONTENT with an image MIME type lets a picker app return a content Uri,
            // which the launcher callback passes to processSelectedImage.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            imagePickerLauncher.launch(intent);
        });

        btnSaveProfile.setOnClickListener(v -> saveProfileData());

        fetchCurrentData(); // Data load karvo

        return view;
    }

    private void fetchCurrentData() {
        // The empty default stands for no stored token; then nothing is fetched and the fields
        // keep their layout values.
        String userToken = sharedPreferences.getString("saved_user_token", "");
        if (userToken.isEmpty()) return;

        // The button label serves as the loading indicator and is reset in both callbacks.
        btnSaveProfile.setText("Loading...");
        ApiClient.getApiService().getProfileData(userToken, "fetch").enqueue(new Callback<HomeFragment.ProfileResponse>() {
            @Override
            public void onResponse(Call<HomeFragment.ProfileResponse> call, Response<HomeFragment.ProfileResponse> response) {
                btnSaveProfile.setText("💾 Save to Database");
                // Fields are filled only when the HTTP call succeeds, a body was parsed and its
                // status reads success; any other reply leaves the fields untouched and shows no
                // message.
                if (response.isSuccessful() && response.body() != null && "success".equals(response.body().status)) {
                    HomeFragment.ProfileData data = response.body().data;

                    // All fields set karo
                    etUsername.setText(data.username);
                    etPhone.setText(data.phone);
                    etBio.setText(data.bio);

                    // Photo load karo native engine thi
                    if (data.profile_pic != null && !data.profile_pic.isEmpty()) {
                        // The stored picture path is joined to the base URL by plain string
                        // concatenation, so it must read correctly when placed right after it.
                        loadNativeImage(ApiClient.getBaseUrl() + data.profile_pic);
                    }
                }
            }
            @Override
            public void onFailure(Call<HomeFragment.ProfileResponse> call, Throwable t) {
                btnSaveProfile.setText("💾 Save to Database");
                // The fragment may already be detached when the failure arrives, so the toast is
                // skipped when there is no context.
                if (getContext() != null) Toast.makeText(getContext(), "Failed to load data", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void processSelectedImage(Uri imageUri) {
        try {
            Context context = getContext();
            if (context == null) return;

            InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
            // decodeStream returns null for data it cannot decode; the preview is then cleared,
            // and the compress call below throws into the catch, which shows the error toast.
            Bitmap loadedBitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            imgEditProfile.setImageBitmap(loadedBitmap); // UI preview dikhao

           // Bitmap ne instantly Base64 Text Code ma compress karo API mate
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 70 of 100 re-encodes every pick as JPEG, dropping any transparency. Base64
            // then grows the bytes by about a third, for example 30,000 bytes become 40,000
            // characters, plus the line breaks that DEFAULT inserts.
            loadedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            base64ImageString = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        } catch (Exception e) {
            Toast.makeText(getContext(), "Error processing image", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveProfileData() {
        String userToken = sharedPreferences.getString("saved_user_token", "");
        String newName = etUsername.getText().toString().trim();
        String newPhone = etPhone.getText().toString().trim();
        String newBio = etBio.getText().toString().trim();

        // Only the name is required; an empty phone or bio is still sent, as an empty string.
        if (newName.isEmpty()) {
            Toast.makeText(getContext(), "Name cannot be empty!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Button loading state activate karo
        btnSaveProfile.setText("Saving...");
        // Disabling the button blocks a second submit until one of the callbacks re-enables it.
        btnSaveProfile.setEnabled(false);
        // The reply may come after the user has left this screen, so its toasts use the app's
        // context.
        Context appContext = requireContext().getApplicationContext();

        // web API call karo retrofit thi
        ApiClient.getApiService().updateProfileData(userToken, "update_profile", newName, newPhone, newBio, base64ImageString).enqueue(new Callback<HomeFragment.ProfileResponse>() {
            @Override
            public void onResponse(Call<HomeFragment.ProfileResponse> call, Response<HomeFragment.ProfileResponse> response) {
                btnSaveProfile.setText("💾 Save to Database");
                btnSaveProfile.setEnabled(true);

                // On success the two cached profile keys are removed, so preferences keep no local
                // copy of the name or avatar path from before this update.
                if (response.isSuccessful() && response.body() != null && "success".equals(response.body().status)) {
                    Toast.makeText(appContext, "✅ Profile Updated Successfully!", Toast.LENGTH_LONG).show();

                    // Cache clear karo
                    sharedPreferences.edit()
                            .remove("local_custom_username")
                            .remove("local_custom_avatar_path")
                            .apply();
                } else {
                    Toast.makeText(appContext, "Update Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<HomeFragment.ProfileResponse> call, Throwable t) {
                btnSaveProfile.setText("💾 Save to Database");
                btnSaveProfile.setEnabled(true);
                Toast.makeText(appContext, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // --- Native URL Engine ---
    private void loadNativeImage(String imageUrl) {
        // Each call gets its own single-thread executor because the URL read must stay off the
        // main thread, where Android throws NetworkOnMainThreadException.
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        // The main-looper Handler carries the bitmap back, since views may only be changed on the
        // UI thread.
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());

        executor.execute(() -> {
            try {
                URL url = new URL(imageUrl);
                InputStream imageStream = url.openStream();
                Bitmap bmp = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                handler.post(() -> imgEditProfile.setImageBitmap(bmp));
            } catch (Exception e) {
                // A failure to open or read the URL is only printed, so the image view keeps
                // whatever it showed before.
                e.printStackTrace();
            }
        });
        // The download already queued still runs; the worker thread ends after it.
        executor.shutdown();
    }
}
