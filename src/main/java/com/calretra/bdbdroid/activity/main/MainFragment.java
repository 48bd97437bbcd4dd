/*
 * Home screen with six navigation buttons, four of which carry a badge showing a count read from
 * PreferencesStorage, plus an optional ad view and an options menu. onCreateView binds the views,
 * sets up the ad and starts RetrieveUserStatusTask. onActivityCreated wires one shared click
 * listener and paints the badges through loadLocalData. Every button opens its screen with request
 * code 0, so coming back reloads the badges and asks for another status fetch. The status task
 * calls the API in the background and, on success, re-reads the stored counts, while the retained
 * task fields keep two fetches from running at once.
 */
package com.calretra.bdbdroid.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.util.AQUtility;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseFragment;
import com.calretra.bdbdroid.activity.comments.CommentsActivity;
import com.calretra.bdbdroid.activity.geotagged_images.GeotaggedImagesActivity;
import com.calretra.bdbdroid.activity.login.LoginActivity;
import com.calretra.bdbdroid.activity.messages.MessagesActivity;
import com.calretra.bdbdroid.activity.settings.SettingsActivity;
import com.calretra.bdbdroid.activity.upload.UploadActivity;
import com.calretra.bdbdroid.activity.userorgroup.UserOrGroupActivity;
import com.calretra.bdbdroid.activity.userorgrouplist.UserOrGroupListActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.DbHelper;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.emediate.view.EmediateView;

import nu.mivovel.dayviews.Installation;

public class MainFragment extends BaseFragment {

    /**
     * Each value is both the id given to menu.add and a case in onOptionsItemSelected, so the six
     * must stay distinct; the menu order follows the add calls, not these numbers, because every
     * item is added with Menu.NONE as its order.
     */
    private static final int SEARCH_MENU_ITEM = 1;
    private static final int REFRESH_MENU_ITEM = 2;
    private static final int UPLOAD_MENU_ITEM = 0;
    private static final int LOGOUT_MENU_ITEM = 3;
    private static final int CLEAR_CACHE_MENU_ITEM = 4;
    private static final int SETTINGS_MENU_ITEM = 5;
    
    /**
     * HIDDEN keeps an item in the overflow list, while SHOWING always places it on the action bar;
     * both show the title next to the icon when there is room.
     */
    private static final int MENU_ITEM_HIDDEN = MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_WITH_TEXT;
    private static final int MENU_ITEM_SHOWING = MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT;

    /**
     * These references let runRetrieveStatusTask and runRetrieveSettingsTask see whether a fetch
     * is still pending or running, and let checkShowProgress restore the spinner;
     * setRetainInstance keeps them across activity recreation.
     */
    RetrieveUserStatusTask retrieveUserStatusTask;
    RetrieveUserSettingsTask retrieveUserSettingsTask;

    LinearLayout friendsButton;
    LinearLayout commentsButton;
    LinearLayout myViewButton;
    LinearLayout messagesButton;
    LinearLayout geotaggedButton;
    LinearLayout groupsButton;

    /**
     * The overlays are the badges that setupOverlay fades in or out, and the matching TextViews
     * hold the count written into them.
     */
    RelativeLayout friendsButtonOverlay;
    RelativeLayout commentsButtonOverlay;
    RelativeLayout myViewButtonOverlay;
    RelativeLayout messagesButtonOverlay;
    RelativeLayout geotaggedButtonOverlay;
    RelativeLayout groupsButtonOverlay;

    TextView friendsButtonOverlayText;
    TextView commentsButtonOverlayText;
    TextView myViewButtonOverlayText;
    TextView messagesButtonOverlayText;
    TextView geotaggedButtonOverlayText;
    TextView groupsButtonOverlayText;

    EmediateView ad;
    RelativeLayout adLayout;

