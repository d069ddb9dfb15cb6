/*
 * Keeps the app's user settings in the default shared preferences, reached through one lazily
 * created instance from getInstance, while search history lives in a separate private preferences
 * file that is opened on each call. Most settings come as a getter with a default and a setter
 * that writes one key and commits it synchronously. Grid and draw types are stored as
 * CalliImageView enum ordinals. The stored ad click timestamp drives a one-day validity check.
 */
package info.syvara.calliplus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.syvara.calliplus.R;
import info.syvara.calliplus.UILApplication;
import info.syvara.calliplus.ui.CalliImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MyPreferenceManager {
  /**
   * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
   */
  private static final long CLICK_VALID_TIME = 24 * 60 * 60 * 1000;

  private static MyPreferenceManager mManager;
  private SharedPreferences pref;

  public static final String PREF_GRID_TYPE = "pref_grid_type";
  public static final String PREF_LARGE_DRAWTYPE = "pref_large_drawtype";
  public static final String PREF_SHOW_GRIDLINE = "pref_show_gridline";
  public static final String PREF_USE_ZHCN = "pref_use_zhcn";
  public static final String PREF_USE_LOCALFONT = "pref_use_localfont";
  public static final String PREF_CHAR_BGCOLLOR = "pref_char_bgcolor";
  public static final String PREF_SELECTED_CHARLIST_BGCOLLOR = "pref_selected_char_bgcolor";
  public static final String PREF_HANDWRITING_BGCOLLOR = "pref_handwriting_bgcolor";
  public static final String PREF_SCREEN_AWAKE = "pref_screen_awake";
  public static final String PREF_SHOW_WARNING = "pref_no_show_warning";
  public static final String PREF_COLUMN_PER_PAGE = "pref_column_per_page";
  public static final String PREF_FILTER = "pref_filter";
  public static final String PREF_AD_CLICK_TS = "pref_ad_click_ts";

  public static final String PREF_SEARCH_HISTORY = "SearchHistory";
  public static final String PREFS_NAME = "SearchHistoryPrefs";
  /**
   * Double-checked creation: the outer null test skips the lock once the instance exists, and the
   * inner test stops two threads that both saw null from building two instances. The
   * UILApplication instance supplies the context.
   */
  public static MyPreferenceManager getInstance() {
    if (mManager == null) {
      synchronized (MyPreferenceManager.class) {
        if (mManager == null) {
          mManager = new MyPreferenceManager(UILApplication.Companion.getInstance());
        }
      }
    }

    return mManager;
  }

  private MyPreferenceManager(Context context) {
    pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
  }

  public void setAdClickTimestamp(long ts) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putLong(PREF_AD_CLICK_TS, ts);
    // commit writes synchronously on the calling thread, and every setter in this class ignores
    // its boolean result.
    editor.commit();
  }

  public long getAdClickTimestamp() { return pref.getLong(PREF_AD_CLICK_TS, 0); }

  /**
   * A stored 0 means no click was recorded and counts as invalid. Example: a click at T is valid
   * at T + 23 h (82,800,000 ≤ 86,400,000) and invalid at T + 25 h. A stored time later than now
   * gives a negative difference and counts as valid.
   */
  public boolean isAdClickStillValid() {
    long previousClickTs = getAdClickTimestamp();
    long currentClickTs = System.currentTimeMillis();

    return previousClickTs != 0 && currentClickTs - previousClickTs <= CLICK_VALID_TIME;
  }

  /**
   * Reads from the separate SearchHistoryPrefs file, not the default preferences. It returns a new
   * LinkedHashSet so callers can change it without touching the set SharedPreferences holds, and
   * gives an empty set when nothing is saved.
   */
  public LinkedHashSet<String> getSearchHistory() {

    SharedPreferences settings = UILApplication.Companion.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    Set<String> stringSet = settings.getStringSet(PREF_SEARCH_HISTORY, new LinkedHashSet<String>());

    return new LinkedHashSet<>(stringSet);
  }

  public void saveSearchHistory(final Set<String> set) {
    SharedPreferences.Editor editor = UILApplication.Companion.getInstance()
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    // Replaces the whole stored set under one key, so callers must pass the full history and not
    // only new entries.
    editor.putStringSet(PREF_SEARCH_HISTORY, set);

    editor.commit();
  }

  public String getFilteredAuthorString() {
    return pref.getString(PREF_FILTER, null);
  }

  /**
   * Returns null, not an empty list, when no filter is stored or the stored value is the empty
   * string. The text is split on commas with no trimming, so "A, B" yields "A" and " B".
   */
  public List<String> getFilteredAuthors() {
    String authorsString = getFilteredAuthorString();
    if (authorsString == null || authorsString.equals("")) {
      return null;
    }

    String[] authors = authorsString.split(",");
    return new ArrayList<>(Arrays.asList(authors));
  }

  /**
   * Stores the comma-joined string as given; getFilteredAuthors does the splitting on read.
   */
  public void setFilteredAuthors(final String authors) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putString(PREF_FILTER, authors);
    editor.commit();
  }

  public void setColumnPerPage(final int number) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(PREF_COLUMN_PER_PAGE, number);
    editor.commit();
  }

  /**
   * Defaults to 3 columns when never set.
   */
  public int getColumnPerPage() { return pref.getInt(PREF_COLUMN_PER_PAGE, 3); }

  public void setShowWarning(boolean isShow) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(PREF_SHOW_WARNING, isShow);
    editor.commit();
  }

  /**
   * Defaults to true, so the warning shows until false is stored through setShowWarning.
   */
  public boolean getShowWarning() {
    return pref.getBoolean(PREF_SHOW_WARNING, true);
  }

  /**
   * No setter in this class writes this key, so the value is true unless it is written elsewhere.
   */
  public boolean getIsScreenAwake() {
    return pref.getBoolean(PREF_SCREEN_AWAKE, true);
  }
  public int getHandwritingBGColor() {
    return pref.getInt(PREF_HANDWRITING_BGCOLLOR, 0);
  }
  public void setHandwritingBGColor(final int value) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(PREF_HANDWRITING_BGCOLLOR, value);
    editor.commit();
  }

  /**
   * The default comes from the char_bg colour resource and is looked up on every call. getInt
   * returns it only when the key is missing.
   */
  public int getCharBGColor() {
    int defaultColor = UILApplication.Companion.getInstance().getResources().getColor(R.color.char_bg);
    return pref.getInt(PREF_CHAR_BGCOLLOR, defaultColor);
  }
  public int getSelectedCharBGColor() {
    int defaultColor = UILApplication.Companion.getInstance().getResources().getColor(R.color.selected_char_bg);
    return pref.getInt(PREF_SELECTED_CHARLIST_BGCOLLOR, defaultColor);
  }

  public boolean getIsUseLocalFont() {
    return pref.getBoolean(PREF_USE_LOCALFONT, false);
  }
  public void setIsUseLocalFont(boolean use) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(PREF_USE_LOCALFONT, use);
    editor.commit();
  }
  public boolean getIsUseZhCN() {
    return pref.getBoolean(PREF_USE_ZHCN, false);
  }
  public void setIsUseZhCN(boolean use) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(PREF_USE_ZHCN, use);
    editor.commit();
  }

  public boolean getIsShowGridLine() {
    return pref.getBoolean(PREF_SHOW_GRIDLINE, true);
  }
  public void setIsShowGridLine(boolean show) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putBoolean(PREF_SHOW_GRIDLINE, show);
    editor.commit();
  }

  /**
   * Stored as a CalliImageView.GRID_TYPE ordinal, with GRID_9 as the default. Reordering that
   * enum's constants would change what saved values mean.
   */
  public int getGridType() {
    return pref.getInt(PREF_GRID_TYPE, CalliImageView.GRID_TYPE.GRID_9.ordinal());
  }

  /**
   * Stored as a DRAW_TYPE ordinal, with NORMAL as the default; setLargeDrawType takes the same int
   * form.
   */
  public int getLargeDrawType() {
    return pref.getInt(PREF_LARGE_DRAWTYPE, CalliImageView.DRAW_TYPE.NORMAL.ordinal());
  }

  public void setLargeDrawType(int type) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(PREF_LARGE_DRAWTYPE, type);
    editor.commit();
  }

  public void setGridType(int type) {
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(PREF_GRID_TYPE, type);
    editor.commit();
  }
}
