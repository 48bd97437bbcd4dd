/*
 * Binds a list of UserOrGroupItem search results to friend_row rows for a list view. getView
 * reuses recycled rows through a ViewHolder kept in the view tag and rebinds the avatar, display
 * name, a secondary line and an alternating background on every call. The list is held by
 * reference and can be swapped with setArray.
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

public class SearchUserAdapter extends BaseAdapter {

    private ArrayList<UserOrGroupItem> userList = new ArrayList<UserOrGroupItem>();

    /**
     * Keeps the caller's list by reference, so later edits to it show once notifyDataSetChanged is
     * called.
     */
    public SearchUserAdapter(ArrayList<UserOrGroupItem> userList) {
        this.userList = userList;
    }

    public ArrayList<UserOrGroupItem> getArray() {
        return userList;
    }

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

        // Inflation and view lookups happen only for new rows; a recycled row gets its holder back
        // from the tag.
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
        // Loads the avatar with memory and file caching, fading it in once the image arrives.
        aq.id(holder.userAvatar).image(entry.getAvatarUrl(), true, true, 0, 0, null, AQuery.FADE_IN, 1.0f);

        holder.userUsername.setText(entry.getDisplayName());
        // The secondary line takes the first case that applies: @username for users, else the
        // member count when it is not -1, else hidden; e.g. a null username and 12 members shows
        // 12 plus the users-in-group string.
        if (entry.getUsername() != null) {
            holder.realUsername.setVisibility(View.VISIBLE);
            holder.realUsername.setText("@" + entry.getUsername());
        }
        else if (entry.getNumOfMembers() != -1) {
            holder.realUsername.setVisibility(View.VISIBLE);
            holder.realUsername.setText(entry.getNumOfMembers() + " " + DayviewsApplication.getContext().getString(R.string.users_in_group));
        }
        else {
            // Hiding here matters because a recycled row may still show another item's line.
            holder.realUsername.setVisibility(View.GONE);
        }

        // Even positions dark, odd bright.
        if (position % 2 == 0) {
            holder.view.setBackgroundDrawable(DayviewsApplication.getContext().getResources().getDrawable(R.drawable.friend_row_dark_drawable));
        }
        else {
            holder.view.setBackgroundDrawable(DayviewsApplication.getContext().getResources().getDrawable(R.drawable.friend_row_bright_drawable));
        }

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
