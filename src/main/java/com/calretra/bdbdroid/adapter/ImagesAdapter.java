/*
 * Binds Image thumbnails to grid cells, loading each through AQuery. It also drives paging: when
 * it binds the last cell for a UserOrGroupImagesFragment, it asks that fragment for more items
 * starting at the current count.
 */
package com.calretra.bdbdroid.adapter;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.userorgroup.UserOrGroupImagesFragment;
import com.calretra.bdbdroid.data.object.Image;

import java.util.ArrayList;

/**
 * Grid adapter showing image thumbnails.
 */
public class ImagesAdapter extends BaseAdapter {

    private Fragment fragment;
    /**
     * Starts empty, so getCount is 0 before any data arrives. setArray swaps the reference without
     * notifying the view.
     */
    private ArrayList<Image> imagesList = new ArrayList<Image>();

    public ImagesAdapter(Fragment f) {
        fragment = f;
    }

    public void setArray(ArrayList<Image> imagesList) {
        this.imagesList = imagesList;
    }

    public ArrayList<Image> getArray() {
        return imagesList;
    }

    public int getCount() {
        return imagesList.size();
    }

    public Object getItem(int position) {
        return imagesList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.image_grid_item, parent, false);
        }
        new AQuery(convertView).id(R.id.image).image(imagesList.get(position).getThumbnailUrl(), true, true);
        // With 20 images, binding position 19 asks for items from offset 20. This runs every time
        // the last cell is bound, not only the first time.
        if (position == imagesList.size() - 1 && fragment instanceof UserOrGroupImagesFragment) {
            ((UserOrGroupImagesFragment) fragment).runRetrieveItemsTask(false, imagesList.size(), false);
        }
        return convertView;
    }
}
