/*
 * Inflates the about screen, finds each view it needs and throws NullPointerException naming the
 * first one missing. Once every view is found, it builds the binding, fills in the version and
 * device id texts, and resets the click counter and a reusable empty toast. It then attaches click
 * listeners to the logo, terms and privacy views, each given this fragment so it can reach these
 * fields. The device id line needs ApiConfig's keys to be loaded before the view is created.
 */
package com.renvelia.android.ui.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import clicklisteners.AboutActionListener;
import clicklisteners.AboutSecondaryListener;

import com.renvelia.android.R;

import app.maia.ApiConfig;

import databinding.AboutBinding;

import androidx.viewbinding.ViewBindings;

import listeners.AboutLinkListener;

public class AboutFragment extends Fragment {

    /**
     * Set only once every view has been found, so it stays unassigned or stale if lookup fails.
     */
    public AboutBinding binding;
    public int counter;
    public Toast toast;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedBundle) {
        View view = getLayoutInflater().inflate(R.layout.fragment_about, viewGroup, false);

        // Every view of the layout must be present; a missing one is reported by its resource name.
        int missingId;
        // A break leaves the block with missingId still naming the view just looked up; the
        // success path returns from inside, so the throw after the block runs only on a break.
        bind:
        {
            missingId = R.id.btnPrivacy;
            Button btnPrivacy = (Button) ViewBindings.findChildViewById(view, R.id.btnPrivacy);
            if (btnPrivacy == null) {
                break bind;
            }
            missingId = R.id.btnTerms;
            Button btnTerms = (Button) ViewBindings.findChildViewById(view, R.id.btnTerms);
            if (btnTerms == null) {
                break bind;
            }
            missingId = R.id.imgLogo;
            ImageView imgLogo = (ImageView) ViewBindings.findChildViewById(view, R.id.imgLogo);
            if (imgLogo == null) {
                break bind;
            }
            missingId = R.id.txtAboutRenveliaDescription;
            TextView txtAboutRenveliaDescription = (TextView) ViewBindings.findChildViewById(view, R.id.txtAboutRenveliaDescription);
            if (txtAboutRenveliaDescription == null) {
                break bind;
            }
            missingId = R.id.txtDeviceId;
            TextView txtDeviceId = (TextView) ViewBindings.findChildViewById(view, R.id.txtDeviceId);
            if (txtDeviceId == null) {
                break bind;
            }
            missingId = R.id.txtSettingsHeader;
            TextView txtSettingsHeader = (TextView) ViewBindings.findChildViewById(view, R.id.txtSettingsHeader);
            if (txtSettingsHeader == null) {
                break bind;
            }
            missingId = R.id.txtVersion;
            TextView txtVersion = (TextView) ViewBindings.findChildViewById(view, R.id.txtVersion);
            if (txtVersion == null) {
                break bind;
            }

            // Assumes the layout's root view is a ScrollView; any other root type fails here with
            // ClassCastException.
            ScrollView root = (ScrollView) view;
            binding = new AboutBinding(root, btnPrivacy, btnTerms, imgLogo, txtAboutRenveliaDescription,
                    txtDeviceId, txtSettingsHeader, txtVersion);

            // The version string is passed as the format argument of the about_version resource.
            txtVersion.setText(getString(R.string.about_version, "3.5.0"));
            // Throws unless the keys, which hold the device id, were loaded.
            ApiConfig.requireInitialized();
            binding.txtDeviceId.setText(
                    getString(R.string.about_device_id, ApiConfig.apiKeys.deviceIdentifier));
            // Reset on every view creation, since the fragment object can outlive a view it built
            // earlier.
            counter = 0;
            toast = Toast.makeText(requireContext(), "", Toast.LENGTH_SHORT);

            // Each listener is given this fragment and an integer, passed exactly as written.
            binding.imgLogo.setOnClickListener(new AboutActionListener(this, 0));
            binding.btnTerms.setOnClickListener(new AboutSecondaryListener(this, 0));
            binding.btnPrivacy.setOnClickListener(new AboutLinkListener(this, 1));

            return root;
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(view.getResources().getResourceName(missingId)));
    }
}
