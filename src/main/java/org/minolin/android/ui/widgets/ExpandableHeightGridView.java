package org.minolin.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the height of all its rows, so it can sit inside a ScrollView without
 * scrolling on its own.
 */
public class ExpandableHeightGridView extends GridView {

    /**
     * Only the layout-inflation constructor exists, so the grid can be made only from XML.
     */
    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a MeasureSpec can carry: the grid then measures all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height is replaced; the width keeps the parent's spec.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
