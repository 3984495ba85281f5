/*
 * Builds intents for other screens and apps: place details, the photo gallery, a navigation app, a
 * map app, generic geo viewers and mail. The start methods launch their activity at once from the
 * given context. The get methods return an intent, or null, for the caller to start. Every map and
 * navigation intent reads its coordinates and title from PlaceDetails.
 */
package org.minolin.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

import org.minolin.android.Constants;
import org.minolin.android.db.entities.PlaceDetails;
import org.minolin.android.db.entities.place.Photo;
import org.minolin.android.ui.details.DetailActivity;
import org.minolin.android.ui.details.ParentHolder;
import org.minolin.android.ui.gallery.GalleryActivity;
import org.minolin.android.utils.location.LocationResolver;

public class IntentUtil {
    public static void startDetailsForId(Context context, String placeId, String placeName) {
        Intent detailIntent = new Intent(context, DetailActivity.class);
        // NEW_TASK allows launching from a context that is not an activity, such as the
        // application context.
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        detailIntent.putExtra(Constants.KEYS.EXTRA_PLACE_ID, placeId);
        detailIntent.putExtra(Constants.KEYS.EXTRA_PLACE_NAME, placeName);
        context.startActivity(detailIntent);
    }

    /**
     * Same launch as above, but it passes a ParentHolder extra instead of the place name.
     */
    public static void startDetailsForId(Context context, String placeId, ParentHolder parentHolder) {
        Intent detailIntent = new Intent(context, DetailActivity.class);
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        detailIntent.putExtra(Constants.KEYS.EXTRA_PLACE_ID, placeId);
        detailIntent.putExtra(Constants.KEYS.EXTRA_PLACE_PARENT, parentHolder);
        context.startActivity(detailIntent);
    }

    public static void startGalleryForId(Context context, List<Photo> photos, int position) {
        Intent photoIntent = new Intent(context, GalleryActivity.class);
        // The list is sent as a Serializable extra, so its implementation and each Photo must be
        // serializable; GalleryActivity reads it back under the same key.
        photoIntent.putExtra(Constants.KEYS.EXTRA_PHOTO_LIST, (Serializable) photos);
        photoIntent.putExtra(Constants.KEYS.EXTRA_PHOTO_POSITION, position);
        context.startActivity(photoIntent);
    }

    /**
     * Returns null unless a previous location exists and resolves to coordinates; otherwise the
     * intent asks for a route from there to the place.
     */
    public static Intent getYandexNavIntent(PlaceDetails data) {
        Intent yandexNavIntent = null;
        if (LocationResolver.hasPreviousLocation()) {
            LatLng latLng = LocationResolver.getMyLocationIfExists();
            if (latLng != null) {
                // The action and extra names are the ones the navigator app reads; setPackage
                // restricts delivery to that one package.
                yandexNavIntent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
                yandexNavIntent.setPackage(Constants.Packages.YANDEX_NAV_PACKAGE_NAME);
                yandexNavIntent.putExtra("lat_from", latLng.latitude);
                yandexNavIntent.putExtra("lon_from", latLng.longitude);
                yandexNavIntent.putExtra("lat_to", data.getLocation().getLat());
                yandexNavIntent.putExtra("lon_to", data.getLocation().getLon());
            }
        }
        return yandexNavIntent;
    }

    public static Intent getYandexIntent(PlaceDetails data) {
        // The intent is restricted to the map app's package and shows the place as a point with
        // its title as the description.
        Intent intent = new Intent("ru.yandex.yandexmaps.action.SHOW_POINT_ON_MAP");
        intent.setPackage(Constants.Packages.YANDEX_MAP_PACKAGE_NAME);
        intent.putExtra("lat", data.getLocation().getLat());
        intent.putExtra("lon", data.getLocation().getLon());
        intent.putExtra("desc", data.getTitle());
        intent.putExtra("zoom", 20);
        return intent;
    }

    public static Intent getGeoIntent(PlaceDetails data) {
        // Locale.ENGLISH keeps a dot as the decimal separator, so the URI parses in every locale;
        // %f writes six decimals, for example 55.750000. The title in parentheses labels the pin.
        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f(%s)",
                data.getLocation().getLat(),
                data.getLocation().getLon(),
                data.getLocation().getLat(),
                data.getLocation().getLon(),
                data.getTitle());
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    public static Intent getMailIntent(PlaceDetails data, String placeId) {
        Intent mailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        mailIntent.setType("text/html");

        // The title is followed by a link to the place's page; Html.fromHtml turns the markup into
        // styled text, so mail clients that accept it keep the link.
        String shareText = data.getTitle() + "<br><br>";
        shareText += String.format("<a href=\"http://minolin.org/%s\">http://minolin.org/%s</a>", placeId, placeId);
        mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shareText));
        return mailIntent;
    }
}
