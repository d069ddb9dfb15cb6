/*
 * Saves a ListPreference's selected value as an int and appends the chosen entry to the summary.
 * Reads convert the stored int back into the string entry value the list matches against. Both
 * setValue overloads keep the summary captured on their first call and add a line made of a
 * localized prefix and the current entry label.
 */
package info.syvara.calliplus.utils;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import info.syvara.calliplus.R;

public class IntListPreference extends ListPreference {
    String currentSummary = null;

    public IntListPreference (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntListPreference (Context context) {
        super(context);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The caller's default is returned only when the key is absent, so the 0 fallback never
        // takes effect.
        return this.getSharedPreferences().contains(getKey()) ?
                String.valueOf(getPersistedInt(0)) : defaultReturnValue;
    }

    @Override
    protected boolean persistString(String value) {
        if (value == null) {
            return false;
        }

        // Entry values must be integer strings; non-numeric text throws NumberFormatException.
        return persistInt(Integer.valueOf(value));
    }
    /**
     * For value 2 the stored entry value is "2", and the summary becomes the captured text, a
     * newline, the prefix, then the label for "2".
     */
    public void setValue(int value) {
        super.setValue("" + value);

        // Captured once, so repeated calls replace the appended line instead of stacking new ones.
        if (currentSummary == null) {
            currentSummary = (String) getSummary();
        }

        String currentSettingText = getContext().getString(R.string.current_setting_prefix);
        setSummary(currentSummary
                + "\n" + currentSettingText + getEntry());
    }

    public void setValue(String value) {
        super.setValue(value);

        if (currentSummary == null) {
            currentSummary = (String) getSummary();
        }

        String currentSettingText = getContext().getString(R.string.current_setting_prefix);
        setSummary(currentSummary + "\n" + currentSettingText + getEntry());
    }
}
