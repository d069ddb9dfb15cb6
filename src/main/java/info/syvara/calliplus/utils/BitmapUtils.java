package info.syvara.calliplus.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtils {
    private static final int DARK_LIMIT = 128;

    private static boolean isDark(int color) {
        // This is integer luminance with weights 299, 587 and 114 out of 1000. For example, (100,
        // 100, 100) gives 100, which is dark, and (200, 0, 0) gives 59, which is also dark.
        int luminance = (Color.red(color) * 299 + Color.green(color) * 587
                + Color.blue(color) * 114) / 1000;
        // A pixel with alpha below 128 never counts as dark, whatever its colour.
        return Color.alpha(color) >= DARK_LIMIT && luminance < DARK_LIMIT;
    }

    /**
     * A new bitmap of the same size with the outline of the dark strokes in black on transparent:
     * a dark pixel is on the outline when a neighbour above, below, left or right is not dark or
     * lies outside the image.
     */
    public static Bitmap createContourDrawable(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] contour = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                if (!isDark(pixels[i])) {
                    continue;
                }
                // The border tests come first. Short-circuiting then stops i - 1, i + 1, i - width
                // and i + width from leaving the array or wrapping to another row.
                boolean edge = x == 0 || y == 0 || x == width - 1 || y == height - 1
                        || !isDark(pixels[i - 1]) || !isDark(pixels[i + 1])
                        || !isDark(pixels[i - width]) || !isDark(pixels[i + width]);
                // Pixels that are not dark are skipped and keep the array's initial 0, which is
                // transparent.
                contour[i] = edge ? Color.BLACK : Color.TRANSPARENT;
            }
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(contour, 0, width, 0, 0, width, height);
        return result;
    }
}
