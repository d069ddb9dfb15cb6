/*
 * Looks up the glyphs of a character and collects chosen glyphs on a horizontal practice sheet,
 * which can be saved as a named list or printed. search trims the text and records it in the
 * stored history. For text longer than one character it lays out one tappable view per letter or
 * digit, then looks up the first character. lookUp remembers that character for the dictionary
 * action and passes it to GetCharListTask, which fills the grid. Result-cell taps come back over
 * the event bus and are added to the sheet.
 */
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.syvara.calliplus.adapters.BetterFilterArrayAdapter;
import info.syvara.calliplus.adapters.ImageRVAdapter;
import info.syvara.calliplus.asyntasks.GetCharListTask;
import info.syvara.calliplus.events.ShowCharEvent;
import info.syvara.calliplus.printing.CalliPrintDocumentAdapter;
import info.syvara.calliplus.utils.MyPreferenceManager;
import info.syvara.calliplus.utils.ResourceUtils;
import info.syvara.calliplus.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;

/**
 * Looks up the glyphs of a character; a text of several characters is shown in a row, and a tap
 * on one of them looks that one up. Tapped glyphs make a practice sheet to save or print.
 */
public class MainActivity extends NoAdBaseActivity {
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_TITLE = "title";

    private AutoCompleteTextView searchText;
    private LinearLayout charRow;
    private GridView gridView;
    /**
     * The practice sheet: save and print both read its char list, and the clear action resets it.
     */
    private ImageRVAdapter sheetAdapter;
    /**
     * The last character looked up; it stays 0 until the first search, which keeps the dictionary
     * action from opening anything before then.
     */
    private char lastChar;

    public static void startActivityWithString(Context context, String text) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    /**
     * The poem's full text becomes the search, so each of its characters gets a tap target, and
     * its name and author become the title.
     */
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
        searchText = findViewById(R.id.search_text);
        charRow = findViewById(R.id.char_row);
        gridView = findViewById(R.id.gridview);

