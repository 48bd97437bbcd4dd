/*
 * Lists a user's or a group's images in a grid, drawing first from the local database and loading
 * pages of 50 from the server in a background task. A fetch with offset 0 replaces the grid, while
 * a nonzero offset appends to it; every fetched page is also stored in the database. Only one
 * fetch runs at a time, and after a page shorter than 50 further fetches are skipped unless
 * forced. Tapping an image opens the viewer with all ids in the grid, and returning from it
 * reloads from the database. Mark all as seen is confirmed in a dialog, then fetches again with
 * the server-side mark flag and zeroes the local unseen count.
 */
package com.calretra.bdbdroid.activity.userorgroup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseImagesFragment;
import com.calretra.bdbdroid.activity.imageviewer.ImageViewerActivity;
import com.calretra.bdbdroid.adapter.ImagesAdapter;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.DbHelper;
import com.calretra.bdbdroid.data.object.Image;
import com.calretra.bdbdroid.data.response.ImagesResponse;

import java.util.ArrayList;

public class UserOrGroupImagesFragment extends BaseImagesFragment {

    private long id;
    private boolean isGroup;
    ImagesAdapter imagesAdapter;
    RetrieveItemsTask retrieveItemsTask;
    boolean update;
    /**
     * Set when a page returns fewer than 50 images; after that, a fetch runs only when it is
     * forced with override.
     */
    boolean seemsToHaveReachedBottom;

    private static final int REFRESH_MENU_ITEM = 0;
    private static final int MARK_AS_SEEN_MENU_ITEM = 1;
    private static final int MENU_ITEM_HIDDEN = MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_WITH_TEXT;
    private static final int MENU_ITEM_SHOWING = MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT;


    public UserOrGroupImagesFragment() {
    }

