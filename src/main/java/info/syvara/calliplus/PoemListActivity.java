/*
 * Shows every poem from the database in an expandable list, grouped either by poem type or by
 * author, and opens the main screen with a poem's text when a child row is tapped. onCreate loads
 * the poem list once, and initUI rebuilds the group maps, the parallel childData lists and a new
 * adapter from that list for the current grouping. The sort menu action flips sortBy and calls
 * initUI again. The child click handler reads the childData field, so it indexes the same lists
 * that back the adapter in use. Each row map holds a display label under NAME, and child maps also
 * hold the poem text under CONTENT.
 */
package info.syvara.calliplus;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import androidx.core.app.NavUtils;

import info.syvara.calliplus.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoemListActivity extends NoAdBaseActivity implements
        AdapterView.OnItemClickListener {

    // for the sorting
    private static final int SORT_BY_TYPE = 0;
    private static final int SORT_BY_AUTHOR = 1;

    // for UI part
    private ExpandableListView listview;
    private SimpleExpandableListAdapter mAdapter;
    /**
     * First item of the inflated menu, whose title is swapped when the grouping changes; it is set
     * only once onCreateOptionsMenu has run.
     */
    private MenuItem sortMenuItem;

    // for data related
    private List<PoemData> poemList;
    private static final String NAME = "name"; // name for hash
    private static final String CONTENT = "content"; // content for hash
    /**
     * Current grouping; it starts by type and is toggled by the sort menu action.
     */
    private int sortBy = SORT_BY_TYPE;
    /**
     * Indexed by group position, then child position; it is replaced on each initUI call and read
     * by the child click listener.
     */
    private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

    @TargetApi(11)
    private void setupActionBar() {
        // Enables the up arrow in the action bar; taps on it arrive as android.R.id.home in
        // onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        setupActionBar();

        listview = findViewById(R.id.booklist);

        // Loaded once; regrouping reuses this list rather than querying again.
        poemList = DatabaseHelper.getInstance().getAllPoems();
        initUI(sortBy);
    }

    /**
     * sortBy must be SORT_BY_TYPE or SORT_BY_AUTHOR
     *
     * @param sortBy
     */
    private void initUI(int sortBy) {
        List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
        // Replaced rather than appended to, so child indexes restart for the new grouping.
        childData = new ArrayList<List<Map<String, String>>>();

        if (sortBy == SORT_BY_TYPE) {
            // Makes one group per enum constant in declaration order, including types with no
            // poems, which become empty groups.
            for (PoemData.PoemType type : PoemData.PoemType.values()) {
                Map<String, String> curGroupMap = new HashMap<String, String>();
                groupData.add(curGroupMap);
                curGroupMap.put(NAME, type.description);

                List<Map<String, String>> children = new ArrayList<Map<String, String>>();
                for (PoemData poem : poemList) {
                    if (poem.type != type)
                        continue;
                    Map<String, String> curChildMap = new HashMap<String, String>();
                    children.add(curChildMap);
                    // A poem named X by Y is labelled "X (Y)".
                    curChildMap.put(NAME, poem.name + " (" + poem.author + ")");
                    curChildMap.put(CONTENT, poem.content);
                }
                childData.add(children);
            }
        } else { // BY_AUTHOR

            // Groups follow the order of the returned author list; a poem whose author is not in
            // that list appears in no group.
            List<String> authorList = DatabaseHelper.getInstance()
                    .getPoemAuthors();
            for (String author : authorList) {
                Map<String, String> curGroupMap = new HashMap<String, String>();
                groupData.add(curGroupMap);
                curGroupMap.put(NAME, author);

                List<Map<String, String>> children = new ArrayList<Map<String, String>>();
                for (PoemData poem : poemList) {
                    // This is an exact, case-sensitive match, and poem.author must not be null
                    // here or equals throws.
                    if (!poem.author.equals(author))
                        continue;
                    Map<String, String> curChildMap = new HashMap<String, String>();
                    children.add(curChildMap);
                    // The label is the name, a hyphen, then the type description, e.g. "X-Y".
                    curChildMap.put(NAME,
                            poem.name + "-" + poem.type.description);
                    curChildMap.put(CONTENT, poem.content);
                }
                childData.add(children);
            }
        }

        // Groups and children use the same one-line platform layout and show only the NAME value;
        // CONTENT rides along in the maps but is not displayed.
        mAdapter = new SimpleExpandableListAdapter(
                this,
                groupData,
                android.R.layout.simple_expandable_list_item_1,
                new String[] { NAME },
                new int[] { android.R.id.text1 },
                childData,
                android.R.layout.simple_expandable_list_item_1,
                new String[] { NAME }, new int[] { android.R.id.text1 });

        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(this);

        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                String poemContent = childData.get(groupPosition)
                        .get(childPosition)
                        .get(CONTENT);
                MainActivity.startActivityWithString(
                        PoemListActivity.this,
                        poemContent);
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.book_list, menu);
        sortMenuItem = menu.getItem(0);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position is used directly as an index into the flat poemList.
        PoemData data = poemList.get(position);
        MainActivity.startActivityWithPoemData(this, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_sort_poems:

            // The title set here names the grouping the next tap will switch to, not the one now
            // shown.
            if (sortBy == SORT_BY_TYPE) {
                sortMenuItem.setTitle(getString(R.string.action_sort_type));
                sortBy = SORT_BY_AUTHOR;
            } else {
                sortMenuItem.setTitle(getString(R.string.action_sort_author));
                sortBy = SORT_BY_TYPE;
            }
            initUI(sortBy);
            return true;
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
