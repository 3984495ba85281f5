/*
 * Loads the details of one place by id. The id comes from the hosting context when it implements
 * MasterCallback, and RequestResolver fetches the details.
 */
package org.minolin.android.utils.loaders;

import android.content.Context;
import android.text.TextUtils;

import org.minolin.android.api.RequestResolver;
import org.minolin.android.common.CommonAsyncLoader;
import org.minolin.android.db.entities.Place;
import org.minolin.android.db.entities.PlaceDetails;
import org.minolin.android.ui.details.MasterCallback;

public class PlaceLoader extends CommonAsyncLoader<PlaceDetails> {

    MasterCallback<Place> callback;
    public PlaceLoader(final Context context) {
        super(context);
        if (context instanceof MasterCallback) {
            callback = (MasterCallback) context;
        }
    }

    @Override
    protected PlaceDetails doLoadInBackground() throws Exception {
        PlaceDetails result = null;
        // A null or empty id skips the request and the loader yields null, which
        // PlaceLoaderCallback passes on unchanged.
        if (!TextUtils.isEmpty(callback.getId())) {
            result = RequestResolver.requestDetailsById(callback.getId());
        }
        return result;
    }

}
