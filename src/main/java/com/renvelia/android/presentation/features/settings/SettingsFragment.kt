/*
 * Builds the settings screen from the app_preferences resource and wires up three entries: about,
 * rate app, and an analyst-account entry. The analyst entry's title and click action depend on
 * whether Renvelia reports this device as linked. That entry is rebuilt at creation, on every
 * resume, and right after an unlink, so the screen shows the current link state after returning
 * from the scanning screen.
 */
package com.renvelia.android.presentation.features.settings

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import com.renvelia.android.R
import com.renvelia.android.presentation.navigation.navigateToAboutActivity
import com.renvelia.android.presentation.navigation.navigateToLinkerAnalystActivity
import com.renvelia.android.presentation.navigation.rateApp
import com.renvelia.sdk_android.Renvelia

class SettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.app_preferences)

        // The `!!` assumes the key string names a preference in app_preferences; if it doesn't,
        // creation throws. Returning true marks the click as handled.
        findPreference<Preference>(getString(R.string.pref_about))!!.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                activity.navigateToAboutActivity()
                return true
            }
        }

        findPreference<Preference>(getString(R.string.pref_rate_app))!!.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
            override fun onPreferenceClick(preference: Preference): Boolean {
                activity.rateApp()
                return true
            }
        }

        // Sets the analyst entry's title and action before the list is first shown.
        refreshAccountLinker()
    }

    override fun onResume() {
        super.onResume()
        // Linking happens in a separate activity, so the state is checked again each time this
        // fragment returns to the foreground.
        refreshAccountLinker()
    }

    private fun refreshAccountLinker() {
        val preference = findPreference<Preference>(getString(R.string.pref_analyst))!!

        // Linked: clicking unlinks the account. Not linked: clicking opens the QR scanning screen.
        // The previous listener is replaced either way.
        if (Renvelia.isAnalyst(preference.context)) {
            preference.setTitle(R.string.pref_title_linked_analyst)
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(clickedPreference: Preference): Boolean {
                    Renvelia.resetAccount(preference.context)
                    // Calling this again right away flips the title and listener to the unlinked
                    // state without waiting for a resume.
                    refreshAccountLinker()
                    return true
                }
            }
        } else {
            preference.setTitle(R.string.pref_title_link_analyst)
            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference): Boolean {
                    activity.navigateToLinkerAnalystActivity()
                    return true
                }
            }
        }
    }

    companion object {

        private const val TAG = "SettingsFragment"

        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
