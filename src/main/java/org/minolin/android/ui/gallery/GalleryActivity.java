/*
 * Shows a swipeable pager of the photos passed in the launching intent, keeps the action bar title
 * as a page counter, fills a details line with author and time, and lets the user share the
 * current photo. Page changes arrive through GalleryCallback.onPageSelected, from
 * PageChangeListener and from one direct call in onCreate, and each call stores the share text and
 * full-size URL. Sharing builds a send intent only when ImageLoaderListener's static registry
 * holds a file URI for that URL. The pager position survives recreation through the saved state,
 * and the registry is emptied when the activity is destroyed.
 */
package org.minolin.android.ui.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.minolin.android.Constants;
import org.minolin.android.R;
import org.minolin.android.db.entities.place.Photo;
import org.minolin.android.ui.gallery.adapters.PhotoPagerAdapter;
import org.minolin.android.ui.gallery.listeners.GalleryCallback;
import org.minolin.android.ui.gallery.listeners.ImageLoaderListener;
import org.minolin.android.ui.gallery.listeners.PageChangeListener;
import org.minolin.android.ui.widgets.ViewPagerFixed;

public class GalleryActivity extends ActionBarActivity implements GalleryCallback {

    /**
     * Bundle key for the pager index, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String PAGER_POSITION = "pagerPosition";
    private ViewPagerFixed mViewPager;
    private List<Photo> photos;
    private TextView details;
    /**
     * Share text and full-size URL of the last selected page, set only through setUpShare; both
     * stay null for an empty gallery, so sharing then builds no intent.
     */
    private String text;
    private String url;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_gallery);
        mViewPager = (ViewPagerFixed) findViewById(R.id.view_pager);
        details = (TextView) findViewById(R.id.details);
        int position = 0;
        // Without the photo-list extra the list stays empty, and the onPageSelected call below
        // is skipped.
        if (getIntent().hasExtra(Constants.KEYS.EXTRA_PHOTO_LIST)) {
            // The list arrives as a Serializable extra under the key IntentUtil.startGalleryForId
            // writes, along with the starting index.
            photos = (List<Photo>) getIntent().getSerializableExtra(Constants.KEYS.EXTRA_PHOTO_LIST);
            position = getIntent().getIntExtra(Constants.KEYS.EXTRA_PHOTO_POSITION, 0);
        } else {
            photos = new ArrayList<>();
        }
        mViewPager.setAdapter(new PhotoPagerAdapter(photos));
        // A saved position takes priority over the intent's, so after rotation the pager reopens
        // on the page being viewed rather than the one first tapped.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt(PAGER_POSITION, 0);
        }
        mViewPager.setCurrentItem(position);
        // Called by hand because setting the first item fires no page-change callback, so title
        // and details would stay empty. An empty list has no page to select.
        if (!photos.isEmpty()) {
            onPageSelected(photos.size(), position);
        }
        // The count is taken once here; the list is not changed afterwards, so every later
        // callback gets the same total.
        mViewPager.setOnPageChangeListener(new PageChangeListener(this, photos.size()));
    }

    @Override
    public void onPageSelected(int allPage, int selectedPage) {
        // selectedPage must lie in 0..size-1, or get throws.
        Photo item = photos.get(selectedPage);
        String titleFormat = getResources().getString(R.string.gallery_title);
        // The title gets a 1-based index and the total: selecting index 2 of 5 photos passes 3 and
        // 5.
        setTitle(String.format(titleFormat, selectedPage + 1, allPage));
        if (details != null && item != null) {
            String detailsText = getResources().getString(R.string.gallery_details);
            String text = String.format(detailsText, item.getUser_name(), item.getTime_str());
            details.setText(text);
            // Only records the values; the share intent is built later, when the share action is
            // tapped.
            setUpShare(text, item.getBig_url());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mn_gallery, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setUpShare(String text, String url) {
        this.text = text;
        this.url = url;
    }

    /**
     * Returns null when the text or URL is empty, or when no cached file URI exists for the URL;
     * otherwise a send intent with the text and the file as stream.
     */
    private Intent getDefaultIntent(String text, String url) {
        Intent shareIntent = null;
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(url)) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/image");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("image/jpeg");
            // The registry is filled by ImageLoaderListener.onLoadingComplete, so an image with no
            // file in the disc cache yields null and the intent is discarded.
            Uri uri = ImageLoaderListener.getUri(url);
            if (uri != null) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                shareIntent = null;
            }
        }
        return shareIntent;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_share:
                openChooserIntent();
                handled = true;
                break;
            // The up arrow enabled in onPrepareOptionsMenu acts exactly like the back button.
            case android.R.id.home: {
                onBackPressed();
                handled = true;
            }
            break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void openChooserIntent() {
        // Built again on every tap, so a URI cached after the page was selected is still picked
        // up.
        intent = getDefaultIntent(text, url);
        if (intent != null) {
            String title = getResources().getString(R.string.chooser_gallery_photo);
            Intent chooser = Intent.createChooser(intent, title);
            // The chooser starts only if some activity can handle the send intent; otherwise the
            // tap does nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(chooser);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(PAGER_POSITION, mViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registry is static and shared by all listeners; clearing it here means the next
        // gallery starts with no cached URIs.
        ImageLoaderListener.clear();
    }
}
