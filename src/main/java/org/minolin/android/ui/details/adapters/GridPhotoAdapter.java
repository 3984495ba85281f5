/*
 * Fills a grid with photo thumbnails. Each cell is inflated from the layout given at construction,
 * or reused when the grid recycles one. Its image view then gets the photo's thumbnail URL through
 * the shared ImageLoader.
 */
package org.minolin.android.ui.details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.minolin.android.R;
import org.minolin.android.db.entities.place.Photo;

/**
 * A grid cell per photo, inflated from the given layout, showing the photo's thumbnail.
 */
public class GridPhotoAdapter extends ArrayAdapter<Photo> {

    private final int layout;

    public GridPhotoAdapter(Context context, int layout, List<Photo> photos) {
        // getView inflates this layout itself, so the layout must contain photo_item_image.
        super(context, layout, photos);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(getContext()).inflate(layout, viewGroup, false);
        }
        ImageView image = (ImageView) cell.findViewById(R.id.photo_item_image);
        ImageLoader.getInstance().displayImage(getItem(position).getThumbnail_url(), image);
        return cell;
    }
}
