/*
 * Shows a row of filter thumbnails and passes a tapped filter's position back to the hosting
 * screen. Each URI string is parsed and loaded by Glide into its card, and binding stores the
 * holder as the card's tag so the shared click handler can find it. The context must be a
 * CreateGridActivity, since each click casts it to call onFilterSelected.
 */
package ph.talrolor.instasave.grid;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ph.talrolor.instasave.R;

public class FilterAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Thumbnail sources as URI strings, indexed by adapter position; null gives an empty list.
     */
    String[] uris;

    public FilterAdapter(Context context, String[] uris ) {
        this.context = context;
        this.uris = uris;
    }

    @Override
    public int getItemCount() {
        return uris != null ? uris.length : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final FilterViewHolder holder = (FilterViewHolder) viewHolder;
        // The holder is the tag so that onClick can read its current adapter position from the
        // clicked view.
        holder.frame.setTag(holder);
        holder.frame.setOnClickListener(this);
        Glide.with(context).load(Uri.parse(uris[position])).into(holder.thumbnail);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.filter_row, viewGroup, false);

        FilterViewHolder viewHolder = new FilterViewHolder(view);
        viewHolder.thumbnail = view.findViewById(R.id.ivframe);
        viewHolder.frame = view.findViewById(R.id.framelayout);
        return viewHolder;
    }

    @Override
    public void onClick(View view) {
            // The tag set in onBindViewHolder gives back the holder, so one listener serves every
            // card.
            FilterViewHolder holder = (FilterViewHolder) view.getTag();
            ((CreateGridActivity)context).onFilterSelected(holder.getAdapterPosition());
            // Rebinds every card once the host has handled the selection.
            notifyDataSetChanged();
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder{
        public ImageView thumbnail;
        public CardView frame;

        public FilterViewHolder(View view) {
            super(view);
        }
    }
}