        RecyclerView sheet = findViewById(R.id.selected_list);
        sheet.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sheet.setBackgroundColor(MyPreferenceManager.getInstance().getSelectedCharBGColor());
        sheetAdapter = new ImageRVAdapter();
        sheet.setAdapter(sheetAdapter);
        // a chosen glyph swiped up or down leaves the sheet
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.UP | ItemTouchHelper.DOWN) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                // Drag flags are 0, so no move is ever accepted; only swiping is active.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Either swipe direction removes the glyph at the holder's current adapter
                // position.
                sheetAdapter.remove(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(sheet);

        findViewById(R.id.btn_search).setOnClickListener(v -> search(searchText.getText().toString()));
        // Only the keyboard's search action starts a search; returning false for other actions
        // leaves them to default handling.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            search(v.getText().toString());
            return true;
        });

        loadSearchHistory();
        ViewUtils.showChangelogDialogCheck(this);

        Intent intent = getIntent();
        // Only startActivityWithPoemData sets a title; other starts keep the default title, which
        // print later uses as the document title.
        if (intent.getStringExtra(EXTRA_TITLE) != null) {
            setTitle(intent.getStringExtra(EXTRA_TITLE));
        }
        String text = intent.getStringExtra(EXTRA_TEXT);
        // Text passed in is put into the field and searched at once, as if it had been typed.
        if (text != null) {
            searchText.setText(text);
            search(text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a column count changed in SettingsActivity takes effect on
        // return.
        gridView.setNumColumns(MyPreferenceManager.getInstance().getColumnPerPage());
    }

    /**
     * Earlier searches are offered as suggestions in the search field.
     */
    private void loadSearchHistory() {
        // The history set is copied into a list for the adapter, so each new history entry means
        // building a new adapter.
        searchText.setAdapter(new BetterFilterArrayAdapter(this,
                android.R.layout.simple_dropdown_item_1line,
                new ArrayList<>(MyPreferenceManager.getInstance().getSearchHistory())));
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
            case R.id.action_save:
                askSaveName();
                return true;
            case R.id.action_print:
                askPrint();
                return true;
            case R.id.action_clear:
                sheetAdapter.reset();
                return true;
            case R.id.action_dictionary:
                if (lastChar != 0) {
                    WebViewActivity.startWikDictionary(this, lastChar);
                }
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A tapped glyph of the results goes on the practice sheet.
     */
    @Subscribe
    public void onShowCharEvent(ShowCharEvent event) {
        sheetAdapter.add(event.data);
    }

    private void askSaveName() {
        final EditText name = new EditText(this);
        // OK saves the sheet's current list under the typed name; cancel saves nothing.
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_save)
                .setView(name)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> ResourceUtils
                        .saveCharToFile(this, name.getText().toString(), sheetAdapter.getCharlist()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks the size, then filled or outline, and prints the sheet.
     */
    private void askPrint() {
        // The chosen row of print_sizes is used as an index into CHAR_SIZE, so that array must
        // list the sizes in the enum's order. In print_fills, row 0 means filled and any other row
        // means outline.
        final CalliPrintDocumentAdapter.CHAR_SIZE[] sizes = CalliPrintDocumentAdapter.CHAR_SIZE.values();
        new AlertDialog.Builder(this)
                .setTitle(R.string.action_print)
                .setItems(R.array.print_sizes, (dialog, size) -> new AlertDialog.Builder(this)
                        .setTitle(R.string.action_print)
                        .setItems(R.array.print_fills, (fillDialog, fill) -> print(sizes[size], fill == 0))
                        .show())
                .show();
    }

    private void print(CalliPrintDocumentAdapter.CHAR_SIZE size, boolean isFilled) {
        String title = getTitle().toString();
        // The sheet list is copied, so later changes to the sheet do not alter a print job that
        // has already been built.
        CalliPrintDocumentAdapter.printWithAdapter(this, title, new CalliPrintDocumentAdapter(this,
                new ArrayList<>(sheetAdapter.getCharlist()), title, size, isFilled));
    }

    private void showBooks() {
        final List<String[]> books = ResourceUtils.getBooks();
        String[] titles = new String[books.size()];
        for (int i = 0; i < titles.length; i++) {
            // Element 0 of each entry is its title, and the dialog's row index maps straight back
            // to the same entry.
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
                // Any other type, such as a rule, none or user book, opens CharBookActivity with
                // its title, file name and type.
                CharBookActivity.startActivityWithFile(this, book[0], book[1], book[2]);
        }
    }

    private void search(String text) {
        text = text.trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Set<String> history = MyPreferenceManager.getInstance().getSearchHistory();
        // Set.add returns false for text already in the history, so the store and the suggestions
        // are updated only for new searches.
        if (history.add(text)) {
            MyPreferenceManager.getInstance().saveSearchHistory(history);
            loadSearchHistory();
        }
        charRow.removeAllViews();
        // A single character gets no row; its glyphs are simply looked up.
        if (text.length() > 1) {
            for (char c : text.toCharArray()) {
                // Example: for 春眠，不覺 the comma is skipped and four tappable characters are shown.
                if (!Character.isLetterOrDigit(c)) {
                    continue;
                }
                TextView tv = new TextView(this);
                tv.setText(String.valueOf(c));
                tv.setTextSize(24);
                tv.setPadding(12, 4, 12, 4);
                // Each pass of the loop has its own c, so each view looks up its own character.
                tv.setOnClickListener(v -> lookUp(c));
                charRow.addView(tv);
            }
        }
        // The first character of the trimmed text is looked up even when it is not a letter or
        // digit and so has no view in the row.
        lookUp(text.charAt(0));
    }

    private void lookUp(char c) {
        lastChar = c;
        // GetCharListTask fills gridView with the glyphs found for c.
        new GetCharListTask(this, gridView, 1, true).execute(String.valueOf(c));
    }
}
