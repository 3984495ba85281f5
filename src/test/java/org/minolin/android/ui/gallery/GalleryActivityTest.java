/*
 * Runs GalleryActivity under Robolectric with the server rule, launched from the intent that the
 * details grid's click listener builds for Sunny Park's photos. The tests check that the title and
 * caption follow the page shown, that a launch without extras gives an empty pager, that sharing
 * waits for a loaded image and then sends the image loader's cached file, and that the current
 * page survives recreation.
 */
package org.minolin.android.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileReader;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minolin.android.R;
import org.minolin.android.StandInServerRule;
import org.minolin.android.db.entities.PlaceDetails;
import org.minolin.android.ui.details.listeners.GridClickListener;
import org.minolin.android.ui.gallery.listeners.ImageLoaderListener;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    /** The gallery as a click on the second of Sunny Park's four photos opens it. */
    private ActivityController<GalleryActivity> start() throws Exception {
        Gson gson = new Gson();
        // Reads the first place of places.json with Gson and turns it into PlaceDetails, so the
        // gallery gets the same photo list the details screen would.
        JsonObject park = gson.fromJson(new FileReader("stubs/server/places.json"), JsonObject.class)
                .getAsJsonArray("places").get(0).getAsJsonObject();
        Activity details = Robolectric.setupActivity(Activity.class);
        // The grid's own click listener, at position 1, starts the gallery from a plain activity;
        // the recorded intent is reused so the extras are the ones the app sends.
        new GridClickListener(details, gson.fromJson(park, PlaceDetails.class).getPhotos())
                .onItemClick(null, null, 1, 1);
        return Robolectric.buildActivity(GalleryActivity.class, shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void titleAndDetailsFollowThePageShown() throws Exception {
        GalleryActivity activity = start().setup().get();
        TextView details = activity.findViewById(R.id.details);
        // Page index 1 of four photos gives the title 2 of 4 and the second photo's author and
        // time.
        assertEquals("2 of 4", activity.getTitle().toString());
        assertEquals("boris, 03.06.2014 09:10", details.getText().toString());

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Changing the page from code is enough for the title and caption to follow it.
        assertEquals("3 of 4", activity.getTitle().toString());
        assertEquals("anna, 21.09.2014 17:45", details.getText().toString());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPhotosTheGalleryOpensEmpty() {
        // Built with no intent at all: an empty pager and an empty caption, and the screen still
        // opens.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("", ((TextView) activity.findViewById(R.id.details)).getText().toString());
    }

    @Test
    public void shareSendsTheLoadedFileAndPageSurvivesRecreation() throws Exception {
        ComponentName app = new ComponentName("org.example", "Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/jpeg");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ImageLoaderListener.clear(); // as in a fresh process: nothing loaded yet
        ActivityController<GalleryActivity> controller = start().create();
        GalleryActivity activity = controller.get();
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);

        // Only created, not started, so no page has loaded its image and share starts nothing.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Runs the rest of the lifecycle so the pager lays out its pages and their images load.
        controller.start().postCreate(null).resume().visible();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        // With the current item at index 1 and ViewPager's default of one page kept on each side,
        // pages 0 to 2 exist; the wait ends when all three have hidden their progress views.
        StandInServerRule.idleUntil(() -> pager.getChildCount() == 3 && IntStream.range(0, 3).allMatch(
                i -> pager.getChildAt(i).findViewById(R.id.photo_page_progress).getVisibility() == View.GONE));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share starts a chooser; the send intent travels inside it.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals("boris, 03.06.2014 09:10", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("file", file.getScheme());
        assertTrue(new File(file.getPath()).length() > 0);
        // The stream is the disc-cache file of the big image of the photo shown, the second one.
        assertEquals(ImageLoader.getInstance().getDiscCache().get("http://photos.minolin.org/p/102_big.jpg"),
                new File(file.getPath()));

        pager.setCurrentItem(2);
        // After recreation the pager is back on index 2 and the title follows it.
        assertEquals(2, ((ViewPager) controller.recreate().get().findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("3 of 4", controller.get().getTitle().toString());
    }
}
