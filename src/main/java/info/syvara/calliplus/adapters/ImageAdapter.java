/*
 * Backs a grid of character entries held in a shared CharDataList and appends a loading cell while
 * more entries remain on the server side. Binding that loading cell starts a GetCharListTask for
 * the current page; appendData merges a fetched page into the same list and refreshes the grid.
 * View type 0 cells use ImageViewHolder with the image layout, and every other type uses
 * TextViewHolder with the text layout. Each holder posts EventBus events on click, and setupData
 * gives the file name and index offset that those events carry.
 */
package info.syvara.calliplus.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import info.syvara.calliplus.R;
import info.syvara.calliplus.asyntasks.GetCharListTask;
import info.syvara.calliplus.events.ShowAuthorEvent;
import info.syvara.calliplus.events.ShowBookEvent;
import info.syvara.calliplus.events.ShowCharEvent;
import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.model.CharDataList;
import info.syvara.calliplus.ui.CalliImageView;
import info.syvara.calliplus.ui.FitTextView;
import info.syvara.calliplus.ui.SimpleCharImageView;
import info.syvara.calliplus.ui.TransparencyBitmapTransformation;
import info.syvara.calliplus.utils.MyPreferenceManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class ImageAdapter extends BaseAdapter {
    /**
     * Shared, mutated list: appendData adds to it, and getCount, getItem and getView read it, so
     * its size and total decide where the loading cell sits.
     */
    final CharDataList datalist;
    AbsListView listview;
    /**
     * Held weakly so the adapter does not keep the screen alive; getView casts it to Activity to
     * inflate layouts.
     */
    WeakReference<Context> refContext;
    /**
     * Read in ImageViewHolder.setData: when true, author and source labels stay hidden.
     */
    boolean isImageOnly = false;
    private boolean isCharShown = false;
    String filename;
    /**
     * Added to the list position in ShowCharEvent, so a cell at position 3 with offset 20 reports
     * index 23.
     */
    int offset;
    // The page whose loading cell has already started a fetch.
    private int loadingPage = -1;

    public ImageAdapter(Context context, AbsListView listview, CharDataList datalist) {
        this.refContext = new WeakReference<>(context);
        this.listview = listview;
        this.datalist = datalist;
    }

    /**
     * Copies the page number before adding items, so the next binding of the loading cell sees a
     * new page and may start the next fetch; does nothing when the adapter has no list.
     */
    public void appendData(CharDataList newlist) {
        if (datalist != null) {
            datalist.setCurrentPage(newlist.getCurrentPage());
            datalist.getList().addAll(newlist.getList());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // One extra slot is reserved for the loading cell only while fewer items are held than the
        // total; for example, total 100 with 40 held gives 41 cells, the last at position 40.
        if (datalist.getTotal() > datalist.getList().size()) {
            return datalist.getList().size() + 1;
        } else {
            return datalist.getList().size();
        }
    }

    @Override
    public Object getItem(int i) {
        if (i >= datalist.getList().size()) return null;
        return datalist.getList().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // The loading position is type 0, so it shares the image layout and holder with image
        // cells.
        if (position == datalist.getList().size()) {
            return 0;
        } else {
            CharData item = datalist.getList().get(position);
            return item.type;
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        ImageViewHolder holder;
        TextViewHolder textholder;
        // Type 0 covers both the loading cell and real image items; a recycled view carries its
        // holder in its tag.
        if (getItemViewType(position) == 0) {
            if (view == null) {
                view = ((Activity) (refContext.get())).getLayoutInflater()
                        .inflate(R.layout.item_grid_image, viewgroup, false);
                holder = new ImageViewHolder(view);
                // New image cells start with author and source hidden; ImageViewHolder.setData
                // shows them again unless image-only mode is on.
                holder.setImageOnly();
            } else {
                holder = (ImageViewHolder) view.getTag();
            }

            // loading view
            if (position == datalist.getList().size()) {
                // The loading cell starts one fetch per page; binding it again while that page is
                // fetched starts no other task.
                holder.setLoading();
                // loadingPage changes only here, so the fetch for a given page is started at most
                // once even if the grid rebinds this cell many times.
                if (loadingPage != datalist.getCurrentPage()) {
                    loadingPage = datalist.getCurrentPage();
                    // The task receives the list view and the page number, and is run with the
                    // character of the list as its argument.
                    GetCharListTask task = new GetCharListTask(refContext.get(), listview, datalist.getCurrentPage(), false);
                    task.execute("" + datalist.character);
                }
            } else {
                final CharData data = datalist.getList().get(position);
                holder.setData(data, position);
            }
        } else {
            if (view == null) {
                view = ((Activity) (refContext.get())).getLayoutInflater()
                        .inflate(R.layout.item_grid_text, viewgroup, false);
                textholder = new TextViewHolder(view);
            } else {
                textholder = (TextViewHolder) view.getTag();
            }

            // Every non-zero type is bound through TextViewHolder, whatever its exact value.
            final CharData data = datalist.getList().get(position);
            textholder.setData(data, position);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Android requires every value from getItemViewType to lie between 0 and this count minus
        // one, so item types must stay below 3.
        return 3;
    }

    public void setCharShown(boolean isCharShown) {
        this.isCharShown = isCharShown;
    }

    public void setImageOnly(boolean value) {
        isImageOnly = value;
    }

    /**
     * Must be called before cells are clicked for the posted events to carry the right file name
     * and offset.
     */
    public void setupData(String filename, int offset) {
        this.filename = filename;
        this.offset = offset;
    }

    private class TextViewHolder {
        View view;
        CalliImageView calliImageView;
        TextView tvAuthor;
        TextView tvDesc;
        FitTextView textview;

        public TextViewHolder(View view) {
            this.view = view;

            calliImageView = view.findViewById(R.id.char_image);
            tvAuthor = view.findViewById(R.id.tvAuthor);
            tvDesc = view.findViewById(R.id.tvDesc);

            // Set once per inflated view; recycled views keep this draw type.
            calliImageView.setDrawType(CalliImageView.DRAW_TYPE.NORMAL);

            view.setTag(this);
        }

        public void setData(final CharData data, final int position) {
            // The background colour is read from preferences on every bind, so a changed setting
            // shows on the next scroll.
            int bgColor = MyPreferenceManager.getInstance().getCharBGColor();
            calliImageView.setBackgroundColor(bgColor);
            calliImageView.setCharInfo(data.character, data.url);
            tvAuthor.setText(data.getAuthor());
            // The description always shows this fixed word, not a value from the data.
            tvDesc.setText("font");

            tvAuthor.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);

            calliImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ShowCharEvent(data, filename, offset + position));
                }
            });
        }
    }

    private class ImageViewHolder {
        SimpleCharImageView imageview;
        TextView tvAuthor;
        TextView tvDesc;
        TextView tvChar;
        View view;

        public ImageViewHolder(View view) {
            this.view = view;

            imageview = view.findViewById(R.id.char_image);
            tvAuthor = view.findViewById(R.id.tvAuthor);
            tvDesc = view.findViewById(R.id.tvDesc);
            tvChar = view.findViewById(R.id.tvChar);

            // The stored grid type is used as an index into the enum constants, so it must stay
            // within the number of GRID_TYPE values.
            SimpleCharImageView.GRID_TYPE gridtype = SimpleCharImageView.GRID_TYPE.values()[MyPreferenceManager.getInstance().getGridType()];
            imageview.setGridType(gridtype);

            view.setTag(this);
        }

        public void setData(final CharData data, final int position) {
            int bgColor = MyPreferenceManager.getInstance().getCharBGColor();
            imageview.setBackgroundColor(bgColor);
            tvAuthor.setText(data.getAuthor());
            tvDesc.setText(data.getSource());

            // Only ever makes the labels visible; hiding them is left to setImageOnly on new or
            // loading cells.
            if (!isImageOnly) {
                tvAuthor.setVisibility(View.VISIBLE);
                tvDesc.setVisibility(View.VISIBLE);
            }
            if (isCharShown) tvChar.setVisibility(View.VISIBLE);

            // The image is loaded through Glide from the small image URL and passed through the
            // transparency transformation before display.
            Glide.with(imageview.getContext())
                    .load(data.smallImageUrl)
                    .transform(new TransparencyBitmapTransformation())
                    .into(imageview);

            // Listeners are replaced on every bind so a recycled cell reports its current data and
            // position.
            imageview.setOnClickListener((view) ->
                    EventBus.getDefault().post(new ShowCharEvent(data, filename, offset + position)));

            tvAuthor.setOnClickListener((view) ->
                    EventBus.getDefault().post(new ShowAuthorEvent(data.getAuthor())));

            tvDesc.setOnClickListener((view) ->
                    EventBus.getDefault().post(new ShowBookEvent(data.getSource())));

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press only logs the record and returns true, so no click follows it.
                    Log.v("RECORD", data.toString());
                    return true;
                }
            });
            tvChar.setText("" + data.character);
        }

        public void setImageOnly() {
            tvAuthor.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
        }

        public void setLoading() {
            setImageOnly();
            // Shows the loading drawable in place of a character image.
            imageview.setImageResource(R.drawable.loading);
        }
    }
}
