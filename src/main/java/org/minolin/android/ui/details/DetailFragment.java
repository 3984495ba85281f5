/*
 * Displays the place handed over by its host activity: on attach it registers through
 * MasterCallback, shows a progress view until onResult arrives, then binds the details through
 * PlaceHolder. A null result shows the connection-trouble message instead. After a successful
 * result it stores the place's coordinates and starts the base class's listening service, and the
 * two overridden hooks return that location and the distance view.
 */
package org.minolin.android.ui.details;

import android.app.ActionBar;
import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.minolin.android.R;
import org.minolin.android.db.entities.PlaceDetails;
import org.minolin.android.ui.base.SensorBaseFragment;

/**
 * Detail fragment class
 *
 */
public class DetailFragment extends SensorBaseFragment implements SlaveCallback<PlaceDetails> {
    /**
     * Set only while attached to an activity implementing MasterCallback; cleared in onDetach.
     */
    MasterCallback callback;
    View progress;
    View containerDetails;
    private TextView internetTroubleMessage;
    private PlaceHolder placeHolder;
    private ParentHolder parent;
    private Location placeLocation;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frg_detail, container, false);
        progress = rootView.findViewById(R.id.place_progress);
        containerDetails = rootView.findViewById(R.id.place_detail_container);
        internetTroubleMessage = (TextView) rootView.findViewById(R.id.internet_trouble_msg);
        // One PlaceHolder per view hierarchy, reused for every result.
        placeHolder = new PlaceHolder(rootView, getActivity());
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgress();
    }

    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This runs before onCreateView, so the activity's immediate onStartDataLoad call must not
        // touch views; that method is empty here.
        if (activity instanceof MasterCallback) {
            this.callback = (MasterCallback) activity;
            this.callback.onAttachSlave(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (callback != null) {
            // The activity stops forwarding results before the reference is dropped.
            callback.onDetachSlave();
            callback = null;
        }
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        containerDetails.setVisibility(View.INVISIBLE);
    }

    private void hideProgress() {
        progress.setVisibility(View.INVISIBLE);
        containerDetails.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStartDataLoad() {}

    @Override
    public void onResult(PlaceDetails result) {
        if (result == null) {
            // On failure only the error text is shown; the details container is hidden, also when
            // an earlier load had shown it.
            internetTroubleMessage.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
            containerDetails.setVisibility(View.INVISIBLE);
        } else {
            internetTroubleMessage.setVisibility(View.INVISIBLE);
            hideProgress();
            if (callback != null) {
                // Reread on every result; with no activity attached, the previous parent is kept.
                parent = callback.getParentPlace();
            }
            placeHolder.applyPlace(result, parent);

            // The provider string is only a label for this Location object.
            placeLocation = new Location("Destination");
            placeLocation.setLatitude(result.getLocation().getLat());
            placeLocation.setLongitude(result.getLocation().getLon());

            // Started only after placeLocation is set, since getDestinationLocation returns null
            // until the first successful result.
            startListenService();
        }
    }

    @Override
    protected Location getDestinationLocation() {
        return placeLocation;
    }

    @Override
    protected View getViewForRotate() {
        // The distance TextView is the view returned for rotation.
        return placeHolder.getArrow();
    }
}
