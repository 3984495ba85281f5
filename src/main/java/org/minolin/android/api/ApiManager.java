/*
 * Builds one lazily created Retrofit client for the API host and declares its endpoints. getPlaces
 * is asynchronous and delivers a Holder through a Callback. getDetailsById blocks the calling
 * thread and returns the parsed PlaceDetails. Callers always go through getInstance, which creates
 * the client on first use and reuses it afterwards.
 */
package org.minolin.android.api;

import org.minolin.android.Constants;
import org.minolin.android.db.entities.PlaceDetails;
import org.minolin.android.db.entities.place.Holder;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

public class ApiManager {

    protected static IGlobalApi sInstance;

    public static IGlobalApi getInstance() {
        // The first call builds the adapter with logging turned off. Later calls return the cached
        // proxy.
        if (sInstance == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(Constants.API_URL)
                    .setLogLevel(RestAdapter.LogLevel.NONE)
                    .build();
            sInstance = restAdapter.create(IGlobalApi.class);
        }
        return sInstance;
    }

    public interface IGlobalApi {
        String GET_PLACES = "/?function=place.getbyarea&coordsby=xyz&format=json&pack=";
        String GET_DETAIL_BY_ID = "/?function=place.getbyid&format=json&pack=";


        @GET(GET_PLACES)
        void getPlaces(
                @Query("key") String keyValue,
                @Query("x") int x,
                @Query("y") int y,
                @Query("z") int z,
                @Query("language") String language,
                @Query("page") int page, Callback<Holder> callback);

        /**
         * Because this method has a return type instead of a Callback, Retrofit runs it on the
         * calling thread, so it must not be called from the Android main thread.
         */
        @GET(GET_DETAIL_BY_ID)
        PlaceDetails getDetailsById(
                @Query("key") String key,
                @Query("id") String placeId,
                @Query("language") String language);
    }

}
