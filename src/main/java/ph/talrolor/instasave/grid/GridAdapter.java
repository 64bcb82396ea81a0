/*
 * Shows a three-column grid of images, numbered and coloured around one selected cell. Each cell
 * is sized to a third of the screen width when it is created, and its image is loaded by Glide and
 * cropped to a 30 dp square. A tap records the cell as selected, passes its path to
 * GridShareActivity.onImageSelected, and rebinds every cell so the colours follow the new
 * selection.
 */
package ph.talrolor.instasave.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import ph.talrolor.instasave.R;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {

    private Context context;
    private List<String> items;
    /**
     * Width in pixels used to size every cell to a third of it.
     */
    int screenWidth;
    /**
     * Starts at 0, so the first cell shows as selected before any tap.
     */
    int selectedPosition = 0;

    public GridAdapter(Context context, List<String> items, int screenwidth) {
        this.items = items;
        this.context = context;
        this.screenWidth = screenwidth;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        // The 30 dp size goes through dpToPx, so at a density of 3.0 Glide decodes a 90 by 90
        // pixel image and caches it on disk.
        Glide.with(context).load(items.get(position)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(MediaUtils.dpToPx(30), MediaUtils.dpToPx(30)).centerCrop()).into(holder.image);
        // Numbers count down from the end: with 9 items, position 0 shows "9" and position 8 shows
        // "1".
        holder.number.setText("" + (items.size() - position));

        // The selected cell, the cells after it and the cells before it each get their own colour
        if (selectedPosition == position) {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.selectgrid));
        }else if (selectedPosition < position) {
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.selected));
        }else{
            holder.background.setBackgroundColor(context.getResources().getColor(R.color.normal));
        }
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated with no parent, so the cell's size comes from the layout params set just below.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_grid, null);
        final GridViewHolder holder = new GridViewHolder(v);
        // Cells are square; on a 1080 pixel wide screen each one is 360 by 360, so three fill a
        // row.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth / 3, screenWidth / 3);
        holder.cell.setLayoutParams(layoutParams);
        return holder;
    }

    /**
     * Only stores the index and does not refresh the list; the caller must call
     * notifyDataSetChanged, as the click handler does.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image;
        protected TextView number;
        FrameLayout cell;
        LinearLayout background;


        public GridViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img);
            number = view.findViewById(R.id.txtNumber);
            background = view.findViewById(R.id.lay_trans);

            cell = view.findViewById(R.id.cell);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Select first, then report the path, then rebind every cell so all colours
                    // follow the new selection. A tap before the layout pass that follows that
                    // refresh has no position yet and is dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    setSelectedPosition(getAdapterPosition());
                    GridShareActivity.onImageSelected(items.get(getAdapterPosition()));
                    notifyDataSetChanged();
                }
            });

        }
    }
}
