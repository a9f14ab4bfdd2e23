package com.minerel.academy.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit client over ApiService. The base address is the system property
 * "academy.base.url", so that a run or a test can point the app at this machine.
 */
public class ApiClient {

    public static final String DEFAULT_BASE_URL = "https://academy.example/";

    private static ApiService apiService;
    private static String apiBaseUrl;

    public static String getBaseUrl() {
        return System.getProperty("academy.base.url", DEFAULT_BASE_URL);
    }

    public static synchronized ApiService getApiService() {
        String baseUrl = getBaseUrl();
        if (apiService == null || !baseUrl.equals(apiBaseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            apiService = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they run on the main thread.
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(ApiService.class);
            apiBaseUrl = baseUrl;
        }
        return apiService;
    }
}
