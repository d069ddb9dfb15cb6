/*
 * Lets the user pick a color from a hue ring in a dialog, stores it as an int under the preference
 * key, and tints the summary background with it. Each time the dialog opens,
 * onPrepareDialogBuilder reads the stored color and builds a fresh ColorPickerView. Dragging
 * around the ring sets the swatch color in the center. Releasing inside the swatch reports the
 * color through OnColorChangedListener, which commits it and closes the dialog. Closing the dialog
 * with the positive button commits the swatch color the same way. onDialogClosed reads mCPView, so
 * the dialog must have been prepared before it runs.
 */
package info.syvara.calliplus.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.preference.DialogPreference;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

@SuppressLint(value={"DrawAllocation"})
public class ColorDialogPreference
extends DialogPreference {
    // Last committed color; the swatch listener also writes it just before committing.
    int mCurrentColor;
    private ColorPickerView mCPView;
    private int mInitialColor;
    private String mKey;
    private OnColorChangedListener mListener;
    // Plain summary text, captured on the first tint so later tints start from that text again.
    String currentSummary;

    public ColorDialogPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.currentSummary = null;
    }

    public ColorDialogPreference(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.currentSummary = null;
    }

    // Wraps the captured summary in a SpannableStringBuilder and sets it back with a background
    // span in the given color.
    private void updateSummary(int color) {
        if (this.currentSummary == null) {
            // Captured only once, so each later call re-tints the text first seen instead of the
            // spanned summary set below.
            this.currentSummary = (String)this.getSummary();
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(this.currentSummary);
        // The background color spans the whole summary.
        spannableStringBuilder.setSpan(new BackgroundColorSpan(color), 0, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        this.setSummary(spannableStringBuilder);
    }

    // Reads the picker built by the most recent onPrepareDialogBuilder; a negative result or a
    // listener veto leaves the stored color and the summary unchanged.
    protected void onDialogClosed(boolean positiveResult) {
        // The change listener is asked with the new color before it is stored.
        if (positiveResult && this.callChangeListener(this.mCPView.getColor())) {
            this.mCurrentColor = this.mCPView.getColor();
            SharedPreferences.Editor editor = this.getEditor();
            // commit() writes synchronously, so the new value is readable as soon as this method
            // returns.
            editor.putInt(this.getKey(), this.mCurrentColor);
            editor.commit();
            this.updateSummary(this.mCurrentColor);
        }
    }

    // Builds a new picker each time the dialog opens. It starts from the stored color, or opaque
    // white when none is stored.
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // Tapping the swatch commits as if the positive button were pressed, then dismisses the
        // dialog itself.
        OnColorChangedListener onColorChangedListener = new OnColorChangedListener(){

            @Override
            public void colorChanged(String key, int color) {
                ColorDialogPreference.this.mCurrentColor = color;
                ColorDialogPreference.this.onDialogClosed(true);
                ColorDialogPreference.this.getDialog().dismiss();
            }
        };
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.mInitialColor = this.getSharedPreferences().getInt(this.getKey(), Color.WHITE);
        this.mCPView = new ColorPickerView(this.getContext(), onColorChangedListener, this.mInitialColor);
        this.mCPView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.mCPView.setPadding(20, 20, 20, 20);
        linearLayout.addView(this.mCPView);
        builder.setView(linearLayout);
    }

    public void updateSummary() {
        this.updateSummary(MyPreferenceManager.getInstance().getHandwritingBGColor());
    }

    // Draws a hue ring with a filled swatch in its center. The swatch paint's color is the picked
    // value.
    public static class ColorPickerView
    extends View {
        private static final float PI = 3.1415925f;
        private int CENTER_RADIUS = 32;
        private int CENTER_X = 100;
        private int CENTER_Y = 100;
        private final int[] mColors;
        private boolean mHighlightCenter;
        private OnColorChangedListener mListener;
        private Paint mPaint;
        private Paint mCenterPaint;
        private boolean mTrackingCenter;

        ColorPickerView(Context context, OnColorChangedListener onColorChangedListener, int initialColor) {
            super(context);
            this.mListener = onColorChangedListener;
            // Red sits at both ends, so the hue wraps without a seam where the sweep starts and
            // ends.
            int[] colors = new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
            this.mColors = colors;
            // The gradient is centered at the origin; onDraw translates the canvas to the view
            // center so the sweep lines up with the touch angle.
            SweepGradient sweepGradient = new SweepGradient(0.0f, 0.0f, colors, null);
            this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.mPaint.setShader(sweepGradient);
            this.mPaint.setStyle(Paint.Style.STROKE);
            // onDraw also reads this width to inset the ring radius by half of it.
            this.mPaint.setStrokeWidth(32.0f);
            this.mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.mCenterPaint.setColor(initialColor);
            this.mCenterPaint.setStrokeWidth(5.0f);
        }

        /**
         * Linear interpolation with rounding, for example ave(0, 255, 0.5) = 0 + round(127.5) =
         * 128.
         */
        private int ave(int start, int end, float fraction) {
            return start + Math.round(fraction * (end - start));
        }

        /**
         * Maps unit in [0, 1] onto the stops. For unit 0.25 with 7 stops: position 1.5, index 1
         * (MAGENTA), fraction 0.5 toward BLUE, giving argb(255, 128, 0, 255). The clamps keep
         * index + 1 inside the array at the ends.
         */
        private int interpColor(int[] colors, float unit) {
            if (unit <= 0.0f) {
                return colors[0];
            }
            if (unit >= 1.0f) {
                return colors[colors.length - 1];
            }
            float position = unit * (colors.length - 1);
            int index = (int)position;
            float fraction = position - index;
            int startColor = colors[index];
            int endColor = colors[index + 1];
            return Color.argb(this.ave(Color.alpha(startColor), Color.alpha(endColor), fraction), this.ave(Color.red(startColor), Color.red(endColor), fraction), this.ave(Color.green(startColor), Color.green(endColor), fraction), this.ave(Color.blue(startColor), Color.blue(endColor), fraction));
        }

        public int getColor() {
            return this.mCenterPaint.getColor();
        }

        protected void onDraw(Canvas canvas) {
            // Insetting by half the stroke keeps the ring's outer edge inside the view; with
            // CENTER_X 100 and stroke 32 the radius is 84.
            float radius = this.CENTER_X - this.mPaint.getStrokeWidth() * 0.5f;
            canvas.translate(this.CENTER_X, this.CENTER_X);
            RectF rectF = new RectF(- radius, - radius, radius, radius);
            canvas.drawOval(rectF, this.mPaint);
            canvas.drawCircle(0.0f, 0.0f, this.CENTER_RADIUS, this.mCenterPaint);
            // While a press is being tracked, an outline ring is drawn around the swatch, full
            // alpha when the finger is inside and half alpha when it is outside.
            if (this.mTrackingCenter) {
                // setAlpha changes the paint's color, so the color is saved here and restored
                // after the outline is drawn.
                int color = this.mCenterPaint.getColor();
                this.mCenterPaint.setStyle(Paint.Style.STROKE);
                if (this.mHighlightCenter) {
                    this.mCenterPaint.setAlpha(255);
                } else {
                    this.mCenterPaint.setAlpha(128);
                }
                canvas.drawCircle(0.0f, 0.0f, this.CENTER_RADIUS + this.mCenterPaint.getStrokeWidth(), this.mCenterPaint);
                this.mCenterPaint.setStyle(Paint.Style.FILL);
                this.mCenterPaint.setColor(color);
            }
        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Height is forced to the measured width, which keeps the view square for the ring.
            this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredWidth());
        }

        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Center and swatch radius follow the width, for example w = 400 gives center 200 and
            // swatch radius 40.
            int center = w / 2;
            this.CENTER_X = center;
            this.CENTER_Y = center;
            this.CENTER_RADIUS = w / 10;
        }

        /**
         * Actions other than DOWN, UP and MOVE are consumed unchanged. A DOWN inside the swatch
         * starts tracking, and an UP still inside it reports the color.
         */
        public boolean onTouchEvent(MotionEvent motionEvent) {
            // Touch coordinates relative to the ring's center.
            float x = motionEvent.getX() - this.CENTER_X;
            float y = motionEvent.getY() - this.CENTER_Y;
            boolean inCenter = Math.sqrt(x * x + y * y) <= this.CENTER_RADIUS;
            int action = motionEvent.getAction();
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action != MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                } else {
                    if (this.mTrackingCenter) {
                        if (inCenter) {
                            this.mListener.colorChanged("123", this.mCenterPaint.getColor());
                        }
                        this.mTrackingCenter = false;
                        this.invalidate();
                        return true;
                    }
                    return true;
                }
            } else {
                // A DOWN outside the swatch falls through to the ring branch below, so touching
                // the ring picks a color immediately.
                this.mTrackingCenter = inCenter;
                if (inCenter) {
                    this.mHighlightCenter = true;
                    this.invalidate();
                    return true;
                }
            }
            // MOVE events, and a DOWN outside the swatch, reach this point.
            if (this.mTrackingCenter) {
                // While tracking, only a change between inside and outside the swatch needs a
                // redraw.
                if (this.mHighlightCenter == inCenter) {
                    return true;
                }
                this.mHighlightCenter = inCenter;
            } else {
                // map the touch angle around the ring to a position in the color list
                float unit = (float)Math.atan2(y, x) / (2 * PI);
                // atan2 returns values in [-π, π], so negative angles wrap; for example -π/2 gives
                // -0.25, which becomes 0.75.
                if (unit < 0.0f) {
                    unit += 1.0f;
                }
                this.mCenterPaint.setColor(this.interpColor(this.mColors, unit));
            }
            this.invalidate();
            return true;
        }
    }

    // Receives the key and the picked color when a press on the swatch is released inside it.
    public static interface OnColorChangedListener {
        public void colorChanged(String key, int color);
    }

}
