/*
 * Callbacks for the start of place loading, the end of description loading and location setup.
 */
package org.minolin.android.ui;

import android.location.Location;

@SuppressWarnings("all")
public interface GeneralCallbacks {

    public void onStartLoadPlaces();

    public void onFinishLoadDescriptions();

    public void onSetupLocation(Location location);
}
