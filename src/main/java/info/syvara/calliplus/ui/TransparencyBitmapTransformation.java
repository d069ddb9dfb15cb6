/*
 * A Glide bitmap transformation that makes every pixel light in all three colour channels
 * transparent. The result keeps the source size, whatever outWidth and outHeight ask for.
 */
package info.syvara.calliplus.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Makes the light background of a glyph image transparent, so the cell's own background colour
 * shows through; darker pixels are kept as they are.
 */
public class TransparencyBitmapTransformation extends BitmapTransformation {
    private static final String ID = "info.syvara.calliplus.ui.TransparencyBitmapTransformation";
    /**
     * A pixel is cleared only when red, green and blue are each at least 200: (230, 220, 210)
     * becomes transparent, while (230, 190, 210) stays because green is 190.
     */
    private static final int LIGHT_LIMIT = 200;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            if (Color.red(c) >= LIGHT_LIMIT && Color.green(c) >= LIGHT_LIMIT
                    && Color.blue(c) >= LIGHT_LIMIT) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // Marks the pooled bitmap as having alpha so the cleared pixels show as transparent.
        result.setHasAlpha(true);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // The transformation has no settings, so all instances are equal and share one hash and
        // one disk cache key, letting Glide reuse a cached result across them.
        return o instanceof TransparencyBitmapTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(StandardCharsets.UTF_8));
    }
}
