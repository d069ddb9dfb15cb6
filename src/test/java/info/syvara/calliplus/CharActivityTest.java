/*
 * Opens the single-glyph screen from the 心經 book and checks its prev and next steps and its
 * drawing canvas. tapGlyphOfXinjing starts the book from a fresh main screen, taps the image of
 * one grid cell and starts the CharActivity that the tap asks for. Native graphics gives the
 * PaintView's bitmap real pixels, so the test counts them before and after strokes, after saving
 * and after clearing.
 */
package info.syvara.calliplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.ui.PaintView;
import info.syvara.calliplus.utils.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharActivityTest extends AppTestBase {
    private static final String XINJING = "kai_xinjing.txt";

    /** Opens the 心經 book and taps its glyph at that place. */
    private static CharActivity tapGlyphOfXinjing(int position) {
        CharBookActivity.startActivityWithFile(start(MainActivity.class, null), "心經 (綜合)",
                XINJING, ResourceUtils.BOOKTYPE_NONE);
        CharBookActivity book = startNext(CharBookActivity.class);
        ((GridView) book.findViewById(R.id.gridview)).getChildAt(position)
                .findViewById(R.id.char_image).performClick();
        return startNext(CharActivity.class);
    }

    /**
     * Counts every pixel that isn't transparent; a fresh canvas counts 0, so any positive count
     * means something was drawn.
     */
    private static int inked(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void tapOnBookGlyphOpensItAndStepsStopAtTheFileEnds() {
        CharActivity screen = tapGlyphOfXinjing(0);
        assertEquals("觀", screen.getTitle().toString());
        // Prev on the first glyph leaves the title at 觀, so stepping stops at the start of the
        // file.
        shadowOf(screen).clickMenuItem(R.id.action_prev);
        assertEquals("觀", screen.getTitle().toString());
        shadowOf(screen).clickMenuItem(R.id.action_next);
        assertEquals("自", screen.getTitle().toString());

        List<CharData> chars = ResourceUtils.getCharDataList(screen, XINJING).getList();
        // Jumps straight to the last glyph instead of stepping through the whole file.
        int last = chars.size() - 1;
        CharActivity.startActivityWithCharData(screen, chars.get(last), XINJING, last);
        CharActivity end = startNext(CharActivity.class);
        // Next on the last glyph keeps 是, and prev then moves to 空, the glyph before it in the
        // file.
        shadowOf(end).clickMenuItem(R.id.action_next);
        assertEquals("是", end.getTitle().toString());
        shadowOf(end).clickMenuItem(R.id.action_prev);
        assertEquals("空", end.getTitle().toString());
    }

    @Test
    public void strokeMarksTheCanvasClearEmptiesItAndSaveWritesAPng() throws Exception {
        CharActivity screen = tapGlyphOfXinjing(1);
        PaintView paint = screen.findViewById(R.id.paint_view);
        assertEquals(0, inked(paint.mBitmap));

        // Every event shares the down time t; only the event times have to rise.
        long t = SystemClock.uptimeMillis();
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0);
        // addBatch makes (40,30) a historical point and (80,60) the current one, so one move event
        // carries two points.
        move.addBatch(t + 20, 80, 60, 1f, 1f, 0);
        paint.dispatchTouchEvent(move);
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 80, 60, 0));
        // More than 100 inked pixels means a line from (20,20) through (80,60) was drawn, not a
        // single dot.
        assertTrue(inked(paint.mBitmap) > 100);

        shadowOf(screen).clickMenuItem(R.id.action_save);
        // The saved file's name starts with the glyph's character, 自 at position 1, and an
        // underscore; the filter skips any other file in that folder.
        File[] saved = new File(ResourceUtils.getSavedImagePath()).listFiles(
                (dir, name) -> name.startsWith("自_") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }

        // Clear brings the bitmap back to no inked pixels at all.
        shadowOf(screen).clickMenuItem(R.id.action_clear);
        assertEquals(0, inked(paint.mBitmap));

        // a move with no earlier points in it paints up to its own point
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 20, 20, 0));
        paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 20, 0));
        assertTrue(inked(paint.mBitmap) > 100);
    }
}
