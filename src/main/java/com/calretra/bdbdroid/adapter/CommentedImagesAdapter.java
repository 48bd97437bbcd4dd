/*
 * Reuses the ImagesAdapter thumbnail cell and adds the image's unseen-comment count in the cell's
 * text view. The view is made visible on every bind.
 */
package com.calretra.bdbdroid.adapter;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calretra.bdbdroid.R;

/**
 * Thumbnail grid with each image's count of unseen comments.
 */
public class CommentedImagesAdapter extends ImagesAdapter {

    public CommentedImagesAdapter(Fragment f) {
        super(f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView count = (TextView) view.findViewById(R.id.text);
        count.setVisibility(View.VISIBLE);
        // Adding "" turns the int into text. setText with a bare int would be read as a resource
        // id.
        count.setText("" + getArray().get(position).getUnseenComments());
        return view;
    }
}
