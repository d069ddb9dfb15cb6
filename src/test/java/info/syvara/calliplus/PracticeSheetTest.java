/*
 * Checks the practice sheet on the main screen. Tapping glyph images in search results adds them
 * to a RecyclerView sheet, an upward swipe removes one, saving writes a list that becomes the
 * first book, and clear empties the sheet. withTwoChosen picks cells 0 and 2 of a 天 search. save
 * opens the name dialog, types the name and presses the positive button.
 */
package info.syvara.calliplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import info.syvara.calliplus.adapters.ImageRVAdapter;
import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.utils.ResourceUtils;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PracticeSheetTest extends AppTestBase {

    /** Searches 天 and taps the glyphs of 蘭亭序 and 九成宮醴泉銘. */
    private static MainActivity withTwoChosen() {
        MainActivity main = search("天");
        GridView grid = main.findViewById(R.id.gridview);
        // Cells 0 and 2 hold the glyphs of 蘭亭序 and 九成宮醴泉銘, and the sheet keeps them in tap order.
        grid.getChildAt(0).findViewById(R.id.char_image).performClick();
        grid.getChildAt(2).findViewById(R.id.char_image).performClick();
        idle();
        return main;
    }

    private static List<CharData> sheet(MainActivity main) {
        RecyclerView sheet = main.findViewById(R.id.selected_list);
        return ((ImageRVAdapter) sheet.getAdapter()).getCharlist();
    }

    private static void save(MainActivity main, String name) {
        shadowOf(main).clickMenuItem(R.id.action_save);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void tappedGlyphsGoOnTheSheetAndASwipeRemovesOne() {
        MainActivity main = withTwoChosen();
        assertEquals(2, sheet(main).size());
        assertEquals("蘭亭序", sheet(main).get(0).getSource());

        RecyclerView list = main.findViewById(R.id.selected_list);
        View item = list.getChildAt(0);
        // The touch starts at the centre of the first item, in the list's coordinates.
        float x = item.getX() + item.getWidth() / 2f;
        float y = item.getY() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten steps of 30 pixels move the finger 300 pixels up over 100 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x, y - i * 30, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 300, 0));
        // Idling two seconds lets the swipe-away animation end, after which the item is gone from
        // the adapter's list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1, sheet(main).size());
        assertEquals("九成宮醴泉銘", sheet(main).get(0).getSource());
    }

    @Test
    public void saveWritesAListThatTheBooksShowAndClearEmptiesTheSheet() {
        MainActivity main = withTwoChosen();
        save(main, "sheet");
        assertEquals("sheet.txt", ResourceUtils.getBooks().get(0)[0]);
        List<CharData> back = ResourceUtils.getCharDataList(main, "sheet.txt").getList();
        assertEquals(2, back.size());
        // Item 1 reads back equal by toString, so the save keeps the order and what toString
        // shows.
        assertEquals(sheet(main).get(1).toString(), back.get(1).toString());

        shadowOf(main).clickMenuItem(R.id.action_clear);
        assertEquals(0, sheet(main).size());
        // Saving an empty sheet adds no book, so sheet.txt is still the first one.
        save(main, "empty");
        assertEquals("sheet.txt", ResourceUtils.getBooks().get(0)[0]);
    }
}
