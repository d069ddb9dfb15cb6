/*
 * Shows one glyph large under a PaintView where the user traces it, and saves the tracing as a
 * PNG. onCreate applies the stored screen, draw and grid settings before the first call to show,
 * so the image that arrives later is already drawn in the chosen style. For a glyph from a book
 * file, fileName and index stay set. The previous and next menu items then call step, which
 * reloads that file's list and shows the neighbour through the same show method.
 */
package info.syvara.calliplus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.model.CharDataList;
import info.syvara.calliplus.ui.CalliImageView;
import info.syvara.calliplus.ui.PaintView;
import info.syvara.calliplus.utils.MyPreferenceManager;
import info.syvara.calliplus.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One glyph shown large, with a brush canvas over it to trace it by hand. A glyph from a book file
 * can step to its neighbours in that file.
 */
public class CharActivity extends NoAdBaseActivity {
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_FILE = "file";
    private static final String EXTRA_INDEX = "index";

    private CalliImageView imageView;
    private PaintView paintView;
    private CharData data;
    /**
     * Null when the glyph did not come from a book file; onCreateOptionsMenu then hides prev and
     * next, so step is reached only with a file name.
     */
    private String fileName;
    /**
     * Position of data in the file's list; it starts from the extra (default 0) and only step
     * moves it, after a bounds check.
     */
    private int index;

    public static void startActivityWithCharData(Context context, CharData data, String fileName,
                                                 int index) {
        Intent intent = new Intent(context, CharActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(EXTRA_FILE, fileName);
        intent.putExtra(EXTRA_INDEX, index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_char);
        imageView = findViewById(R.id.char_image);
        paintView = findViewById(R.id.paint_view);

        MyPreferenceManager pref = MyPreferenceManager.getInstance();
        if (pref.getIsScreenAwake()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The setting is stored as an ordinal, so it must lie within DRAW_TYPE's range or values()
        // throws. The draw type is set before show because CalliImageView turns a bitmap into its
        // contour only at the moment the drawable is set.
        imageView.setDrawType(CalliImageView.DRAW_TYPE.values()[pref.getLargeDrawType()]);
        // With grid lines switched off, the stored grid kind is ignored and NONE is used.
        imageView.setGridType(pref.getIsShowGridLine()
                ? CalliImageView.GRID_TYPE.values()[pref.getGridType()]
                : CalliImageView.GRID_TYPE.NONE);
        paintView.setExportBGColor(pref.getHandwritingBGColor());

        Intent intent = getIntent();
        fileName = intent.getStringExtra(EXTRA_FILE);
        index = intent.getIntExtra(EXTRA_INDEX, 0);
        // Runs last, so the view already has its draw and grid types when the first glyph arrives.
        show(intent.getParcelableExtra(EXTRA_DATA));
    }

    private void show(CharData data) {
        this.data = data;
        setTitle(String.valueOf(data.character));
        // a local-font glyph is drawn from its font file, any other from its large image
        boolean isFont = data.type == CharData.TYPE_FONT;
        // For a font glyph the url field carries the font file path; passing null otherwise makes
        // CalliImageView fall back to drawing its image.
        imageView.setCharInfo(data.character, isFont ? data.url : null);
        if (!isFont) {
            // For a font glyph no image is loaded, and any image left from an earlier glyph is not
            // drawn while a font path is set.
            Glide.with(this).load(data.largeImageUrl).into(imageView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.char_menu, menu);
        menu.findItem(R.id.action_prev).setVisible(fileName != null);
        menu.findItem(R.id.action_next).setVisible(fileName != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clear:
                paintView.clear();
                return true;
            case R.id.action_save:
                saveWriting();
                return true;
            case R.id.action_prev:
                step(-1);
                return true;
            case R.id.action_next:
                step(1);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the glyph of the file that stands that many places away; past either end nothing
     * changes.
     */
    private void step(int by) {
        // The list is fetched again on every step rather than kept; a null list leaves the screen
        // unchanged.
        CharDataList list = ResourceUtils.getCharDataList(this, fileName);
        int next = index + by;
        // Example: with 40 glyphs, index 0 and by -1 give next -1 and nothing happens; index 39
        // and by 1 give 40, which is not below 40, so it also returns.
        if (list == null || next < 0 || next >= list.getList().size()) {
            return;
        }
        index = next;
        paintView.clear();
        show(list.getList().get(index));
    }

    private void saveWriting() {
        File dir = new File(ResourceUtils.getSavedImagePath());
        dir.mkdirs();
        // Adding the current time in milliseconds to the character gives repeated saves of one
        // glyph separate files.
        File file = new File(dir, data.character + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            paintView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            Toast.makeText(this, file.getPath(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
