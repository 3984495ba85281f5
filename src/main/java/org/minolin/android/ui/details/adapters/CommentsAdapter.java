/*
 * Binds each comment to a row of vw_comment_item. A recycled row is reused, and every field is set
 * again, so no text from an earlier comment stays. The author photo loads asynchronously through
 * the shared ImageLoader.
 */
package org.minolin.android.ui.details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.minolin.android.R;
import org.minolin.android.db.entities.place.Comment;
import org.minolin.android.utils.DateUtil;

/**
 * A row per comment: author photo, author name, message and how long ago it was written.
 */
public class CommentsAdapter<T extends Comment> extends ArrayAdapter<T> {

    public CommentsAdapter(Context context, List<T> comments) {
        // Resource 0 is passed because getView inflates the row itself. The given list becomes the
        // adapter's backing list; it is not copied.
        super(context, 0, comments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.vw_comment_item, viewGroup, false);
        }
        T comment = getItem(position);
        ((TextView) row.findViewById(R.id.comment_author)).setText(comment.getName());
        ((TextView) row.findViewById(R.id.comment_message)).setText(comment.getMessage());
        // The comment date is in seconds.
        ((TextView) row.findViewById(R.id.comment_date)).setText(
                DateUtil.parsePrettyFormatDate(comment.getDate()));
        ImageView photo = (ImageView) row.findViewById(R.id.comment_user_photo);
        // The photo is requested again on every bind, so a recycled row always asks for the
        // current comment's image.
        ImageLoader.getInstance().displayImage(comment.getUser_photo(), photo);
        return row;
    }
}
