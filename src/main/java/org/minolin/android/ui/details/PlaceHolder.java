/*
 * Fills the detail layout from a PlaceDetails: title, distance from the current GPS fix,
 * description, link, photos, comments, tags drawn as image spans, address, and a list of either
 * child places or the parent place. One instance is built per layout and reused, so each init step
 * either sets or hides its section, and a section it neither sets nor hides keeps content from a
 * previous place. The address step stores addressString, which the inner-places step then hands to
 * child entries, so applyPlace must call them in that order.
 */
package org.minolin.android.ui.details;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.minolin.android.R;
import org.minolin.android.WikiApp;
import org.minolin.android.db.entities.Place;
import org.minolin.android.db.entities.PlaceDetails;
import org.minolin.android.db.entities.Tag;
import org.minolin.android.db.entities.place.Comment;
import org.minolin.android.ui.details.adapters.ChildrensAdapter;
import org.minolin.android.ui.details.adapters.CommentsAdapter;
import org.minolin.android.ui.details.adapters.GridPhotoAdapter;
import org.minolin.android.ui.details.listeners.GridClickListener;
import org.minolin.android.ui.widgets.ExpandableHeightListView;
import org.minolin.android.utils.location.GPSTracker;
import org.minolin.android.utils.location.LocationUtil;

/**
 * The holder for PlaceDetails object.
 * <p>
 * Binds one PlaceDetails to the detail layout, hiding sections that have no data.
 */

public class PlaceHolder {
    /**
     * Wrapper around the children or parent list; its visibility is decided by
     * initInnerPlacesView.
     */
    private View containerInfo;
    /**
     * Used to build tag TextViews and the photo click listener; the adapters take the application
     * instance instead.
     */
    private Context context;
    private TextView title;
    private TextView distance;
    private TextView description;
    private TextView link;
    private TextView address;
    private TextView childrenListLabel;
    private View photoDivider;
    private ImageView sensorImage;

    private MultiAutoCompleteTextView tagsLayout;
    private ExpandableHeightListView commentsView;
    private ExpandableHeightListView childrensView;
    private ScrollView root;
    private GridView gridPhoto;
    /**
     * Address built by initAddressView and handed to children as their parent's address; it keeps
     * its last value whenever a later place skips that step.
     */
    private String addressString;


    PlaceHolder(ViewGroup parent, Context context) {
        this.context = context;
        this.containerInfo = parent.findViewById(R.id.container_additional_information);
        this.title = (TextView) parent.findViewById(R.id.place_title);
        this.distance = (TextView) parent.findViewById(R.id.place_distance);
        this.description = (TextView) parent.findViewById(R.id.place_description);
        this.link = (TextView) parent.findViewById(R.id.place_link);
        this.address = (TextView) parent.findViewById(R.id.place_address);
        this.childrenListLabel = (TextView) parent.findViewById(R.id.childrenListLabel);

        this.gridPhoto = (GridView) parent.findViewById(R.id.place_images_grid);
        this.photoDivider = parent.findViewById(R.id.photo_divider);
        this.tagsLayout = (MultiAutoCompleteTextView) parent.findViewById(R.id.place_tags);
        this.childrensView = (ExpandableHeightListView) parent.findViewById(R.id.inner_places_list);
        childrensView.setExpanded(true);
        this.commentsView = (ExpandableHeightListView) parent.findViewById(R.id.comments_list);
        commentsView.setExpanded(true);
        root = (ScrollView) parent.findViewById(R.id.root_container_scroll_view);
    }

    public View getArrow() {
        // The distance TextView doubles as the arrow view that the fragment hands out for
        // rotation.
        return distance;
    }

    public TextView getTitle() {
        return title;
    }

