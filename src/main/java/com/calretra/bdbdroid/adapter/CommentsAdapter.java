/*
 * Binds a list of Comment objects to comment_row views, reusing a recycled view when one is given.
 * Each row shows the avatar, the display name and text parsed as HTML, and a relative time.
 * Replies are indented with left padding. setArray swaps the list reference without notifying the
 * view, so callers must call notifyDataSetChanged afterwards.
 */
package com.calretra.bdbdroid.adapter;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.object.Comment;

import java.util.ArrayList;

/**
 * List adapter for a comment thread; replies are indented under their parent.
 */
public class CommentsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Comment> commentsList = new ArrayList<Comment>();

    public CommentsAdapter(Context c) {
        context = c;
    }

    /**
     * Lets the owner point the adapter at another context, which is used to inflate new rows and
     * convert dp.
     */
    public void setContext(Context c) {
        context = c;
    }

    public void setArray(ArrayList<Comment> commentsList) {
        this.commentsList = commentsList;
    }

    public int getCount() {
        return commentsList.size();
    }

    public Object getItem(int position) {
        return commentsList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Comment entry = commentsList.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.comment_row, null);
        }
        // Padding is set on every bind, zero included, because a recycled row may still carry a
        // reply's indent. A parentCommentId above 0 gives 40 dp.
        convertView.setPadding(AQUtility.dip2pixel(context, entry.getParentCommentId() > 0 ? 40 : 0), 0, 0, 0);

        AQuery aq = new AQuery(convertView);
        // The two true flags turn on AQuery's memory and file caches for the avatar.
        aq.id(R.id.avatar).image(entry.getAvatarUrl(), true, true);
        aq.id(R.id.name).text(Html.fromHtml(entry.getDisplayName()));
        // The time is in seconds.
        aq.id(R.id.date_text).text(DateUtils.getRelativeTimeSpanString(1000L * entry.getTime()));
        aq.id(R.id.text).text(Html.fromHtml(entry.getText()));
        return convertView;
    }
}
