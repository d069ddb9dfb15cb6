/*
 * Tests CalliPrintDocumentAdapter's layout, write and draw under a Robolectric shadow of
 * PdfDocument. PageListPdf draws each started page on a bitmap, and on writeTo writes only the
 * list of finished page numbers, so a write's output shows which pages it produced. layout and
 * startWrite call the adapter directly and catch each callback's result in a one-element array;
 * write then idles the main looper until that array is filled. Tests choose the AsyncTask
 * executor: in place, a real thread pool, or a list that holds tasks until the test runs them.
 */
package info.syvara.calliplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.printing.CalliPrintDocumentAdapter;
import info.syvara.calliplus.printing.CalliPrintDocumentAdapter.CHAR_SIZE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PrintSheetTest.PageListPdf.class)
public class PrintSheetTest extends AppTestBase {

    /**
     * Robolectric has no PDF writer: this document draws each page on a bitmap and writes the list
     * of its page numbers, such as "[1]".
     */
    @Implements(PdfDocument.class)
    public static class PageListPdf {
        /**
         * Page numbers in the order finishPage saw them; writeTo prints them as a list.
         */
        private final List<Integer> pages = new ArrayList<>();
        /**
         * Set by close; a startPage after it throws, so a write that reuses a closed document
         * fails.
         */
        private boolean closed;

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
            if (closed) {
                throw new IllegalStateException("document is closed!");
            }
            // Page has no public constructor, so reflection builds one around a Canvas on a new
            // ARGB bitmap of the page's size, and drawing code gets real pixels.
            Constructor<PdfDocument.Page> page = PdfDocument.Page.class
                    .getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            page.setAccessible(true);
            return page.newInstance(new Canvas(Bitmap.createBitmap(info.getPageWidth(),
                    info.getPageHeight(), Bitmap.Config.ARGB_8888)), info);
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
            // Only finished pages count: a page that was started but never finished is left out of
            // the output.
            pages.add(page.getInfo().getPageNumber());
        }

        @Implementation
        protected void writeTo(OutputStream out) throws Exception {
            // The bytes are the list's text, such as [1] for page number 1 alone.
            out.write(pages.toString().getBytes());
        }

