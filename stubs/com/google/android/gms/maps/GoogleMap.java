/*
 * Stand-in for Google Play services maps (not served here): the map. Camera moves apply at once
 * and are reported to the camera listener; on each report every tile overlay fetches the tiles
 * in view on a background thread, as the renderer would. The location layer listens to the
 * LocationManager's enabled providers.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapSurface surface;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService tileLoader = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "map-tiles");
        thread.setDaemon(true);
        return thread;
    });
    private final List<TileLayer> tileLayers = new ArrayList<TileLayer>();
    private final List<Object> shapes = new ArrayList<Object>();
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    private LocationListener locationListener;
    private Location myLocation;
    private View infoWindow;
    private Marker infoWindowMarker;

    GoogleMap(MapSurface surface) {
        this.surface = surface;
        surface.setMap(this);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, surface.getWidth(), surface.getHeight());
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The duration is ignored here: the camera jumps at once and onFinish runs before this
     * returns, while the library animates and calls onFinish when the animation ends.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        CameraPosition next = update.applyTo(camera);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        reportCamera();
        if (callback != null) {
            callback.onFinish();
        }
    }

    void reportCamera() {
        for (TileLayer layer : tileLayers) {
            layer.requestTilesInView();
        }
        surface.invalidate();
        placeInfoWindow();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    void onTap(int x, int y) {
        // Every tap goes to the map click listener in this stub, even on a marker; the library
        // routes marker taps to marker handling instead.
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    /**
     * Without a listener, or when it does not handle the click, the camera centres on the fix.
     */
    void onMyLocationButtonClick() {
        boolean handled = myLocationButtonClickListener != null
                && myLocationButtonClickListener.onMyLocationButtonClick();
        if (!handled && myLocation != null) {
            animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), camera.zoom));
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Passing false does nothing here, leaving the listener registered and the button shown;
        // the library turns the location layer off.
        if (!enabled || locationListener != null) {
            return;
        }
        locationListener = location -> {
            myLocation = location;
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        };
        LocationManager manager = (LocationManager) surface.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            try {
                manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (myLocation == null || last.getTime() > myLocation.getTime())) {
                    myLocation = last;
                }
            } catch (SecurityException e) {
                // no permission for this provider: the layer stays without its fixes
            }
        }
        surface.showMyLocationButton();
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        // Only stored: draw renders tile overlays and polygons alone whatever the type, while the
        // library switches its base imagery.
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileLayer layer = new TileLayer(options.getTileProvider());
        tileLayers.add(layer);
        return new TileOverlay(() -> {
            layer.tiles.clear();
            layer.requested.clear();
            layer.requestTilesInView();
        });
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon[] polygon = new Polygon[1];
        polygon[0] = new Polygon(options, () -> {
            shapes.remove(polygon[0]);
            surface.invalidate();
        });
        shapes.add(polygon[0]);
        surface.invalidate();
        return polygon[0];
    }

    /**
     * Markers are never drawn here and adding one does not redraw the surface, unlike the library,
     * which renders each marker's icon.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, () -> showInfoWindow(marker[0]), () -> {
            shapes.remove(marker[0]);
            if (infoWindowMarker == marker[0]) {
                hideInfoWindow();
            }
        });
        shapes.add(marker[0]);
        return marker[0];
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        // With no adapter, or when both adapter methods give null, no window shows in this stub;
        // the library then falls back to its default window with the marker's title and snippet,
        // and puts a contents view inside its default frame rather than showing it bare.
        if (infoWindowAdapter == null || !shapes.contains(marker)) {
            return;
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) {
            return;
        }
        view.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        surface.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        infoWindow = view;
        infoWindowMarker = marker;
        placeInfoWindow();
    }

    /**
     * The info window stands above its marker's point wherever the camera is.
     */
    private void placeInfoWindow() {
        if (infoWindow != null) {
            infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Point anchor = getProjection().toScreenLocation(infoWindowMarker.getPosition());
            infoWindow.setX(anchor.x - infoWindow.getMeasuredWidth() / 2f);
            infoWindow.setY(anchor.y - infoWindow.getMeasuredHeight());
        }
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            surface.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }

    /**
     * The tiles of the current zoom, then the polygons over them.
     */
    void draw(Canvas canvas) {
        Projection projection = getProjection();
        int zoom = tileZoom();
        double size = Projection.TILE_SIZE * Math.pow(2, camera.zoom - zoom);
        for (TileLayer layer : tileLayers) {
            for (TileImage tile : layer.tiles.values()) {
                if (tile.zoom == zoom) {
                    float left = (float) projection.screenX(tile.x * size);
                    float top = (float) projection.screenY(tile.y * size);
                    canvas.drawBitmap(tile.bitmap, null,
                            new RectF(left, top, left + (float) size, top + (float) size), null);
                }
            }
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Object shape : shapes) {
            if (shape instanceof Polygon) {
                Polygon polygon = (Polygon) shape;
                Path path = new Path();
                for (LatLng point : polygon.getPoints()) {
                    Point screen = projection.toScreenLocation(point);
                    if (path.isEmpty()) {
                        path.moveTo(screen.x, screen.y);
                    } else {
                        path.lineTo(screen.x, screen.y);
                    }
                }
                path.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(polygon.getFillColor());
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(polygon.getStrokeWidth());
                paint.setColor(polygon.getStrokeColor());
                canvas.drawPath(path, paint);
            }
        }
    }

    private int tileZoom() {
        return Math.round(camera.zoom);
    }

    private static class TileImage {
        final int x;
        final int y;
        final int zoom;
        final Bitmap bitmap;

        TileImage(int x, int y, int zoom, Bitmap bitmap) {
            this.x = x;
            this.y = y;
            this.zoom = zoom;
            this.bitmap = bitmap;
        }
    }

    private class TileLayer {
        final TileProvider provider;
        final Map<String, TileImage> tiles = new ConcurrentHashMap<String, TileImage>();
        final Set<String> requested = ConcurrentHashMap.newKeySet();

        TileLayer(TileProvider provider) {
            this.provider = provider;
        }

        void requestTilesInView() {
            int zoom = tileZoom();
            int count = 1 << zoom;
            Projection projection = getProjection();
            LatLng southWest = projection.getVisibleRegion().latLngBounds.southwest;
            LatLng northEast = projection.getVisibleRegion().latLngBounds.northeast;
            int xMin = tileIndex(projection.worldX(southWest.longitude), count);
            int xMax = tileIndex(projection.worldX(northEast.longitude), count);
            int yMin = tileIndex(projection.worldY(northEast.latitude), count);
            int yMax = tileIndex(projection.worldY(southWest.latitude), count);
            for (int x = xMin; x <= xMax; x++) {
                for (int y = yMin; y <= yMax; y++) {
                    fetch(x, y, zoom);
                }
            }
        }

        private int tileIndex(double world, int count) {
            double worldSize = Projection.TILE_SIZE * Math.pow(2, camera.zoom);
            return Math.max(0, Math.min(count - 1, (int) Math.floor(world / worldSize * count)));
        }

        /**
         * A tile that could not be read is asked for again on a later camera report.
         */
        private void fetch(int x, int y, int zoom) {
            String key = zoom + "/" + x + "/" + y;
            if (!requested.add(key)) {
                return;
            }
            tileLoader.execute(() -> {
                Tile tile = provider.getTile(x, y, zoom);
                if (tile == null) {
                    requested.remove(key);
                } else if (tile.data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                    if (bitmap != null) {
                        tiles.put(key, new TileImage(x, y, zoom, bitmap));
                        mainHandler.post(surface::invalidate);
                    }
                }
            });
        }
    }
}
