/*
 * Checks the main screen's search. It covers the grid of glyphs for one character, the toast for a
 * character with no glyphs, the row of characters for a multi-character search, and the search
 * history the text box offers. It also checks the changelog dialog shown once, and that a paged
 * adapter's loading cell starts a single fetch. Most tests start with search, which creates the
 * activity, types the text and clicks the search button.
 */
package info.syvara.calliplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.syvara.calliplus.adapters.BetterFilterArrayAdapter;
import info.syvara.calliplus.adapters.ImageAdapter;
import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.model.CharDataList;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    @Test
    public void searchFillsGridWithGlyphsOfTheCharacter() {
        MainActivity activity = search("天");
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        CharData first = (CharData) grid.getAdapter().getItem(0);
        assertEquals('天', first.character);
        assertEquals("王羲之", first.getAuthor());
        assertEquals("蘭亭序", first.getSource());
        // A one-character search leaves the character row empty; children appear only for several
        // characters, as the 明月 test shows.
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.char_row)).getChildCount());
        assertNull(ShadowToast.getLatestToast());

        shadowOf(activity).clickMenuItem(R.id.action_dictionary);
        assertEquals("https://en.m.wiktionary.org/wiki/天",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void unknownCharacterShowsNotFoundToast() {
        MainActivity activity = search("龍");
        assertEquals("找不到\"龍\"的字帖", ShadowToast.getTextOfLatestToast());
        // With no match the grid gets no adapter at all, so getAdapter is null rather than an
        // empty adapter.
        assertNull(((GridView) activity.findViewById(R.id.gridview)).getAdapter());
    }

    @Test
    public void loadingCellFetchesItsPageOnceHoweverOftenItIsBound() {
        MainActivity activity = search("天");
        GridView grid = activity.findViewById(R.id.gridview);
        // A list whose total is 3 holds only its first glyph, on page 1; position 1 lies past the
        // loaded glyph but within the total, which is the cell this test binds.
        CharDataList paged = new CharDataList('天');
        paged.getList().add((CharData) grid.getAdapter().getItem(0));
        paged.setTotal(3);
        paged.setCurrentPage(1);
        ImageAdapter adapter = new ImageAdapter(activity, grid, paged);
        List<Runnable> fetches = new ArrayList<>();
        // Collecting the tasks instead of running them keeps the first fetch pending, so the
        // second getView comes while it is still in flight and must not start another.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        adapter.getView(1, null, grid);
        adapter.getView(1, null, grid);
        assertEquals(1, fetches.size());
    }

    @Test
    public void severalCharactersShowARowWhoseTapLooksUpThatOne() {
        MainActivity activity = search("明月");
        LinearLayout row = activity.findViewById(R.id.char_row);
        assertEquals(2, row.getChildCount());
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals('明', ((CharData) grid.getAdapter().getItem(0)).character);
        // Tapping the second child searches 月; idling lets that search finish before the grid is
        // read.
        row.getChildAt(1).performClick();
        idle();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals('月', ((CharData) grid.getAdapter().getItem(0)).character);
    }

    @Test
    public void searchesAreOfferedAgainFilteredCaseInsensitively() throws Exception {
        // The two searches put two entries in the history, and the filter yO keeps only Yong, so
        // matching ignores case.
        search("Yong");
        MainActivity activity = search("明月");
        BetterFilterArrayAdapter history = (BetterFilterArrayAdapter)
                ((AutoCompleteTextView) activity.findViewById(R.id.search_text)).getAdapter();
        assertEquals(2, history.getCount());
        history.getFilter().filter("yO");
        // An adapter's Filter works off the main thread and posts its result to the main looper,
        // so the count is polled with waitFor.
        waitFor(() -> history.getCount() == 1);
        assertEquals("Yong", history.getItem(0));
    }

    @Test
    public void changelogShowsOnFirstStartOnly() {
        start(MainActivity.class, null);
        AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("更新內容", shadowOf(changelog).getTitle().toString());
        start(MainActivity.class, null);
        // The first start records that the changelog was shown, so the second start opens no
        // dialog and the latest is still the first one.
        assertSame(changelog, ShadowDialog.getLatestDialog());
    }
}
