/*
 * Connects the loader framework to a MasterCallback host: it creates a PlaceLoader for the same
 * context and hands the loaded PlaceDetails back to the host.
 */
package org.minolin.android.utils.loaders;

import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import org.minolin.android.common.CommonLoaderCallbacks;
import org.minolin.android.db.entities.PlaceDetails;
import org.minolin.android.ui.details.MasterCallback;

public class PlaceLoaderCallback extends CommonLoaderCallbacks<PlaceDetails> {

    MasterCallback<PlaceDetails> callback;
    public PlaceLoaderCallback(final Context context) {
        super(context);
        if (context instanceof MasterCallback) {
            callback = (MasterCallback) context;
        }
    }

    @Override
    public Loader<PlaceDetails> onCreateLoader(final int id, final Bundle bundle) {
        // The loader id and bundle are ignored; the new loader reads the place id through the same
        // host context.
        return new PlaceLoader(getContext());
    }

    @Override
    public void onLoadFinished(final Loader<PlaceDetails> placeLoader, final PlaceDetails place) {
       // place is null when the host had no id.
       callback.onDataObtain(place);
    }

}
