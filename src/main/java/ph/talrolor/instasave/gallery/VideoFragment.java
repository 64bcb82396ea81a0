/*
 * Reuses ImageFragment's grid and its refresh on resume, changing only which folder is read and
 * which static list is filled. The adapter is built in video mode so that it reads
 * AppUtils.mediaItems.
 */
package ph.talrolor.instasave.gallery;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import ph.talrolor.instasave.adapter.RecentAdapter;
import ph.talrolor.instasave.util.AppUtils;
import ph.talrolor.instasave.util.VideoItem;

/**
 * The videos tab of My Downloads: the files of "PInsta Video", newest first.
 */
public class VideoFragment extends ImageFragment {

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    RecyclerView.Adapter<?> loadItems() {
        AppUtils.mediaItems.clear();
        for (File file : savedFiles("PInsta Video")) {
            AppUtils.mediaItems.add(new VideoItem(file.getAbsolutePath(), file.getName()));
        }
        return new RecentAdapter(getActivity(), true);
    }
}
