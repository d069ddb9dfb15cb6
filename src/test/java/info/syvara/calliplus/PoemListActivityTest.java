/*
 * Checks the poem list. Its expandable groups follow PoemData.PoemType in declaration order, and
 * the sort item regroups poems by author. A genre string picks a type, with OTHER for one it
 * doesn't know, and a tap on a poem starts MainActivity searching the poem's text.
 */
package info.syvara.calliplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import info.syvara.calliplus.model.CharData;

import java.util.Map;

import org.junit.Test;

public class PoemListActivityTest extends AppTestBase {

    /**
     * Groups and children of this list are maps, and their shown text sits under the name key.
     */
    private static String name(Object item) {
        return ((Map<?, ?>) item).get("name").toString();
    }

    @Test
    public void groupsPoemsByTypeAndByAuthor() {
        PoemListActivity activity = start(PoemListActivity.class, null);
        ExpandableListView list = activity.findViewById(R.id.booklist);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The group count equals the number of types, so each type has a group and its ordinal is
        // its group index.
        assertEquals(PoemData.PoemType.values().length, adapter.getGroupCount());
        int jueju = PoemData.PoemType.FIVE_JUEJU.ordinal();
        assertEquals("五言絕句", name(adapter.getGroup(jueju)));
        assertEquals(3, adapter.getChildrenCount(jueju));
        assertEquals("靜夜思 (李白)", name(adapter.getChild(jueju, 0)));

        shadowOf(activity).clickMenuItem(R.id.action_sort_poems);
        adapter = list.getExpandableListAdapter();
        assertEquals("李白", name(adapter.getGroup(0)));
        assertEquals(3, adapter.getChildrenCount(0));
        // After sorting by author, a child's name joins title and genre with a dash instead of
        // naming the author.
        assertEquals("月下獨酌-五言古詩", name(adapter.getChild(0, 2)));
    }

    @Test
    public void genrePicksTheTypeAndAnUnknownOneIsOther() {
        assertEquals(PoemData.PoemType.SEVEN_LUSHI,
                new PoemData("黃鶴樓", "崔顥", "唐", "七言律詩", "").type);
        assertEquals(PoemData.PoemType.OTHER, new PoemData("", "", "", "詞", "").type);
    }

    @Test
    public void tapOnPoemSearchesItsText() {
        PoemListActivity activity = start(PoemListActivity.class, null);
        ExpandableListView list = activity.findViewById(R.id.booklist);
        int jueju = PoemData.PoemType.FIVE_JUEJU.ordinal();
        // The group must be expanded first, so that its child has a flat position that
        // performItemClick can use.
        list.expandGroup(jueju);
        list.performItemClick(null, list.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(jueju, 0)), 0);
        MainActivity main = startNext(MainActivity.class);
        GridView grid = main.findViewById(R.id.gridview);
        // The search for the poem's text fills the grid with glyphs of its first character, 床, and
        // only one is found.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals('床', ((CharData) grid.getAdapter().getItem(0)).character);
    }
}
