package org.minolin.android.ui.details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import org.minolin.android.R;
import org.minolin.android.db.entities.Place;
import org.minolin.android.ui.details.ParentHolder;
import org.minolin.android.utils.IntentUtil;

/**
 * A row per place with its title; a row click opens that place's details, passing the parent
 * holder when one is given.
 */
public class ChildrensAdapter<T extends Place> extends ArrayAdapter<T> {

    private final ParentHolder parent;

    /**
     * The context may be the application one: the details intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    public ChildrensAdapter(Context context, Collection<T> places, ParentHolder parent) {
        // Copied, so adding to or removing from the adapter never changes the caller's collection;
        // a null collection throws here.
        super(context, 0, new ArrayList<T>(places));
        this.parent = parent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        if (row == null) {
            // Not attached: the list view adds the row itself.
            row = LayoutInflater.from(getContext()).inflate(R.layout.vw_child_item, viewGroup, false);
        }
        // The listener below is made anew on every bind, so a recycled row opens the place it now
        // shows.
        final T place = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.child_title);
        title.setText(place.getTitle());
        // The click is set on the row itself because the list sits inside a ScrollView.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a parent, the child's details get the parent holder and its address;
                // otherwise only this place's title is passed.
                if (parent != null) {
                    IntentUtil.startDetailsForId(getContext(), place.getId(), parent);
                } else {
                    IntentUtil.startDetailsForId(getContext(), place.getId(), place.getTitle());
                }
            }
        });
        return row;
    }
}
