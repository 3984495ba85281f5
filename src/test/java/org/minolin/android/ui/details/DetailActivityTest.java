/*
 * Drives DetailActivity under Robolectric against the server rule's place data and checks what the
 * screen shows: the detail sections, the failure message, reloads after a connectivity broadcast,
 * the map and share menu items, the compass arrow and the distance text. Each test opens screens
 * through the two open helpers, which start the activity the way the app does and then wait until
 * its progress view is no longer visible, so the asserts run on loaded data. List rows are built
 * straight from the adapters, and the effect of a click is read from the next intent the shadow
 * application recorded.
 */
package org.minolin.android.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.minolin.android.R;
import org.minolin.android.StandInServerRule;
import org.minolin.android.utils.IntentUtil;
import org.minolin.android.utils.location.GPSTracker;
import org.minolin.android.utils.location.LocationResolver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity from the given intent and runs it through setup; setup returns before
     * the place has loaded, so this waits until the progress view has left the VISIBLE state.
     */
    private DetailActivity open(Intent intent) throws Exception {
        DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        View progress = activity.findViewById(R.id.place_progress);
        StandInServerRule.idleUntil(() -> progress.getVisibility() != View.VISIBLE);
        return activity;
    }

    /**
     * Opens a place the way the app does: IntentUtil starts the details screen from the
     * application context, the shadow application records that intent, and the other overload
     * builds the activity from it, so the extras under test are the ones the app sets.
     */
    private DetailActivity open(String id, String name) throws Exception {
        IntentUtil.startDetailsForId(app, id, name);
        return open(shadowOf(app).getNextStartedActivity());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(DetailActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Asks the adapter for a fresh row view with no view to reuse, so a row can be read and
     * clicked whether or not the list has laid it out.
     */
    private static View row(DetailActivity activity, int list, int position) {
        ListView view = activity.findViewById(list);
        return view.getAdapter().getView(position, null, view);
    }

    @Test
    public void placeByIdShowsItsDetailsAndAChildRowOpensTheChildWithThisParent() throws Exception {
        DetailActivity activity = open("1001", "Sunny Park");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.place_detail_container).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.internet_trouble_msg).getVisibility());
        assertEquals("Sunny Park", text(activity, R.id.place_title));
        // No fix has been given to GPSTracker in this test, and the distance field then reads 0.
        assertEquals("0", text(activity, R.id.place_distance));
        assertEquals("A small park with lawns, a pond path and a pavilion.", text(activity, R.id.place_description));
        assertEquals("https://en.wikipedia.org/wiki/Urban_park", text(activity, R.id.place_link));
        // not a building: no address
        assertEquals(View.GONE, activity.findViewById(R.id.place_address).getVisibility());
        TextView tags = activity.findViewById(R.id.place_tags);
        // Two tags, each followed by one space, with one ImageSpan per tag counted over the whole
        // text.
        assertEquals("park recreation ", tags.getText().toString());
        assertEquals(2, ((Spanned) tags.getText()).getSpans(0, tags.length(), ImageSpan.class).length);
        // all four photo cells are laid out, the fourth in a second row
        GridView photos = activity.findViewById(R.id.place_images_grid);
        assertEquals(4, photos.getChildCount());
        // The fourth cell starts exactly one vertical spacing below the bottom of the first, so it
        // sits in the row under it.
        assertEquals(photos.getChildAt(0).getBottom() + photos.getVerticalSpacing(), photos.getChildAt(3).getTop());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_divider).getVisibility());

        ListView comments = activity.findViewById(R.id.comments_list);
        assertEquals(2, comments.getAdapter().getCount());
        // Position 1 is the second of the two comments.
        View comment = row(activity, R.id.comments_list, 1);
        assertEquals("boris", text(comment, R.id.comment_author));
        assertEquals("The pond path is lit at night.", text(comment, R.id.comment_message));
        // The date is relative to the current time, so only its suffix is fixed.
        assertTrue(text(comment, R.id.comment_date).endsWith(" ago"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_additional_information).getVisibility());
        assertEquals("Places inside", text(activity, R.id.childrenListLabel));
        assertEquals(1, ((ListView) activity.findViewById(R.id.inner_places_list)).getAdapter().getCount());
        View child = row(activity, R.id.inner_places_list, 0);
        assertEquals("Park Pavilion", text(child, R.id.child_title));
        // Clicking the child row starts the next detail screen; the recorded intent carries the
        // child's id 1002 and a ParentHolder with this place's id and title.
        child.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("1002", next.getStringExtra("org.minolin.android.EXTRA_PLACE_ID"));
        ParentHolder holder = (ParentHolder) next.getSerializableExtra("org.minolin.android.EXTRA_PLACE_PARENT");
        assertEquals("1001", holder.id);
        assertEquals("Sunny Park", holder.title);
    }

    @Test
    public void failedLoadParentHolderAndReloadOnConnectivityChange() throws Exception {
        // An id with no place in the server data: the trouble message shows and the detail
        // container stays INVISIBLE.
        DetailActivity unknown = open("9999", "Nowhere");
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.internet_trouble_msg).getVisibility());
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.place_detail_container).getVisibility());

        // a child opened from the row of its parent building: the parent's address, and the parent as the only row
        row(open("1005", "Chapel"), R.id.inner_places_list, 0).performClick();
        // The row clicked above was the only row of the Chapel screen, and the intent it recorded
        // opens Bell Tower as a child of Chapel.
        DetailActivity child = open(shadowOf(app).getNextStartedActivity());
        assertEquals("Bell Tower", text(child, R.id.place_title));
        assertEquals("Solnechnaya street 9", text(child, R.id.place_address));
        assertEquals("Located in", text(child, R.id.childrenListLabel));
        View parentRow = row(child, R.id.inner_places_list, 0);
        assertEquals("Chapel", text(parentRow, R.id.child_title));
        // Clicking the parent row reopens Chapel; its intent carries Chapel's id and name as
        // extras.
        parentRow.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("1005", next.getStringExtra("org.minolin.android.EXTRA_PLACE_ID"));
        assertEquals("Chapel", next.getStringExtra("org.minolin.android.EXTRA_PLACE_NAME"));

        // the manifest's connectivity receiver makes the started screen load its place again
        DetailActivity activity = open("1001", "Sunny Park");
        // Keeps the loader registered under id 2 for the comparison at the end; clearing the title
        // lets the wait tell when the reloaded place has been bound again.
        Loader<?> first = activity.getLoaderManager().getLoader(2);
        TextView title = activity.findViewById(R.id.place_title);
        title.setText("");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInServerRule.idleUntil(() -> "Sunny Park".equals(title.getText().toString()));
        // A different loader object under id 2 shows the place was loaded again by a new loader,
        // not by the first one.
        assertNotSame(first, activity.getLoaderManager().getLoader(2));
    }

    @Test
    public void aReloadShowsTheSectionsThePlaceHasGainedSince() throws Exception {
        DetailActivity activity = open("1004", "House 14");
        // House 14 starts with an empty description and no photos, so both of those sections are
        // GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.place_description).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.photo_divider).getVisibility());

        // the server's data now gives House 14 a description, a link and a photo
        Path data = Files.createTempFile("places", ".json");
        // Both replacements must match the text of places.json character for character; if one
        // misses, replace changes nothing and either the wait for the description or the photo
        // divider check fails.
        Files.writeString(data, Files.readString(Paths.get("stubs/server/places.json"))
                .replace("\"House 14\", \"description\": \"\", \"wikipedia\": \"\"",
                        "\"House 14\", \"description\": \"Two storeys.\", \"wikipedia\": \"https://en.wikipedia.org/wiki/House\"")
                .replace("\"residential house\"}], \"photos\": []", "\"residential house\"}], \"photos\": [{\"id\": \"140\", "
                        + "\"user_name\": \"dina\", \"time_str\": \"01.11.2014 10:00\", "
                        + "\"thumbnail_url\": \"http://photos.minolin.org/p/140_thumb.jpg\", \"big_url\": \"http://photos.minolin.org/p/140_big.jpg\"}]"));
        StandInServer updated = StandInServer.start(0, data);
        // Moves the JVM's standard http.proxyPort property to the new server, so plain-HTTP
        // requests made through the proxy during the reload reach the edited data.
        System.setProperty("http.proxyPort", String.valueOf(updated.port()));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandInServerRule.idleUntil(() -> "Two storeys.".equals(text(activity, R.id.place_description)));
        // The extra server is stopped as soon as the reload has been seen; the visibility checks
        // that follow need no network.
        updated.stop();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.place_description).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.place_link).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo_divider).getVisibility());
    }

    @Test
    public void mapItemsShowOnlyWithTheirAppsInstalled() throws Exception {
        DetailActivity activity = open("1001", "Sunny Park");
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Share is offered at once; the three map items stay hidden while none of their packages
        // is installed.
        assertTrue(menu.findItem(R.id.action_share).isVisible());
        assertFalse(menu.findItem(R.id.action_open_google_map).isVisible());
        assertFalse(menu.findItem(R.id.action_open_yandex_map).isVisible());
        assertFalse(menu.findItem(R.id.action_open_yandex_nav).isVisible());

        // Registers the three map apps with the shadow package manager by package name alone.
        for (String name : new String[] {"com.google.android.apps.maps", "ru.yandex.yandexmaps", "ru.yandex.yandexnavi"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // A new screen is opened so that its menu is built with the packages present; the first
        // screen's menu is not checked again.
        activity = open("1001", "Sunny Park");
        menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_open_google_map).isVisible());
        assertTrue(menu.findItem(R.id.action_open_yandex_map).isVisible());
        assertTrue(menu.findItem(R.id.action_open_yandex_nav).isVisible());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_open_google_map));
        Intent geo = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", geo.getComponent().getPackageName());
        // The geo URI gives the place's coordinates with six decimals twice, the second time
        // followed by the title in parentheses, and the intent is aimed at the Google Maps
        // package.
        assertEquals("geo:55.634900,37.437600?q=55.634900,37.437600(Sunny Park)", geo.getDataString());

        // share: a chooser over the mail intent with the title and the link
        ResolveInfo mailer = new ResolveInfo();
        mailer.activityInfo = new ActivityInfo();
        mailer.activityInfo.packageName = "mail";
        mailer.activityInfo.name = "mail.Send";
        // Lets an ACTION_SEND intent of type text/html resolve to one activity, so the share item
        // has a target to offer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), mailer);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail text is the title, a blank line and the place link, which ends with the id
        // 1001.
        assertEquals("Sunny Park\n\nhttp://minolin.org/1001", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void compassPointsFromTheDeviceToThePlaceAgainstTrueNorth() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer and a magnetometer are added to the shadow SensorManager before the
        // screen opens, so the events sent below come from sensors it can listen to.
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(magnetic);
        Location here = new Location("gps");
        here.setLatitude(55.6335);
        here.setLongitude(37.4365);
        // The fix passed to this new GPSTracker, at 55.6335, 37.4365, is what the opened screen
        // measures from.
        new GPSTracker(app).onLocationChanged(here);
        // the map's camera went to the place tapped
        LocationResolver.saveLocation(55.6349, 37.4376, 17);
        // The arrow is the distance view itself, turned by the screen through its rotation.
        View arrow = open("1001", "Sunny Park").findViewById(R.id.place_distance);
        Location place = new Location("place");
        place.setLatitude(55.6349);
        place.setLongitude(37.4376);
        // Declination at the device's position, altitude 0 and the current time; subtracting it
        // turns a magnetic heading into one against true north.
        float declination = new GeomagneticField(55.6335f, 37.4365f, 0, System.currentTimeMillis()).getDeclination();

        // a device lying flat, its top at a magnetic heading: the field's horizontal part in its axes
        for (double heading : new double[] {30, 250}) {
            double radians = Math.toRadians(heading);
            // Gravity along z alone means the device lies flat, face up.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] {0, 0, 9.81f}).build());
            // A horizontal field of 20 pointing at magnetic north in device axes: for heading 30
            // that is x = -10, y ≈ 17.32, and the -45 on z is the downward part.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic,
                    new float[] {(float) (-20 * Math.sin(radians)), (float) (20 * Math.cos(radians)), -45}).build());
            // Bearing to the place minus heading minus declination, brought into 0 to 360; Java's
            // % keeps the sign, hence the +360 and the second %. The bearing is about 24 degrees,
            // so heading 30 gives about 354 and heading 250 about 134, each less the declination.
            double expected = ((here.bearingTo(place) - heading - declination) % 360 + 360) % 360;
            // The arrow's rotation must match within 0.01 degrees.
            assertEquals(expected, arrow.getRotation(), 0.01);
        }
    }

    @Test
    public void distanceFromTheDetectedLocationInKilometresOrMetres() throws Exception {
        // One tracker is fed twice; each newly opened screen measures from the latest fix.
        GPSTracker tracker = new GPSTracker(app);
        Location here = new Location("gps");
        here.setLatitude(55.7349);
        here.setLongitude(37.4376);
        tracker.onLocationChanged(here);
        // A fix 0.1 degree of latitude north of the place, about 11.12 km, shown in kilometres
        // with one decimal.
        assertEquals("11.1 km", text(open("1001", "Sunny Park"), R.id.place_distance));

        here.setLatitude(55.6359);
        tracker.onLocationChanged(here);
        // A fix 0.001 degree north, about 111 m, shown in whole metres.
        assertEquals("111 m", text(open("1001", "Sunny Park"), R.id.place_distance));
    }
}
