/*
 * Supplies ViewPager pages for a list of photos. Each page is inflated when the pager asks for its
 * position. Its big image loads with a listener that drives the page's progress bar, and the page
 * is removed again when the pager releases it. The page view itself serves as the key that
 * identifies the page.
 */
package org.minolin.android.ui.gallery.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.minolin.android.R;
import org.minolin.android.db.entities.place.Photo;
import org.minolin.android.ui.gallery.listeners.ImageLoaderListener;

/**
 * A page per photo: the big image with a progress bar shown while it loads.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final List<Photo> photos;

    public PhotoPagerAdapter(List<Photo> photos) {
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    /**
     * The big URL is also the key under which ImageLoaderListener records the file for sharing.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(container.getContext())
                .inflate(R.layout.vw_photo_page, container, false);
        ImageView image = (ImageView) page.findViewById(R.id.photo_page_image);
        ProgressBar progress = (ProgressBar) page.findViewById(R.id.photo_page_progress);
        ImageLoader.getInstance().displayImage(photos.get(position).getBig_url(), image,
                new ImageLoaderListener(progress));
        // The pager does not add the page itself, so it must be added to the container here before
        // it is returned.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}
