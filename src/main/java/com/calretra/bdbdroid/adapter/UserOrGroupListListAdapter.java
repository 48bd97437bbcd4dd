/*
 * Binds a list of UserOrGroupItem entries to friend_row rows and marks those with new items.
 * getView reuses rows through a ViewHolder in the view tag and rebinds every part on each call:
 * avatar, name, a secondary line of @username or member count, background, arrow and unseen-count
 * badge. A single getNewItems count drives three things together: a positive count gives the _new
 * background, an orange arrow and a visible badge. Zero or less gives the plain background, a blue
 * arrow and no badge.
 */
package com.calretra.bdbdroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.object.UserOrGroupItem;

import java.util.ArrayList;

public class UserOrGroupListListAdapter extends BaseAdapter {

    private ArrayList<UserOrGroupItem> userList = new ArrayList<UserOrGroupItem>();

    public UserOrGroupListListAdapter(ArrayList<UserOrGroupItem> userList) {
        this.userList = userList;
    }

    public ArrayList<UserOrGroupItem> getArray() {
        return userList;
    }

    /**
     * Takes a raw ArrayList; its elements must be UserOrGroupItem, since getView reads them as
     * such.
     */
    public void setArray(ArrayList userList) {
        this.userList = userList;
    }

    public int getCount() {
        return userList.size();
    }

    public Object getItem(int position)
    {
        return userList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        final UserOrGroupItem entry = userList.get(position);
        ViewHolder holder;

        // Only new rows are inflated and looked up; recycled rows reuse the holder from the tag.
        if (convertView == null)
        {
            LayoutInflater li = (LayoutInflater) DayviewsApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.friend_row, null);
            holder = new ViewHolder();
            holder.view = (RelativeLayout) convertView.findViewById(R.id.friend_row);
            holder.userAvatar = (ImageView) convertView.findViewById(R.id.friend_row_avatar);
            holder.arrow = (ImageView) convertView.findViewById(R.id.friend_row_arrow_image);
            holder.userUsername = (TextView) convertView.findViewById(R.id.friend_row_username);
            holder.userUnseenImagesCount = (TextView) convertView.findViewById(R.id.friend_row_unseen_count);
            holder.realUsername = (TextView) convertView.findViewById(R.id.friend_row_real_username);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        AQuery aq = new AQuery(convertView);
        aq.id(holder.userAvatar).image(entry.getAvatarUrl(), true, true, 0, 0, null, AQuery.FADE_IN, 1.0f);

        holder.userUsername.setText(entry.getDisplayName());
        // Secondary line: @username when a username exists, else the member count unless it is -1,
        // else hidden so a recycled row drops the previous text.
        if (entry.getUsername() != null) {
            holder.realUsername.setVisibility(View.VISIBLE);
            holder.realUsername.setText("@" + entry.getUsername());
        }
        else if (entry.getNumOfMembers() != -1) {
            holder.realUsername.setVisibility(View.VISIBLE);
            holder.realUsername.setText(entry.getNumOfMembers() + " " + DayviewsApplication.getContext().getString(R.string.users_in_group));
        }
        else {
            holder.realUsername.setVisibility(View.GONE);
        }

        // Even rows use the dark drawables and odd rows the bright, each with a _new variant; e.g.
        // position 4 with 3 new items gets friend_row_dark_drawable_new.
        if (position % 2 == 0) {
            if (entry.getNewItems() > 0) {
                holder.view.setBackgroundDrawable(DayviewsApplication.getContext().getResources().getDrawable(R.drawable.friend_row_dark_drawable_new));
            } else {
                holder.view.setBackgroundDrawable(DayviewsApplication.getContext().getResources().getDrawable(R.drawable.friend_row_dark_drawable));
            }
        }
        else {
            if (entry.getNewItems() > 0) {
                holder.view.setBackgroundDrawable(DayviewsApplication.getContext().getResources().getDrawable(R.drawable.friend_row_bright_drawable_new));
            } else {
                holder.view.setBackgroundDrawable(DayviewsApplication.getContext().getResources().getDrawable(R.drawable.friend_row_bright_drawable));
            }
        }

        // Arrow and badge are reset in both branches because a recycled row may come from an entry
        // with a different count.
        if (entry.getNewItems() > 0) {
            holder.arrow.setImageDrawable(DayviewsApplication.getContext().getResources().getDrawable(R.drawable.right_arrow_orange));
            holder.userUnseenImagesCount.setVisibility(View.VISIBLE);
            // Prefixing "" makes a String; the int alone would pick the setText(int) overload,
            // which reads it as a string resource id.
            holder.userUnseenImagesCount.setText("" + entry.getNewItems());
        }
        else {
            holder.arrow.setImageDrawable(DayviewsApplication.getContext().getResources().getDrawable(R.drawable.right_arrow_blue));
            holder.userUnseenImagesCount.setVisibility(View.GONE);
        }
        entry.getAvatarUrl();

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout view;
        ImageView userAvatar;
        ImageView arrow;
        TextView userUsername;
        TextView realUsername;
        TextView userUnseenImagesCount;
    }
}
