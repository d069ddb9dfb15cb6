/*
 * Shows the preferences defined in the settings XML.
 */
package info.syvara.calliplus;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import info.syvara.calliplus.utils.ColorDialogPreference;
import info.syvara.calliplus.utils.MyPreferenceManager;

/**
 * The settings that MyPreferenceManager reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The colour preference can be found only after this call builds the screen, and its
        // summary is refreshed right after that.
        addPreferencesFromResource(R.xml.settings);
        ((ColorDialogPreference) findPreference(MyPreferenceManager.PREF_HANDWRITING_BGCOLLOR))
                .updateSummary();
    }
}
