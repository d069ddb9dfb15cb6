/*
 * Adds a single sticky header above a whole grid, showing a title that is then replaced by
 * explanation text fetched in the background. Tapping the header opens WebViewActivity's wiki page
 * for the title. The fetch is started only when a header view is first inflated, and its result is
 * written into that view's text field when it completes.
 */
package info.syvara.calliplus.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersListAdapterWrapper;

import info.syvara.calliplus.R;
import info.syvara.calliplus.WebViewActivity;
import info.syvara.calliplus.network.DataFetcher;

import java.lang.ref.WeakReference;

public class WebViewHeaderGridAdapterWrapper extends StickyGridHeadersListAdapterWrapper {
    String title;
    WeakReference<Activity> activity;

    public WebViewHeaderGridAdapterWrapper(Activity activity,
                                           ListAdapter delegate,
                                           String title) {
        super(delegate);

        this.title = title;
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public int getCountForHeader(int header) {
        // With one header, every item of the delegate falls under it, so the header count is the
        // full count.
        return getCount();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getHeaderView(int header, View convertView, ViewGroup parent) {
        // Setup, click handler and fetch run only for a new view; a recycled header keeps the text
        // already set on it.
        if (convertView == null) {
            convertView = activity.get().getLayoutInflater()
                    .inflate(R.layout.header_webview, null);
            TextView desc = convertView.findViewById(R.id.tvExplain);
            desc.setText(title);
            desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title given to the constructor is used as the wiki lookup term.
                    WebViewActivity.startWiki(WebViewHeaderGridAdapterWrapper.this.activity.get(), title);
                }
            });

            // The task holds the TextView and writes its result into it once the fetch ends.
            new ExplainTextTask(desc).execute(title);
        }
        return convertView;
    }

    @Override
    public int getNumHeaders() {
        return 1;
    }

    private class ExplainTextTask extends AsyncTask<String, Void, String> {
        TextView tv;
        ExplainTextTask(TextView tv) {
            this.tv = tv;
        }

        @Override
        protected String doInBackground(String... params) {
            // The network fetch runs in doInBackground, off the UI thread; onPostExecute then
            // updates the view on the UI thread.
            return new DataFetcher().getExplainTextFromWiki(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty or null result keeps the title and appends a fixed notice to it; any other
            // result replaces the title entirely.
            if (TextUtils.isEmpty(s)) {
                tv.setText(tv.getText() + "：無書法家相關說明");
            } else {
                tv.setText(s);
            }
        }
    }
}
