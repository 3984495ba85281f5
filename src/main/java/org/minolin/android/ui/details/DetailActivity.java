/*
 * Shows one place: reads the place id, name and parent from the launching Intent, starts the
 * details loader, and passes each loaded PlaceDetails to whichever fragment registered itself
 * through onAttachSlave. When a non-null result arrives it also builds the share, map and
 * navigation Intents that the options menu later fires, and rebuilds the menu. A result that
 * arrives while no fragment is attached is dropped, so the fragment must attach first. Between
 * onStart and onStop the activity is the static delegate of InternetConnectionReceiver.
 */
package org.minolin.android.ui.details;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.minolin.android.Constants;
import org.minolin.android.R;
import org.minolin.android.db.entities.Place;
import org.minolin.android.db.entities.PlaceDetails;
import org.minolin.android.utils.DeviceUtil;
import org.minolin.android.utils.IntentUtil;
import org.minolin.android.utils.PackageUtil;
import org.minolin.android.utils.loaders.PlaceLoaderCallback;
import org.minolin.android.utils.receivers.InternetConnectionReceiver;

/**
 * The activity, which represent places info to user
 * <p>
 * Loads one place by id through the details loader and hands the result to the attached fragment
 * through SlaveCallback.
 */
public class DetailActivity extends ActionBarActivity implements MasterCallback<PlaceDetails> {

    private static final Logger logger = LoggerFactory.getLogger(DetailActivity.class);

    /**
     * Place id from the launching Intent; returned by getId and passed to the mail Intent builder.
     */
    private String id;
    /**
     * Intent-supplied name, used as the title when the loaded details have none.
     */
    private String name;
    /**
     * Null when the Intent carried no parent; PlaceHolder then derives the address from the place
     * itself.
     */
    private ParentHolder parent;
    private SlaveCallback<Place> callback;
    /**
     * This and the three Intents below stay null until the first non-null result, so their menu
     * items do nothing before then.
     */
    private Intent mailIntent;
    private Intent geoIntent;
    private Intent yandexGeoIntent;
    private Intent yandexNavIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // portrait only on phones
        if (!DeviceUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.ac_details);

        // force the overflow menu in the action bar even on devices with a menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Any failure here, such as the field not existing on this platform, is caught and
            // only logged, and the activity keeps the default menu behaviour.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            logger.warn(e.toString(), e);
        }
        id = getIntent().getStringExtra(Constants.KEYS.EXTRA_PLACE_ID);
        name = getIntent().getStringExtra(Constants.KEYS.EXTRA_PLACE_NAME);
        // A missing extra yields null; an extra of another Serializable type makes this cast throw
        // ClassCastException.
        parent = (ParentHolder) getIntent().getSerializableExtra(Constants.KEYS.EXTRA_PLACE_PARENT);
        // initLoader reuses the details loader if it already exists, so a recreated activity does
        // not request the place again; loadContent uses restartLoader to force a fresh load.
        getLoaderManager().initLoader(Constants.Loaders.DETAILS_LOADER_ID, null,
                new PlaceLoaderCallback(this));
    }

    @Override
    public void loadContent() {
        // Replaces the existing loader with a new one, so a fresh request is made even if a result
        // is already held.
        getLoaderManager().restartLoader(Constants.Loaders.DETAILS_LOADER_ID, null,
                new PlaceLoaderCallback(this));
    }

    @Override
    public void onAttachSlave(Fragment fragment) {
        if (fragment instanceof SlaveCallback) {
            this.callback = (SlaveCallback<Place>) fragment;
            // Called during the fragment's onAttach, before its views exist.
            this.callback.onStartDataLoad();
        }
    }

    @Override
    public void onDetachSlave() {
        // After this, onDataObtain ignores results until another fragment attaches.
        this.callback = null;
    }

    @Override
    public void onDataObtain(PlaceDetails data) {
        // With no fragment attached nothing happens at all, and the menu Intents are not built
        // either.
        if (callback != null && data != null) {
            mailIntent = IntentUtil.getMailIntent(data, id);
            geoIntent = IntentUtil.getGeoIntent(data);
            yandexGeoIntent = IntentUtil.getYandexIntent(data);
            yandexNavIntent = IntentUtil.getYandexNavIntent(data);
            // fall back to the name passed in the intent
            if (TextUtils.isEmpty(data.getTitle())) {
                data.setTitle(this.name);
            }
            callback.onResult(data);
            // Rebuilds the menu now that the Intents exist.
            invalidateOptionsMenu();
        }
        if (callback != null && data == null) {
            // A null result tells the fragment the load failed; Intents from an earlier result are
            // kept.
            callback.onResult(data);
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public ParentHolder getParentPlace() {
        return parent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mn_details, menu);
        // Items are only switched visible here, never hidden, so their default visibility comes
        // from the menu resource.
        if (PackageUtil.isGoogleMapsInstalled()) {
            menu.findItem(R.id.action_open_google_map).setVisible(true);
        }
        if (PackageUtil.isPackageExisted(Constants.Packages.YANDEX_MAP_PACKAGE_NAME)) {
            menu.findItem(R.id.action_open_yandex_map).setVisible(true);
        }
        if (PackageUtil.isPackageExisted(Constants.Packages.YANDEX_NAV_PACKAGE_NAME)) {
            menu.findItem(R.id.action_open_yandex_nav).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        // Runs on every menu preparation, so the up button is re-enabled each time.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true even when its Intent is still null, so the click is
        // consumed without effect.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up behaves exactly like back.
                onBackPressed();
                return true;
            case R.id.action_share:
                if (mailIntent != null) {
                    openChooserIntent(mailIntent);
                }
                return true;
            case R.id.action_open_google_map:
                if (geoIntent != null) {
                    openGoogleMaps(geoIntent);
                }
                return true;
            case R.id.action_open_yandex_map:
                if (yandexGeoIntent != null) {
                    openChooserIntent(yandexGeoIntent);
                }
                return true;
            case R.id.action_open_yandex_nav:
                if (yandexNavIntent != null) {
                    openChooserIntent(yandexNavIntent);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openGoogleMaps(Intent intent) {
        // The component is set on the stored geoIntent itself, so that Intent stays bound to this
        // Maps activity afterwards.
        intent.setClassName(Constants.Packages.GOOGLE_PACKAGE_NAME, "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    private void openChooserIntent(Intent intent) {
        if (intent != null) {
            // The same chooser title string is used for sharing and for both map apps.
            String title = getResources().getString(R.string.chooser_details_mail);
            Intent chooser = Intent.createChooser(intent, title);
            // The check is made on the wrapped Intent, not on the chooser; if no app can handle
            // it, nothing happens.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(chooser);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Takes the receiver's static delegate slot for as long as this activity is started.
        InternetConnectionReceiver.setDelegate(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The receiver drops this activity while stopped, unless a screen started over it has
        // already taken its place; onStart sets it again.
        if (InternetConnectionReceiver.getDelegate() == this) {
            InternetConnectionReceiver.setDelegate(null);
        }
    }
}
