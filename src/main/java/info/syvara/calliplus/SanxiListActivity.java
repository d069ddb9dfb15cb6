/*
 * Lists book records from a database cursor, ordered by book or by author, with a text box that
 * filters the rows and a menu action that switches the ordering. initList swaps in a new cursor
 * and adapter whenever the ordering changes and closes the previous cursor; onDestroy closes the
 * last one. Tapping a row opens the character-book screen for that row's book id and records a
 * tracking event whose category and label depend on the current ordering.
 */
package info.syvara.calliplus;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.app.NavUtils;

import info.syvara.calliplus.adapters.SanxiBooksCursorAdapter;
import info.syvara.calliplus.db.DatabaseHelper;
import info.syvara.calliplus.db.DatabaseHelper.SORTBY;
import info.syvara.calliplus.model.SimpleBook;
import info.syvara.calliplus.utils.TrackerUtils;

public class SanxiListActivity extends NoAdBaseActivity implements
        AdapterView.OnItemClickListener {

    private static final int LIST_BY_BOOKS = 0;
    private static final int LIST_BY_AUTHORS = 1;
    private ListView listview;
    /**
     * Starts in author order; each sort tap toggles it and rebuilds the list.
     */
    private int listBy = LIST_BY_AUTHORS;
    private SanxiBooksCursorAdapter mAdapter;
    /**
     * Owned by this activity: it is closed before it is replaced and again in onDestroy.
     */
    private Cursor cursor;
    private MenuItem sortMenuItem;

    private EditText filterView;

    @TargetApi(11)
    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sanxi_list);
        setupActionBar();
        filterView = findViewById(R.id.sv_filter);
        // The listener reads mAdapter at each change, so the filter applies to whichever adapter
        // initList installed last; initList sets mAdapter later in onCreate, before any typing can
        // happen.
        filterView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                    int count) {
                String filterString = cs.toString();
                // Either way the typed text goes to the filter, and empty input is sent as an
                // empty string.
                if (TextUtils.isEmpty(filterString)) {
                    mAdapter.getFilter().filter("");
                } else {
                    mAdapter.getFilter().filter(filterString);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        listview = findViewById(R.id.booklist);
        initList(listBy);
        setTitle(R.string.sanxi_list_title);
    }

    /**
     * listBy must be LIST_BY_BOOKS or LIST_BY_AUTHORS
     * 
     * @param listBy
     */
    private void initList(int listBy) {
        // Any value other than LIST_BY_BOOKS selects author order.
        SORTBY sortBy = SORTBY.BOOK;
        if (listBy == LIST_BY_BOOKS)
            sortBy = SORTBY.BOOK;
        else
            sortBy = SORTBY.AUTHOR;

        // The earlier cursor is closed before it is replaced; the last one is closed in onDestroy.
        if (cursor != null) {
            cursor.close();
        }
        cursor = DatabaseHelper.getInstance().getSanxiBooksCursor(sortBy);
        mAdapter = new SanxiBooksCursorAdapter(this, cursor, sortBy);
        // A new adapter starts unfiltered, so text already in the filter box is not applied to it
        // until that text changes again.
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sanxi_list, menu);
        sortMenuItem = menu.getItem(0);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left null after closing, so the cursor is not closed a second time.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Both cases open the row's book id; they differ only in the tracking category and label,
        // which is the book name or the author.
        switch (listBy) {
        case LIST_BY_BOOKS:

            // category by book list
            SimpleBook book = mAdapter.getItem(position);
            CharBookActivity.startActivityWithBookId(this, book.bookId);
            TrackerUtils.trackEvent("list", "charbook", book.book);
            break;
        case LIST_BY_AUTHORS:
            SimpleBook authorBook = mAdapter.getItem(position);
            String author = authorBook.author;
            CharBookActivity.startActivityWithBookId(this, authorBook.bookId);
            TrackerUtils.trackEvent("list", "author", author);
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_sort_sanxi:

            // As in the poem list, the title set here names the ordering the next tap will select.
            if (listBy == LIST_BY_BOOKS) {
                sortMenuItem.setTitle(getString(R.string.action_sort_books));
                listBy = LIST_BY_AUTHORS;
            } else {
                sortMenuItem.setTitle(getString(R.string.action_sort_author));
                listBy = LIST_BY_BOOKS;
            }
            initList(listBy);
            return true;
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
