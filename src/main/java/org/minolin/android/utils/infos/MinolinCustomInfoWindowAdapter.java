/*
 * Supplies the views the map shows for a marker's info window. Each view is inflated fresh from a
 * layout and filled with the marker's title, and the inflater is looked up once from the
 * application context.
 */
package org.minolin.android.utils.infos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.minolin.android.R;
import org.minolin.android.WikiApp;

public class MinolinCustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private LayoutInflater inflater = null;

    public MinolinCustomInfoWindowAdapter() {
        inflater = (LayoutInflater) WikiApp.getInstance().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Inflating with a null parent means the layout root's layout parameters are not applied;
        // this layout supplies the whole window, frame included.
        final View v = inflater.inflate(R.layout.vw_root_info_window, null);
        final TextView note = (TextView) v.findViewById(R.id.note);
        note.setText(marker.getTitle());
        return v;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The layout root itself must be a TextView, since the inflated view is cast directly.
        // Only the inner contents are supplied here, inside the default window frame.
        final TextView note = (TextView) inflater.inflate(R.layout.vw_info_window, null);
        note.setText(marker.getTitle());
        return note;
    }

}
