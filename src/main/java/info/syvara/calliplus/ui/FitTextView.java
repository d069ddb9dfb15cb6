/*
 * A TextView that draws its own text in a square box the size of its measured width. The text is
 * sized so that its glyph bounds fill 70% of the view's height, and it is centred vertically. Text
 * set through setMyText drives the drawing. Size must be computed before placement, because
 * adjustTextScale measures with whatever text size the paint currently has.
 */
package info.syvara.calliplus.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class FitTextView extends TextView {
    /**
     * Set only by setMyText; plain setText does not update it, so onDraw does not draw that text.
     */
    String mText;
    Paint mTextPaint = new Paint();
    int mViewHeight;
    int mViewWidth;
    int mTextBaseline;
    public FitTextView(Context context) {
        super(context);
    }
    public FitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public FitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void adjustTextScale() {
        mTextPaint.setTypeface(getTypeface());
        mTextPaint.setTextScaleX(1.0f);
        Rect textBounds = new Rect();
        mTextPaint.getTextBounds(mText, 0, mText.length(), textBounds);
        int textHeight = textBounds.bottom - textBounds.top;
        // The offset is measured up from the view's bottom. For example, with a view 200 high and
        // bounds from -130 to 10, the offset is 10 + (200 - 140)/2 = 40, so the baseline sits at
        // 160 and the glyphs span 30 to 170.
        mTextBaseline = textBounds.bottom + (mViewHeight - textHeight)/2;
    }

    void adjustTextSize() {
        float factor = 0.7f;
        // measure at size 100, then scale so the text fills 70% of the view height
        mTextPaint.setTextSize(100);
        mTextPaint.setTextScaleX(1.0f);
        Rect textBounds = new Rect();
        mTextPaint.getTextBounds(mText, 0, mText.length(), textBounds);
        int textLen = textBounds.bottom - textBounds.top;
        // For example, text 70 high at size 100 in a view 200 high gives 200*0.7/70*100 = 200.
        float size = mViewHeight*factor/textLen*100;
        mTextPaint.setTextSize(size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn at x 0, so padding and horizontal gravity are not applied.
        canvas.drawText(mText,
                0,
                mViewHeight-mTextBaseline,
                mTextPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height is forced to equal the width, which makes the view square.
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;

        adjustTextSize();
        adjustTextScale();
    }

    public void setMyText(String str) {
        super.setText(str);
        mText = str;
        // Once the view has its size, new text is scaled and placed at once.
        if (mViewHeight > 0) {
            adjustTextSize();
            adjustTextScale();
        }
    }
}
