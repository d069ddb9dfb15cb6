package info.syvara.calliplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.syvara.calliplus.model.CharData;

import org.junit.Test;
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
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.char_row)).getChildCount());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void unknownCharacterShowsNotFoundToast() {
        MainActivity activity = search("龍");
        assertEquals("找不到\"龍\"的字帖", ShadowToast.getTextOfLatestToast());
        assertNull(((GridView) activity.findViewById(R.id.gridview)).getAdapter());
    }

    @Test
    public void severalCharactersShowARowWhoseTapLooksUpThatOne() {
        MainActivity activity = search("明月");
        LinearLayout row = activity.findViewById(R.id.char_row);
        assertEquals(2, row.getChildCount());
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals('明', ((CharData) grid.getAdapter().getItem(0)).character);
        row.getChildAt(1).performClick();
        idle();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals('月', ((CharData) grid.getAdapter().getItem(0)).character);
    }
}
