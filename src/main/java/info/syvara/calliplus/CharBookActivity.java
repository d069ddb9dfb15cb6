/*
 * Fills a grid with glyphs from one of three sources, chosen by the extra the intent carries: a
 * Sanxi book id, a calligrapher name, or a book file with its title and type. The book and author
 * paths read the database and wrap the adapter in a header about the calligrapher. The file path
 * reads the file and, for a rule book, adds the rules as headers. Every path builds its cells
 * through createAdapter. Cell taps arrive over the event bus and open CharActivity. Only a user
 * book gets the delete action.
 */
package info.syvara.calliplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import info.syvara.calliplus.adapters.ImageAdapter;
import info.syvara.calliplus.adapters.NinetyTwoGridAdapterWrapper;
import info.syvara.calliplus.adapters.WebViewHeaderGridAdapterWrapper;
import info.syvara.calliplus.db.DatabaseHelper;
import info.syvara.calliplus.events.ShowCharEvent;
import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.model.CharDataList;
import info.syvara.calliplus.model.FileCharBookImpl;
import info.syvara.calliplus.model.SimpleBook;
import info.syvara.calliplus.utils.MyPreferenceManager;
import info.syvara.calliplus.utils.ResourceUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the glyphs of one Sanxi book or of one calligrapher in a grid, under a header that explains
 * the calligrapher, or the glyphs of a book file.
 */
public class CharBookActivity extends NoAdBaseActivity {
    private static final String EXTRA_BOOK_ID = "book_id";
    private static final String EXTRA_AUTHOR = "author";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_FILE = "file";
    private static final String EXTRA_TYPE = "type";

    private StickyGridHeadersGridView gridView;
    private String fileName;
    /**
     * Set only by showFileBook; it stays null for book and author grids, so those never inflate
     * the delete menu.
     */
    private String bookType;

    public static void startActivityWithBookId(Context context, int bookId) {
        Intent intent = new Intent(context, CharBookActivity.class);
        intent.putExtra(EXTRA_BOOK_ID, bookId);
        context.startActivity(intent);
    }

    public static void startActivityWithAuthor(Context context, String author) {
        Intent intent = new Intent(context, CharBookActivity.class);
        intent.putExtra(EXTRA_AUTHOR, author);
        context.startActivity(intent);
    }

    /**
     * Opens a book file of ResourceUtils.getBooks: a rule, none or user book.
     */
    public static void startActivityWithFile(Context context, String title, String fileName,
                                             String bookType) {
        Intent intent = new Intent(context, CharBookActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_FILE, fileName);
        intent.putExtra(EXTRA_TYPE, bookType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_char_book);
        gridView = findViewById(R.id.gridview);
        // The column count comes from the settings and is read once, when the screen is created.
        gridView.setNumColumns(MyPreferenceManager.getInstance().getColumnPerPage());

        Intent intent = getIntent();
        // The checks run in this order, so an intent with several of these extras takes the first
        // branch that matches; an intent with none leaves the grid empty.
        if (intent.hasExtra(EXTRA_BOOK_ID)) {
            showSanxiBook(intent.getIntExtra(EXTRA_BOOK_ID, 0));
        } else if (intent.hasExtra(EXTRA_AUTHOR)) {
            showAuthor(intent.getStringExtra(EXTRA_AUTHOR));
        } else if (intent.hasExtra(EXTRA_FILE)) {
            showFileBook(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_FILE),
                    intent.getStringExtra(EXTRA_TYPE));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // bookType was set during onCreate. Only a user book inflates char_book, whose action
        // onOptionsItemSelected handles.
        if (ResourceUtils.BOOKTYPE_USER.equals(bookType)) {
            getMenuInflater().inflate(R.menu.char_book, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                // Deletes the saved user file and then closes the grid, whose glyphs no longer
                // have a file behind them.
                ResourceUtils.deleteUserSavedFile(fileName);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSanxiBook(int bookId) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        SimpleBook book = db.getSanxiBooks().get(bookId);
        setTitle(book.book);
        // The header gets the book's author, so a book grid explains the same calligrapher as that
        // author's own grid.
        gridView.setAdapter(new WebViewHeaderGridAdapterWrapper(this,
                createAdapter(db.searchSanxiByBook(bookId)), book.author));
    }

    private void showAuthor(String author) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        int authorId = db.getSanxiAuthorsIndexedByAuthor().get(author);
        setTitle(author);
        gridView.setAdapter(new WebViewHeaderGridAdapterWrapper(this,
                createAdapter(db.searchSanxiByAuthor(authorId)), author));
    }

    /**
     * A tapped glyph opens its own screen, with its file and index when it came from a file.
     */
    @Subscribe
    public void onShowCharEvent(ShowCharEvent event) {
        // offset becomes CharActivity's index, and a non-null filename there makes prev and next
        // available for stepping through the file.
        CharActivity.startActivityWithCharData(this, event.data, event.filename, event.offset);
    }

    /**
     * A user list is read as the user saved it; a rule or none book with its rules and variants,
     * the rules as headers.
     */
    private void showFileBook(String title, String fileName, String bookType) {
        this.fileName = fileName;
        this.bookType = bookType;
        // A user book is read through the three-argument getCharDataList with its type, not
        // through FileCharBookImpl, and it takes its title from the caller instead of from the
        // file.
        if (ResourceUtils.BOOKTYPE_USER.equals(bookType)) {
            setTitle(title);
            ImageAdapter adapter = createAdapter(
                    ResourceUtils.getCharDataList(this, fileName, bookType).getList());
            // Only file grids call setupData; the Sanxi book and author grids leave it out.
            adapter.setupData(fileName, 0);
            gridView.setAdapter(adapter);
            return;
        }
        FileCharBookImpl book = new FileCharBookImpl(this, fileName);
        setTitle(book.getBookName());
        ImageAdapter adapter = createAdapter(book.getCharDataList().getList());
        adapter.setupData(fileName, 0);
        // A rule book is wrapped so its rules appear as headers over the grid; a none book shows
        // the plain grid.
        if (ResourceUtils.BOOKTYPE_RULE.equals(bookType)) {
            gridView.setAdapter(new NinetyTwoGridAdapterWrapper(this, adapter, book.getRuleList()));
        } else {
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Book cells show their character and leave out author and source.
     */
    private ImageAdapter createAdapter(List<CharData> chars) {
        // The glyphs go into a new CharDataList whose total equals the number copied, e.g. 120
        // glyphs give a total of 120.
        CharDataList list = new CharDataList();
        list.getList().addAll(chars);
        list.setTotal(chars.size());
        ImageAdapter adapter = new ImageAdapter(this, gridView, list);
        adapter.setCharShown(true);
        adapter.setImageOnly(true);
        return adapter;
    }
}
