/*
 * Starts the app's launcher activity with the server rule active and idles until the map's visible
 * interactive tiles are cached and the loading progress view is gone. It then draws the window's
 * decor view into a bitmap saved as target/screenshot.png. Finally it prints the activity and
 * camera, each labelled visible view, and the cached objects of each tile code covering the
 * visible region.
 */
package org.minolin.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minolin.android.tiles.WMTileCache;
import org.minolin.android.tiles.WMTileTools;
import org.minolin.android.tiles.base.WMBaseTile;
import org.minolin.android.tiles.base.WMInteractiveKey;
import org.minolin.android.tiles.base.WMInteractiveTileObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (not part of the test run): launches the manifest's launcher activity against the
 * stand-in server, waits for the first camera report's interactive tiles, saves a screenshot and
 * prints what the screen shows. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is read from the manifest's launch intent rather than named here, and
        // setup() runs it through create, start, postCreate, resume and visible, so the map
        // fragment exists for the lookup below.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
        View progress = activity.findViewById(R.id.places_load_progress);
        StandInServerRule.idleUntil(() -> StandInServerRule.visibleTilesCached(map) && progress.getVisibility() == View.GONE);
        // A real-time pause, then one more idleUntil whose condition always holds, so whatever
        // idling that call does happens once more before the screen is drawn.
        Thread.sleep(500);
        StandInServerRule.idleUntil(() -> true);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; it only gets real pixels because the
        // class runs in the NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", " + map.getCameraPosition());
        printViews(screen, "  ");
        System.out.println("Interactive tiles in view:");
        // Codes use the zoom truncated to an int, so a camera at zoom 17.6 lists the zoom-17
        // tiles.
        for (String code : WMTileTools.minolinTileCodes(map.getProjection().getVisibleRegion().latLngBounds,
                (int) map.getCameraPosition().zoom)) {
            WMBaseTile tile = WMTileCache.getDataFromCache(WMInteractiveKey.keyForTileCode(code).cacheKey());
            System.out.println("  " + code + (tile == null ? " not loaded" : ":"));
            // A tile that was never cached prints as not loaded and falls back to an empty list,
            // so the inner loop prints nothing for it.
            for (WMInteractiveTileObject object : tile == null ? java.util.List.<WMInteractiveTileObject>of() : tile.getObjects()) {
                System.out.println("    " + object.getUid() + " " + object.getTitle());
            }
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printViews(View view, String indent) {
        // Returning here drops the whole subtree of a hidden or gone view, not just the view
        // itself.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f, the app package's resources, are looked up by name; ids
        // generated at runtime have no resource entry and would make getResourceEntryName throw.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String description = view.getContentDescription() != null ? " [" + view.getContentDescription() + "]" : "";
        // Views with no id, text or description go unprinted, but their children are still
        // visited.
        if (!id.isEmpty() || !text.isEmpty() || !description.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text + description);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the parent's indent, so the listing comes out flat, not nested.
                printViews(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
