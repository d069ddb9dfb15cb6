/*
 * Looks up entries for one character on a background thread and shows them in a list or grid view
 * through an ImageAdapter. doInBackground records the character and asks DataFetcher for its list,
 * and onPostExecute then fills the view on the UI thread. Page 1 replaces the adapter, and later
 * pages are appended to the existing one. When the local-font preference is on, one entry per file
 * in the local font folder is put at the front of the first page, or shown alone if the lookup
 * returns nothing. An optional progress dialog spans the whole load.
 */
package info.syvara.calliplus.asyntasks;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import info.syvara.calliplus.adapters.ImageAdapter;
import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.model.CharDataList;
import info.syvara.calliplus.network.DataFetcher;
import info.syvara.calliplus.utils.EnvironmentInfoUtils;
import info.syvara.calliplus.utils.MyPreferenceManager;

import java.io.File;
import java.lang.ref.WeakReference;

public class GetCharListTask extends AsyncTask<String, Void, CharDataList> {
	private WeakReference<Context> refContext;
	private AbsListView listview;
	private DataFetcher fetcher;
	private int pageNo;
	private boolean showProgress;
	private ProgressDialog progress;
	/**
	 * Set in doInBackground and read afterwards in onPostExecute and addLocalFontChar, so it is
	 * null until the background step has run.
	 */
	private String character;

	public GetCharListTask(Context context, AbsListView listview, int pageNo, boolean showProgress) {
		super();
		// Use WeakReference in order to allow gc,
		// in case the caller is terminated.
		this.refContext = new WeakReference<Context>(context);
		this.listview = listview;
		this.pageNo = pageNo;
		this.showProgress = showProgress;

		fetcher = new DataFetcher();
	}

	@SuppressLint("SdCardPath")
	private void addLocalFontChar(CharDataList list) {
		File directory = new File(EnvironmentInfoUtils.LOCAL_FONT_PATH);

		if (!directory.exists()) {
			return;
		}

		File[] files = directory.listFiles();
		// listFiles returns null when the path cannot be listed, so the null check avoids a crash
		// there.
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					continue;
				}
				CharData data = new CharData();
				data.character = character.charAt(0);
				data.type = CharData.TYPE_FONT;
				data.description = files[i].getName();
				data.url = EnvironmentInfoUtils.LOCAL_FONT_PATH + files[i].getName();
				// Inserting at index 0 puts font entries before fetched ones and reverses their
				// file order, so files a then b end up as b, a.
				list.getList().add(0, data);
				Log.d("Files", "FileName:" + files[i].getName());
			}
		}
	}

	@Override
	protected CharDataList doInBackground(String... params) {
		// Only the first character of the argument is used, so "ab" looks up "a".
		character = params[0].charAt(0) + "";
		return fetcher.getCharListLocally(params[0].charAt(0));
	}

	@Override
	protected void onPostExecute(CharDataList result) {
		if (progress != null && progress.isShowing())
			progress.dismiss();

		if (result == null) {
			// if use local font, show local data
			if (refContext.get() != null && MyPreferenceManager.getInstance().getIsUseLocalFont()) {
				CharDataList fontList = new CharDataList(character.charAt(0));
				addLocalFontChar(fontList);
				// If no font files exist, control falls through to the toast below.
				if (fontList.getList().size() > 0) {
					if (listview instanceof ListView) {
						((ListView) listview).setAdapter(new ImageAdapter(refContext.get(),
								listview, fontList));
					} else if (listview instanceof GridView) {
						((GridView) listview).setAdapter(new ImageAdapter(refContext.get(),
								listview, fontList));

					}
					return;
				}
			}

			Toast.makeText(refContext.get(), "找不到\"" + character + "\"的字帖", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Any page other than 1 is appended, which relies on the view already holding an
		// ImageAdapter from an earlier page 1 load.
		if (result.getCurrentPage() != 1) {
			((ImageAdapter) listview.getAdapter()).appendData(result);
			return;
		}

		if (refContext.get() != null && MyPreferenceManager.getInstance().getIsUseLocalFont()) {
			addLocalFontChar(result);
		}

		if (listview instanceof ListView) {
			((ListView) listview).setAdapter(new ImageAdapter(refContext.get(), listview, result));
		} else if (listview instanceof GridView) {
			((GridView) listview).setAdapter(new ImageAdapter(refContext.get(), listview, result));
		}

	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			// The dialog is created only when showProgress is true, which is why onPostExecute
			// checks it for null.
			progress = new ProgressDialog(refContext.get());
			progress.setMessage("請等待，資料抓取中...");
			progress.setCancelable(false);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.show();
		}
	}

}
