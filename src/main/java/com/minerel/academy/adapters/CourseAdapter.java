/*
 * Binds a list of Course items to card views in a RecyclerView. Locked courses get a red price
 * badge and a buy button; unlocked ones get a green enrolled badge, a progress bar and a continue
 * button. Tapping a card opens CourseViewerActivity at the course's target URL. Tapping the button
 * opens either a details page built from the course id or the target URL, depending on the lock
 * flag. The adapter keeps the caller's list and reads it again on every bind.
 */
package com.minerel.academy.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.minerel.academy.CourseViewerActivity;
import com.minerel.academy.R;
import com.minerel.academy.models.Course;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    private Context context;
    /**
     * Kept as passed to the constructor; getItemCount treats null as an empty list.
     */
    private List<Course> courseList;

    public CourseAdapter(Context context, List<Course> courseList) {
        this.context = context;
        this.courseList = courseList;
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself, while passing
        // parent still applies its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_course_card, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        Course course = courseList.get(position);

        holder.txtCourseTitle.setText(course.getTitle());

        // Only the first tag is shown; a null or empty list hides the tag view so a recycled card
        // does not keep the previous course's tag.
        if (course.getTags() != null && !course.getTags().isEmpty()) {
            holder.txtCategoryTag.setText(course.getTags().get(0));
            holder.txtCategoryTag.setVisibility(View.VISIBLE);
        } else {
            holder.txtCategoryTag.setVisibility(View.GONE);
        }

        // The gray placeholder replaces any thumbnail left from a recycled card while the new
        // image loads.
        Glide.with(context)
                .load(course.getImageUrl())
                .placeholder(android.R.color.darker_gray)
                .into(holder.imgCourseThumbnail);

        // --- PURCHASE LOCK UI LOGIC ---
        if (course.isLocked()) {
            // Both branches set the badge, the progress container and the button, because holders
            // are reused and any view a branch skipped would keep the previous course's state.
            holder.txtPriceLock.setVisibility(View.VISIBLE);
            holder.txtPriceLock.setText(course.getPriceText());
            holder.txtPriceLock.setTextColor(android.graphics.Color.parseColor("#DC2626")); // Red lock badge
            
            holder.progressContainer.setVisibility(View.GONE);
            
            holder.btnViewDetails.setText("🛒 Buy Now");
            holder.btnViewDetails.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#DC2626")));
        } else {
            holder.txtPriceLock.setVisibility(View.VISIBLE);
            holder.txtPriceLock.setText("✅ Enrolled");
            holder.txtPriceLock.setTextColor(android.graphics.Color.parseColor("#10B981")); // Green enrolled badge
            
            holder.progressContainer.setVisibility(View.VISIBLE);
            // Example: a progress of 40 sets the bar to 40 and the label to "40%".
            holder.progressBarCourse.setProgress(course.getProgressPercentage());
            holder.txtProgressPercentage.setText(course.getProgressPercentage() + "%");
            
            holder.btnViewDetails.setText("▶ Continue");
            holder.btnViewDetails.setBackgroundTintList(android.content.res.ColorStateList.valueOf(android.graphics.Color.parseColor("#10B981")));
        }

        // Open the course viewer on click
        holder.itemView.setOnClickListener(v -> {
            // The whole card opens the target URL whatever the lock state; only the button below
            // switches to the details page for locked courses.
            Intent intent = new Intent(context, CourseViewerActivity.class);
            intent.putExtra("TARGET_URL", course.getTargetUrl());
            intent.putExtra("COURSE_TITLE", course.getTitle());
            context.startActivity(intent);
        });

        // The button listener is attached only if the layout provided a btnViewDetails view.
        if (holder.btnViewDetails != null) {
            holder.btnViewDetails.setOnClickListener(v -> {
                Intent intent = new Intent(context, CourseViewerActivity.class);
                // Redirect to View Details or Course page based on lock status
                String lockUrl = course.isLocked() ? "https://academy.example/course_details.php?id=" + course.getId() : course.getTargetUrl();
                // Example: a locked course with id 12 opens course_details.php?id=12, while an
                // unlocked one opens its own target URL.
                intent.putExtra("TARGET_URL", lockUrl);
                intent.putExtra("COURSE_TITLE", course.getTitle());
                context.startActivity(intent);
            });
        }
    }

    @Override
    public int getItemCount() {
        return courseList != null ? courseList.size() : 0;
    }

    /**
     * Looks up each child view once when the card is inflated, so binding reuses the references
     * instead of searching the layout again.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView txtCourseTitle, txtCategoryTag, txtProgressPercentage, btnViewDetails, txtPriceLock;
        ProgressBar progressBarCourse;
        ImageView imgCourseThumbnail;
        android.widget.LinearLayout progressContainer;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            txtCourseTitle = itemView.findViewById(R.id.txtCourseTitle);
            txtCategoryTag = itemView.findViewById(R.id.txtCategoryTag);
            txtProgressPercentage = itemView.findViewById(R.id.txtProgressPercentage);
            txtPriceLock = itemView.findViewById(R.id.txtPriceLock);
            btnViewDetails = itemView.findViewById(R.id.btnViewDetails);
            imgCourseThumbnail = itemView.findViewById(R.id.imgCourseThumbnail);
            progressBarCourse = itemView.findViewById(R.id.progressBarCourse);
            progressContainer = itemView.findViewById(R.id.progressContainer);
        }
    }
}
