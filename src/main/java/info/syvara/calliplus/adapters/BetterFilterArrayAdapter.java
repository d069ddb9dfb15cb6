/*
 * An ArrayAdapter of strings whose filter keeps every item that contains the typed text anywhere,
 * ignoring case. The full list stays in strList and the visible subset in filteredList. getCount
 * and getItem read only the subset. The Filter built in getFilter computes a new subset in
 * performFiltering and swaps it in through publishResults, which then refreshes the attached view.
 */
package info.syvara.calliplus.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class BetterFilterArrayAdapter extends ArrayAdapter<String> {
    /**
     * Starts as the very same list object as strList, so every item is visible until the first
     * filter result is published.
     */
    List<String> filteredList;
    List<String> strList;
    Filter filter;

    public BetterFilterArrayAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);

        strList = objects;
        filteredList = strList;
    }

    @Override
    public int getCount() {
        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        // Built once on first request and reused, so every later getFilter call returns the same
        // Filter instance.
        if (filter == null)
            filter = new Filter() {
                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // NOTE: this function is *always* called from the UI thread.
                    filteredList = (ArrayList<String>) results.values;
                    BetterFilterArrayAdapter.this.notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Both the constraint and each item are lowercased before comparing, so typing
                    // "Ab" keeps "xaBy"; a match may sit anywhere in the item, not only at its
                    // start.
                    String filterString = constraint.toString().toLowerCase();

                    FilterResults results = new FilterResults();

                    // Filtering always scans the full original list, so widening the constraint
                    // brings back items that an earlier, narrower filter removed.
                    final List<String> list = strList;

                    int count = list.size();
                    // Sized to the full count because at most every item can pass the filter.
                    final ArrayList<String> nlist = new ArrayList<>(count);

                    for (int i = 0; i < count; i++) {
                        final String filterableString = list.get(i);
                        if (filterableString.toLowerCase().contains(filterString))
                            nlist.add(filterableString);
                    }

                    results.values = nlist;
                    results.count = nlist.size();

                    return results;
                }

            };

        return filter;
    }

    @Override
    public String getItem(int position) {
        return filteredList.get(position);
    }

}
