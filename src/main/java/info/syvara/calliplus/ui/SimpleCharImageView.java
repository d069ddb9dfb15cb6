/*
 * A square image view that draws its picture and then dashed red guide lines of the chosen
 * GRID_TYPE over it. drawGrid is protected, so a subclass that draws its own content can still add
 * the same lines.
 */
package info.syvara.calliplus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Square glyph image with the grid lines of its GRID_TYPE drawn over it.
 */
public class SimpleCharImageView extends SquareImageView {
    /**
     * Stored in the settings by ordinal: NONE no lines, GRID_4 a cross (2x2), GRID_9 3x3 cells,
     * GRID_RICE a cross with both diagonals.
     */
    public enum GRID_TYPE {
        NONE, GRID_4, GRID_9, GRID_RICE
    }

    /**
     * Without a call to setGridType the view shows a 3x3 grid.
     */
    private GRID_TYPE gridType = GRID_TYPE.GRID_9;
    private final Paint gridPaint = new Paint();

    public SimpleCharImageView(Context context) {
        super(context);
        initPaint();
    }

    public SimpleCharImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        gridPaint.setColor(Color.RED);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);
        // Dashes of 6 pixels with gaps of 4.
        gridPaint.setPathEffect(new DashPathEffect(new float[] {6, 4}, 0));
    }

    public void setGridType(GRID_TYPE gridType) {
        this.gridType = gridType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
    }

    protected void drawGrid(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        switch (gridType) {
            case GRID_RICE:
                canvas.drawLine(0, 0, w, h, gridPaint);
                canvas.drawLine(w, 0, 0, h, gridPaint);
                // and the cross of GRID_4
            case GRID_4:
                canvas.drawLine(w / 2, 0, w / 2, h, gridPaint);
                canvas.drawLine(0, h / 2, w, h / 2, gridPaint);
                break;
            case GRID_9:
                for (int i = 1; i < 3; i++) {
                    // Lines at one and two thirds: for a width of 300 they fall at x 100 and 200.
                    canvas.drawLine(w * i / 3, 0, w * i / 3, h, gridPaint);
                    canvas.drawLine(0, h * i / 3, w, h * i / 3, gridPaint);
                }
                break;
            default:
                // NONE returns before the border is drawn, so it draws nothing.
                return;
        }
        // The border is inset by one pixel so its right and bottom edges stay inside the view.
        canvas.drawRect(0, 0, w - 1, h - 1, gridPaint);
    }
}
