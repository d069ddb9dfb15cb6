/*
 * Checks that FitTextView, given new text after layout, resizes and places it at once, matching a
 * view laid out from scratch with that text.
 */
package info.syvara.calliplus.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FitTextViewTest {

    private static FitTextView laidOut(String text) {
        FitTextView view = new FitTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
        view.setMyText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        return view;
    }

    @Test
    public void newTextIsScaledAndPlacedForTheViewAtOnce() {
        FitTextView view = laidOut("一");
        // No measure or layout follows, so setMyText itself must recompute the text size and
        // baseline for the current 200x200 bounds.
        view.setMyText("永");
        FitTextView fresh = laidOut("永");
        // Text size may differ by up to 0.01; the baseline must match exactly.
        assertEquals(fresh.mTextPaint.getTextSize(), view.mTextPaint.getTextSize(), 0.01f);
        assertEquals(fresh.mTextBaseline, view.mTextBaseline);
    }
}
