/*
 * Drives the book list that the main screen's books item opens, and checks what each kind of book
 * does. List and poem books start their own screens. A rule book groups its glyphs under numbered
 * headers, a none book shows a flat grid, and a saved user list opens and can be deleted. Each
 * choice starts a fresh main screen and clicks the dialog entry whose text matches, then startNext
 * consumes the intent that click produced. One test reads the same files through both
 * FileCharBookImpl and ResourceUtils.getCharDataList and requires both to agree.
 */
package info.syvara.calliplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.model.CharDataList;
import info.syvara.calliplus.model.FileCharBookImpl;
import info.syvara.calliplus.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class BookListTest extends AppTestBase {

    /** Chooses the book with that title from the main screen's books item. */
    private static void choose(String title) {
        MainActivity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.action_books);
        // The books item opens an AlertDialog; its entries are compared by toString, so a title
        // must match an entry's text exactly.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(title)) {
                // A null view is enough for the dialog's item listener to run, and the activity it
                // starts is what the caller's startNext reads next.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // Failing here keeps a renamed or absent book from passing silently as a click on nothing.
        throw new AssertionError("no book " + title);
    }

    /**
     * Reduces glyphs to their small image urls, so the results of two readers compare as plain
     * string lists, order included.
     */
    private static List<String> images(List<CharData> list) {
        List<String> urls = new ArrayList<>();
        for (CharData data : list) {
            urls.add(data.smallImageUrl);
        }
        return urls;
    }

    @Test
    public void listAndPoemBooksOpenTheirScreens() {
        // Each choose starts a new main screen, so the second choice is made from its own dialog
        // and not from the screen the first one opened.
        choose("三希堂字帖列表");
        startNext(SanxiListActivity.class);
        choose("唐詩三百首");
        startNext(PoemListActivity.class);
    }

    @Test
    public void ruleBookShowsItsRulesAsHeadersWithTheirCounts() {
        choose("間架九十二法 (黃自元)");
        CharBookActivity book = startNext(CharBookActivity.class);
        assertEquals("間架結構九十二法", book.getTitle().toString());
        GridView grid = book.findViewById(R.id.gridview);
        assertEquals("宇宙官宮直且至晴明峨和宮明知", glyphs(grid));
        // The grid's adapter is the library's wrapper; only the wrapped adapter knows the headers
        // and the count under each.
        StickyGridHeadersBaseAdapter rules =
                ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
        assertEquals(4, rules.getNumHeaders());
        // The counts 4+3+3+4 make 14, the length of the glyph string above, so every glyph sits
        // under exactly one header.
        int[] counts = {4, 3, 3, 4};
        for (int i = 0; i < 4; i++) {
            assertEquals(counts[i], rules.getCountForHeader(i));
        }
        // Header index 3 is the fourth rule, and its text carries the rule's 1-based number, hence
        // "4.".
        TextView header = rules.getHeaderView(3, null, grid).findViewById(R.id.header);
        assertEquals("4. 讓右", header.getText().toString());
    }

    @Test
    public void noneBookShowsItsGlyphsWithoutHeaders() {
        choose("心經 (綜合)");
        CharBookActivity book = startNext(CharBookActivity.class);
        assertEquals("心經", book.getTitle().toString());
        GridView grid = book.findViewById(R.id.gridview);
        assertEquals("觀自在菩薩行深般若波羅蜜多時照見五蘊皆空度一切苦厄色不異空是", glyphs(grid));
        // A none book still goes through the sticky-header wrapper, only with zero headers.
        assertEquals(0, ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter())
                .getWrappedAdapter().getNumHeaders());
    }

    @Test
    public void bothReadersKeepTheNthLineOfACharactersNthRun() {
        Context context = RuntimeEnvironment.getApplication();
        // For each file, both readers must give the same image urls in the same order, and the
        // list reader's total must equal the book reader's size.
        for (String file : new String[] {"92_huang.txt", "20_ou.txt", "kai_xinjing.txt"}) {
            List<CharData> byBook = new FileCharBookImpl(context, file).getCharDataList().getList();
            CharDataList byList = ResourceUtils.getCharDataList(context, file);
            assertEquals(file, images(byBook), images(byList.getList()));
            assertEquals(byBook.size(), byList.getTotal());
        }
        List<CharData> huang = new FileCharBookImpl(context, "92_huang.txt").getCharDataList().getList();
        // In 宇宙官宮直且至晴明峨和宮明知, index 3 is the first 宮, 11 the second 宮 and 12 the second 明, so each
        // pick shows which image line a repeated character gets.
        assertTrue(huang.get(3).smallImageUrl.contains("png=huang_4.png")); // 宮, first run, line 1
        assertTrue(huang.get(11).smallImageUrl.contains("png=huang_15.png")); // 宮, second run, line 2
        assertTrue(huang.get(12).smallImageUrl.contains("png=huang_17.png")); // 明, second run, line 2
        // a missing large url is made from the small one
        assertEquals("https://www.cns11643.gov.tw/AIDB/png.do?file=huang_4.png",
                huang.get(3).largeImageUrl);
    }

    @Test
    public void userListOpensAndDeleteRemovesIt() {
        // The first three glyphs of the 心經 file, 觀自在, become the user list named mine.
        List<CharData> chars = new FileCharBookImpl(RuntimeEnvironment.getApplication(),
                "kai_xinjing.txt").getCharDataList().getList().subList(0, 3);
        ResourceUtils.saveCharToFile(RuntimeEnvironment.getApplication(), "mine", chars);
        // A just-saved list comes first in getBooks, and the first element of each entry is its
        // file name with .txt added.
        assertEquals("mine.txt", ResourceUtils.getBooks().get(0)[0]);

        choose("mine.txt");
        CharBookActivity book = startNext(CharBookActivity.class);
        assertEquals("mine.txt", book.getTitle().toString());
        assertEquals("觀自在", glyphs(book.findViewById(R.id.gridview)));

        // Delete both finishes the screen and removes the file, so mine.txt is no longer the first
        // book.
        shadowOf(book).clickMenuItem(R.id.action_delete);
        assertTrue(book.isFinishing());
        assertFalse(ResourceUtils.getBooks().get(0)[0].equals("mine.txt"));
    }
}
