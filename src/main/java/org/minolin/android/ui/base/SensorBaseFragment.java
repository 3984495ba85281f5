/*
 * Rotates a view supplied by a subclass so it points from the current location toward a
 * destination. Accelerometer and magnetometer readings give the device azimuth, which is corrected
 * for magnetic declination. The view is turned by the bearing to the destination minus that
 * azimuth. startListenService must be called after onAttach, which fetches the sensor manager, and
 * again after each onPause, which unregisters the listener.
 */
package org.minolin.android.ui.base;

import android.app.Activity;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

import org.minolin.android.utils.location.LocationResolver;

@SuppressWarnings("all")
public abstract class SensorBaseFragment extends Fragment implements SensorEventListener {

    /**
     * Latest readings from each sensor, kept as the event's value arrays; both must be present
     * before any rotation.
     */
    float[] mGravity;
    float[] mGeomagnetic;
    private double azimuth;
    private SensorManager mSensorManager;
    private Location myLocation;
    private double baseAzimuth;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    protected abstract View getViewForRotate();

    protected abstract Location getDestinationLocation();


    public void startListenService() {
        // The last argument is the sampling period in microseconds, so each sensor reports about
        // once per second.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                1000 * 1000);
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                1000 * 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Location locationForPlace = null;

        if (getCurrentLocation() != null) {
            locationForPlace = getCurrentLocation();
        } else {
            // Without a known location, every event is dropped, including its sensor reading.
            return;
        }

        if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
            mGravity = event.values;
        }

        if (Sensor.TYPE_MAGNETIC_FIELD == event.sensor.getType()) {
            mGeomagnetic = event.values;
        }


        if (mGravity == null || mGeomagnetic == null) return;
        float R[] = new float[9];
        boolean success = SensorManager.getRotationMatrix(R, null, mGravity, mGeomagnetic);
        if (success) {
            float orientation[] = new float[3];
            SensorManager.getOrientation(R, orientation);

            baseAzimuth = Math.toDegrees(orientation[0]);
            // Maps the -180..180 result to 0..360; for example, -90 becomes 270.
            baseAzimuth = (baseAzimuth + 360) % 360;
        }
        // If the rotation matrix fails, the previous azimuth is reused.
        azimuth = baseAzimuth;

        float bearingTo = locationForPlace.bearingTo(getDestinationLocation());
        GeomagneticField field = new GeomagneticField(
                (float) locationForPlace.getLatitude(),
                (float) locationForPlace.getLongitude(),
                (float) locationForPlace.getAltitude(),
                System.currentTimeMillis());
        // convert magnetic north to true north
        azimuth += field.getDeclination();

        if (bearingTo < 0) {
            // bearingTo returns -180..180; for example, -45 becomes 315.
            bearingTo = bearingTo + 360;
        }

        double bearing = bearingTo - azimuth;
        // Example: bearing 90 with azimuth 30 gives 60; with azimuth 100 it gives -10, which
        // becomes 350.
        if (bearing < 0) {
            bearing = bearing + 360;
        }

        rotateView(getViewForRotate(), (float) bearing);
    }

    protected Location getCurrentLocation() {
        // The location is built once from the resolver's stored position and then cached, so later
        // position changes are not picked up here.
        if (myLocation != null) {
            return myLocation;
        }

        LatLng prevLctn = LocationResolver.getMyLocationIfExists();
        if (prevLctn == null) return null;

        Location location = new Location("point A");
        location.setLatitude(prevLctn.latitude);
        location.setLongitude(prevLctn.longitude);
        myLocation = location;
        return myLocation;
    }


    private void rotateView(View view, float rotation) {
        // setRotation takes degrees, with positive values turning clockwise.
        view.setRotation(rotation);
    }
}
