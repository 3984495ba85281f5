/*
 * Runs the blocking place-details request with the API key and the current language code, so
 * callers pass only the place ID.
 */
package org.minolin.android.api;

import org.minolin.android.Constants;
import org.minolin.android.db.entities.PlaceDetails;
import org.minolin.android.utils.UrlGenerator;

public class RequestResolver {

    public static PlaceDetails requestDetailsById(String placeId) {
        return ApiManager.getInstance().getDetailsById(
                Constants.API_KEY,
                placeId,
                getLang());
    }



    /**
     * Returns the ISO language code of the Locale supplied by UrlGenerator, for example "en".
     */
    private static String getLang() {
        return UrlGenerator.getLocale().getLanguage();
    }

}
