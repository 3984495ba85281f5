/*
 * An abstract base for loader callbacks. It keeps a Context for subclasses and gives empty
 * onLoadFinished and onLoaderReset, so subclasses must supply onCreateLoader and override only
 * what they need.
 */
package org.minolin.android.common;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;

public abstract  class CommonLoaderCallbacks<T> implements LoaderManager.LoaderCallbacks<T> {

    private Context context;

    public CommonLoaderCallbacks(Context context){
        this.context = context;
    }

    @Override
    public void onLoadFinished(Loader<T> loader, T data) {

    }

    @Override
    public void onLoaderReset(Loader<T> loader) {

    }

    public Context getContext() {
        return context;
    }
}
