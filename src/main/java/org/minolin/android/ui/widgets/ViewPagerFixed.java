package org.minolin.android.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The support ViewPager, placed by the gallery layout.
 */
public class ViewPagerFixed extends ViewPager {

    /**
     * Only the layout-inflation constructor exists, so it comes only from XML.
     */
    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
