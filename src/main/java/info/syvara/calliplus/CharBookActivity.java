package info.syvara.calliplus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import info.syvara.calliplus.adapters.ImageAdapter;
import info.syvara.calliplus.adapters.WebViewHeaderGridAdapterWrapper;
import info.syvara.calliplus.db.DatabaseHelper;
import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.model.CharDataList;
import info.syvara.calliplus.model.SimpleBook;

import java.util.List;

/**
 * Shows the glyphs of one Sanxi book or of one calligrapher in a grid, under a header that explains
 * the calligrapher.
 */
public class CharBookActivity extends NoAdBaseActivity {
    private static final String EXTRA_BOOK_ID = "book_id";
    private static final String EXTRA_AUTHOR = "author";

    private StickyGridHeadersGridView gridView;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_char_book);
        gridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_BOOK_ID)) {
            showSanxiBook(intent.getIntExtra(EXTRA_BOOK_ID, 0));
        } else if (intent.hasExtra(EXTRA_AUTHOR)) {
            showAuthor(intent.getStringExtra(EXTRA_AUTHOR));
        }
    }

    private void showSanxiBook(int bookId) {
        DatabaseHelper db = DatabaseHelper.getInstance();
        SimpleBook book = db.getSanxiBooks().get(bookId);
        setTitle(book.book);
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
     * Book cells show their character and leave out author and source.
     */
    private ImageAdapter createAdapter(List<CharData> chars) {
        CharDataList list = new CharDataList();
        list.getList().addAll(chars);
        list.setTotal(chars.size());
        ImageAdapter adapter = new ImageAdapter(this, gridView, list);
        adapter.setCharShown(true);
        adapter.setImageOnly(true);
        return adapter;
    }
}
