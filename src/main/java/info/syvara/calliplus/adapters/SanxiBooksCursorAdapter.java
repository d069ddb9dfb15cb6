/*
 * A CursorAdapter that lists books from the database and highlights the typed filter text.
 * Filtering runs runQueryOnBackgroundThread, which stores the constraint and asks DatabaseHelper
 * for a filtered cursor in the chosen sort order. Each row's text comes from convertToString, and
 * bindView marks the first match of the stored constraint in bold red. getItem builds a SimpleBook
 * from the cursor row at a given position.
 */
package info.syvara.calliplus.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import info.syvara.calliplus.db.DatabaseHelper;
import info.syvara.calliplus.db.DatabaseHelper.SORTBY;
import info.syvara.calliplus.model.SimpleBook;

public class SanxiBooksCursorAdapter extends CursorAdapter {

    /**
     * Written by the background query and read by bindView, so highlighting reflects the last
     * constraint that was queried.
     */
    private String filteredString = "";
    private SORTBY sortby = SORTBY.BOOK;

    public SanxiBooksCursorAdapter(Context context, Cursor cursor, SORTBY sortby) {
        // Passing true turns on the framework's auto-requery when the cursor's content changes.
        super(context, cursor, true);
        this.sortby = sortby;
    }

    private Spannable getHighlightedString(String str) {
        // Matching is case-sensitive and only the first match is marked; filter "ab" in "xaby"
        // gives start 1 and end 3.
        int startPos = str.indexOf(filteredString);
        int endPos = startPos + filteredString.length();
        Spannable spanText = new SpannableString(str);
        // When the filter text is absent, the plain text is returned with no span.
        if (startPos != -1) {
            ColorStateList csl = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.RED});
            TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, csl, null);

            spanText.setSpan(highlightSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanText;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String item = convertToString(cursor);
        TextView text = (TextView) view;
        // Empty or null text is set as is and skips the highlight step.
        CharSequence spannableText = TextUtils.isEmpty(item) ? item : getHighlightedString(item);
        text.setText(spannableText);
    }

    @Override
    public String convertToString(Cursor cursor) {
        SimpleBook book = DatabaseHelper.getInstance().createSimpleBook(cursor);
        // BOOK order shows the book's own string form; any other order shows author, a dash, then
        // book, so the typed text is highlighted in the form the user sees.
        if (sortby == SORTBY.BOOK) return book.toString();
        else return book.author + "-" + book.book;
    }

    @Override
    public SimpleBook getItem(int position) {
        Cursor cursor = getCursor();
        // Moves the shared cursor to the position; an out-of-range position yields null instead of
        // a book.
        if (cursor.moveToPosition(position)) {
            // Return the correct object
            return DatabaseHelper.getInstance().createSimpleBook(cursor);
        } else {
            return null;
        }
    }

    @Override
    public View newView(Context ctx, Cursor cur, ViewGroup vg) {
        return LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_1, vg, false);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // Stored before the query so that rows bound from the new cursor are highlighted with the
        // same text.
        filteredString = constraint.toString();
        return DatabaseHelper.getInstance()
                .getSanxiBooksWithFilterCursor(sortby, constraint.toString());
    }
}
