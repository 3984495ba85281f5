/*
 * Turns a tap on a grid cell into opening the gallery over the whole photo list at the tapped
 * position.
 */
package org.minolin.android.ui.details.listeners;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import org.minolin.android.db.entities.place.Photo;
import org.minolin.android.utils.IntentUtil;

/**
 * Opens the gallery over all the photos, at the clicked one.
 */
public class GridClickListener implements AdapterView.OnItemClickListener {

    private final Context context;
    private final List<Photo> photos;

    public GridClickListener(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes this list, so it must be the list the grid's adapter shows.
        IntentUtil.startGalleryForId(context, photos, position);
    }
}
