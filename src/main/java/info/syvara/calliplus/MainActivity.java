package info.syvara.calliplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.syvara.calliplus.asyntasks.GetCharListTask;
import info.syvara.calliplus.utils.ResourceUtils;

import java.util.List;

/**
 * Looks up the glyphs of a character; a text of several characters is shown in a row, and a tap
 * on one of them looks that one up.
 */
public class MainActivity extends NoAdBaseActivity {
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_TITLE = "title";

    private AutoCompleteTextView searchText;
    private LinearLayout charRow;
    private GridView gridView;

    public static void startActivityWithString(Context context, String text) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    public static void startActivityWithPoemData(Context context, PoemData poem) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TEXT, poem.content);
        intent.putExtra(EXTRA_TITLE, poem.name + " (" + poem.author + ")");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        searchText = (AutoCompleteTextView) findViewById(R.id.search_text);
        charRow = (LinearLayout) findViewById(R.id.char_row);
        gridView = (GridView) findViewById(R.id.gridview);

        findViewById(R.id.btn_search).setOnClickListener(v -> search(searchText.getText().toString()));
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search(v.getText().toString());
            return true;
        });

        Intent intent = getIntent();
        if (intent.getStringExtra(EXTRA_TITLE) != null) {
            setTitle(intent.getStringExtra(EXTRA_TITLE));
        }
        String text = intent.getStringExtra(EXTRA_TEXT);
        if (text != null) {
            searchText.setText(text);
            search(text);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_books:
                showBooks();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showBooks() {
        final List<String[]> books = ResourceUtils.getBooks();
        String[] titles = new String[books.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = books.get(i)[0];
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_books)
                .setItems(titles, (dialog, which) -> openBook(books.get(which)))
                .show();
    }

    /**
     * book is {title, file name, book type}, as ResourceUtils.getBooks lists it.
     */
    private void openBook(String[] book) {
        switch (book[2]) {
            case ResourceUtils.BOOKTYPE_SANXI:
                startActivity(new Intent(this, SanxiListActivity.class));
                break;
            case ResourceUtils.BOOKTYPE_POEM:
                startActivity(new Intent(this, PoemListActivity.class));
                break;
            default:
                CharBookActivity.startActivityWithFile(this, book[0], book[1], book[2]);
        }
    }

    private void search(String text) {
        text = text.trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        charRow.removeAllViews();
        if (text.length() > 1) {
            for (char c : text.toCharArray()) {
                if (!Character.isLetterOrDigit(c)) {
                    continue;
                }
                TextView tv = new TextView(this);
                tv.setText(String.valueOf(c));
                tv.setTextSize(24);
                tv.setPadding(12, 4, 12, 4);
                tv.setOnClickListener(v -> lookUp(c));
                charRow.addView(tv);
            }
        }
        lookUp(text.charAt(0));
    }

    private void lookUp(char c) {
        new GetCharListTask(this, gridView, 1, true).execute(String.valueOf(c));
    }
}
