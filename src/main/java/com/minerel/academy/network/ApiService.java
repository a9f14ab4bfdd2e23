/*
 * Declares the Retrofit calls the app makes to the academy server, each returning a Call typed to
 * a response class nested in the screen that uses it. POST methods send form-encoded fields and
 * GET methods send query parameters; every method except login passes the user token.
 * api_profile.php and api_flashcards.php each serve two methods, told apart by the extra fields or
 * by the package_id query. Mock test details and flashcard folders also take a Cache-Control
 * header value chosen by the caller.
 */
package com.minerel.academy.network;

import com.minerel.academy.FlashcardFolderActivity;
import com.minerel.academy.FlashcardsFragment;
import com.minerel.academy.HomeFragment;
import com.minerel.academy.LoginActivity;
import com.minerel.academy.MockTestDetailsActivity;
import com.minerel.academy.MockTestsFragment;
import com.minerel.academy.models.CourseResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime, and these relative paths resolve against the base
 * URL of that Retrofit instance.
 */
public interface ApiService {
    // 1. Dashboard & Profile Endpoints
    @FormUrlEncoded
    @POST("api_dashboard.php")
    Call<HomeFragment.DashboardResponse> getDashboardData(@Field("token") String token);

    /**
     * Posts to the same script as updateProfileData, with the caller supplying the action value.
     */
    @FormUrlEncoded
    @POST("api_profile.php")
    Call<HomeFragment.ProfileResponse> getProfileData(@Field("token") String token, @Field("action") String action);

    /**
     * Adds the editable profile fields to the same form post, with the picture sent as a Base64
     * string field rather than a file upload.
     */
    @FormUrlEncoded
    @POST("api_profile.php")
    Call<HomeFragment.ProfileResponse> updateProfileData(
            @Field("token") String token,
            @Field("action") String action,
            @Field("username") String username,
            @Field("phone") String phone,
            @Field("bio") String bio,
            @Field("profile_pic_base64") String profilePicBase64
    );

    // 2. Daily Goal Update Endpoint
    @FormUrlEncoded
    @POST("api_update_goal.php")
    Call<HomeFragment.GoalResponse> updateDailyGoal(
            @Field("token") String token,
            @Field("goal_minutes") int goalMinutes
    );

    // 3. Mock Tests List Endpoint
    @GET("api_mocktests.php")
    Call<MockTestsFragment.MockTestApiResponse> getMockTests(@Query("token") String token);

    // 4. Mock Test Details Endpoint
    @GET("api_mocktest_details.php")
    Call<MockTestDetailsActivity.TestDetailsResponse> getMockTestDetails(
            @retrofit2.http.Header("Cache-Control") String cacheControl,
            @Query("token") String token,
            @Query("test_id") int testId
    );

    // 5. Course List Fetch Endpoint
    @GET("api_courses.php")
    Call<CourseResponse> getCourses(
            @Query("token") String token,
            @Query("page") int page,
            @Query("limit") int limit,
            @Query("search") String search,
            @Query("category") String category
    );

    // 6. Flashcard Packages List Endpoint
    @GET("api_flashcards.php")
    Call<FlashcardsFragment.FlashcardApiResponse> getFlashcardPackages(@Query("token") String token);

    // 7. Flashcard Folders List Endpoint
    @GET("api_flashcards.php")
    Call<FlashcardFolderActivity.FolderApiResponse> getFlashcardFolders(
            @retrofit2.http.Header("Cache-Control") String cacheControl, // Anti-Cache Header
            @Query("token") String token,
            @Query("package_id") int packageId
    );

    // 8. Login Endpoint
    @FormUrlEncoded
    @POST("api_login.php")
    Call<LoginActivity.LoginResponse> login(@Field("email") String email, @Field("password") String password);
}
