package info.syvara.calliplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.printing.CalliPrintDocumentAdapter;
import info.syvara.calliplus.printing.CalliPrintDocumentAdapter.CHAR_SIZE;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintSheetTest extends AppTestBase {

    private static int pageCount(CHAR_SIZE size, int glyphs) {
        List<CharData> chars = Collections.nCopies(glyphs, new CharData('永', "x.png", "x"));
        PrintAttributes letter = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        new CalliPrintDocumentAdapter(RuntimeEnvironment.getApplication(), chars, "sheet", size, true)
                .onLayout(null, letter, new CancellationSignal(),
                        new PrintDocumentAdapter.LayoutResultCallback() {
                            @Override
                            public void onLayoutFinished(PrintDocumentInfo result, boolean changed) {
                                info[0] = result;
                            }
                        }, null);
        return info[0].getPageCount();
    }

    /** Draws a page of one glyph file (a black 12x12 square on a white 20x20 image). */
    private int blackPixelsOfPage(boolean isFilled) throws Exception {
        Bitmap glyph = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        glyph.eraseColor(Color.WHITE);
        for (int x = 4; x < 16; x++) {
            for (int y = 4; y < 16; y++) {
                glyph.setPixel(x, y, Color.BLACK);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "glyph.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            glyph.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<CharData> chars = new ArrayList<>();
        chars.add(new CharData('永', file.getPath(), "a-b"));
        CalliPrintDocumentAdapter adapter = new CalliPrintDocumentAdapter(
                RuntimeEnvironment.getApplication(), chars, "sheet", CHAR_SIZE.LARGE, isFilled);

        Bitmap page = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(page);
        Exception[] failure = new Exception[1];
        // glyphs load on a background thread, as the print task runs it
        Thread drawing = new Thread(() -> {
            try {
                adapter.onDraw(canvas, 0, 1);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        drawing.start();
        while (drawing.isAlive()) {
            idle();
            drawing.join(10);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        int black = 0;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                if (page.getPixel(x, y) == Color.BLACK) {
                    black++;
                }
            }
        }
        return black;
    }

    @Test
    public void layoutCountsThePagesOfTheSize() {
        // letter paper is 612x792 points: 6x7 large cells, 12x15 small ones
        assertEquals(2, pageCount(CHAR_SIZE.LARGE, 50));
        assertEquals(1, pageCount(CHAR_SIZE.SMALL, 50));
    }

    @Test
    public void drawsTheGlyphFilledOrAsItsOutline() throws Exception {
        // the 20x20 image is drawn in a 100x100 cell: the square is about 60x60, its edge blended
        int filled = blackPixelsOfPage(true);
        assertTrue(filled > 50 * 50 && filled <= 60 * 60);
        int outline = blackPixelsOfPage(false);
        assertTrue(outline > 0 && outline < filled / 2);
    }
}
