/*
 * Runs a multi-step CV form inside a ViewFlipper: personal details and a photo, then education,
 * work and certificate rows, a 30-second processing screen, and a success screen that turns the
 * inputs into an HTML résumé and hands it to the Android print framework. The photo URI set by the
 * picker gates the first Next button and is read again when the PDF is built. The cvType argument
 * hides kana and SSW fields in the form and blanks the kana values in the output. The row
 * containers are filled by addDynamicRow and read back by buildRowsHtml. The countdown timer is
 * cancelled on back navigation and when the view is destroyed.
 */
package com.minerel.academy;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds its view references in fields so that the setup, navigation and output methods can share
 * them after onCreateView has wired everything.
 */
public class CVBuilderFragment extends Fragment {

    private ViewFlipper stepFlipper;
    private ProgressBar cvProgressBar;
    private TextView tvStepIndicator, tvCountdownTimer;
    private ImageView ivProfilePhoto;
    /**
     * Only "english" hides fields, but kana is read only for exactly "japanese", so a value such
     * as "other" shows the kana fields yet leaves them blank in the HTML.
     */
    private String cvType = "japanese";
    /**
     * Each container holds only rows built by addDynamicRow; buildRowsHtml depends on that row
     * layout.
     */
    private LinearLayout containerEdu, containerWork, containerCert;
    /**
     * Null until Start is first pressed; each press replaces it with a new running timer.
     */
    private CountDownTimer generationTimer;

    // Stores the photo selected by the user
    private Uri selectedImageUri = null;

