/*
 * An ImageView kept square by setting its height to its measured width, with equal padding on
 * every side that shrinks the image area toward the centre.
 */
package info.syvara.calliplus.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
	public SquareImageView(Context context) {
		super(context);
	}

	public SquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int desiredWidth = getMeasuredWidth();
		setMeasuredDimension(desiredWidth, desiredWidth);

		// make it center weight
        int centerWeightPadding = (int) (desiredWidth * 0.15);
        // Padding is 15% of the width per side: a 200 px view gets 30 px, leaving a 140 by 140
        // area.
        setPadding(centerWeightPadding, centerWeightPadding, centerWeightPadding, centerWeightPadding);
	}
}
