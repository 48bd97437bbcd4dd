/*
 * Fragment that shows images with new comments in a grid. onCreateView builds the grid and adapter
 * and starts a background fetch, and the fetch runs again whenever the image viewer returns.
 * RetrieveItemsTask calls the API off the main thread and hands any APIException back as its
 * result. Then, on the main thread, it fills the adapter, shows or hides the empty message and
 * stores the count of new comments, or it shows the error in a toast. At most one fetch runs at a
 * time.
 */
package com.calretra.bdbdroid.activity.comments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseImagesFragment;
import com.calretra.bdbdroid.activity.imageviewer.ImageViewerActivity;
import com.calretra.bdbdroid.adapter.CommentedImagesAdapter;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.data.object.Image;
import com.calretra.bdbdroid.data.response.CommentedImagesResponse;

import java.util.ArrayList;

public class CommentsFragment extends BaseImagesFragment
{
    private CommentedImagesAdapter adapter;
    private RetrieveItemsTask retrieveItemsTask;
    private TextView emptyTextView;
    	
    public CommentsFragment()
    {
    	// An empty arguments bundle is set so that getArguments returns a bundle rather than null.
    	Bundle args = new Bundle();
    	setArguments(args);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
        // Lets the fragment add items to the activity's options menu.
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.commented_images_grid, container, false);
        gridView = (GridView)view.findViewById(R.id.grid);
        emptyTextView = (TextView)view.findViewById(R.id.empty_text);
        
        adapter = new CommentedImagesAdapter(this);
        gridView.setAdapter(adapter);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
            	// Only the tapped image's id is passed, so the viewer gets a one-item list and
            	// starts at index 0.
            	ArrayList<Long> images = new ArrayList<Long>();
            	ArrayList<Image> imagesList = adapter.getArray();
            	images.add( imagesList.get(position).getImageId() );
            	
                Intent intent = new Intent(getSherlockActivity(), ImageViewerActivity.class);
                // The id extra carries the uploader of the tapped image, not the image's own id.
                intent.putExtra("id", imagesList.get(position).getUploaderId());
                intent.putExtra("images", images);
                intent.putExtra("initial", 0);
                // Request code 10 is not checked in onActivityResult; any returning result starts
                // a refresh.
                startActivityForResult(intent, 10);
            } // onItemClick
        });

        runRetrieveItemsTask();

        return view;
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		runRetrieveItemsTask();
	} // onActivityResult()
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Retaining the instance keeps the adapter and any running task across configuration
		// changes.
		setRetainInstance(true);
	}
	
    public void runRetrieveItemsTask()
    {
        // A new task is created only if none exists or the last one finished, because an AsyncTask
        // can run just once. A call while a fetch is pending or running is dropped, not queued.
        if (retrieveItemsTask == null || retrieveItemsTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            retrieveItemsTask = new RetrieveItemsTask();
            retrieveItemsTask.execute();
        }
    } // runRetrieveItemsTask()

    /**
     * The result type is the exception, so a failure in doInBackground reaches onPostExecute as a
     * value instead of being thrown off the main thread.
     */
    class RetrieveItemsTask extends AsyncTask<Void, Void, APIException>
    {
        /**
         * Set in doInBackground and read only in onPostExecute when no exception was returned.
         */
        CommentedImagesResponse response;

        @Override
        protected void onPreExecute()
        {
        	// The activity is null while the fragment is detached, so each progress-bar update
        	// checks it first.
        	if (getSherlockActivity() != null)
        	{
        		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
        	}
        } // onPreExecute()

        @Override
        protected APIException doInBackground(Void... params)
        {
            APIException exception = null;

            try
            {
    			response = API.getInstance().getNewComments();
            }
            catch (APIException e)
            {
                exception = e;
            }

            return exception;
        } // doInBackground()

        @Override
        protected void onPostExecute(APIException exception)
        {
        	if (getSherlockActivity() != null)
        	{
        		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        	}

        	if (exception == null)
            {
            	adapter.setArray(response.getImagesList());
				adapter.notifyDataSetChanged();
				
				// For example, an empty list shows the empty text and stores 0 as the new-comment
				// count; three images hide the text and store 3.
				if (response.getImagesList().size() == 0)
					emptyTextView.setVisibility(View.VISIBLE);
				else
					emptyTextView.setVisibility(View.GONE);
					
				PreferencesStorage.setNewComments(response.getImagesList().size());
            }
            else
            {
            	// The toast needs an activity, so when the fragment is detached the error is
            	// dropped silently.
            	if (getSherlockActivity() != null)
            		Toast.makeText(getSherlockActivity(), getString(R.string.failed_to_retrieve_new_comments) + ": " + exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } // onPostExecute()
    }
}
