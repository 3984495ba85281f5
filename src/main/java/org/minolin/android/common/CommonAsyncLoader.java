package org.minolin.android.common;

import android.content.AsyncTaskLoader;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base loader: subclasses do their work in doLoadInBackground; a failure there is logged and
 * delivered as a null result.
 */
public abstract class CommonAsyncLoader<T> extends AsyncTaskLoader<T> {

    private static final Logger logger = LoggerFactory.getLogger(CommonAsyncLoader.class);

    /**
     * The last delivered result, handed again on a later start instead of loading anew.
     */
    private T data;

    public CommonAsyncLoader(Context context) {
        super(context);
    }

    /**
     * Runs on the loader's worker thread; whatever it throws becomes a null result.
     */
    protected abstract T doLoadInBackground() throws Exception;

    @Override
    public T loadInBackground() {
        try {
            return doLoadInBackground();
        } catch (Exception e) {
            // A null result also makes the next start load again, since onStartLoading reuses only
            // a non-null result.
            logger.warn("Loading failed: " + e, e);
            return null;
        }
    }

    @Override
    public void deliverResult(T data) {
        // Stored before delivering, so a later start can hand the same result back without
        // loading.
        this.data = data;
        super.deliverResult(data);
    }

    /**
     * Loads when nothing was delivered yet or the last load failed.
     */
    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        } else {
            forceLoad();
        }
    }
}