    public void applyPlace(PlaceDetails place, ParentHolder parent) {
        if (place != null) {
            // Computed once per bind; nothing here refreshes it when the device moves.
            distance.setText(getDistance(place));
            initTitleView(place);
            initDescriptionView(place);
            initLinkView(place);
            initPhotoView(place);
            initCommentsView(place);
            addTags(place.getTags());
            // A known parent supplies the address, and addressString then stays unset for the
            // children's ParentHolder.
            if (parent == null) {
                initAddressView(place);
            } else {
                address.setText(parent.address);
            }
            // Must run after the address step, because the children's ParentHolder takes
            // addressString from it.
            initInnerPlacesView(place, parent);
            // Runs last, after every section has been filled and sized.
            scrollToUp();
        }
    }

    public void scrollToUp() {
        root.pageScroll(ScrollView.FOCUS_UP);
        root.fullScroll(ScrollView.FOCUS_UP);
        root.scrollTo(0, 0);
        root.smoothScrollTo(0, 0);
    }

    public void initCommentsView(PlaceDetails place) {
        // With no comments the list keeps whatever adapter it already had.
        if (place.getComments() != null && place.getComments().size() > 0) {
            CommentsAdapter<Comment> placeAdapter = new CommentsAdapter<Comment>(
                    WikiApp.getInstance(), place.getComments());
            commentsView.setAdapter(placeAdapter);
        }
    }

    public void initInnerPlacesView(PlaceDetails place, ParentHolder parent) {
        boolean needShowInfoContainer = false;
        if (place.getChildren() != null && place.getChildren().size() > 0) {
            needShowInfoContainer = true;
            // addressString is null on a fresh holder when a parent was given or the place is not
            // a building, because initAddressView then did not set it.
            ParentHolder holder = new ParentHolder(place.getId(), place.getTitle(), addressString);
            ChildrensAdapter<Place> placeAdapter = new ChildrensAdapter<Place>(
                    WikiApp.getInstance(), place.getChildren().values(), holder);
            childrensView.setAdapter(placeAdapter);
        }
        // "0" counts as no parent; the entry also needs the ParentHolder passed in, since only it
        // supplies the parent's title.
        if (place.getParent_id() != null && !"0".equals(place.getParent_id()) && parent != null) {
            needShowInfoContainer = true;
            List<Place> parentOnly = new ArrayList<Place>();
            parentOnly.add(new Place(parent.id, parent.title));
            ChildrensAdapter<Place> placeAdapter = new ChildrensAdapter<Place>(
                    WikiApp.getInstance(), parentOnly, null);
            // Set after the children adapter, so a place with both children and a known parent
            // lists only the parent.
            childrensView.setAdapter(placeAdapter);
            // The label changes only in this branch; the children case leaves it as it is.
            childrenListLabel.setText(R.string.frg_details_tv_in_building_parent);
        }
        // Shown again when a later place applied to this holder has children or a parent.
        containerInfo.setVisibility(needShowInfoContainer ? View.VISIBLE : View.GONE);
    }

    public void initPhotoView(PlaceDetails place) {
        // getPhotos() must not be null here. On an empty list only the divider is hidden, and the
        // grid keeps any earlier adapter.
        if (place.getPhotos().size() > 0) {
            photoDivider.setVisibility(View.VISIBLE);
            GridPhotoAdapter photoAdapter = new GridPhotoAdapter(WikiApp.getInstance(),
                    R.layout.vw_photo_item, place.getPhotos());
            gridPhoto.setAdapter(photoAdapter);
            gridPhoto.setOnItemClickListener(new GridClickListener(context, place.getPhotos()));
        } else {
            photoDivider.setVisibility(View.GONE);
        }
    }

    public void initLinkView(PlaceDetails place) {
        if (!TextUtils.isEmpty(place.getWikipedia())) {
            link.setText(place.getWikipedia());
            link.setVisibility(View.VISIBLE);
        } else {
            link.setVisibility(View.GONE);
        }
    }

