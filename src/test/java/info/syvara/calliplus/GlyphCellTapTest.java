/*
 * Taps the source and the author text in the first cell of a 天 search and checks the
 * CharBookActivity each one opens. The source tap shows that book's glyphs. The author tap shows
 * all of that author's glyphs under a sticky header whose explanation falls back to a fixed text
 * when the fetch fails, and whose own tap starts a WebViewActivity with the author's page.
 */
package info.syvara.calliplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import info.syvara.calliplus.events.ShowBookEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class GlyphCellTapTest extends AppTestBase {

    /** The first cell of a search for 天: 王羲之, 蘭亭序. */
    private static View firstCell(MainActivity main) {
        return ((GridView) main.findViewById(R.id.gridview)).getChildAt(0);
    }

    @Test
    public void tapOnSourceOpensThatBook() {
        MainActivity main = search("天");
        // A ShowBookEvent for a title no book has starts nothing, so the later startNext can only
        // see the tap's intent.
        EventBus.getDefault().post(new ShowBookEvent("無此帖"));
        assertNull(shadowOf(main).getNextStartedActivity());

        firstCell(main).findViewById(R.id.tvDesc).performClick();
        CharBookActivity book = startNext(CharBookActivity.class);
        assertEquals("蘭亭序", book.getTitle().toString());
        assertEquals("永和九年天之山", glyphs(book.findViewById(R.id.gridview)));
    }

    @Test
    public void tapOnAuthorOpensTheirGlyphsUnderTheHeader() {
        MainActivity main = search("天");
        firstCell(main).findViewById(R.id.tvAuthor).performClick();
        CharBookActivity page = startNext(CharBookActivity.class);
        assertEquals("王羲之", page.getTitle().toString());
        StickyGridHeadersGridView grid = page.findViewById(R.id.gridview);
        assertEquals("永和九年之天山快雪時晴之", glyphs(grid));

        TextView header = grid.getHeaderAt(0).findViewById(R.id.tvExplain);
        // no network here: the explanation fetch fails
        assertEquals("王羲之：無書法家相關說明", header.getText().toString());
        // The header's explanation text is tappable even after the fetch fails.
        header.performClick();
        Intent wiki = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), wiki.getComponent().getClassName());
        assertEquals("https://zh.m.wikipedia.org/wiki/王羲之", wiki.getStringExtra("url"));
    }
}
