/*
 * Launches the package's launcher activity under Robolectric with Glide's URL loads routed to
 * GlyphImageServer, fills in the query and clicks search, then pumps the main looper in two
 * bounded waits: first until the grid gets an adapter or a toast appears, then until every grid
 * cell has an image. It then prints the title, the character row, each cell's author and
 * description and any toast, and draws the decor view into a bitmap saved as PNG.
 */
package info.syvara.calliplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import glyphserver.GlyphImageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as its host, types -Dtext into the search, searches, prints what
 * the screen shows and writes a picture of it to target/screen.png. Not part of the test run:
 * mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false -Dtext=天
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /**
     * A hidden text view gives an empty string, so a cell prints blank rather than text it does
     * not show.
     */
    private static String text(View cell, int id) {
        TextView view = cell.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * True only when every child cell's image view has a drawable; a grid with no children gives
     * true, so the second wait ends at once when nothing was found.
     */
    private static boolean glyphsShown(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.char_image)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Done before launch so every glyph load the search triggers goes to the locally drawn
        // images.
        GlyphImageServer.install(context);
        Intent launch = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent()
                .getClassName()).asSubclass(Activity.class), launch).setup().get();

        ((TextView) activity.findViewById(R.id.search_text)).setText(System.getProperty("text", "天"));
        activity.findViewById(R.id.btn_search).performClick();
        GridView grid = activity.findViewById(R.id.gridview);
        // Up to 500 rounds of 10 ms sleep: the sleep lets background work advance, and idle runs
        // what that work posted to the main thread.
        for (int i = 0; i < 500 && grid.getAdapter() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && !glyphsShown(grid); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("title: " + activity.getTitle());
        ViewGroup row = activity.findViewById(R.id.char_row);
        StringBuilder chars = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            chars.append(((TextView) row.getChildAt(i)).getText());
        }
        System.out.println("characters: " + chars);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            System.out.println("glyph " + (i + 1) + ": " + text(cell, R.id.tvAuthor) + " / "
                    + text(cell, R.id.tvDesc));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view's laid-out width and height; Bitmap.createBitmap throws if
        // either is zero, so this relies on the layout done by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; FileOutputStream throws if no
        // target folder exists there.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
