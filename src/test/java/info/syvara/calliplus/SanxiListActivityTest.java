/*
 * Checks the book list screen: five rows in author-first order, the sort menu item switching
 * between two row formats, the filter box narrowing rows and highlighting the typed text, and a
 * tap opening CharBookActivity with that book's glyphs.
 */
package info.syvara.calliplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class SanxiListActivityTest extends AppTestBase {

    /**
     * Asks the adapter for a new row view with no view to reuse, so any position can be read, on
     * screen or not.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void listsBooksAndMenuTogglesTheOrder() {
        SanxiListActivity activity = start(SanxiListActivity.class, null);
        assertEquals("三希堂字帖列表", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.booklist);
        assertEquals(5, list.getAdapter().getCount());
        // by author first: "author-book"
        assertEquals("柳公權-玄秘塔碑", row(list, 0));

        // The same menu item toggles: the first click gives book-first rows as "book (author)",
        // the second restores "author-book".
        shadowOf(activity).clickMenuItem(R.id.action_sort_sanxi);
        list = activity.findViewById(R.id.booklist);
        assertEquals("九成宮醴泉銘 (歐陽詢)", row(list, 0));

        shadowOf(activity).clickMenuItem(R.id.action_sort_sanxi);
        assertEquals("柳公權-玄秘塔碑", row(activity.findViewById(R.id.booklist), 0));
    }

    @Test
    public void filterNarrowsTheListAndMarksTheMatch() throws Exception {
        SanxiListActivity activity = start(SanxiListActivity.class, null);
        ListView list = activity.findViewById(R.id.booklist);
        ((EditText) activity.findViewById(R.id.sv_filter)).setText("王羲");
        // The filtered count is awaited rather than checked at once; 王羲 matches two of the five
        // books.
        waitFor(() -> list.getAdapter().getCount() == 2);
        Spanned text = (Spanned) ((TextView) list.getAdapter().getView(0, null, list)).getText();
        TextAppearanceSpan[] spans = text.getSpans(0, text.length(), TextAppearanceSpan.class);
        // One span over characters 0 to 2: in the author-first row the typed 王羲 sits at the very
        // start.
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(2, text.getSpanEnd(spans[0]));
    }

    @Test
    public void tapOpensTheBookWithItsGlyphsInPageOrder() {
        SanxiListActivity activity = start(SanxiListActivity.class, null);
        ListView list = activity.findViewById(R.id.booklist);
        // Stays -1 if no row ends with 蘭亭序; if several did, the last one would be clicked.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).endsWith("蘭亭序")) {
                position = i;
            }
        }
        list.performItemClick(null, position, 0);
        CharBookActivity book = startNext(CharBookActivity.class);
        assertEquals("蘭亭序", book.getTitle().toString());
        GridView grid = book.findViewById(R.id.gridview);
        // positions 1-1 .. 1-4, 2-3, 2-10, 3-1
        assertEquals("永和九年天之山", glyphs(grid));
    }
}
