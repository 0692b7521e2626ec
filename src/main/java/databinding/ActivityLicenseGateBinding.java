/*
 * Gives the licence gate screen typed fields for the views of activity_license_gate, each found
 * once by id in the private constructor after inflate builds the tree without a parent. The root
 * stays private and is reached through getRoot, and the caller attaches it itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * View binding of res/layout/activity_license_gate.xml: the views that the licence gate uses.
 */
public final class ActivityLicenseGateBinding {
    /**
     * Typed as plain View, unlike the other bindings' roots, so the layout's top element may be
     * any view class without a cast failing.
     */
    private final View rootView;
    public final TextView appMark;
    public final TextView tvSubtitle;
    public final TextInputLayout tilEmail;
    public final TextInputEditText etEmail;
    public final TextInputLayout tilPassword;
    public final TextInputEditText etPassword;
    public final TextInputLayout tilConfirmPassword;
    public final TextView tvError;
    public final TextView tvResetSuccess;
    public final Button btnPrimary;
    public final ProgressBar primaryProgress;
    public final Button btnToggle;
    public final TextView tvForgotPassword;

    /**
     * Each lookup is an unchecked cast: a view of another class under one of these ids throws
     * ClassCastException here, and an id missing from the layout leaves its field null.
     */
    private ActivityLicenseGateBinding(View rootView) {
        this.rootView = rootView;
        appMark = rootView.findViewById(R.id.appMark);
        tvSubtitle = rootView.findViewById(R.id.tvSubtitle);
        tilEmail = rootView.findViewById(R.id.tilEmail);
        etEmail = rootView.findViewById(R.id.etEmail);
        tilPassword = rootView.findViewById(R.id.tilPassword);
        etPassword = rootView.findViewById(R.id.etPassword);
        tilConfirmPassword = rootView.findViewById(R.id.tilConfirmPassword);
        tvError = rootView.findViewById(R.id.tvError);
        tvResetSuccess = rootView.findViewById(R.id.tvResetSuccess);
        btnPrimary = rootView.findViewById(R.id.btnPrimary);
        primaryProgress = rootView.findViewById(R.id.primaryProgress);
        btnToggle = rootView.findViewById(R.id.btnToggle);
        tvForgotPassword = rootView.findViewById(R.id.tvForgotPassword);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityLicenseGateBinding inflate(LayoutInflater inflater) {
        // Because there is no parent, the root's layout size attributes are ignored until it is
        // attached.
        return new ActivityLicenseGateBinding(inflater.inflate(R.layout.activity_license_gate, null, false));
    }
}