        @Implementation
        protected void close() {
            closed = true;
        }
    }

    /**
     * US letter at 300 dpi with no margins is the only layout the tests use.
     */
    private static final PrintAttributes LETTER = new PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
            .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

    private static int layout(CalliPrintDocumentAdapter adapter) {
        // info[0] is read right after onLayout, so this relies on the adapter reporting through
        // the callback before it returns.
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        adapter.onLayout(null, LETTER, new CancellationSignal(),
                        new PrintDocumentAdapter.LayoutResultCallback() {
                            @Override
                            public void onLayoutFinished(PrintDocumentInfo result, boolean changed) {
                                info[0] = result;
                            }
                        }, null);
        return info[0].getPageCount();
    }

    private static int pageCount(CHAR_SIZE size, int glyphs) {
        // Many copies of one glyph; the count is the only thing that matters for the page count.
        List<CharData> chars = Collections.nCopies(glyphs, new CharData('永', "x.png", "x"));
        return layout(new CalliPrintDocumentAdapter(RuntimeEnvironment.getApplication(), chars,
                "sheet", size, true));
    }

    /**
     * Starts writing the pages. Once the write reports, the array holds what it wrote, or
     * "failed: " and the failure.
     */
    private static String[] startWrite(CalliPrintDocumentAdapter adapter, PageRange... pages)
            throws Exception {
        // A real temp file gives the descriptor somewhere to write, and onWriteFinished reads it
        // back.
        File file = File.createTempFile("sheet", ".pdf");
        ParcelFileDescriptor destination = ParcelFileDescriptor.open(file,
                ParcelFileDescriptor.MODE_READ_WRITE);
        // Stays null until one of the callbacks runs, so a caller must wait before reading it.
        String[] outcome = new String[1];
        adapter.onWrite(pages, destination, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] written) {
                        outcome[0] = new String(readAll(file));
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        outcome[0] = "failed: " + error;
                    }
                });
        return outcome;
    }

    /** Writes the pages, waiting for the write's callback; returns what startWrite gives. */
    private static String write(CalliPrintDocumentAdapter adapter, PageRange... pages)
            throws Exception {
        String[] outcome = startWrite(adapter, pages);
        // The write may finish on another thread or in a looper post, so the main looper is idled
        // until a callback fills the outcome.
        waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A glyph file: a black 12x12 square on a white 20x20 image. */
    private static File glyphFile() throws Exception {
        // A white background with a black square over pixels 4 to 15 both ways, saved as a PNG in
        // the cache dir so a CharData can load it by path.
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
        return file;
    }

    /** Draws a page of one glyph. */
    private int blackPixelsOfPage(boolean isFilled) throws Exception {
        // One glyph, so only the page's first cell is drawn.
        List<CharData> chars = new ArrayList<>();
        chars.add(new CharData('永', glyphFile().getPath(), "a-b"));
        CalliPrintDocumentAdapter adapter = new CalliPrintDocumentAdapter(
                RuntimeEnvironment.getApplication(), chars, "sheet", CHAR_SIZE.LARGE, isFilled);

        // 612x792 is a letter page in points, painted white so that only drawn pixels can be
        // black.
        Bitmap page = Bitmap.createBitmap(612, 792, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(page);
        // Carries an exception out of the drawing thread so that it fails the test on this thread.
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
        // Idling the main looper between short joins lets any work the drawing thread posts there
        // run while this thread waits.
        while (drawing.isAlive()) {
            idle();
            drawing.join(10);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        // Only pure black counts, so blended edge pixels are left out.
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
        // letter paper is 612x792 points; under the header with the padding are 5x6 large
        // cells, 10x12 small ones
        assertEquals(1, pageCount(CHAR_SIZE.LARGE, 30));
        // 31 glyphs overflow the 30 large cells of a page by one, which takes a second page.
        assertEquals(2, pageCount(CHAR_SIZE.LARGE, 31));
        // 120 small glyphs fill the 10x12 cells of exactly one page.
        assertEquals(1, pageCount(CHAR_SIZE.SMALL, 120));
        // No glyphs still lay out one page.
        assertEquals(1, pageCount(CHAR_SIZE.SMALL, 0));
    }

    @Test
    public void writesTheRequestedPagesOnly() throws Exception {
        // A real pool runs the write off the main thread while write idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        List<CharData> chars = Collections.nCopies(90,
                new CharData('永', glyphFile().getPath(), "a-b"));
        CalliPrintDocumentAdapter adapter = new CalliPrintDocumentAdapter(
                RuntimeEnvironment.getApplication(), chars, "sheet", CHAR_SIZE.LARGE, true);
        // 90 large glyphs at 30 a page make 3 pages.
        assertEquals(3, layout(adapter));
        // The range 1 to 1 asks for one page of the three, and the output lists page number 1
        // alone.
        assertEquals("[1]", write(adapter, new PageRange(1, 1)));
    }

    @Test
    public void writesAgainWithoutANewLayoutOrWithOneDuringAWrite() throws Exception {
        List<Runnable> tasks = new ArrayList<>();
        // Holding the tasks lets a second layout come between starting a write and running it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        CalliPrintDocumentAdapter adapter = new CalliPrintDocumentAdapter(
                RuntimeEnvironment.getApplication(), new ArrayList<>(), "sheet", CHAR_SIZE.LARGE, true);
        layout(adapter);
        String[] outcome = startWrite(adapter, PageRange.ALL_PAGES);
        layout(adapter);
        // The held write runs only after the second layout, and must still give [0], the single
        // page of an empty list.
        tasks.remove(0).run();
        // From here tasks run in place, and the two later writes show that a write needs no new
        // layout first.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        idle();
        assertEquals("[0]", outcome[0]);
        assertEquals("[0]", write(adapter, PageRange.ALL_PAGES));
        assertEquals("[0]", write(adapter, PageRange.ALL_PAGES));
    }

    @Test
    public void aGlyphThatFailsToLoadFailsTheWrite() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // A path with no file behind it makes the glyph load fail, which the write reports through
        // onWriteFailed.
        List<CharData> chars = Collections.singletonList(new CharData('永', "/no/such.png", "a-b"));
        CalliPrintDocumentAdapter adapter = new CalliPrintDocumentAdapter(
                RuntimeEnvironment.getApplication(), chars, "sheet", CHAR_SIZE.LARGE, true);
        layout(adapter);
        assertTrue(write(adapter, PageRange.ALL_PAGES).startsWith("failed: "));
    }

    @Test
    public void drawsTheGlyphFilledOrAsItsOutline() throws Exception {
        // the 20x20 image is drawn in a 100x100 cell: the square is about 60x60, its edge blended
        int filled = blackPixelsOfPage(true);
        // Scaling 12 by 5 gives 60, so at most 3600 pixels are pure black; the blended edge can
        // take away the outer ring, hence the 2500 floor.
        assertTrue(filled > 50 * 50 && filled <= 60 * 60);
        int outline = blackPixelsOfPage(false);
        // The outline leaves the inside of the square unfilled, so it has fewer than half of the
        // filled count but still more than none.
        assertTrue(outline > 0 && outline < filled / 2);
    }
}
