/*
 * Saves an EditTextPreference's text as an int instead of a string. The field shows the persisted
 * int as text, or -1 when none is stored, and saving parses the entered text back to an int.
 */
package info.syvara.calliplus.utils;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class IntEditTextPreference extends EditTextPreference {
    public IntEditTextPreference(Context context) {
        super(context);
    }

    public IntEditTextPreference (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntEditTextPreference (Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        // The caller's default is ignored; -1 stands in whenever no int is stored.
        return String.valueOf(getPersistedInt(-1));
    }

    @Override
    protected boolean persistString(String value) {
        // Non-numeric input, an empty field included, is not stored.
        try {
            // Text outside the int range also throws here and is dropped.
            return persistInt(Integer.valueOf(value));
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
