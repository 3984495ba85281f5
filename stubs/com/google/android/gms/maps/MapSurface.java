/*
 * Stand-in for Google Play services maps (not served here): the map's view. It draws the tile
 * overlays' tiles and the polygons on a plain background, turns a tap into a map click, holds
 * the info window and the my-location button, and reports the camera once when first laid out.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;

class MapSurface extends FrameLayout {
    private GoogleMap map;
    private ImageButton myLocationButton;
    private boolean laidOut;
    private float downX;
    private float downY;

    MapSurface(Context context) {
        super(context);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xd8, 0xd4, 0xc8));
    }

    void setMap(GoogleMap map) {
        this.map = map;
    }

    void showMyLocationButton() {
        if (myLocationButton == null) {
            myLocationButton = new ImageButton(getContext());
            myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
            myLocationButton.setContentDescription("My location");
            myLocationButton.setOnClickListener(v -> map.onMyLocationButtonClick());
            addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.RIGHT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut && right > left && bottom > top) {
            laidOut = true;
            post(() -> map.reportCamera());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY)
                < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            map.onTap(Math.round(event.getX()), Math.round(event.getY()));
        }
        return true;
    }
}
