package info.syvara.calliplus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import info.syvara.calliplus.utils.BitmapUtils;
import info.syvara.calliplus.utils.ResourceUtils;

/**
 * Glyph view that draws its image, or a character in the typeface of a local font file, either
 * filled (NORMAL) or as its outline (CONTOUR).
 */
public class CalliImageView extends SimpleCharImageView {
    public enum DRAW_TYPE {
        NORMAL, CONTOUR
    }

    /**
     * The draw type stays NORMAL until setDrawType is called.
     */
    private DRAW_TYPE drawType = DRAW_TYPE.NORMAL;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private char character;
    private String fontPath;

    public CalliImageView(Context context) {
        super(context);
    }

    public CalliImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawType(DRAW_TYPE drawType) {
        this.drawType = drawType;
        invalidate();
    }

    /**
     * Shows the character drawn in the typeface of the font file at fontPath.
     */
    public void setCharInfo(char character, String fontPath) {
        this.character = character;
        this.fontPath = fontPath;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // drawType is still null while ImageView's constructor sets its first drawable.
        if (drawType == DRAW_TYPE.CONTOUR && drawable instanceof BitmapDrawable) {
            drawable = new BitmapDrawable(getResources(),
                    BitmapUtils.createContourDrawable(((BitmapDrawable) drawable).getBitmap()));
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a font path, the character is drawn as text and super.onDraw is skipped, so no
        // image is drawn.
        if (fontPath != null) {
            textPaint.setTypeface(ResourceUtils.getTypeface(fontPath));
            textPaint.setColor(Color.BLACK);
            // The text size is 80% of the height, so a 200px view uses 160px text.
            textPaint.setTextSize(getHeight() * 0.8f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setStyle(drawType == DRAW_TYPE.CONTOUR ? Paint.Style.STROKE : Paint.Style.FILL);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // ascent is negative, so this centres the glyph vertically. With height 200, ascent
            // -150 and descent 40, the baseline is (200 + 150 - 40) / 2 = 155, and the glyph spans
            // 5 to 195.
            float baseline = (getHeight() - metrics.ascent - metrics.descent) / 2;
            canvas.drawText(String.valueOf(character), getWidth() / 2f, baseline, textPaint);
            // super.onDraw is skipped here, so the grid has to be drawn over the text directly.
            drawGrid(canvas);
        } else {
            super.onDraw(canvas);
        }
    }
}
