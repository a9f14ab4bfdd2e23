/*
 * Shows two cards for choosing the Japanese or English CV while two glow views spin in opposite
 * directions. A tap creates a CVBuilderFragment with the chosen type in its arguments and swaps it
 * into the activity's container. The transaction is added to the back stack, so going back from
 * the builder returns here.
 */
package com.minerel.academy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

public class CVSelectionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cv_selection, container, false);

        CardView btnJapaneseCV = view.findViewById(R.id.btnJapaneseCV);
        CardView btnEnglishCV = view.findViewById(R.id.btnEnglishCV);

        View glowRed = view.findViewById(R.id.magicGlowRed);
        View glowBlue = view.findViewById(R.id.magicGlowBlue);

        // Spin the two glows in opposite directions
        startSpinning(glowRed, true);
        startSpinning(glowBlue, false);

        btnJapaneseCV.setOnClickListener(v -> openCvBuilder("japanese"));
        btnEnglishCV.setOnClickListener(v -> openCvBuilder("english"));

        return view;
    }

    private void startSpinning(View glowView, boolean clockwise) {
        if (glowView == null) return;
        glowView.clearAnimation();

        // Counter-clockwise motion comes from animating 360 down to 0 rather than from a negative
        // angle.
        float endAngle = clockwise ? 360f : 0f;
        float startAngle = clockwise ? 0f : 360f;

        RotateAnimation rotate = new RotateAnimation(
                startAngle, endAngle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotate.setDuration(4000); // 4 seconds loop
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        glowView.startAnimation(rotate);
    }

    /**
     * The "CV_TYPE" key and the "japanese"/"english" values must match what CVBuilderFragment
     * reads from its arguments.
     */
    private void openCvBuilder(String cvType) {
        CVBuilderFragment fragment = new CVBuilderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CV_TYPE", cvType);
        fragment.setArguments(bundle);

        // Skips the transaction when the fragment is detached and has no activity to host the
        // builder.
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
