/*
 * A RecyclerView adapter over a list of characters that it creates and owns. Callers change the
 * list only through add, remove and reset, each of which sends the matching change notice so the
 * view stays in step. Each row shows the small image of its character and logs the record on long
 * press.
 */
package info.syvara.calliplus.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import info.syvara.calliplus.R;
import info.syvara.calliplus.model.CharData;

import java.util.ArrayList;
import java.util.List;

public class ImageRVAdapter extends RecyclerView.Adapter<ImageRVAdapter.ViewHolder> {
    private List<CharData> charlist = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.selected_char, viewGroup, false);
        return new ViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Rebinds by position, so after a removal the rows that follow receive their new positions
        // when they are next bound.
        viewHolder.setData(charlist.get(position), position);
    }

    public void add(CharData data) {
        charlist.add(data);
        // The item is appended, so its position is the new size minus one; with 2 items before,
        // the notice is for position 2.
        notifyItemInserted(charlist.size() - 1);
    }

    public void remove(int position) {
        // The position must be valid for the list, or List.remove throws; the notice then lets the
        // view animate only that row away.
        charlist.remove(position);
        notifyItemRemoved(position);
    }

    public List<CharData> getCharlist() {
        // Returns the list itself, so changes made through it skip the change notices above.
        return charlist;
    }

    public void reset() {
        charlist.clear();
        // Clearing changes every row at once, so a full data-set notice is sent rather than
        // per-row notices.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return charlist.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View view;
        ImageView imageview;
        ImageRVAdapter adapter;

        public ViewHolder(final ImageRVAdapter adapter, View v) {
            super(v);
            this.view = v;
            this.adapter = adapter;

            imageview = view.findViewById(R.id.char_image);

            view.setTag(this);
        }

        public void setData(final CharData data, final int position) {
            // Glide loads the small image URL into the row's image view on every bind, replacing
            // the image of a recycled row.
            Glide.with(imageview.getContext())
                    .load(data.smallImageUrl)
                    .into(imageview);

            view.setOnClickListener((v)->{

            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Log.v("RECORD", data.toString());
                    return true;
                }
            });
        }
    }
}
