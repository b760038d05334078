/*
 * Shows the device registration screen and reacts to the result of registering. onCreate installs
 * the splash screen, inflates the layout and looks up every required child view by id. If any view
 * is missing it throws; otherwise it builds the binding, gets the ViewModel and makes links in the
 * two policy texts tappable. It then attaches a click handler to the register button and an
 * observer to each of the ViewModel's three LiveData values. The back button is ignored.
 */
package com.renvelia.android.ui.registerdevice;

import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.renvelia.android.R;

import androidx.core.splashscreen.SplashScreen;

import databinding.ActivityRegisterDeviceBinding;

import clicklisteners.AboutSecondaryListener;

import observers.ManageStorageResultCallback;

import androidx.viewbinding.ViewBindings;

import app.scheduling.CallbackAdapter;
import callbacks.ValueCallback;

import base.BaseActivity;

public class RegisterDeviceActivity extends BaseActivity {

    /**
     * Set in onCreate only after every required view is found, so it stays null if onCreate
     * throws.
     */
    public ActivityRegisterDeviceBinding binding;
    public RegisterDeviceViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, as the androidx splash screen library requires, so the
        // splash theme is swapped out before the window is set up.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);

        // Inflated with no parent and not attached; it becomes the window content later through
        // setContentView on the binding root.
        View view = getLayoutInflater().inflate(R.layout.activity_register_device, null, false);
        // Holds the id of the view being looked up, so the failure path after the block can name
        // the view that was missing.
        int id;
        // Each missing view breaks out of this labeled block to the throw below it. Only the path
        // where all views are found reaches the return at the end.
        missingId:
        {
            id = R.id.btnRegister;
            Button btnRegister = (Button) ViewBindings.findChildViewById(view, id);
            if (btnRegister == null) {
                break missingId;
            }
            id = R.id.cbPrivacyPolicy;
            CheckBox cbPrivacyPolicy = (CheckBox) ViewBindings.findChildViewById(view, id);
            if (cbPrivacyPolicy == null) {
                break missingId;
            }
            id = R.id.cbTermsOfUse;
            CheckBox cbTermsOfUse = (CheckBox) ViewBindings.findChildViewById(view, id);
            if (cbTermsOfUse == null) {
                break missingId;
            }
            id = R.id.imgLogoIcon;
            ImageView imgLogoIcon = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imgLogoIcon == null) {
                break missingId;
            }
            id = R.id.layoutRegistering;
            LinearLayout layoutRegistering = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (layoutRegistering == null) {
                break missingId;
            }
            id = R.id.pbRegister;
            ProgressBar pbRegister = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (pbRegister == null) {
                break missingId;
            }
            id = R.id.txtRenveliaDescription;
            TextView txtRenveliaDescription = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtRenveliaDescription == null) {
                break missingId;
            }
            id = R.id.txtPrivacyPolicy;
            TextView txtPrivacyPolicy = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtPrivacyPolicy == null) {
                break missingId;
            }
            id = R.id.txtRegister;
            TextView txtRegister = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtRegister == null) {
                break missingId;
            }
            id = R.id.txtTermsOfUse;
            TextView txtTermsOfUse = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtTermsOfUse == null) {
                break missingId;
            }
            id = R.id.txtWelcomeRenvelia;
            TextView txtWelcomeRenvelia = (TextView) ViewBindings.findChildViewById(view, id);
            if (txtWelcomeRenvelia == null) {
                break missingId;
            }

            // The layout's root is cast to ConstraintLayout, so a different root type would throw
            // ClassCastException here. The views must be passed in the order the binding
            // constructor declares them.
            binding = new ActivityRegisterDeviceBinding((ConstraintLayout) view, btnRegister, cbPrivacyPolicy,
                    cbTermsOfUse, imgLogoIcon, layoutRegistering, pbRegister, txtRenveliaDescription,
                    txtPrivacyPolicy, txtRegister, txtTermsOfUse, txtWelcomeRenvelia);
            // Scoped to this activity, so the same ViewModel instance survives configuration
            // changes such as rotation.
            viewModel = new ViewModelProvider(this).get(RegisterDeviceViewModel.class);
            setContentView(binding.getRoot());

            // LinkMovementMethod lets the link spans in these texts respond to taps. One shared
            // instance serves both views.
            MovementMethod movement = LinkMovementMethod.getInstance();
            binding.txtPrivacyPolicy.setMovementMethod(movement);
            binding.txtTermsOfUse.setMovementMethod(movement);

            binding.btnRegister.setOnClickListener(new AboutSecondaryListener(this, 3));

            // The activity is the lifecycle owner, so these observers get updates only while it is
            // started and are removed when it is destroyed.
            viewModel.registerStatusCode.observe(this, new CallbackAdapter(this, 8));
            viewModel.registrationComplete.observe(this, new ValueCallback(this, 5));
            viewModel.registerErrorMessage.observe(this, new ManageStorageResultCallback(this, 7));
            return;
        }
        // getResourceName returns the full package:type/entry name, which makes the error message
        // point at the exact view.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Because super.onBackPressed is not called, the default action of finishing the activity
     * never runs.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }
}
