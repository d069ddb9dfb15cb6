package info.syvara.calliplus;

import android.app.Activity;

/**
 * Base of the app's screens.
 */
public class NoAdBaseActivity extends Activity {
}
