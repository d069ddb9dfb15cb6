/*
 * Lays out and renders a list of calligraphy glyph images as a PDF for the Android print
 * framework. onLayout closes any earlier document and creates a PrintedPdfDocument for the new
 * attributes. It also works out how many glyph cells fit on a page and how many pages the list
 * needs. onWrite passes the current document to a background task and clears mPdfDocument, so each
 * document has one owner. For each requested page the task calls onDraw, which draws a header line
 * and then glyphs loaded synchronously through Glide, in columns top to bottom and then left to
 * right, before the task writes the PDF to the destination. printWithAdapter starts a job through
 * the system PrintManager, or shows a toast where printing is unsupported.
 */
package info.syvara.calliplus.printing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;
import android.widget.Toast;

import androidx.print.PrintHelper;

import com.bumptech.glide.Glide;

import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.utils.BitmapUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class CalliPrintDocumentAdapter extends PrintDocumentAdapter {
    /**
     * Chooses the cell side in points that the constructor sets: LARGE 100, SMALL 50, PEN 35.
     */
    public enum CHAR_SIZE {
        LARGE,
        SMALL,
        PEN
    }

    private Context mContext;
    PrintedPdfDocument mPdfDocument;
    private PrintAttributes mAttributes;
    /**
     * Gap between cells in points. paddingX is also the left margin of the first column.
     */
    int paddingX = 10;
    int paddingY = 10;
    /**
     * Side of the square cell each glyph is scaled into, in points.
     */
    int charSize = 100;
    private List<CharData> mCharlist;
    private String mTitle;
    /**
     * Shared by the header text, the font metrics gridTop reads, and bitmap drawing, so its text
     * size must be 14 whenever gridTop is called.
     */
    private Paint mPaint = new Paint();
    /**
     * Both are set by onLayout and read by the background task; a write uses the values from the
     * most recent layout.
     */
    int mTotalPage;
    int mCharPerPage;
    boolean isLargeSize;
    /**
     * When false, glyphs are drawn as outlines made by BitmapUtils.createContourDrawable; when
     * true, as a copy of the loaded image.
     */
    boolean isFilled;

    public CalliPrintDocumentAdapter(Context context,
                                     List<CharData> charlist,
                                     String title,
                                     CHAR_SIZE char_size,
                                     boolean isFilled) {
        mContext = context;
        // The list is kept by reference, so layout and rendering see its contents at the time they
        // run.
        mCharlist = charlist;
        mTitle = title;
        switch(char_size) {
            case LARGE:
                charSize = 100;
                break;
            case SMALL:
                charSize = 50;
                break;
            case PEN:
                charSize = 35;
                break;
        }
        this.isFilled = isFilled;
    }

    /**
     * Sums the per-character widths, each truncated to an int, and centres the text on the page.
     * Subtracting the negative top metric turns y into the top edge of the text rather than its
     * baseline.
     */
    private void printTextCenterX(Canvas page, int y, String text, Paint paint) {
        int textLen = text.length();
        float[] widths = new float[textLen];
        paint.getTextWidths(text, widths);
        int textWidth = 0;
        for(int i = 0; i < textLen; i++) {
            textWidth += (int) widths[i];
        }

        page.drawText(
                text,
                page.getWidth()/2 - textWidth/2,
                y - paint.getFontMetrics().top, paint);
    }

    public static void printWithAdapter(Context context, String content, PrintDocumentAdapter adapter) {
        if (PrintHelper.systemSupportsPrint()) {
            PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
            // content becomes the job name. Null attributes leave the initial print settings to
            // the system.
            printManager.print(content, adapter, null);
        }
        else {
            Toast.makeText(context, "本機種不支援列印功能", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas, int nStartOffset, int nEndOffset) throws InterruptedException, ExecutionException {
        mPaint.setTextSize(14);
        mPaint.setColor(Color.GRAY);
        mPaint.setAntiAlias(true);
        String originText = mTitle + "：由書法加列印。字帖來源：行政院研考會全字庫網站";

        // This is the top of the header; subtracting the negative font top moves the baseline down
        // by the ascent.
        int textBaseline = 10;
        canvas.drawText(
                originText,
                50,
                textBaseline - mPaint.getFontMetrics().top, mPaint);

        // This relies on mPaint still being at size 14, as set above.
        textBaseline = gridTop();


        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int baseLineX = paddingX;
        int baseLineY = textBaseline;

        for(int i = nStartOffset; i < nStartOffset + nEndOffset &&
                i < mCharlist.size(); i++) {
            CharData charData = mCharlist.get(i);

            Log.v("print", "char:" + charData.character);

            // blocks until the image is loaded
            Bitmap charBitmap =
                    Glide
                            .with(mContext)
                            .asBitmap()
                            .load(charSize >= 50 ?
                                    charData.largeImageUrl : charData.smallImageUrl)
                            .submit()
                            .get();

            // A missing image is skipped without advancing the position, so it leaves no empty
            // cell.
            if(charBitmap == null) {
                continue;
            }

            Bitmap resBmp;
            if(!isFilled) {
                resBmp = BitmapUtils.createContourDrawable(charBitmap);
            }
            else {
                // A mutable copy is made so that the recycle at the end of the loop frees only
                // this copy, never charBitmap itself.
                resBmp = charBitmap.copy(charBitmap.getConfig(), true);
            }

            // Scales the longer side to charSize. For example, a bitmap 200 high and 100 wide with
            // charSize 100 gets factor 0.5 and is drawn 50 wide, with a 25-point gap on each side.
            float factor = (resBmp.getHeight() > resBmp.getWidth()) ?
                    (float)charSize/resBmp.getHeight() : (float)charSize/resBmp.getWidth();

            // characters are laid out in columns; start a new column when this one is full
            if(baseLineY + charSize > height) {
                baseLineY = textBaseline;
                baseLineX += charSize + paddingX;
                // When the next column would cross the right edge the page ends, and any remaining
                // characters in this range are not drawn.
                if(baseLineX + charSize > width) {
                    break;
                }
            }
            if(resBmp.getHeight() > resBmp.getWidth()) {
                float gap = (charSize - resBmp.getWidth()*factor)/2;
                canvas.drawBitmap(resBmp, null,
                        new RectF(
                                gap+baseLineX,
                                baseLineY,
                                charSize+baseLineX-gap,
                                charSize+baseLineY), mPaint);
            }
            else {
                float gap = (charSize - resBmp.getHeight()*factor)/2;
                canvas.drawBitmap(resBmp, null,
                        new RectF(
                                baseLineX,
                                gap + baseLineY,
                                baseLineX + charSize,
                                baseLineY + charSize - gap), mPaint);
            }
            baseLineY += charSize + paddingY;
            // Frees either the contour bitmap or the copy; the loaded charBitmap is left alone.
            resBmp.recycle();
        }
    }

    /**
     * The glyph grid starts 30 points below the header text, which onDraw places at 10 points with
     * mPaint at the header's text size. onLayout counts the cells below it.
     */
    private int gridTop() {
        int textHeight = (int) -mPaint.getFontMetrics().top;
        return 10 + textHeight + 30;
    }

    /**
     * Page rendering and the PDF write run in doInBackground. Only success is reported from
     * onPostExecute; cancel and failure callbacks are made from inside doInBackground.
     */
    private class GeneratePagesTask extends AsyncTask<PageRange[], Integer, Boolean> {
        PageRange[] pages;
        ParcelFileDescriptor destination;
        CancellationSignal cancellationSignal;
        WriteResultCallback callback;
        // The task's own document, so a new layout meanwhile neither replaces nor closes it.
        PrintedPdfDocument document = mPdfDocument;
        public  GeneratePagesTask(ParcelFileDescriptor destination,
                                  CancellationSignal cancellationSignal,
                                  WriteResultCallback callback) {
            this.destination = destination;
            this.cancellationSignal = cancellationSignal;
            this.callback = callback;
        }
        @Override
        protected Boolean doInBackground(PageRange[]... pageRanges) {
            // Kept so that onPostExecute can report the same ranges as written.
            this.pages = pageRanges[0];
            // Becomes true once any page has been rendered. If every requested page lies beyond
            // mTotalPage it stays false and the document is written without a finish callback.
            boolean bReturn = false;
            // Renders the pages of each requested range that the document has. Each page i gets
            // characters starting at i*mCharPerPage.
            for (PageRange range : pages)
            for(int i = range.getStart(); i <= range.getEnd() && i < mTotalPage; i++) {
                if (cancellationSignal.isCanceled()) {
                    // The document is closed before cancellation is reported; the write step after
                    // the loop is skipped.
                    document.close();
                    callback.onWriteCancelled();
                    return false;
                }
                PrintedPdfDocument.Page page;
                page = document.startPage(i);
                try {
                    onDraw(page.getCanvas(), i * mCharPerPage, mCharPerPage);
                } catch (ExecutionException | InterruptedException e) {
                    // A glyph that fails to load fails the write.
                    document.finishPage(page);
                    document.close();
                    callback.onWriteFailed(e.toString());
                    return false;
                }
                document.finishPage(page);

                bReturn = true;
            }
            try {
                // The PDF is written even if only some ranges produced pages; the stream wraps the
                // destination's descriptor.
                document.writeTo(new FileOutputStream(
                        destination.getFileDescriptor()));
            } catch (IOException e) {
                // With the result now false, onPostExecute does not also report success.
                callback.onWriteFailed(e.toString());
                bReturn = false;
            }
            finally {
                // The task closes its document after the write; a later onWrite with no new
                // onLayout renders into a new one.
                document.close();
            }
            return bReturn;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean success) {
            if(success) {
                callback.onWriteFinished(pages);
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
        // Created before the cancellation check, so a cancelled layout still replaces the previous
        // document, which is closed.
        if(mPdfDocument != null) {
            mPdfDocument.close();
        }
        mPdfDocument = new PrintedPdfDocument(mContext, newAttributes);
        mAttributes = newAttributes;
        if(cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // media size is in mils; convert to PostScript points (1/72 inch)
        int pageHeight = newAttributes.getMediaSize().getHeightMils()*72/1000;
        int pageWidth = newAttributes.getMediaSize().getWidthMils()*72/1000;

        // Cells per column below onDraw's header, times columns, each cell with its padding.
        // Example: US Letter at 8500x11000 mils is 612x792 points; with charSize 100 that is
        // 6 rows x 5 columns = 30 per page.
        mPaint.setTextSize(14);
        mCharPerPage = ((pageHeight - gridTop() + paddingY)/(charSize + paddingY))
                *(pageWidth/(charSize + paddingX));
        // Rounded up, so 60 characters at 30 per page report 2 pages; an empty list has one.
        mTotalPage = Math.max(1, (mCharlist.size() + mCharPerPage - 1)/mCharPerPage);
        PrintDocumentInfo info =
                new PrintDocumentInfo.Builder(mTitle + ".pdf")
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                        .setPageCount(mTotalPage)
                        .build();
        // Passing true marks the layout as changed, so the framework asks for a new write.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        // A write after an earlier one, with no new layout, renders into a new document of the
        // same attributes.
        if(mPdfDocument == null && mAttributes != null) {
            mPdfDocument = new PrintedPdfDocument(mContext, mAttributes);
        }
        // With no layout yet there are no attributes, and the call returns without invoking the
        // callback.
        if(mPdfDocument == null) {
            Log.e("print", "error mPdfDocument is null.");
            return;
        }

        // The document is closed and cleared, but mAttributes is kept, so a later write can
        // rebuild it.
        if(cancellationSignal.isCanceled()) {
            callback.onWriteCancelled();
            mPdfDocument.close();
            mPdfDocument = null;
            return;
        }

        // This must be constructed before mPdfDocument is cleared, because the task's field
        // initializer copies mPdfDocument at construction.
        GeneratePagesTask generatePagesTask = new GeneratePagesTask(destination, cancellationSignal, callback);
        // The task now holds the document and closes it.
        mPdfDocument = null;
        generatePagesTask.execute(pages);
    }
}