    /**
     * Each flag is true when its stored count was above zero at the last loadLocalData; the
     * friends and groups flags go to the list screen as the "update" extra.
     */
    private boolean updateFriendsView;
    private boolean updateCommentsView;
    private boolean updateMessagesView;
    private boolean updateGroupsView;

    /**
     * Static, so it is shared by every instance of this fragment; the retry in onReceivedError
     * reuses the URL built here in onCreateView.
     */
    private static String adUrl;
    private static final String AD_URL = "http://ad1.emediate.dk/eas?cu=16320;cre=mu;pageviewid=;target=_blank";
    private static final String AD_USER_AGENT = "DayviewsAndroid";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_fragment, container, false);

        friendsButton = (LinearLayout) v.findViewById(R.id.button_friends);
        commentsButton = (LinearLayout) v.findViewById(R.id.button_comments);
        myViewButton = (LinearLayout) v.findViewById(R.id.button_my_view);
        messagesButton = (LinearLayout) v.findViewById(R.id.button_messages);
        geotaggedButton = (LinearLayout) v.findViewById(R.id.button_geotagged_images);
        groupsButton = (LinearLayout) v.findViewById(R.id.button_groups);

        friendsButtonOverlay = (RelativeLayout) v.findViewById(R.id.button_friends_overlay_layout);
        commentsButtonOverlay = (RelativeLayout) v.findViewById(R.id.button_comments_overlay_layout);
        myViewButtonOverlay = (RelativeLayout) v.findViewById(R.id.button_my_view_overlay_layout);
        messagesButtonOverlay = (RelativeLayout) v.findViewById(R.id.button_messages_overlay_layout);
        geotaggedButtonOverlay = (RelativeLayout) v.findViewById(R.id.button_geotagged_images_overlay_layout);
        groupsButtonOverlay = (RelativeLayout) v.findViewById(R.id.button_groups_overlay_layout);

        friendsButtonOverlayText = (TextView) v.findViewById(R.id.button_friends_overlay_text);
        commentsButtonOverlayText = (TextView) v.findViewById(R.id.button_comments_overlay_text);
        myViewButtonOverlayText = (TextView) v.findViewById(R.id.button_my_view_overlay_text);
        messagesButtonOverlayText = (TextView) v.findViewById(R.id.button_messages_overlay_text);
        geotaggedButtonOverlayText = (TextView) v.findViewById(R.id.button_geotagged_images_overlay_text);
        groupsButtonOverlayText = (TextView) v.findViewById(R.id.button_groups_overlay_text);

        // the ad is only set up when the layout has an ad container
        adLayout = (RelativeLayout) v.findViewById(R.id.ad_layout);
        if (adLayout != null) {
            ad = (EmediateView) v.findViewById(R.id.ad);
            ad.setVisibility(View.GONE);
            ad.setWebViewClient(new WebViewClient() {
                // failed is set by onReceivedError and cleared after the next onPageFinished;
                // retried limits this client to a single refetch for as long as it lives.
                private boolean failed, retried;

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The ad starts GONE and is shown only after a page finishes loading without
                    // an error, so a blank or failed ad takes no space.
                    if (!failed) {
                        view.setVisibility(View.VISIBLE);
                    }
                    // Cleared here so that the retried load, if it succeeds, can make the ad
                    // visible.
                    failed = false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // On a load error the ad stays hidden and is fetched again, once, from the
                    // same adUrl with false as the second argument, where the first load in
                    // onCreateView passes true.
                    view.setVisibility(View.GONE);
                    failed = true;
                    if (!retried) {
                        retried = true;
                        ((EmediateView) view).fetchCampaignByFinalUrl(adUrl, false);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links tapped in the ad open in an outside app through ACTION_VIEW; returning
                    // true stops the ad view from loading the page itself.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    getActivity().startActivity(i);
                    return true;
                }
            });
            // The ad URL comes from the ad_url format string, with the content id as its first
            // argument and the installation id as its second.
            String userId = new Installation().id(getActivity());
            String contentId = getResources().getString(R.string.ad_id_menu);
            adUrl = getResources().getString(R.string.ad_url, contentId, userId);
            ad.fetchCampaignByFinalUrl(adUrl, true);
        }

        // A status fetch is requested each time the view is built; runRetrieveStatusTask ignores
        // the call while an earlier fetch is still pending or running.
        runRetrieveStatusTask();
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Because the instance is retained, a fetch may still be running when a new activity
        // attaches, so checkShowProgress sets the spinner to match the task's state.
        setRetainInstance(true);
        checkShowProgress();

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves all six buttons and picks the target screen by view id; each
                // launch uses request code 0, which onActivityResult treats as a return from one
                // of these screens.
                switch (v.getId()) {
                case R.id.button_friends:
                    // The "update" extra carries the updateFriendsView value computed by the most
                    // recent loadLocalData.
                    startActivityForResult(new Intent(getSherlockActivity(), UserOrGroupListActivity.class)
                            .putExtra("group", false).putExtra("update",
                                    updateFriendsView), 0);
                    break;
                case R.id.button_comments:
                    startActivityForResult(new Intent(getSherlockActivity(), CommentsActivity.class), 0);
                    break;
                case R.id.button_my_view:
                    // My view opens the logged-in user's own page, using the id and display name
                    // held in PreferencesStorage.
                    startActivityForResult(new Intent(getSherlockActivity(), UserOrGroupActivity.class).putExtra(
                            "userid", PreferencesStorage.getUserId()).putExtra(
                                    "displayname", PreferencesStorage.getDisplayName()), 0);
                    break;
                case R.id.button_messages:
                    startActivityForResult(new Intent(getSherlockActivity(), MessagesActivity.class), 0);
                    break;
                case R.id.button_geotagged_images:
                    startActivityForResult(new Intent(getSherlockActivity(), GeotaggedImagesActivity.class), 0);
                    break;
                case R.id.button_groups:
                    startActivityForResult(new Intent(getSherlockActivity(), UserOrGroupListActivity.class)
                            .putExtra("group", true).putExtra("update", updateGroupsView),
                            0);
                    break;
                }
            }
        };

        friendsButton.setOnClickListener(listener);
        commentsButton.setOnClickListener(listener);
        myViewButton.setOnClickListener(listener);
        messagesButton.setOnClickListener(listener);
        geotaggedButton.setOnClickListener(listener);
        groupsButton.setOnClickListener(listener);

        // Badges are drawn at once from stored counts, without waiting for the network fetch
        // started in onCreateView.
        loadLocalData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 means a return from a button's screen, so the stored counts are read again; any
        // other code goes to the superclass. In both cases a fresh status fetch is requested
        // afterwards.
        if (requestCode == 0) {
            loadLocalData();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        runRetrieveStatusTask();
    }

    /**
     * Reads the four stored counts, sets the matching update flags and redraws the four badges; my
     * view and geotagged images have no badge. For example, newComments of 3 sets
     * updateCommentsView to true, shows "3" on the comments badge and swaps in the main_button_new
     * background, while 0 clears the text, fades the badge out and restores main_button.
     */
    public void loadLocalData() {
        int updatedFriends = PreferencesStorage.getUpdatedFriends();
        int newComments = PreferencesStorage.getNewComments();
        int newMessages = PreferencesStorage.getNewPrivateMessages();
        int updatedGroups = PreferencesStorage.getUpdatedGroups();

        if (updatedFriends > 0) {
            updateFriendsView = true;
        } else {
            updateFriendsView = false;
        }
        if (newComments > 0) {
            updateCommentsView = true;
        } else {
            updateCommentsView = false;
        }
        if (newMessages > 0) {
            updateMessagesView = true;
        } else {
            updateMessagesView = false;
        }
        if (updatedGroups > 0) {
            updateGroupsView = true;
        } else {
            updateGroupsView = false;
        }

        setupOverlay(friendsButton, friendsButtonOverlay, friendsButtonOverlayText, updatedFriends);
        setupOverlay(commentsButton, commentsButtonOverlay, commentsButtonOverlayText, newComments);
        setupOverlay(messagesButton, messagesButtonOverlay, messagesButtonOverlayText, newMessages);
        setupOverlay(groupsButton, groupsButtonOverlay, groupsButtonOverlayText, updatedGroups);
    }

    /**
     * Any value above zero shows the badge and the highlighted background; zero or a negative
     * value hides it and empties the text.
     */
    public void setupOverlay(LinearLayout button, RelativeLayout overlay, TextView text, int val) {
        if (val > 0) {
            text.setText(String.valueOf(val));
            animateFadeIn(overlay);
            button.setBackgroundResource(R.drawable.main_button_new);
        } else {
            text.setText("");
            animateFadeOut(overlay);
            button.setBackgroundResource(R.drawable.main_button);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from being added twice if the menu is built again or already
        // holds items.
        menu.clear();

        menu.add(Menu.NONE, REFRESH_MENU_ITEM, Menu.NONE, R.string.refresh)
                .setIcon(R.drawable.ic_menu_refresh)
                .setShowAsAction(MENU_ITEM_SHOWING);
        menu.add(Menu.NONE, UPLOAD_MENU_ITEM, Menu.NONE, R.string.upload)
                .setIcon(R.drawable.ic_menu_camera)
                .setShowAsAction(MENU_ITEM_SHOWING);
        menu.add(Menu.NONE, SEARCH_MENU_ITEM, Menu.NONE, R.string.search)
                .setIcon(R.drawable.ic_menu_search)
                .setShowAsAction(MENU_ITEM_SHOWING);
        menu.add(Menu.NONE, LOGOUT_MENU_ITEM, Menu.NONE, R.string.logout)
                .setIcon(R.drawable.ic_menu_login)
                .setShowAsAction(MENU_ITEM_HIDDEN);
        menu.add(Menu.NONE, CLEAR_CACHE_MENU_ITEM, Menu.NONE, R.string.clear_cache)
                .setIcon(R.drawable.ic_menu_delete)
                .setShowAsAction(MENU_ITEM_HIDDEN);
        menu.add(Menu.NONE, SETTINGS_MENU_ITEM, Menu.NONE, R.string.settings)
                .setIcon(R.drawable.ic_menu_delete)
                .setShowAsAction(MENU_ITEM_HIDDEN);
        

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the default branch assigns didClick, using the result from the superclass.
        boolean didClick = false;

        switch (item.getItemId()) {
        case UPLOAD_MENU_ITEM:
            startActivity(new Intent(getSherlockActivity(), UploadActivity.class));
            break;
        case SEARCH_MENU_ITEM:
            getSherlockActivity().onSearchRequested();
            break;
        case REFRESH_MENU_ITEM:
            runRetrieveStatusTask();
            break;
        case LOGOUT_MENU_ITEM:
            // Logout erases stored preferences, sets the cleared flag, deletes all database rows
            // and opens the login screen; finishing this activity keeps Back from returning to the
            // signed-out home screen.
            PreferencesStorage.clearData();
            PreferencesStorage.setClearedPrefForVersion(true);
            DbHelper.getInstance().deleteAll(getActivity().getContentResolver());
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
            break;
        case CLEAR_CACHE_MENU_ITEM:
            // Clearing runs in an AsyncTask so the database delete happens off the UI thread.
            new ClearCacheTask().execute();
            break;
        case SETTINGS_MENU_ITEM:
        	startActivity(new Intent(getSherlockActivity(), SettingsActivity.class));
        	break;
        default:
            didClick = super.onOptionsItemSelected(item);
        }
        return didClick;
    }

    public void runRetrieveStatusTask() {
        // An AsyncTask instance can execute only once, so a new one is made when none exists or
        // the last one has FINISHED; while one is PENDING or RUNNING, a Refresh tap does nothing.
        if (retrieveUserStatusTask == null || retrieveUserStatusTask.getStatus() == AsyncTask.Status.FINISHED) {
            retrieveUserStatusTask = new RetrieveUserStatusTask();
            retrieveUserStatusTask.execute();
        }
    }

    /**
     * Shows the indeterminate spinner while a status task is pending or running and hides it
     * otherwise; the null checks cover a fragment that is not attached to an activity.
     */
    public void checkShowProgress() {
        if (retrieveUserStatusTask != null
                && (retrieveUserStatusTask.getStatus() == AsyncTask.Status.RUNNING || retrieveUserStatusTask.getStatus() == AsyncTask.Status.PENDING)) {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
            }
        } else {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            }
        }
    }

    /**
     * Uses the same one-at-a-time guard as runRetrieveStatusTask, applied to the settings fetch.
     */
    public void runRetrieveSettingsTask() {
        if (retrieveUserSettingsTask == null || retrieveUserSettingsTask.getStatus() == AsyncTask.Status.FINISHED) {
            retrieveUserSettingsTask = new RetrieveUserSettingsTask();
            retrieveUserSettingsTask.execute();
        }
    }

    /**
     * The APIException is returned rather than thrown so that onPostExecute, which runs on the UI
     * thread, can report it; a null result means the call succeeded.
     */
    class RetrieveUserStatusTask extends AsyncTask<Void, Void, APIException> {
        @Override
        protected void onPreExecute() {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected APIException doInBackground(Void... params) {
            APIException e = null;
            try {
                // The return value is not used here; on success onPostExecute calls loadLocalData
                // to re-read the stored counts.
                API.getInstance().getMyStatus();
            } catch (APIException e1) {
                e = e1;
            }
            return e;
        }

        @Override
        protected void onPostExecute(APIException e) {
            // The fragment may have detached while the request ran, so every use of the activity
            // is checked for null.
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            }
            // On failure a toast shows the exception's message and the badges keep their previous
            // values.
            if (e != null) {
                if (getSherlockActivity() != null) {
                    Toast.makeText(getSherlockActivity(),
                            getString(R.string.failed_to_update_status) + ": " + e.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                loadLocalData();
            }
        }
    }

    /**
     * Follows the same pattern as the status task, except that success changes nothing on screen
     * and only a failure is reported.
     */
    class RetrieveUserSettingsTask extends AsyncTask<Void, Void, APIException> {
        @Override
        protected void onPreExecute() {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected APIException doInBackground(Void... params) {
            APIException e = null;
            try {
                API.getInstance().getMySettings();
            } catch (APIException e1) {
                e = e1;
            }
            return e;
        }

        @Override
        protected void onPostExecute(APIException e) {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
                if (e != null) {
                    Toast.makeText(getSherlockActivity(), getString(R.string.failed_to_retrieve_settings) + ": " + e.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Deletes every database row and then clears the image cache in the background, followed by a
     * confirmation toast on the UI thread.
     */
    class ClearCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... unused) {
            if (getSherlockActivity() != null) {
                DbHelper.getInstance().deleteAll(getSherlockActivity().getContentResolver());
            }
            // cleanCacheAsync trims the cache once its size passes triggerSize, down to
            // targetSize; with both set to zero, any cached content triggers it and it is trimmed
            // to empty.
            long triggerSize = 0; 
            long targetSize = 0;
            if (getSherlockActivity() != null) {
                AQUtility.cleanCacheAsync(getSherlockActivity(), triggerSize, targetSize);
            }

            return (null);
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (getSherlockActivity() != null) {
                // The null check skips the toast if the fragment has been detached by the time the
                // task finishes.
                Toast.makeText(getSherlockActivity(), getString(R.string.cache_cleared), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