    public void initDescriptionView(PlaceDetails place) {
        if (!TextUtils.isEmpty(place.getDescription())) {
            description.setText(place.getDescription());
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
    }

    public void initTitleView(PlaceDetails place) {
        // An empty title leaves the previous text; DetailActivity has already replaced an empty
        // title with the name from its Intent.
        if (!TextUtils.isEmpty(place.getTitle())) {
            title.setText(place.getTitle());
        }
    }

    public void initAddressView(PlaceDetails place) {
        // Only buildings with a location get an address; otherwise the view is hidden and
        // addressString is left unchanged.
        if (place.getLocation() != null && place.isIs_building()) {
            String adrs = "";
            if (!TextUtils.isEmpty(place.getLocation().getStreet())) {
                adrs = place.getLocation().getStreet();
            }
            if (!TextUtils.isEmpty(place.getLocation().getHousenumber())) {
                // Example: street "Main St" and house number "12" give "Main St 12"; a house
                // number alone gives " 12" with a leading space, which is non-empty and so is
                // shown.
                adrs += " " + place.getLocation().getHousenumber();
            }
            // Stored even when empty, so the children then get an empty address.
            addressString = adrs;
            if (TextUtils.isEmpty(adrs)) {
                address.setVisibility(View.GONE);
            } else {
                address.setText(adrs);
                address.setVisibility(View.VISIBLE);
            }
        } else {
            address.setVisibility(View.GONE);
        }
    }

    private String getDistance(PlaceDetails place) {
        // "0" is returned when there is no location fix; otherwise the string from
        // LocationUtil.distanceInKM is used. The place's location must be non-null.
        String distance = "0";
        LatLng curlocation = GPSTracker.getMyLocationIfExists();
        if (curlocation != null) {
            distance = LocationUtil.distanceInKM(curlocation.latitude, curlocation.longitude,
                    place.getLocation().getLat(), place.getLocation().getLon());
        }
        return distance;
    }


    private void addTags(List<Tag> tags) {
        if (tags != null && tags.size() != 0) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // Null tags and tags with empty titles are skipped; if every tag is skipped, the view
            // is still shown with empty text.
            for (Tag tag : tags) {
                if (tag != null && !TextUtils.isEmpty(tag.getTitle())) {
                    TextView tv = createContactTextView(tag.getTitle());
                    BitmapDrawable bd = convertViewToDrawable(tv);
                    bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
                    // Span offsets are computed from the unescaped title, because that is the text
                    // appended.
                    String tagTitle = StringEscapeUtils.unescapeHtml(tag.getTitle());
                    sb.append(tagTitle + " ");
                    // Example: with sb holding "Cafe " (5 chars) and next tag "Bar", sb becomes
                    // "Cafe Bar " (9); the span runs from 9-(3+1)=5 to 8, covering "Bar" and
                    // leaving the trailing space outside the image as a separator.
                    sb.setSpan(new ImageSpan(bd), sb.length()
                            - (tagTitle.length() + 1), sb.length() - 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tagsLayout.setText(sb);
            tagsLayout.setVisibility(View.VISIBLE);
        } else {
            tagsLayout.setVisibility(View.GONE);
        }
    }

    public TextView createContactTextView(String text) {
        // Never added to a layout; it is only measured and drawn into a bitmap.
        TextView tv = new TextView(context);
        tv.setText(text);
        // setTextSize takes scaled pixels, which the screen density already scales.
        tv.setTextSize(12);
        tv.setBackgroundResource(R.drawable.bg_tags_2);
        return tv;
    }

    public BitmapDrawable convertViewToDrawable(View view) {
        // Size 0 with UNSPECIFIED mode lets the view report its natural size for its text and
        // background.
        int spec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        // Layout must come before drawing so the view has bounds at its measured size.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        // A mutable copy is taken so that destroying the drawing cache on the next line does not
        // affect the returned bitmap.
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        view.destroyDrawingCache();

        return new BitmapDrawable(viewBmp);

    }
}
