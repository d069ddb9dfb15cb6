/*
 * Reaches SettingsActivity through MainActivity's settings menu item, changes preferences there,
 * and checks their effect on a later search: the result grid's column count and cell grid type,
 * and whether a font file in the local font folder shows up as a result.
 */
package info.syvara.calliplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.widget.GridView;

import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.ui.SimpleCharImageView;
import info.syvara.calliplus.utils.EnvironmentInfoUtils;
import info.syvara.calliplus.utils.IntEditTextPreference;
import info.syvara.calliplus.utils.IntListPreference;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

    private static SettingsActivity settings() {
        shadowOf(start(MainActivity.class, null)).clickMenuItem(R.id.action_settings);
        return startNext(SettingsActivity.class);
    }

    @Test
    public void gridTypeAndColumnsChangeTheResultGrid() throws Exception {
        SettingsActivity settings = settings();
        IntListPreference gridType = (IntListPreference) settings.findPreference("pref_grid_type");
        assertTrue(gridType.getSummary().toString().endsWith("目前設定：九宮格"));
        // Index 3 is 米字格; the summary ends with the current choice and changes as soon as the
        // value is set.
        gridType.setValueIndex(3);
        assertTrue(gridType.getSummary().toString().endsWith("目前設定：米字格"));
        IntEditTextPreference columns = (IntEditTextPreference) settings.findPreference("pref_column_per_page");
        columns.setText("4");
        // The grid below is still expected to have 4 columns, so an empty entry must not replace
        // the 4 just set.
        columns.setText("");

        GridView grid = search("天").findViewById(R.id.gridview);
        assertEquals(4, grid.getNumColumns());
        // The grid type is read by reflection from the first cell's image view.
        Field field = SimpleCharImageView.class.getDeclaredField("gridType");
        field.setAccessible(true);
        assertEquals(SimpleCharImageView.GRID_TYPE.GRID_RICE,
                field.get(grid.getChildAt(0).findViewById(R.id.char_image)));
    }

    @Test
    public void localFontsAreListedWhenTheSettingIsOn() throws Exception {
        File fonts = new File(EnvironmentInfoUtils.LOCAL_FONT_PATH);
        fonts.mkdirs();
        // An empty file is enough; only its name is checked below, as the result's description.
        new File(fonts, "kai.ttf").createNewFile();
        // With the setting still off the font is ignored: no adapter and a not-found toast.
        assertNull(((GridView) search("龍").findViewById(R.id.gridview)).getAdapter());
        assertEquals("找不到\"龍\"的字帖", ShadowToast.getTextOfLatestToast());

        ((CheckBoxPreference) settings().findPreference("pref_use_localfont")).setChecked(true);
        GridView grid = search("龍").findViewById(R.id.gridview);
        CharData font = (CharData) grid.getAdapter().getItem(0);
        assertEquals(CharData.TYPE_FONT, font.type);
        assertEquals('龍', font.character);
        assertEquals("kai.ttf", font.description);
    }
}
