/*
 * Shows one image with its caption, upload date and comment thread, and lets the user refresh,
 * comment, reply, share, open the map or zoom view, and delete comments or the image. The
 * fragment's arguments give the owner id, image id and a user-or-group flag; onActivityCreated
 * starts two background loads, one for the image and one for the comments. Each network action is
 * an AsyncTask whose onPostExecute updates the views or shows a toast on the UI thread. The run*
 * methods allow one task of each kind at a time. Dialogs are given this fragment as their target
 * and reach it through the public add, delete and notify methods.
 */
package com.calretra.bdbdroid.activity.imageviewer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseFragment;
import com.calretra.bdbdroid.activity.geotagged_image.ShowGeotagImageActivity;
import com.calretra.bdbdroid.activity.zoomview.ZoomImageActivity;
import com.calretra.bdbdroid.adapter.CommentsAdapter;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.data.object.Comment;
import com.calretra.bdbdroid.data.object.Image;
import com.calretra.bdbdroid.data.response.CommentsResponse;
import com.calretra.bdbdroid.data.response.DeleteCommentResponse;
import com.calretra.bdbdroid.data.response.DeleteImageResponse;
import com.calretra.bdbdroid.data.response.ImageResponse;
import com.calretra.bdbdroid.data.response.PostCommentResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class ImageViewerFragment extends BaseFragment {

    /**
     * Menu item ids passed to menu.add and matched in onOptionsItemSelected; each id must differ
     * from the others, so a new item needs a value not already used by the five ids.
     */
    private final int REFRESH_MENU_ITEM = 0;
    private final int COMPOSE_MENU_ITEM = 1;

    /**
     * Used for both user and group calls; which API family it goes to depends on isGroup.
     */
    long id; // The ID of the user or group
    long imageId; // The ID of the image
    boolean isGroup; // Whether or not this is a group

    /**
     * Replaced wholesale by each successful comments load and handed to the adapter, which then
     * owns the displayed rows.
     */
    ArrayList<Comment> commentsList; // The list of comments

    /**
     * One slot per task kind, checked by the matching run* method so that at most one task of that
     * kind is pending or running at a time.
     */
    RetrieveImageTask retrieveImageTask;
    RetrieveCommentsTask retrieveCommentsTask;
    PostCommentTask postCommentTask;
    DeleteCommentTask deleteCommentTask;
    DeleteImageTask deleteImageTask;

    View view;
    ListView list;
    CommentsAdapter adapter;

    ImageView image;
    TextView text;
    TextView dateText;

    /**
     * Null until the first successful image load; the menu and the image click handler check it
     * before reading location or uploader data.
     */
    Image imageObject; // The image object

    private final int GEO_MENU_ITEM = 2;
    private final int SHARE_MENU_ITEM = 3;
    private final int DELETE_MENU_ITEM = 4;
    /**
     * Values passed to setShowAsAction; HIDDEN is used for items meant for the overflow and
     * SHOWING for refresh and compose.
     */
    private static final int MENU_ITEM_HIDDEN = MenuItem.SHOW_AS_ACTION_WITH_TEXT;
    private static final int MENU_ITEM_SHOWING = MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT;

    /**
     * Set after each image load from the location and uploader data and read by
     * ImageViewerActivity's menu; this fragment's own onCreateOptionsMenu checks imageObject
     * directly rather than these flags.
     */
    public boolean showGeotagItem = false;
    public boolean showDeleteItem = false;

    /**
     * The adapter is built with the application context here because no activity exists yet;
     * onActivityCreated later swaps in the activity context.
     */
    public ImageViewerFragment() {
        adapter = new CommentsAdapter(DayviewsApplication.getContext());
    }

    /**
     * Must be called before the fragment is added, since Android rejects setArguments on an active
     * fragment; onCreate reads these three keys back.
     */
    public void setArgs(long imageId, long id, boolean isGroup) {
        Bundle args = new Bundle();
        args.putLong("imageId", imageId);
        args.putLong("id", id);
        args.putBoolean("group", isGroup);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // With no arguments the ids fall back to 1 and the image is treated as a user image.
        imageId = getArguments() != null ? getArguments().getLong("imageId") : 1;
        id = getArguments() != null ? getArguments().getLong("id") : 1;
        isGroup = getArguments() != null ? getArguments().getBoolean("group") : false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.simple_list, container, false);
        // The list owns both the header with the image and the comment rows, so these listeners
        // and onActivityCreated must run after this inflation.
        list = (ListView) view.findViewById(android.R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                // Position 0 is the header view added in onActivityCreated, so adapter indexes are
                // shifted by one; tapping position 3 opens a reply to the comment at adapter index
                // 2, and tapping the header does nothing.
                if (position - 1 >= 0) {
                    long commentId = ((Comment) adapter.getItem(position-1)).getCommentId();
                    // Passing the tapped comment's id makes the dialog post a reply rather than a
                    // new top-level comment.
                    openNewCommentDialog(id, imageId, commentId, isGroup);
                }
            }
        });
        // Long-press deletion is registered only when the owner id of this page equals the
        // signed-in user's id, so on other users' or groups' pages a long press has no handler.
        // The check runs once, when the view is created.
        if (id == PreferencesStorage.getUserId()){
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
                if (position - 1 >= 0) {
                    long commentId = ((Comment) adapter.getItem(position-1)).getCommentId();
                    openDeleteCommentDialog(id, imageId, commentId);
                }
                // Returning true consumes the long press, so a normal click is not also delivered
                // for the same touch.
                return true;
            }
        });
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt each time the options menu is invalidated, so clearing first keeps
        // items from being added twice.
        menu.clear();
        menu.add(0, REFRESH_MENU_ITEM, 0, R.string.refresh)
                .setIcon(R.drawable.ic_menu_refresh)
                .setShowAsAction(MENU_ITEM_SHOWING);
        // The map item is added only once the image has loaded and carries a latitude; before
        // that, only refresh, share and compose appear.
        if (imageObject != null && imageObject.getLatitude()!= null){
        menu.add(0, GEO_MENU_ITEM, 0, R.string.see_on_map)
        .setIcon(R.drawable.ic_menu_compass)
        .setShowAsAction(MENU_ITEM_HIDDEN);
        }
        menu.add(0, SHARE_MENU_ITEM, 0, R.string.share)
        .setIcon(R.drawable.ic_menu_share)
        .setShowAsAction(MENU_ITEM_HIDDEN);
        // Delete appears only when the loaded user image's uploader is the signed-in user.
        if (imageObject != null && !isGroup && imageObject.getUploaderId() == PreferencesStorage.getUserId()){
            menu.add(0, DELETE_MENU_ITEM, 0, R.string.delete)
            .setIcon(R.drawable.ic_menu_delete)
            .setShowAsAction(MENU_ITEM_HIDDEN);
            }
        menu.add(0, COMPOSE_MENU_ITEM, 0, R.string.add_comment)
        .setIcon(R.drawable.ic_menu_start_conversation)
        .setShowAsAction(MENU_ITEM_SHOWING);
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case REFRESH_MENU_ITEM:
                // Refresh reloads both parts independently; if either task is still running its
                // run* guard skips that reload.
                runRetrieveImageTask(imageId, id, isGroup);
                runRetrieveCommentsTask(imageId, id, isGroup);
                return false;
            case COMPOSE_MENU_ITEM:
                // -1 as the comment id marks a new top-level comment rather than a reply.
                openNewCommentDialog(id, imageId, -1, isGroup);
                return false;
            case GEO_MENU_ITEM:
            	// Reached only when the geo item exists, which requires a loaded image with a
            	// latitude.
            	Intent intentOut = new Intent(getSherlockActivity(), ShowGeotagImageActivity.class);
                intentOut.putExtra("latitude", imageObject.getLatitude());
                intentOut.putExtra("longitude", imageObject.getLongitude());
                intentOut.putExtra("accuracy", imageObject.getAccuracy());
                startActivity(intentOut);
                return false;
            case SHARE_MENU_ITEM:
            	// Shares the image's web link as plain text through the system chooser, once the
            	// image has loaded.
            	if (imageObject == null) {
            	    return false;
            	}
            	Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, imageObject.getDayviewsLink());
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));
                return false;
            case DELETE_MENU_ITEM:
                openDeleteImageDialog(id, imageId);
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Calls the delete image dialog so the user can confirm if they want to delete this image
     * @param id The id of the user or group
     * @param imageId The id of the image
     */
    public void openDeleteImageDialog(long id, long imageId){
        // The target fragment gives the dialog a reference back to this fragment; the request code
        // 0 is not otherwise read here.
        DeleteImageDialogFragment df = new DeleteImageDialogFragment(id, imageId);
        df.setTargetFragment(this, 0);
        df.show(getFragmentManager(), "delete_image");
    }

    /**
     * Opens the dialog for writing a new comment or a reply to a comment
     */
    public void openNewCommentDialog(long id, long imageId,
            long commentId, boolean isGroup){
        // commentId is -1 for a new comment or the id of the comment being replied to.
        PostCommentDialogFragment df = new PostCommentDialogFragment(id,
                imageId, commentId, isGroup);
        df.setTargetFragment(this, 0);
        df.show(getFragmentManager(), "comment");
    }

    /**
     * Calls the delete comment dialog so the user can confirm if they want to delete this comment
     * @param id The id of the user or group
     * @param imageId The id of the image
     * @param commentId The id of the comment
     */
    public void openDeleteCommentDialog(long id, long imageId, long commentId){
        DeleteCommentDialogFragment df = new DeleteCommentDialogFragment(id, imageId, commentId);
        df.setTargetFragment(this, 0);
        df.show(getFragmentManager(), "delete_comment");
    }

    /**
     * Shows a short toast telling the user the comment text was empty; nothing is posted.
     */
    public void notifyEmptyComment(){
        Toast.makeText(getSherlockActivity(), getString(R.string.empty_comment), Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a comment on the image
     * @param message The message that the user wrote
     * @param id The user or group id
     * @param imageId The image id
     * @param commentId The comment id they are replying to, or -1 for a new comment
     * @param isGroup true if it was a group image
     */
    public void addComment(String message, long id,
            long imageId, long commentId, boolean isGroup) {
        // Note the argument order changes here: runPostCommentTask takes imageId before id, while
        // this method and PostCommentTask's constructor take id before imageId.
        runPostCommentTask(message, imageId, id, commentId, isGroup);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps the fields, including task references and the loaded image,
        // across configuration changes instead of recreating the fragment.
        setRetainInstance(true);
        setHasOptionsMenu(false);

        // Replaces the application context given in the constructor with the activity context now
        // that one exists.
        adapter.setContext(getActivity());

        View header = getSherlockActivity().getLayoutInflater().inflate(R.layout.image_viewer_header, null);
        image = (ImageView) header.findViewById(R.id.image);
        text = (TextView) header.findViewById(R.id.text);
        dateText = (TextView) header.findViewById(R.id.date_text);
        // The header is added before setAdapter; list item positions are offset by one because of
        // it, as the click handlers assume.
        list.addHeaderView(header);
        list.setAdapter(adapter);

        // Both loads start together; their results arrive separately, so the header and the
        // comments may fill in at different times.
        runRetrieveImageTask(imageId, id, isGroup);
        runRetrieveCommentsTask(imageId, id, isGroup);
    }



    public void runPostCommentTask(String message, long imageId, long id, long commentId, boolean isGroup) {
        // A new task is started only when none exists or the last one has finished; a request made
        // while one is pending or running is dropped without notice, including a second post
        // submitted before the first completes.
        if (postCommentTask == null || (postCommentTask != null && postCommentTask.getStatus() == AsyncTask.Status.FINISHED)) {
            postCommentTask = new PostCommentTask(message, id, imageId, commentId, isGroup);
            postCommentTask.execute();
        }
    }

    /**
     * Same single-task guard as above; the call argument order is imageId, id, commentId while the
     * task constructor takes id, imageId, commentId.
     */
    public void runDeleteCommentTask(long imageId, long id, long commentId) {
        if (deleteCommentTask == null || (deleteCommentTask != null && deleteCommentTask.getStatus() == AsyncTask.Status.FINISHED)) {
            deleteCommentTask = new DeleteCommentTask(id, imageId, commentId);
            deleteCommentTask.execute();
        }
    }

    /**
     * Same single-task guard; deletion requests are ignored while an earlier delete is still
     * pending or running.
     */
    public void runDeleteImageTask(long imageId, long id) {
        if (deleteImageTask == null || (deleteImageTask != null && deleteImageTask.getStatus() == AsyncTask.Status.FINISHED)) {
            deleteImageTask = new DeleteImageTask(id, imageId);
            deleteImageTask.execute();
        }
    }
    
    public void runRetrieveImageTask(long imageId, long id, boolean isGroup) {
        if (retrieveImageTask == null || (retrieveImageTask != null && retrieveImageTask.getStatus() == AsyncTask.Status.FINISHED)) {
            retrieveImageTask = new RetrieveImageTask(imageId, id, isGroup);
            retrieveImageTask.execute();
        }
    }

    public void runRetrieveCommentsTask(long imageId, long id, boolean isGroup) {
        if (retrieveCommentsTask == null || (retrieveCommentsTask != null && retrieveCommentsTask.getStatus() == AsyncTask.Status.FINISHED)) {
            retrieveCommentsTask = new RetrieveCommentsTask(imageId, id, isGroup);
            retrieveCommentsTask.execute();
        }
    }

    /**
     * Never to be called from a worker thread
     */
    class PostCommentTask extends AsyncTask<Void, Void, APIException> {
        /**
         * Written on the worker thread and not read by the fragment after the post completes.
         */
        public PostCommentResponse response;
        private long imageId;
        private long id;
        private long commentId;
        private boolean isGroup;
        private String text;

        PostCommentTask(String text, long id, long imageId, long commentId, boolean isGroup) {
            this.imageId = imageId;
            this.commentId = commentId;
            this.id = id;
            this.isGroup = isGroup;
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            // The fragment may be detached while the task runs, so every use of the activity is
            // null-checked.
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected APIException doInBackground(Void... params) {
            try {
                if (!isGroup) {
                    // Four endpoints are chosen from two choices: user or group, and new comment
                    // (commentId -1) or reply.
                    if (commentId == -1) {
                        response = API.getInstance().postNewUserImageComment(text, id, imageId);
                    } else {
                        response = API.getInstance().postNewUserImageCommentResponse(text, id, imageId, commentId);
                    }
                } else {
                    if (commentId == -1) {
                        response = API.getInstance().postNewGroupImageComment(text, id, imageId);
                    } else {
                        response = API.getInstance().postNewGroupImageCommentResponse(text, id, imageId, commentId);
                    }
                }
                return null;
            } catch (APIException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(APIException exc) {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            }
            if (exc == null) {
                if (getSherlockActivity() != null) {
                    Toast.makeText(getSherlockActivity(), 
                            getString(R.string.comment_posted), 
                            Toast.LENGTH_SHORT).show();
                }
                // Reloads the thread so the new comment appears; if a comments load is already
                // running this call is skipped by the guard.
                runRetrieveCommentsTask(imageId, id, isGroup);
            } else {
            	if (getSherlockActivity() != null) {
                    Toast.makeText(getSherlockActivity(), 
                            getString(R.string.failed_to_post_comment) + ": " + exc.getMessage(), 
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Never to be called from a worker thread
     */
    class DeleteCommentTask extends AsyncTask<Void, Void, APIException> {
        public DeleteCommentResponse response;
        private long imageId;
        private long id;
        private long commentId;

        DeleteCommentTask(long id, long imageId, long commentId) {
            this.imageId = imageId;
            this.commentId = commentId;
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected APIException doInBackground(Void... params) {
            try {
               
                    // Always uses the user-image endpoint; the task takes no group flag.
                    response = API.getInstance().deleteUserImageComment(id, imageId, commentId);
                
                return null;
            } catch (APIException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(APIException exc) {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            }
            if (exc == null) {
                if (getSherlockActivity() != null) {
                    Toast.makeText(getSherlockActivity(), 
                            getString(R.string.comment_deleted), 
                            Toast.LENGTH_SHORT).show();
                }
                // isGroup here is the fragment's own field, since the task has no copy of its own.
                runRetrieveCommentsTask(imageId, id, isGroup);
            } else {
            	if (getSherlockActivity() != null) {
                    Toast.makeText(getSherlockActivity(), 
                            getString(R.string.failed_to_delete_comment) + ": " + exc.getMessage(), 
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Never to be called from a worker thread
     */
    class DeleteImageTask extends AsyncTask<Void, Void, APIException> {
        public DeleteImageResponse response;
        private long imageId;
        private long id;
        

        DeleteImageTask(long id, long imageId) {
            this.imageId = imageId;
            this.id = id;
           
        }

        @Override
        protected void onPreExecute() {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected APIException doInBackground(Void... params) {
            try {
               
                    response = API.getInstance().deleteUserImage(id, imageId);
                
                return null;
            } catch (APIException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(APIException exc) {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            }
            if (exc == null) {
                if (getSherlockActivity() != null) {
                    Toast.makeText(getSherlockActivity(), 
                            getString(R.string.image_deleted), 
                            Toast.LENGTH_SHORT).show();
                    // Finishing is done only when the activity is still attached; if it is gone,
                    // the successful delete produces no visible effect here.
                    getSherlockActivity().finish();
                }
                
            } else {
            	if (getSherlockActivity() != null) {
                    Toast.makeText(getSherlockActivity(), 
                            getString(R.string.failed_to_delete_image) + ": " + exc.getMessage(), 
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * Never to be called from a worker thread
     */
    class RetrieveImageTask extends AsyncTask<Void, Void, APIException> {
        public ImageResponse response;
        private long imageId;
        private long id;
        private boolean isGroup;

        RetrieveImageTask(long imageId, long id, boolean isGroup) {
            this.imageId = imageId;
            this.id = id;
            this.isGroup = isGroup;
        }

        @Override
        protected void onPreExecute() {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected APIException doInBackground(Void... params) {
            try {
                if (!isGroup) {
                    // The third argument is passed as false for both user and group loads.
                    response = API.getInstance().getUserImage(id, imageId, false);
                } else {
                    response = API.getInstance().getGroupImage(id, imageId, false);
                }
                return null;
            } catch (APIException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(APIException exc) {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            }
            if (exc == null) {
                // The header views are filled only while an activity is attached; otherwise the
                // loaded result is discarded and imageObject keeps its previous value.
                if (getSherlockActivity() != null) {
                    imageObject = response.getImage();
                    AQuery aq = new AQuery(image);
                    // AQuery loads the URL into the image view asynchronously and uses the view
                    // with id image_progress as its progress indicator.
                    aq.id(image).progress(R.id.image_progress).image(imageObject.getImageUrl(), false, true, 0, 0, null, -1, Float.MAX_VALUE);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (imageObject != null){
                                Intent myIntent = new Intent(DayviewsApplication.getContext(), ZoomImageActivity.class);
                                // The zoom view prefers the 1260x840 URL and falls back to the
                                // base image URL when that one is null or empty.
                                if (imageObject.getImage1260x840Url() != null
                                        && imageObject.getImage1260x840Url().length() > 0) {
                                    myIntent.putExtra("url", imageObject.getImage1260x840Url());
                                }
                                else {
                                    myIntent.putExtra("url", imageObject.getImageUrl());
                                }
                                startActivity(myIntent);
                            }

                        }
                    });
                    // The caption is treated as HTML, so markup in it is rendered rather than
                    // shown as text.
                    text.setText(Html.fromHtml(imageObject.getText()));
                    SimpleDateFormat formatter = new SimpleDateFormat("MMMM d");
                    // The upload timestamp is in seconds, so it is turned into a Date before being
                    // formatted as full month name and day.
                    Date timestampDate = convertTimestampToDate(imageObject.getUploadedToDateTimestamp());
                    String dateString = formatter.format(timestampDate);
                    // Whole days elapsed, truncated toward zero; 47 hours gives 1 and prints
                    // "yesterday", 72 hours gives 3 and prints the date followed by 3 and the
                    // days-ago text. Under 24 hours, or a time in the future, gives 0 or less and
                    // prints "today".
                    final int daysSinceToday = daysBetween(timestampDate); 
                    if (daysSinceToday < 1) {
                        dateText.setText(getString(R.string.today) + ", " + dateString);
                    } else if (daysSinceToday == 1) {
                        dateText.setText(getString(R.string.yesterday) + ", " + dateString);
                    } else {
                        dateText.setText(dateString + ", " + daysBetween(timestampDate) + " " + getString(R.string.days_ago));
                    }
                    if (imageObject!= null && imageObject.getLatitude() != null){
                        showGeotagItem = true;
                    }
                    else {
                        showGeotagItem = false;
                    }
                    // Only user images can be deleted; a group page has no delete endpoint.
                    if (imageObject!= null && !isGroup && imageObject.getUploaderId() == PreferencesStorage.getUserId()){
                        showDeleteItem = true;
                    }
                    else {
                        showDeleteItem = false;
                    }
                    if (getSherlockActivity() != null) {
                    	// Invalidating rebuilds the activity's menu, which now sees the flags above
                    	// and may add the map and delete items.
                    	getSherlockActivity().supportInvalidateOptionsMenu();
                    }
                }
            } else {
            	if (getSherlockActivity() != null) {
                    Toast.makeText(getSherlockActivity(), 
                            getString(R.string.failed_to_retrieve_image_information) + ": " + exc.getMessage(), 
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Never to be called from a worker thread
     */
    class RetrieveCommentsTask extends AsyncTask<Void, Void, APIException> {
        public CommentsResponse response;
        private long id;
        private long imageId;
        private boolean isGroup;

        RetrieveCommentsTask(long imageId, long id, boolean isGroup) {
            this.imageId = imageId;
            this.id = id;
            this.isGroup = isGroup;
        }

        @Override
        protected void onPreExecute() {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected APIException doInBackground(Void... params) {
            try {
                if (!isGroup) {
                    response = API.getInstance().getUserImageComments(id, imageId);
                } else {
                    response = API.getInstance().getGroupImageComments(id, imageId);
                }
                return null;
            } catch (APIException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(APIException exc) {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            }
            if (exc == null) {
                commentsList = response.getCommentsList();
                adapter.setArray(commentsList);
                // The header stays at position 0, so the rows shown are the new list in adapter
                // order after it.
                adapter.notifyDataSetChanged(); 
            } else {
            	if (getSherlockActivity() != null) {
                    Toast.makeText(getSherlockActivity(), 
                            getString(R.string.failed_to_retrieve_comments) + ": " + exc.getMessage(), 
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reorders arguments for runDeleteCommentTask, which takes imageId before id.
     */
    public void deleteComment(long id, long imageId, long commentId) {
       runDeleteCommentTask(imageId, id, commentId);
    }
    
    /**
     * Reorders arguments for runDeleteImageTask, which takes imageId before id.
     */
    public void deleteImage(long id, long imageId) {
        runDeleteImageTask(imageId, id);
     }
    
    /**
     * Converts a timestamp in seconds from epoch to a date
     */
    public static java.util.Date convertTimestampToDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        // Seconds are multiplied by 1000 to get epoch milliseconds, and the product is computed in
        // long; for example, 1,000,000,000 seconds becomes 1,000,000,000,000 ms.
        return new Date(1000 * timestamp);
    }

    public int daysBetween(java.util.Date d1){
        // Divides the elapsed milliseconds by 86,400,000, the number in one day, and the integer
        // division truncates toward zero; no time-zone or calendar-day boundary is taken into
        // account.
        return (int)( (new java.util.Date().getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }

}
