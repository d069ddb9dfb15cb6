/*
 * Puts numbered sticky headers over a grid adapter, splitting its items into fixed-size groups. It
 * works in one of two modes chosen by constructor: a list of rules, where each header's name and
 * item count come from its rule, or an array of header names with the same item count under each.
 * getNumHeaders, getCountForHeader and getHeaderView all check the rules field to decide which
 * mode is in use.
 */
package info.syvara.calliplus.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersListAdapterWrapper;

import info.syvara.calliplus.R;
import info.syvara.calliplus.model.FileCharBook;

import java.lang.ref.WeakReference;
import java.util.List;

public class NinetyTwoGridAdapterWrapper extends StickyGridHeadersListAdapterWrapper {

    private List<FileCharBook.Rule> rules;
    String[] headers;
    WeakReference<Activity> activity;
    /**
     * Used only in header-array mode; the rules constructor leaves it at 4, but that mode never
     * reads it.
     */
    private int numberPerRule = 4;

    public NinetyTwoGridAdapterWrapper(Activity activity,
                                       ListAdapter delegate,
                                       List<FileCharBook.Rule> rules) {
        super(delegate);

        this.rules = rules;
        this.activity = new WeakReference<>(activity);
    }

    public NinetyTwoGridAdapterWrapper(Activity activity,
                                       ListAdapter delegate,
                                       String[] headers, int numberPerRule) {
        super(delegate);

        this.headers = headers;
        this.activity = new WeakReference<>(activity);
        this.numberPerRule = numberPerRule;
    }

    @Override
    public int getCountForHeader(int header) {
        // for Nine-two-favorite-rule
        if (rules != null) {
            // Each rule's character count decides how many grid items fall under its header, so
            // the counts should add up to the items of the delegate.
            FileCharBook.Rule rule = rules.get(header);
            return rule.getCharNumbers();
        } else {
            // for Nine-two-alphabet
            return numberPerRule;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getHeaderView(int header, View convertView, ViewGroup parent) {
        // A new header view is inflated on every call; convertView is not reused.
        View view = activity.get().getLayoutInflater().inflate(R.layout.item_header, null);
        TextView tv = view.findViewById(R.id.header);
        if (rules != null) {
            // Headers are shown from 1, so header 0 with rule name "A" reads "1. A".
            tv.setText((header + 1) + ". " + rules.get(header).getName());
        } else {
            tv.setText((header + 1) + ". " + headers[header]);
        }
        return view;
    }

    @Override
    public int getNumHeaders() {
        // A non-null rules list takes precedence; otherwise the headers array must be set, as the
        // second constructor does.
        if (rules == null) {
            return headers.length;
        } else {
            return rules.size();
        }
    }
}
