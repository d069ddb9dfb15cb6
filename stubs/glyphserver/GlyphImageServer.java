/*
 * Stand-in for the glyph image server (not reachable here): every glyph image URL that the app
 * asks Glide for, small or large, in either URL form, is answered with a PNG made on the fly, one
 * plain dark solid shape on a white ground. Nothing is fetched.
 */
package glyphserver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class GlyphImageServer implements ModelLoader<GlideUrl, InputStream> {
    private static final int SIZE = 200;

    /** Puts the stand-in in Glide's registry in place of its network loader. */
    public static void install(Context context) {
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class,
                new ModelLoaderFactory<GlideUrl, InputStream>() {
                    @NonNull
                    @Override
                    public ModelLoader<GlideUrl, InputStream> build(
                            @NonNull MultiModelLoaderFactory multiFactory) {
                        return new GlyphImageServer();
                    }

                    @Override
                    public void teardown() {
                    }
                });
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height,
                                               @NonNull Options options) {
        return new LoadData<>(new ObjectKey(url), new DataFetcher<InputStream>() {
            @Override
            public void loadData(@NonNull Priority priority,
                                 @NonNull DataCallback<? super InputStream> callback) {
                Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.rgb(32, 32, 32));
                canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE * 0.35f, paint);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                bitmap.recycle();
                callback.onDataReady(new ByteArrayInputStream(png.toByteArray()));
            }

            @Override
            public void cleanup() {
            }

            @Override
            public void cancel() {
            }

            @NonNull
            @Override
            public Class<InputStream> getDataClass() {
                return InputStream.class;
            }

            @NonNull
            @Override
            public DataSource getDataSource() {
                // Reporting REMOTE makes Glide cache the generated PNG as it would a download,
                // though no network is used.
                return DataSource.REMOTE;
            }
        });
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        return true;
    }
}
