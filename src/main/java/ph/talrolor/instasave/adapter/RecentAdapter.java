/*
 * Feeds a RecyclerView with square thumbnails read from one of two static lists, chosen once by
 * the videos flag: AppUtils.mediaItems (filePath) when true, AppUtils.listeners (path) otherwise.
 * Each row is an ImageView built in code and loaded by Glide. A tap stores the tapped position in
 * a static field before starting the matching preview activity, since the Intent carries no
 * position of its own.
 */
package ph.talrolor.instasave.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ph.talrolor.instasave.ImagePreviewActivity;
import ph.talrolor.instasave.VideoPreviewActivity;
import ph.talrolor.instasave.util.AppUtils;

/**
 * Thumbnails of the saved images in AppUtils.listeners, or of the saved videos in
 * AppUtils.mediaItems. A tap opens the preview at the tapped one.
 */
public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final boolean videos;

    /**
     * Defaults to the image list.
     */
    public RecentAdapter(Activity activity) {
        this(activity, false);
    }

    public RecentAdapter(Activity activity, boolean videos) {
        this.activity = activity;
        this.videos = videos;
    }

    @Override
    public int getItemCount() {
        return videos ? AppUtils.mediaItems.size() : AppUtils.listeners.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This is 100 dp in pixels; e.g. density 2.0 gives 200 px tiles with 8 px margins (200 /
        // 25) on every side.
        int size = (int) (100 * activity.getResources().getDisplayMetrics().density);
        int margin = size / 25;
        ImageView thumbnail = new ImageView(activity);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        thumbnail.setLayoutParams(params);
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract; the holder keeps
        // only the ImageView as itemView.
        return new RecyclerView.ViewHolder(thumbnail) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        String path = videos ? AppUtils.mediaItems.get(position).filePath : AppUtils.listeners.get(position).path;
        Glide.with(activity).load(path).centerCrop().into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videos) {
                    // The position is read at tap time rather than captured at bind time, as rows
                    // may have moved since; it is -1 (NO_POSITION) if the row is no longer bound.
                    AppUtils.currentIndex = holder.getAdapterPosition();
                    activity.startActivity(new Intent(activity, VideoPreviewActivity.class));
                } else {
                    AppUtils.adCount = holder.getAdapterPosition();
                    activity.startActivity(new Intent(activity, ImagePreviewActivity.class));
                }
            }
        });
    }
}