    /**
     * Values go into the arguments so they are restored when the fragment is recreated with the
     * empty constructor.
     */
    public UserOrGroupImagesFragment(long id, boolean isGroup, boolean update) {
        super();
        final Bundle args = new Bundle();
        args.putLong("id", id);
        args.putBoolean("group", isGroup);
        args.putBoolean("update", update);
        setArguments(args);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity builds this page's menu items itself and forwards clicks to
        // onOptionsItemSelected.
        setHasOptionsMenu(false);

        // Without arguments, id is -1 and both flags are false.
        id = getArguments() != null ? getArguments().getLong("id") : -1;
        isGroup = getArguments() != null ? getArguments().getBoolean("group") : false;
        update = getArguments() != null ? getArguments().getBoolean("update") : false;

        imagesAdapter = new ImagesAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.simple_grid, container, false);
        gridView = (GridView) v.findViewById(R.id.grid);
        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The instance is kept across configuration changes, so update is cleared after its one
        // fetch and a running task keeps its reference.
        setRetainInstance(true);
        initializeListLayout();
        retrieveLocalImages();
        if (update) {
            runRetrieveItemsTask(false, 0, true);
            update = false;
        }
    }

    /**
     * Reads the stored images for this id. An empty result starts a forced fetch from offset 0,
     * but the empty list is still shown until that fetch replaces it.
     */
    public void retrieveLocalImages() {
        ArrayList<Image> imagesList = DbHelper.getInstance().getAllUserImages(getSherlockActivity().getContentResolver(), id);
        if (imagesList.size() == 0) {
            runRetrieveItemsTask(false, 0, true);
        }
        imagesAdapter.setArray(imagesList);
        imagesAdapter.notifyDataSetChanged();
    }

    public void initializeListLayout() {
        gridView.setAdapter(imagesAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The viewer gets every image id in the grid plus the tapped position, so it can page
            // through all of them.
            public void onItemClick(AdapterView<?> parent, View v, final int position, long rowId) {
                ArrayList<Long> imageIds = new ArrayList<Long>();
                ArrayList<Image> images = imagesAdapter.getArray();
                for (Image x : images) {
                    imageIds.add(x.getImageId());
                }
                Intent intent = new Intent(getSherlockActivity(), ImageViewerActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("images", imageIds);
                intent.putExtra("initial", position);
                intent.putExtra("group", isGroup);
                startActivityForResult(intent, 10); //onActivityResult refreshes the data regardless, so the request code is never checked
            }
        });

    }

    /**
     * The viewer may have changed the stored images, so the grid is reloaded from the database
     * whatever the result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        retrieveLocalImages();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        menu.add(0, REFRESH_MENU_ITEM, 0, R.string.refresh).setIcon(R.drawable.ic_menu_refresh).setShowAsAction(MENU_ITEM_SHOWING);
        menu.add(0, MARK_AS_SEEN_MENU_ITEM, 0, R.string.mark_all_as_seen).setIcon(R.drawable.ic_menu_view).setShowAsAction(MENU_ITEM_SHOWING);
    }

    /**
     * Called from the confirmation dialog: reloads from offset 0 with the mark flag set, forced
     * past the bottom check.
     */
    public void markAllAsSeen() {
        runRetrieveItemsTask(true, 0, true);
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case REFRESH_MENU_ITEM:
                runRetrieveItemsTask(false, 0, true);
                // The activity ignores this return value, since it treats the click as handled
                // itself.
                handled = false;
                break;
            case MARK_AS_SEEN_MENU_ITEM:
                ConfirmMarkAsSeenDialogFragment df = new ConfirmMarkAsSeenDialogFragment();
                df.setTargetFragment(this, 0);
                df.show(getFragmentManager(), getString(R.string.mark_all_as_seen));
                handled = false;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Both guards apply in turn: for example, after a 30-image page, a call with override false
     * does nothing. A call made while a task is still running is dropped, even one that marks
     * images as seen.
     */
    public void runRetrieveItemsTask(boolean markAsSeen, int offset, boolean override) {
        if (!seemsToHaveReachedBottom || override) {
            if (retrieveItemsTask == null || retrieveItemsTask.getStatus() == AsyncTask.Status.FINISHED) {
                retrieveItemsTask = new RetrieveItemsTask(markAsSeen, offset);
                retrieveItemsTask.execute();
            }
        }
    }


    class RetrieveItemsTask extends AsyncTask<Void, Void, APIException> {


        ImagesResponse response;

        RetrieveItemsTask(boolean markAsSeen, int offset) {
            this.markAllAsSeen = markAsSeen;
            this.offset = offset;
        }

        boolean markAllAsSeen;
        private int offset;

        protected void onPreExecute() {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        /**
         * Asks the user or group endpoint for 50 images starting at offset. An APIException is
         * returned, not thrown, so onPostExecute can show it on the UI thread.
         */
        protected APIException doInBackground(Void... unused) {
            try {
                if (!isGroup) {
                    response = API.getInstance().getUserImages(id, markAllAsSeen, offset, 50);
                } else {
                    response = API.getInstance().getGroupImages(id, markAllAsSeen, offset, 50);
                }
            } catch (APIException e) {
                return e;
            }
            // The unseen count is zeroed only when the activity is still attached, since its
            // content resolver is needed for the update.
            if (markAllAsSeen && getSherlockActivity() != null) {
                if (!isGroup) {
                    DbHelper.getInstance().setFriendUnseenNumber(getSherlockActivity().getContentResolver(), id, 0);
                } else {
                    DbHelper.getInstance().setGroupUnseenNumber(getSherlockActivity().getContentResolver(), id, 0);
                }

            }
            // Uses the application's content resolver so the images are saved even if the fragment
            // has been detached meanwhile.
            DbHelper.getInstance().addImagesFromList(DayviewsApplication.getContext().getContentResolver(), response.getImagesList(), id, offset);
            return null;
        }

        protected void onPostExecute(APIException e) {
            if (getSherlockActivity() != null) {
                getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
            }
            if (e == null) {
                // A page shorter than 50 is taken as the end of the list; for example, 50, then
                // 50, then 12 images stops further paging.
                if (response.getImagesList().size() < 50) {
                    seemsToHaveReachedBottom = true;
                }
                // Offset 0 means a fresh load, which replaces the grid; any other offset appends
                // the page to the images already shown.
                if (offset != 0) {
                    ArrayList<Image> images = imagesAdapter.getArray();
                    images.addAll(response.getImagesList());
                    imagesAdapter.setArray(images);
                } else {
                    ArrayList<Image> newList = response.getImagesList();
                    imagesAdapter.setArray(newList);
                }

                imagesAdapter.notifyDataSetChanged();
            } else {
                if (getSherlockActivity() != null) {
                    // The error text "Not authorized", in any letter case, closes the screen; any
                    // other error shows its message in a toast and leaves the screen open.
                    if (e.getMessage().equalsIgnoreCase("Not authorized")) {
                        Toast.makeText(getSherlockActivity(), getString(R.string.you_are_not_allowed_user_images), Toast.LENGTH_SHORT).show();
                        getSherlockActivity().finish();
                    } else {
                        Toast.makeText(getSherlockActivity(), getString(R.string.failed_to_retrieve_images) + ": " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
