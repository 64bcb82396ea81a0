/*
 * Shows a three-column grid of the files in one folder. onCreateView builds the RecyclerView in
 * code, and every onResume calls loadItems, which refills a static list and returns a new
 * RecentAdapter over it, so files added or removed meanwhile appear on return. savedFiles lists
 * and sorts the folder and is shared with VideoFragment, which overrides only loadItems.
 */
package ph.talrolor.instasave.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ph.talrolor.instasave.adapter.RecentAdapter;
import ph.talrolor.instasave.util.AppUtils;
import ph.talrolor.instasave.util.ImageItem;

/**
 * The images tab of My Downloads: the files of "PInsta Image", newest first, listed anew each time
 * the tab shows.
 */
public class ImageFragment extends Fragment {
    RecyclerView recycler;

    public static ImageFragment newInstance() {
        return new ImageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recycler = new RecyclerView(inflater.getContext());
        recycler.setLayoutManager(new GridLayoutManager(inflater.getContext(), 3));
        return recycler;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list and replaces the adapter on each resume, so onCreateView must have run
        // first.
        recycler.setAdapter(loadItems());
    }

    /** Fills AppUtils.listeners and returns the adapter that shows it. */
    RecyclerView.Adapter<?> loadItems() {
        // Cleared first, so repeated resumes don't add the same files again.
        AppUtils.listeners.clear();
        for (File file : savedFiles("PInsta Image")) {
            // The id is the item's index as text, taken before the add, so the ids run 0, 1, 2 in
            // sorted order.
            AppUtils.listeners.add(new ImageItem(String.valueOf(AppUtils.listeners.size()), file.getAbsolutePath(), file.getName()));
        }
        return new RecentAdapter(getActivity());
    }

    /** The files of a folder under AppUtils.adFileName, the most recently changed first. */
    static List<File> savedFiles(String folder) {
        // listFiles returns null when the folder is missing or unreadable; that case yields an
        // empty list instead.
        File[] files = new File(AppUtils.adFileName, folder).listFiles();
        List<File> saved = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(saved, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped to sort newest first; e.g. modification times 100 and
                // 200 put the 200 file first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return saved;
    }
}
