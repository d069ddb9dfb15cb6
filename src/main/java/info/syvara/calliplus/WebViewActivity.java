/*
 * Shows one web page in a full-screen activity, taking the address from an intent extra. The two
 * static starters build a Wiktionary or Wikipedia address and launch the activity, and onCreate
 * hides the action bar and loads the address if one was passed.
 */
package info.syvara.calliplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends NoAdBaseActivity {

    private static final String ARG_URL = "url";
    private static final String WIKDICT_PREFIX_EN = "https://en.m.wiktionary.org/wiki/";
    private static final String WIKDICT_PREFIX_ZH = "https://zh.m.wiktionary.org/wiki/";

    private static final String WIKI_PREFIX_ZH = "https://zh.m.wikipedia.org/wiki/";

    public static void startWikDictionary(Context context, char word) {
        Intent startingIntent = new Intent(context, WebViewActivity.class);
        String localeLang = context.getResources().getConfiguration().locale
                .getLanguage();
        // Only the exact language code "zh" picks the Chinese Wiktionary; any other locale gets
        // the English one, with the char appended directly after the prefix.
        String url = localeLang.equals("zh") ? WIKDICT_PREFIX_ZH
                + word : WIKDICT_PREFIX_EN + word;
        startingIntent.putExtra(ARG_URL, url);
        context.startActivity(startingIntent);
    }

    public static void startWiki(Context context, String term) {
        Intent startingIntent = new Intent(context, WebViewActivity.class);
        // The Chinese wikipedia is always used, whatever the locale. term is appended unencoded.
        String url = WIKI_PREFIX_ZH + term;
        startingIntent.putExtra(ARG_URL, url);
        context.startActivity(startingIntent);
    }

    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        wv = findViewById(R.id.webview);
        getActionBar().hide();

        // With no intent or no url extra, the view stays blank.
        if ((getIntent() != null)
                && (getIntent().getStringExtra(ARG_URL) != null)) {
            wv.loadUrl(getIntent().getStringExtra(ARG_URL));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
