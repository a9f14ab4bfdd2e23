/*
 * Holds one course as parsed from JSON by Gson, with SerializedName mapping snake_case keys such
 * as image_url and is_locked onto the fields. The getters give the adapter read-only access to the
 * values.
 */
package com.minerel.academy.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Course {
    private int id;
    private String title;
    @SerializedName("image_url")
    private String imageUrl;
    private String description;
    private List<String> tags;
    @SerializedName("progress_percentage")
    private int progressPercentage;
    @SerializedName("target_url")
    private String targetUrl;
    /**
     * If the JSON omits is_locked, the field keeps its default of false, so the course shows as
     * enrolled.
     */
    @SerializedName("is_locked")
    private boolean isLocked;
    @SerializedName("price_text")
    private String priceText;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getImageUrl() { return imageUrl; }
    public String getDescription() { return description; }
    public List<String> getTags() { return tags; }
    public int getProgressPercentage() { return progressPercentage; }
    public String getTargetUrl() { return targetUrl; }
    public boolean isLocked() { return isLocked; }
    public String getPriceText() { return priceText; }
}
