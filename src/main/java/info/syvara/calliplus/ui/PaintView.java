/*
 * A square drawing surface that paints touch strokes by stamping a brush image into an offscreen
 * ARGB bitmap, sizing each stamp from touch pressure. onTouchEvent routes down, move and up events
 * to brush_start, brush_move and brush_up. brush_move splits each move event, including its
 * batched history points, into straight segments from lastPoint, and brushPaint stamps
 * drawBrushBitmap along each one. The stamp size in currentPenSize is shared across calls and
 * strokes and drifts one pixel at a time toward the pressure-derived size, kept between a third
 * and three times inputPenSize. mBitmap and mCanvas are created in onSizeChanged, so drawing,
 * clear and onDraw need the view to have been sized first, while getBitmap exports the view with
 * an optional background fill.
 */
package info.syvara.calliplus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import info.syvara.calliplus.R;
import info.syvara.calliplus.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class PaintView extends View {

	private static final String TAG = "PaintView";
    /**
     * Minimum movement in pixels, along either axis, before touch_move extends mPath.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private Bitmap  brushBitmap;
    private Rect brushRect;

	/**
	 * Holds every drawn stroke; onSizeChanged replaces it with a blank one the view's size,
	 * discarding earlier content, and onDraw copies it to the screen.
	 */
	public  Bitmap  mBitmap;
    public Canvas   mCanvas;
    private Path    mPath;
    private Paint   mBitmapPaint;
    private Paint   mPaint;
    
    private float mX;
    private float mY;
    /**
     * Base stamp size in pixels; penSizeOf scales it by pressure and drawBrushBitmap bounds
     * currentPenSize to between a third and three times this value.
     */
    private float inputPenSize;
    /**
     * Size of the last stamp, kept between strokes so that size changes stay gradual.
     */
    private float currentPenSize;

    private int foregroundColor = Color.BLACK;
    private int backgroundColor = Color.TRANSPARENT;

    /**
     * Owned copy of the latest down or move event, recycled before each replacement and on up.
     */
    private MotionEvent lastMotionEvent;
    private Point lastPoint;
    
    private List<MotionEvent> motionEvents;
    
    public PaintView(Context c) {
        super(c);
        inputPenSize = ResourceUtils.dpToPx(20.0f, getContext());
        motionEvents = new ArrayList<MotionEvent>();
        // Starting at the base size means the first stroke begins there rather than at the lower
        // bound that drawBrushBitmap would clamp a zero to.
        currentPenSize = inputPenSize;
        init();
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputPenSize = ResourceUtils.dpToPx(20.0f, getContext());
        currentPenSize = inputPenSize;
        motionEvents = new ArrayList<MotionEvent>();
        init();
    }

    public PaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inputPenSize = ResourceUtils.dpToPx(20.0f, getContext());
        currentPenSize = inputPenSize;
        motionEvents = new ArrayList<MotionEvent>();
        init();
    }

    /**
     * Stamps one brush per pixel along the longer axis of the segment, scaling and truncating the
     * other coordinate; the end point is left out because it starts the next segment. A
     * zero-length segment gets a single stamp. Example: relative end (4, 2) steps i = 0..3 with y
     * offsets (int)(0.5*i) = 0, 0, 1, 1.
     */
    private void brushPaint(int startX, int startY, int relativeEndX, int relativeEndY, float penSize) {
        if (relativeEndX == 0 && relativeEndY == 0) {
            drawBrushBitmap(startX, startY, penSize);
        } else {
            int absX = Math.abs(relativeEndX);
            int absY = Math.abs(relativeEndY);
            // X base
            if (absX >= absY) {
                // The loop stops once i equals relativeEndX, so a negative run counts down with
                // this step.
                int offsetX = relativeEndX>0 ? 1 : -1;
                int i = 0;
                while (Math.abs(relativeEndX-i)>0) {
                    int curX = startX + i;
                    int curY = startY;
                    if (relativeEndX!=0) curY = startY + (int)((double)relativeEndY/relativeEndX*i);
                    drawBrushBitmap(curX, curY, penSize);
                    i+=offsetX;
                }
            } else {
                int offsetY = relativeEndY>0 ? 1 : -1;
                int i = 0;
                while (Math.abs(relativeEndY-i)>0) {
                    int curY = startY + i;
                    int curX = startX;
                    if (relativeEndY!=0) curX = startX + (int)((double)relativeEndX/relativeEndY*i);
                    drawBrushBitmap(curX, curY, penSize);
                    i+=offsetY;
                }
            }
        }
    }

    /**
     * Only records the start point; nothing is drawn until a move arrives.
     */
    private void brush_start(MotionEvent motionEvent) {
        if (lastMotionEvent != null) lastMotionEvent.recycle();
        lastMotionEvent = MotionEvent.obtain(motionEvent);
        lastPoint = new Point((int)motionEvent.getX(), (int)motionEvent.getY());
    }

    private void brush_move(MotionEvent motionEvent) {
        // penSize follows the pressure of each historical point
        for (int i=0;i<motionEvent.getHistorySize();i++) {
            // Segment i runs from the previous history point, or from lastPoint for the first, to
            // history point i, in whole pixels.
            int startX = i==0 ? lastPoint.x : (int)motionEvent.getHistoricalX(i-1);
            int startY = i==0 ? lastPoint.y : (int)motionEvent.getHistoricalY(i-1);
            int relativeEndX = ((int)(motionEvent.getHistoricalX(i))-startX);
            int relativeEndY = ((int)(motionEvent.getHistoricalY(i))-startY);
            float penSize = penSizeOf(motionEvent.getHistoricalPressure(i));

            brushPaint(startX, startY, relativeEndX, relativeEndY, penSize);

            // Keeping lastPoint current lets the final segment start at the last history point.
            lastPoint = new Point((int)motionEvent.getHistoricalX(i), (int)motionEvent.getHistoricalY(i));
        }
        // then on to the event's own point, with its pressure
        brushPaint(lastPoint.x, lastPoint.y, (int)motionEvent.getX()-lastPoint.x,
                (int)motionEvent.getY()-lastPoint.y, penSizeOf(motionEvent.getPressure()));
        lastPoint = new Point((int)motionEvent.getX(), (int)motionEvent.getY());
        if (lastMotionEvent != null) lastMotionEvent.recycle();
        lastMotionEvent = MotionEvent.obtain(motionEvent);
    }

    private float penSizeOf(float pressure) {
        // Linear in pressure: 0.1 gives 0, 0.2 gives inputPenSize, 0.3 twice it, and below 0.1 the
        // result is negative; drawBrushBitmap applies the bounds.
        return inputPenSize*(pressure-0.1f)/0.1f;
    }

    /**
     * Ends the stroke without drawing a segment to the up event's point.
     */
    private void brush_up(MotionEvent motionEvent) {
        if (lastMotionEvent != null) lastMotionEvent.recycle();
        lastMotionEvent = null;
    }

    private void drawBrushBitmap(int x, int y, float penSize) {
        // Moves one pixel toward the requested size only when they differ by more than 5, so small
        // pressure jitter leaves it unchanged. With inputPenSize 60, a request of 100 from 60
        // gives 61 on this stamp and 62 on the next.
        if (Math.abs(penSize-currentPenSize)>5) {
            currentPenSize =  ( penSize>currentPenSize ? currentPenSize+1 : currentPenSize-1 );
        }

        if (currentPenSize > inputPenSize*3) {
            // The cast binds before the multiply, so the cap uses the truncated base: inputPenSize
            // 52.5 caps at 156, not 157.5.
            currentPenSize = (int)inputPenSize*3;
        }

        if (currentPenSize < inputPenSize/3) {
            currentPenSize = (int)inputPenSize/3;
        }

        // The whole brush image is scaled into a square of side currentPenSize whose top-left
        // corner, not its centre, is at (x, y).
        mCanvas.drawBitmap(brushBitmap, brushRect, new Rect(x, y, x+(int)currentPenSize, y+(int)currentPenSize), mPaint);
    }

    private void init() {
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(foregroundColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(25);

        // brushRect covers the full brush image, the source that drawBrushBitmap scales from.
        brushBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.brush);
        brushRect = new Rect(0, 0, brushBitmap.getWidth(), brushBitmap.getHeight());
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if ( (dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE)) {
            // Curves to the midpoint of the old and new points with the old point as control,
            // which rounds corners; touch_up's lineTo closes the last half-step.
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_up() {
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        // kill this so we don't double draw
        mPath.reset();
    }
    
    public void clear() {
    	// Keeps the existing bitmap and its size, so mBitmap must already exist.
    	mBitmap.eraseColor(Color.TRANSPARENT);
    	
    	invalidate();
    	
    	// free up memory
    	System.gc();
    }
    
    public Bitmap getBitmap() {
        // Building the cache runs onDraw while the cache is enabled, which is what adds the export
        // background; the image is taken before the cache is turned off.
        setDrawingCacheEnabled(true);
        buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);
        return bmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // paint bg color when exporting images
        if ( isDrawingCacheEnabled() && backgroundColor!=Color.TRANSPARENT ) {
            // drawRGB ignores the colour's alpha, so the background under the strokes is opaque.
            canvas.drawRGB(Color.red(backgroundColor), Color.green(backgroundColor), Color.blue(backgroundColor));
        }
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = getMeasuredWidth();
        // Height follows the measured width, making the view square.
        setMeasuredDimension(desiredWidth, desiredWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // The action is not masked, so secondary-pointer down and up events fall to the default
        // branch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A copy of every down, move and up event of the current stroke is kept in
                // motionEvents; the earlier stroke's copies are recycled.
                for (MotionEvent old : motionEvents) old.recycle();
                motionEvents.clear();
                motionEvents.add(MotionEvent.obtain(event));
                brush_start(event);
                break;
            case MotionEvent.ACTION_MOVE:
                motionEvents.add(MotionEvent.obtain(event));
                brush_move(event);
                break;
            case MotionEvent.ACTION_UP:
                motionEvents.add(MotionEvent.obtain(event));
                brush_up(event);
                break;
            default:
                // Cancel and other actions are consumed without a redraw.
                return true;
        }
        invalidate();
        return true;
    }

    /**
     * Only used while the drawing cache is enabled, as in getBitmap; on screen no fill is drawn.
     */
    public void setExportBGColor(int color) {
        backgroundColor = color;
    }
    
    public void setPenSize(float size) {
    	// currentPenSize is left as is; drawBrushBitmap's bounds and one-pixel steps move it
    	// toward the new size on later stamps.
    	inputPenSize = ResourceUtils.dpToPx(size,getContext());
    }
}
