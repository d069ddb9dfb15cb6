/*
 * An ImageButton that tints its image with a colour read from the filterColor attribute and
 * darkens its background while pressed. Every constructor goes through init, which reads the
 * colour (white by default) and builds both filters. onDraw applies the image tint unless the
 * colour is white. onTouchEvent sets the background filter on a press and clears it when the press
 * ends.
 */
package info.syvara.calliplus.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import info.syvara.calliplus.R;

public class ColorFilterImageButton extends ImageButton {
    private int filterColor;

    private LightingColorFilter pressedColorFilter;
    private LightingColorFilter drawableColorFilter;

    public ColorFilterImageButton(Context context) {
        super(context);
        init(context, null);
    }

    public ColorFilterImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorFilterImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorFilterImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, no value is found and the white
        // default applies.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.colorfilterimagebutton, 0, 0);
        filterColor = styledAttributes.getColor(R.styleable.colorfilterimagebutton_filterColor, Color.WHITE);
        styledAttributes.recycle();

        // LightingColorFilter multiplies each RGB channel by mul and then adds add. A multiplier
        // of 0x88 scales every channel to about 53%, which darkens the background.
        pressedColorFilter = new LightingColorFilter(0xFF888888, 0x00000000);
        // Red is zeroed while green and blue are kept, then filterColor is added with clamping. A
        // black pixel therefore becomes exactly filterColor.
        drawableColorFilter = new LightingColorFilter(0xFF00FFFF, filterColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // white means no tint was configured
        if(filterColor != Color.WHITE) {
            // The same filter object is reapplied on every draw, so a drawable swapped in later
            // also gets the tint.
            getDrawable().setColorFilter(drawableColorFilter);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_UP or ACTION_CANCEL clears the pressed filter. The event is still passed
                // to ImageButton for normal click handling.
                getBackground().setColorFilter(pressedColorFilter);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getBackground().setColorFilter(null);
                break;
        }
        return super.onTouchEvent(event);
    }
}
