/*
 * Runs two of the app's bitmap steps on a tiny made-up glyph and checks single pixels: contour
 * extraction in BitmapUtils and TransparencyBitmapTransformation.
 */
package info.syvara.calliplus.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import info.syvara.calliplus.utils.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlyphBitmapTest {

    /** A white 5x5 image with a dark 3x3 square in its middle and one grey pixel in a corner. */
    private static Bitmap glyph() {
        Bitmap bitmap = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 1; x < 4; x++) {
            for (int y = 1; y < 4; y++) {
                bitmap.setPixel(x, y, Color.rgb(20, 20, 20));
            }
        }
        bitmap.setPixel(0, 0, Color.rgb(150, 150, 150));
        return bitmap;
    }

    @Test
    public void contourKeepsTheStrokeEdgeOnTransparent() {
        // Edge pixels of the dark square, such as corner (1,1) and edge (2,1), turn black; the
        // centre (2,2), enclosed by dark pixels, and both the white and the grey 150 corners turn
        // transparent, so grey counts as background here.
        Bitmap contour = BitmapUtils.createContourDrawable(glyph());
        assertEquals(5, contour.getWidth());
        assertEquals(Color.BLACK, contour.getPixel(1, 1));
        assertEquals(Color.BLACK, contour.getPixel(2, 1));
        assertEquals(Color.TRANSPARENT, contour.getPixel(2, 2)); // inside the stroke
        assertEquals(Color.TRANSPARENT, contour.getPixel(0, 0)); // light background
        assertEquals(Color.TRANSPARENT, contour.getPixel(4, 4));
    }

    @Test
    public void transparencyClearsOnlyTheLightBackground() {
        // BitmapPoolAdapter keeps no bitmaps, so the transformation gets fresh ones from it.
        Bitmap result = new TransparencyBitmapTransformation()
                .transform(new BitmapPoolAdapter(), glyph(), 5, 5);
        assertEquals(Color.TRANSPARENT, result.getPixel(4, 4));
        // Only white is cleared: dark 20 and grey 150 both keep their colour, unlike in the
        // contour, which drops grey.
        assertEquals(Color.rgb(20, 20, 20), result.getPixel(2, 2));
        assertEquals(Color.rgb(150, 150, 150), result.getPixel(0, 0));
    }
}