    // Native Image Picker Launcher
    private final ActivityResultLauncher<String> imagePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(),
            uri -> {
                // A cancelled picker delivers null, which keeps any earlier selection instead of
                // clearing it.
                if (uri != null) {
                    selectedImageUri = uri;
                    ivProfilePhoto.setImageURI(uri);
                }
            }
    );

    /**
     * Fragments are recreated through a public no-argument constructor, so the CV type must travel
     * in the arguments Bundle rather than a constructor parameter.
     */
    public CVBuilderFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cv_builder, container, false);
        // Read before handleCVTypeDifferences, which needs the final value to decide what to hide.
        if (getArguments() != null) cvType = getArguments().getString("CV_TYPE", "japanese");

        // Runs first because the later setup calls use the container and flipper fields it
        // assigns.
        initViews(view);
        setupSpinners(view);
        handleCVTypeDifferences(view);
        setupNavigation(view);
        setupDynamicRows(view);

        // The callback is scoped to the view lifecycle, so it goes away with the view and is not
        // stacked up on each recreation.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // At the first step the callback disables itself before re-dispatching, so the
                // press goes to the activity's default handling instead of coming back here.
                if (stepFlipper != null && stepFlipper.getDisplayedChild() > 0) prevStep();
                else { setEnabled(false); requireActivity().onBackPressed(); }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending ticks and onFinish from driving the flipper and text views after they are
        // gone.
        if (generationTimer != null) generationTimer.cancel();
    }

    private void initViews(View view) {
        stepFlipper = view.findViewById(R.id.stepFlipper);
        cvProgressBar = view.findViewById(R.id.cvProgressBar);
        tvStepIndicator = view.findViewById(R.id.tvStepIndicator);
        tvCountdownTimer = view.findViewById(R.id.tvCountdownTimer);
        ivProfilePhoto = view.findViewById(R.id.ivProfilePhoto);

        view.findViewById(R.id.btnUploadPhoto).setOnClickListener(v -> imagePickerLauncher.launch("image/*"));

        TextView tvDob = view.findViewById(R.id.tvDob);
        // The picked date is written into this TextView, and generateNativeCV later reads that
        // text as the date of birth.
        tvDob.setOnClickListener(v -> showDatePicker(tvDob));

        containerEdu = view.findViewById(R.id.containerEdu);
        containerWork = view.findViewById(R.id.containerWork);
        containerCert = view.findViewById(R.id.containerCert);

        // 4-second spinning for both loading views
        View glowProgress = view.findViewById(R.id.magicGlowProcessing);
        View glowSuccess = view.findViewById(R.id.magicGlowSuccess);

        // Both glows start turning at creation even though they sit on later steps, so they are
        // already moving when those screens appear.
        startSpinning(glowProgress);
        startSpinning(glowSuccess);

        // Sets the initial "Step 1 of N" text and bar before any navigation.
        updateProgress();
    }

    // Unified Spinner Logic
    private void startSpinning(View glowView) {
        // Tolerates a layout that lacks the glow view.
        if (glowView == null) return;
        // Clears any running animation so restarting does not stack animations on the same view.
        glowView.clearAnimation();

        // Pivots at half the view's own width and height, so it rotates around its centre.
        RotateAnimation rotate = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotate.setDuration(4000); // 4 seconds loop
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        glowView.startAnimation(rotate);
    }

    private void setupSpinners(View view) {
        // Index 0 is a placeholder and is selected by default, so "Select Gender" reaches the CV
        // unless the user changes it.
        String[] genders = {"Select Gender", "Male", "Female"};
        Spinner spinnerGender = view.findViewById(R.id.spinnerGender);
        spinnerGender.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, genders));

        String[] spouseOptions = {"Spouse: No (無)", "Spouse: Yes (有)"};
        Spinner spinnerSpouse = view.findViewById(R.id.spinnerSpouse);
        spinnerSpouse.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, spouseOptions));
    }

    private void handleCVTypeDifferences(View view) {
        // Hiding uses GONE, so the fields also give up their layout space.
        if ("english".equals(cvType)) {
            view.findViewById(R.id.layoutKatakanaName).setVisibility(View.GONE);
            view.findViewById(R.id.layoutAddressKana).setVisibility(View.GONE);
            view.findViewById(R.id.layoutSSWFields).setVisibility(View.GONE);
        }
    }

    private void setupNavigation(View view) {
        // Only the first step is gated, and only on the photo; the other steps advance without
        // checks.
        view.findViewById(R.id.btnNext1).setOnClickListener(v -> {
            if (selectedImageUri == null) {
                Toast.makeText(getContext(), "Please upload a photo first!", Toast.LENGTH_SHORT).show();
                return;
            }
            nextStep();
        });

        view.findViewById(R.id.btnBack2).setOnClickListener(v -> prevStep());
        view.findViewById(R.id.btnNext2).setOnClickListener(v -> nextStep());
        view.findViewById(R.id.btnBack3).setOnClickListener(v -> prevStep());
        view.findViewById(R.id.btnNext3).setOnClickListener(v -> nextStep());
        view.findViewById(R.id.btnBack4).setOnClickListener(v -> prevStep());
        // Start leads to the processing screen and its timer; Download builds and prints the CV.
        view.findViewById(R.id.btnStartProcess).setOnClickListener(v -> startGenerationTimer());
        view.findViewById(R.id.btnDownloadFinal).setOnClickListener(v -> generateNativeCV());
    }

    private void setupDynamicRows(View view) {
        view.findViewById(R.id.btnAddEdu).setOnClickListener(v -> addDynamicRow(containerEdu, "School Name - [入学/卒業]"));
        view.findViewById(R.id.btnAddWork).setOnClickListener(v -> addDynamicRow(containerWork, "Company Details - [入社/退社]"));
        view.findViewById(R.id.btnAddCert).setOnClickListener(v -> addDynamicRow(containerCert, "Certificate - [合格]"));

        // Start with one empty education row and one empty work row for the user to fill in
        addDynamicRow(containerEdu, "School Name - [入学/卒業]");
        // The certificate container starts empty and gets rows only through its Add button.
        addDynamicRow(containerWork, "Company Details - [入社/退社]");
    }

    /**
     * Builds a row whose children are, in order, the year field, the description field and a
     * delete button; buildRowsHtml reads children 0 and 1 as EditTexts, so this order must not
     * change.
     */
    private void addDynamicRow(LinearLayout container, String hint) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, 8, 0, 8);

        EditText etYear = new EditText(getContext());
        etYear.setHint("YYYY-MM");
        etYear.setTextSize(14);
        etYear.setBackgroundResource(R.drawable.rounded_input);
        etYear.setPadding(24, 24, 24, 24);
        // Width 0 with weight 1 against the description's weight 2 splits the row's free width
        // about 1:2.
        etYear.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        EditText etDesc = new EditText(getContext());
        etDesc.setHint(hint);
        etDesc.setTextSize(14);
        etDesc.setBackgroundResource(R.drawable.rounded_input);
        etDesc.setPadding(24, 24, 24, 24);
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f);
        descParams.setMargins(16, 0, 16, 0);
        etDesc.setLayoutParams(descParams);

        Button btnDelete = new Button(getContext());
        btnDelete.setText("X");
        btnDelete.setTextColor(Color.RED);
        btnDelete.setBackgroundColor(Color.TRANSPARENT);
        // The lambda captures this row, so each X button removes only its own row.
        btnDelete.setOnClickListener(v -> container.removeView(row));

        row.addView(etYear); row.addView(etDesc); row.addView(btnDelete);
        container.addView(row);
    }

    private void nextStep() {
        // Both directions use the same slide animations.
        stepFlipper.setInAnimation(getContext(), android.R.anim.slide_in_left);
        stepFlipper.setOutAnimation(getContext(), android.R.anim.slide_out_right);
        stepFlipper.showNext();
        updateProgress();
    }

    private void prevStep() {
        // Leaving the processing screen stops its timer, so it cannot move the flipper later.
        if (generationTimer != null) generationTimer.cancel();
        stepFlipper.setInAnimation(getContext(), android.R.anim.slide_in_left);
        stepFlipper.setOutAnimation(getContext(), android.R.anim.slide_out_right);
        stepFlipper.showPrevious();
        updateProgress();
    }

    private void updateProgress() {
        // For example, the second of six children gives "Step 2 of 6" and a progress value of 200
        // / 6 = 33 after integer division.
        int currentStep = stepFlipper.getDisplayedChild() + 1;
        int totalSteps = stepFlipper.getChildCount();
        tvStepIndicator.setText("Step " + currentStep + " of " + totalSteps);
        cvProgressBar.setProgress((currentStep * 100) / totalSteps);
    }

    private void showDatePicker(TextView tvResult) {
        Calendar c = Calendar.getInstance();
        // The listener's month is zero-based and is not zero-padded: 5 March 2004 becomes
        // "2004-3-5".
        DatePickerDialog dialog = new DatePickerDialog(requireContext(),
                (view, year, month, day) -> tvResult.setText(year + "-" + (month + 1) + "-" + day),
                c.get(Calendar.YEAR) - 20, c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void startGenerationTimer() {
        // Shows the processing screen before the timer starts, so the first tick already has a
        // visible target.
        nextStep(); // Go to Processing Screen
        // Counts down 30 seconds with one tick per second and then moves on to the success screen.
        generationTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long m) {
                // Integer division drops the remainder: 29500 ms remaining shows "29".
                if(tvCountdownTimer != null) tvCountdownTimer.setText(String.valueOf(m / 1000));
            }
            public void onFinish() { nextStep(); } // Go to Success Screen
        }.start();
    }

    // ================= NATIVE PDF PRINTING =================
    private void generateNativeCV() {
        // The button is disabled until printPdf's page callback restores it, which blocks repeated
        // presses while the page loads.
        Button btnFinalDownload = getView().findViewById(R.id.btnDownloadFinal);
        btnFinalDownload.setText("Opening PDF...");
        btnFinalDownload.setEnabled(false);

        // Each value is escaped with htmlEncode because it is concatenated straight into HTML
        // markup.
        String name = TextUtils.htmlEncode(((EditText) getView().findViewById(R.id.etFullName)).getText().toString().trim());
        String kana = "japanese".equals(cvType) ? TextUtils.htmlEncode(((EditText) getView().findViewById(R.id.etKanaName)).getText().toString().trim()) : "";
        String dob = ((TextView) getView().findViewById(R.id.tvDob)).getText().toString();
        String gender = ((Spinner) getView().findViewById(R.id.spinnerGender)).getSelectedItem().toString();
        String phone = TextUtils.htmlEncode(((EditText) getView().findViewById(R.id.etPhone)).getText().toString());
        String address = TextUtils.htmlEncode(((EditText) getView().findViewById(R.id.etAddress)).getText().toString());
        String addressKana = "japanese".equals(cvType) ? TextUtils.htmlEncode(((EditText) getView().findViewById(R.id.etAddressKana)).getText().toString().trim()) : "";
        // Newlines become <br> after escaping, so these tags are not escaped themselves.
        String motivation = TextUtils.htmlEncode(((EditText) getView().findViewById(R.id.etMotivation)).getText().toString()).replace("\n", "<br>");

        // Stays empty if reading the photo fails, which leaves the image tag with an empty source
        // while the rest of the CV still prints.
        String photoBase64 = "";

        // Any failure while opening, decoding or cropping the photo is only logged, and generation
        // continues without it.
        try {
            InputStream is = getContext().getContentResolver().openInputStream(selectedImageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Center-crop to a 3:4 portrait ratio
            int newWidth, newHeight;
            // Compares width/height with 3/4 by cross-multiplying in integers: 1200×1200 gives
            // 4800 > 3600, so the crop is 900×1200 with x = 150 and y = 0; 600×1000 gives 2400 ≤
            // 3000, so it is 600×800 with x = 0 and y = 100.
            if (width * 4 > height * 3) {
                newHeight = height; newWidth = (height * 3) / 4;
            } else {
                newWidth = width; newHeight = (width * 4) / 3;
            }
            int x = (width - newWidth) / 2;
            int y = (height - newHeight) / 2;
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, x, y, newWidth, newHeight);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            // A data URI puts the image inside the HTML, so the page needs no base URL or file
            // access.
            photoBase64 = "data:image/jpeg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only rows whose year and description are both non-empty appear in the output.
        String eduRows = buildRowsHtml(containerEdu);
        String workRows = buildRowsHtml(containerWork);
        String certRows = buildRowsHtml(containerCert);

        String finalHtml = buildJapaneseCvHtml(name, kana, dob, gender, address, addressKana, phone, photoBase64, eduRows, workRows, certRows, motivation);

        printPdf(finalHtml, btnFinalDownload);
    }

    /**
     * Skips any child that is not a LinearLayout and casts children 0 and 1 of each row to
     * EditText, as addDynamicRow arranges them. Escaping does not change whether a string is
     * empty, so the emptiness check gives the same result as on the raw text.
     */
    private String buildRowsHtml(LinearLayout container) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof LinearLayout) {
                LinearLayout row = (LinearLayout) child;
                String y = TextUtils.htmlEncode(((EditText) row.getChildAt(0)).getText().toString());
                String d = TextUtils.htmlEncode(((EditText) row.getChildAt(1)).getText().toString());
                if (!y.isEmpty() && !d.isEmpty()) {
                    sb.append("<tr><td style='text-align: center;'>").append(y).append("</td><td style='padding-left: 10px;'>").append(d).append("</td></tr>");
                }
            }
        }
        return sb.toString();
    }

    /**
     * The same Japanese layout is used for both CV types; the values arrive already escaped for
     * HTML.
     */
    private String buildJapaneseCvHtml(String name, String kana, String dob, String gender, String address, String addressKana, String phone, String photoBase64, String eduRows, String workRows, String certRows, String motivation) {
        // The header date uses the device's default locale format at the moment of generation; the
        // 3cm × 4cm photo box matches the 3:4 crop.
        return "<!DOCTYPE html><html><head><meta charset='UTF-8'><style>" +
                "body { font-family: 'sans-serif'; padding: 20px; color: black; }" +
                "table { width: 100%; border-collapse: collapse; border: 1px solid black; margin-bottom: 15px; font-size: 13px; }" +
                "td, th { border: 1px solid black; padding: 8px; }" +
                "</style></head><body>" +
                "<div style='display: flex; justify-content: space-between; align-items: flex-end; margin-bottom: 10px;'>" +
                "<h1 style='letter-spacing: 10px; margin: 0;'>履歴書</h1><div>" + DateFormat.getDateInstance().format(new Date()) + " 現在</div></div>" +
                "<table><tr><td style='width: 75%; vertical-align: top;'><div style='font-size: 10px; border-bottom: 1px dotted #ccc; margin-bottom: 5px;'>フリガナ: " + kana + "</div>" +
                "<div style='font-size: 22px; font-weight: bold; margin-bottom: 15px;'>氏名: " + name + "</div>" +
                "<div style='text-align: center;'>生年月日: " + dob + " (" + gender + ")</div></td>" +
                "<td style='width: 25%; text-align: center; vertical-align: middle;'><img src='" + photoBase64 + "' style='width: 3cm; height: 4cm; object-fit: cover; border: 1px solid #ccc;'/></td></tr></table>" +
                "<table><tr><td style='width: 15%; font-size: 10px; text-align: center;'>フリガナ<br>" + addressKana + "<br><br>現住所</td>" +
                "<td style='width: 55%; font-size: 14px;'>" + address + "</td>" +
                "<td style='width: 30%; text-align: center;'>電話: <br>" + phone + "</td></tr></table>" +
                "<table><tr><th style='width: 15%;'>年 / 月</th><th>学歴・職歴</th></tr>" +
                "<tr><td colspan='2' style='text-align:center; font-weight:bold; letter-spacing:5px;'>学 歴</td></tr>" + eduRows +
                "<tr><td colspan='2' style='text-align:center; font-weight:bold; letter-spacing:5px;'>職 歴</td></tr>" + workRows + "</table>" +
                "<table><tr><th style='width: 15%;'>年 / 月</th><th>免許・資格</th></tr>" + certRows + "</table>" +
                "<table><tr><th style='background: #eef8ee;'>志望の動機、特技、自己PRなど</th></tr>" +
                "<tr><td style='height: 100px; vertical-align: top;'>" + motivation + "</td></tr></table>" +
                "</body></html>";
    }

    /**
     * Loads the HTML into a WebView that is never attached to the layout, and waits for loading to
     * finish before creating a print adapter from it.
     */
    private void printPdf(String html, Button btnFinal) {
        WebView webView = new WebView(getContext());
        // The base URL is null, so the page depends only on the inline CSS and the embedded
        // data-URI image.
        webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
                String jobName = "SampleAcademy_CV";
                PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter(jobName);
                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                // A4 landscape is only the starting setting; the system print dialog lets the user
                // change it or save the result as a PDF.
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4.asLandscape());
                printManager.print("SampleAcademy_CV_Document", printAdapter, builder.build());

                // Restore the download button
                btnFinal.setText("📥 Download PDF Now");
                // Runs right after the print dialog is requested, not after the user completes or
                // cancels the job.
                btnFinal.setEnabled(true);
            }
        });
    }
}
