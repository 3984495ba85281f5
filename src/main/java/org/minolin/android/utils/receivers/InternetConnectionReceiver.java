/*
 * Reloads content when a broadcast arrives by calling loadContent on one MasterCallback held in a
 * static field, so every instance of the receiver shares it; setDelegate must be called first.
 */
package org.minolin.android.utils.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.minolin.android.db.entities.PlaceDetails;
import org.minolin.android.ui.details.MasterCallback;

public class InternetConnectionReceiver extends BroadcastReceiver {

    //TODO we need to make weak reference for not to allow memory leaks
    private static MasterCallback<PlaceDetails> delegate;

    public InternetConnectionReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts that arrive before a delegate is set, or after it is set to null, are
        // ignored.
        if (null != delegate) {
            delegate.loadContent();
        }
    }

    public static MasterCallback<PlaceDetails> getDelegate() {
        return delegate;
    }

    public static void setDelegate(final MasterCallback<PlaceDetails> delegate) {
        // Replaces any earlier delegate, and passing null stops the forwarding.
        InternetConnectionReceiver.delegate = delegate;
    }
}
