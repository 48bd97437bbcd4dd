/*
 * Feeds a list of Message objects to a list view, one message_row per entry, and labels each
 * message's posting time. getView reuses recycled rows through a ViewHolder kept in the view tag
 * and then rebinds every field, including an avatar click that opens UserOrGroupActivity. The time
 * label comes from createCommentPostedString, which turns a seconds timestamp into a Date and
 * picks a format from daysBetween. The Context supplies row inflation and the label strings.
 */
package com.calretra.bdbdroid.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.userorgroup.UserOrGroupActivity;
import com.calretra.bdbdroid.data.object.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MessagesAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and to read the today, yesterday and days-ago strings; setContext
     * replaces it.
     */
    private Context context;
    private ArrayList<Message> messagesList = new ArrayList<Message>();

    public MessagesAdapter(Context c) {
        context = c;
    }

    public void setContext(Context c) {
        context = c;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits show once notifyDataSetChanged is
     * called.
     */
    public void setArray(ArrayList<Message> messages) {
        messagesList = messages;
    }

    public ArrayList<Message> getArray() {
        return messagesList;

    }

    public int getCount() {
        return messagesList.size();
    }

    public Object getItem(int position) {
        return messagesList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Message entry = messagesList.get(position);
        ViewHolder holder;

        // A null convertView means no row to recycle; the view lookups then run once and are
        // cached in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.message_row, null);
            holder = new ViewHolder();
            holder.view = (RelativeLayout) convertView.findViewById(R.id.message_row);
            holder.messageAvatar = (ImageView) convertView.findViewById(R.id.message_row_avatar);
            holder.arrow = (ImageView) convertView.findViewById(R.id.message_row_arrow);
            holder.messageUsername = (TextView) convertView.findViewById(R.id.message_row_username);
            holder.messageTimePosted = (TextView) convertView.findViewById(R.id.message_row_time_posted);
            holder.messageText = (TextView) convertView.findViewById(R.id.message_row_text);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set on each call because a recycled row still shows the previous message;
        // 10 dp of padding is converted to pixels for the screen.
        holder.view.setPadding(0, AQUtility.dip2pixel(DayviewsApplication.getContext(), 10), 0, AQUtility.dip2pixel(DayviewsApplication.getContext(), 10));
        holder.messageTimePosted.setText(createCommentPostedString(entry.getTimePosted()));
        holder.arrow.setImageDrawable(DayviewsApplication.getContext().getResources().getDrawable(R.drawable.right_arrow_blue));
        holder.messageUsername.setText(Html.fromHtml(entry.getDisplayName()));
        // Newlines become <br /> first because HTML parsing would fold them into spaces.
        holder.messageText.setText(Html.fromHtml(convertNewLine(entry.getMessage())));
        // Even positions get the bright background and odd ones the dark, striping the list.
        if (position % 2 == 0) {
            holder.view.setBackgroundDrawable(DayviewsApplication.getContext().getResources().getDrawable(R.drawable.friend_row_bright_drawable));
        }
        else {
            holder.view.setBackgroundDrawable(DayviewsApplication.getContext().getResources().getDrawable(R.drawable.friend_row_dark_drawable));
        }

        AQuery aq = new AQuery(convertView);
        // Loads the avatar by URL with memory and file caching on, no target width, fallback,
        // preset or animation, and ratio 1.0.
        aq.id(holder.messageAvatar).image(entry.getAvatarUrl(), true, true, 0, 0, null, 0, 1.0f);

        // A new listener is set on each bind so it captures this row's entry, and a recycled row
        // opens the user it shows now.
        holder.messageAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(DayviewsApplication.getContext(), UserOrGroupActivity.class)
                        .putExtra("userid", entry.getUserId())
                        .putExtra("displayname", entry.getDisplayName())
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

        return convertView;
    }

    static class ViewHolder {
        RelativeLayout view;
        ImageView     messageAvatar;
        ImageView     arrow;
        TextView      messageUsername;
        TextView      messageText;
        TextView      messageTimePosted;
    }

    /**
     * daysBetween counts whole 24-hour spans, not calendar days: a message sent at 23:00 and read
     * at 08:00 is 9 hours old, gives 0 and reads as today 23:00, while 30 hours gives 1,
     * yesterday.
     */
    public String createCommentPostedString(long timestamp) {
        String returnString = "";

        Date timestampDate = convertTimestampToDate(timestamp);

        if (daysBetween(timestampDate) == 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getDefault());
            returnString += context.getString(R.string.today) + " " + sdf.format(timestampDate);
        }
        else if (daysBetween(timestampDate) == 1) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            sdf.setTimeZone(TimeZone.getDefault());
            returnString += context.getString(R.string.yesterday) + " " + sdf.format(timestampDate);
        }
        else if (daysBetween(timestampDate) <= 10) {
            returnString += daysBetween(timestampDate) + " " + context.getString(R.string.days_ago);
        }
        else {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d");
            sdf.setTimeZone(TimeZone.getDefault());
            returnString += sdf.format(timestampDate);
        }

        return returnString;
    }
    /***
     * Replaces new lines in the string with <br />
     */
    public static String convertNewLine(String str) {
        return str.replaceAll("\n", "<br />");
    }

    /**
     * The timestamp is in seconds; the multiply by 1000 is done in long, so 1700000000 becomes
     * 1700000000000 ms.
     */
    public static Date convertTimestampToDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());

        return new Date(1000 * timestamp);
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, Calendar.getInstance().getTime());
    }

    public static boolean isToday(Calendar cal) {
        return isSameDay(cal, Calendar.getInstance());
    }

    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Same local day means same era, year and day of year in the default zone, whatever the
        // hours; a null on either side throws IllegalArgumentException.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2
                .get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Elapsed milliseconds from d1 to now divided by 86,400,000, truncated toward zero before the
     * int cast; e.g. 1.9 days gives 1.
     */
    public int daysBetween(Date d1){
        return (int)( (new Date().getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }
}
