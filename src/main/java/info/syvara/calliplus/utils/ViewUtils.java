/*
 * Provides a list-building helper and shows the changelog dialog once for each newer installed
 * version. showChangelogDialogCheck compares the app's version code with the code last recorded in
 * the default shared preferences. It then records the new code and opens a dialog that renders the
 * changelog string as HTML in a WebView.
 */
package info.syvara.calliplus.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import info.syvara.calliplus.R;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {
  private final static String PREF_VIEWED_VERSION_CODE = "pref_viewed_version_code";
  /**
   * Copies the arguments into a new ArrayList, which can grow and shrink, unlike the fixed-size
   * list from Arrays.asList.
   */
  public static <T> List<T> asList(T... params) {
    List<T> list = new ArrayList<T>();
    for (int i = 0; i < params.length; i++) {
      list.add(params[i]);
    }
    return list;
  }

  private static void showChangelogDialog(Context context) {
    LayoutInflater inflater = LayoutInflater.from(context);
    View view = inflater.inflate(R.layout.changelogdlg, null);
    WebView webview = view.findViewById(R.id.wv_changelog);
    // The changelog string resource is loaded into the WebView as HTML markup.
    webview.loadData(context.getString(R.string.changelog), "text/html; charset=UTF-8", null);
    new AlertDialog.Builder(context)
        .setTitle(context.getString(R.string.changelog_title))
        .setIcon(android.R.drawable.ic_menu_info_details)
        .setView(view)
        .setNegativeButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            // do nothing - it will close on its own
          }
        }).show();


  }

  // read previous recorded version code from preference
  // get current app version code from app info
  // compare old and new
  public static void showChangelogDialogCheck(Context context) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    int viewedVersionCode = pref.getInt(PREF_VIEWED_VERSION_CODE, 0);

    int newVersionCode = 0;
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      newVersionCode = pInfo.versionCode;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The new code is saved before the dialog shows, so the dialog appears once per upgrade even
    // if it is dismissed at once. Example: with nothing stored, viewed reads 0 and version 12 is
    // greater, so 12 is saved and the dialog shows. If the package lookup failed, newVersionCode
    // stays 0 and no dialog appears.
    if (newVersionCode > viewedVersionCode) {
      SharedPreferences.Editor editor = pref.edit();
      editor.putInt(PREF_VIEWED_VERSION_CODE, newVersionCode);
      editor.commit();
      showChangelogDialog(context);
    }
  }
}
