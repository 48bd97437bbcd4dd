/*
 * Shows either the user's own message list, when userId is -1, or the message history with one
 * user, and userId picks that mode in every method. RetrieveMessagesTask loads the list off the UI
 * thread into the shared adapter. Row taps either open a conversation in a new MessagesActivity or
 * open the compose dialog. The dialog calls back into sendMessage or notifyEmptyMessage through
 * its target fragment. sendMessage runs PostMessageTask, which reloads the list on success. Task
 * callbacks check the activity for null because the retained fragment can outlive it.
 */
package com.calretra.bdbdroid.activity.messages;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.adapter.MessagesAdapter;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.data.response.MessagesResponse;
import com.calretra.bdbdroid.data.response.PostMessageResponse;

public class MessagesFragment extends SherlockFragment {
	
	private final int REFRESH_MENU_ITEM = 0;
    private final int COMPOSE_MENU_ITEM = 1;
    private static final int MENU_ITEM_HIDDEN = MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_WITH_TEXT;
	private static final int MENU_ITEM_SHOWING = MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT;
	
	private MessagesAdapter adapter;
	private ListView list;

	private long userId;
	private String username;
    
	private RetrieveMessagesTask retrieveMessagesTask;

	
	/**
	 * The framework needs this no-argument constructor to rebuild the fragment, and the values are
	 * then read back from the restored arguments.
	 */
	public MessagesFragment() {}
	
	/**
	 * Values go into the arguments bundle rather than fields so that they survive recreation;
	 * onCreate copies them into fields.
	 */
	public MessagesFragment(long userId, String username) {
		super();
		
		Bundle args = new Bundle();
		args.putLong("userid", userId);
		args.putString("username", username);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Without arguments the fragment falls back to -1, which is the own-messages mode.
		userId = (getArguments() != null) ? getArguments().getLong("userid") : -1;
		username = (getArguments() != null) ? getArguments().getString("username") : null;

		// Built with the application context so the adapter exists before any view does;
		// onActivityCreated later gives it the activity.
		adapter = new MessagesAdapter(DayviewsApplication.getContext());
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.simple_list, container, false);

    	list = (ListView) v.findViewById(android.R.id.list);
    	
        list.setAdapter(adapter);
         
        // Runs on every view creation, but runRetrieveMessagesTask skips it while an earlier load
        // is still unfinished.
        runRetrieveMessagesTask();
        
        if (userId==-1) {
	        list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {

					// The row position indexes the adapter's array directly to find the other
					// party's id and name for the new conversation screen.
					long userId = adapter.getArray().get(position).getUserId();
					String username = adapter.getArray().get(position).getUsername();
					Intent intent = new Intent(getSherlockActivity(), MessagesActivity.class);
					intent.putExtra("userid", userId);
					intent.putExtra("username", username);
					getSherlockActivity().startActivity(intent);

				}
	        });
		} else {
	        list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {

					// In a conversation every tap opens the compose dialog for that conversation's
					// username, whichever row was tapped.
					openNewMessageDialog(username, null);

				}
	        });
		}

        return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Keeps this instance, with its adapter, fields and running task, across configuration
        // changes; only the view is rebuilt.
        setRetainInstance(true);

        adapter.setContext(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first means only these two items appear, even if the menu already held entries.
		menu.clear();
		
		menu.add(Menu.NONE, REFRESH_MENU_ITEM, Menu.NONE, R.string.refresh)
		.setIcon(R.drawable.ic_menu_refresh)
		.setShowAsAction(MENU_ITEM_SHOWING);
		
		menu.add(Menu.NONE, COMPOSE_MENU_ITEM, Menu.NONE, R.string.new_message)
		.setIcon(R.drawable.ic_menu_start_conversation)
		.setShowAsAction(MENU_ITEM_SHOWING);
		
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case REFRESH_MENU_ITEM:
				runRetrieveMessagesTask();

		    	return false;
				
			case COMPOSE_MENU_ITEM:
				// In own-messages mode there is no known recipient, so the dialog opens with the
				// username field empty for the user to fill.
				if (userId==-1)
					openNewMessageDialog(null, null);
				else
					openNewMessageDialog(username, null);
			
				return false;

		}

			
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The target fragment is how the dialog finds this fragment again to report the empty or
	 * filled message.
	 */
	public void openNewMessageDialog(String username, String text) {
		PostMessageDialogFragment df = new PostMessageDialogFragment(username, text);
		df.setTargetFragment(this, 0);
		df.show(getFragmentManager(), "message");
	}
	
	public void notifyEmptyMessage(PostMessageDialogFragment dialog) {
		Toast.makeText(getSherlockActivity(), 
				getString(R.string.cannot_send_empty_message), 
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Takes (text, username) but passes them to postMessageTask as (username, text).
	 */
	public void sendMessage(String text, String username) {
		postMessageTask(username, text);
	}
	
	
	

	/**
	 * Returns the APIException instead of throwing, so that onPostExecute on the UI thread can
	 * report it; a successful result travels in the response field.
	 */
	class RetrieveMessagesTask extends AsyncTask<Void, Void, APIException> {
	
		public MessagesResponse response;
	    
	    @Override
	    protected void onPreExecute() {
			if (getSherlockActivity() != null)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
	    }
	
	    @Override
	    protected APIException doInBackground(Void... params) {
	    	try {
	
	    		if (userId==-1)
	    			response = API.getInstance().getMyMessages();
	    		else
	    			response = API.getInstance().getMessagesHistory(userId);
	    		
	    		return null;
	
	    	} catch (APIException e) {
	
	    		return e;
	
	    	}
	    }
	
	    @Override
	    protected void onPostExecute(APIException exception) {
	    	if (getSherlockActivity() != null)
	    		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
	
	        if (exception == null) {

	        	// Only loading the own-messages list resets the stored new private message count
	        	// to 0; a history load leaves it as it is.
	        	if (userId==-1)
	        		PreferencesStorage.setNewPrivateMessages(0);
	        	
	        	// Replaces the adapter's whole list and then redraws; response is non-null here
	        	// because a null exception means the API call returned.
	        	adapter.setArray(response.getMessagesList());
	        	adapter.notifyDataSetChanged();
	
	        } else {

	    		if (getSherlockActivity() != null)
	        		Toast.makeText(getSherlockActivity(), 
	        				getString(R.string.failed_to_retrieve_messages)+": "+exception.getMessage(), 
	        					Toast.LENGTH_SHORT).show();
	
	        }
	    }
	}

	public void runRetrieveMessagesTask(){
		// At most one retrieval runs at a time: a request made while a task is PENDING or RUNNING
		// is dropped, not queued.
		if (retrieveMessagesTask == null || retrieveMessagesTask.getStatus() == AsyncTask.Status.FINISHED) {
			retrieveMessagesTask = new RetrieveMessagesTask();
			retrieveMessagesTask.execute();
		}
	}

	
	
	
	
	/**
	 * Sends one message in the background and reports the outcome with a toast, using the same
	 * exception-return pattern as the retrieval task.
	 */
	class PostMessageTask extends AsyncTask<Void, Void, APIException> {
		
		public PostMessageResponse response;
		private String username;
		private String text;
	    
		PostMessageTask(String username, String text){
			this.username = username;
			this.text = text;
		}
		
	    @Override
	    protected void onPreExecute() {
			if (getSherlockActivity() != null)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
	    }
	
	    @Override
	    protected APIException doInBackground(Void... params) {
	    	try {
	    		API.getInstance().sendMessage(text, username);
	    		return null;
	
	    	} catch (APIException e) {
	
	    		return e;
	
	    	}
	    }
	
	    @Override
	    protected void onPostExecute(APIException exception) {
	    	if (getSherlockActivity() != null)
	    		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
	
	        if (exception == null) {
	
	    		if (getSherlockActivity() != null)
	        		Toast.makeText(getSherlockActivity(), 
	        				getString(R.string.message_sent), 
	        					Toast.LENGTH_SHORT).show();

	    		// Reloading after a successful send refreshes the list from the server.
	    		runRetrieveMessagesTask();
	    		
	        } else {
	
	    		if (getSherlockActivity() != null)
	        		Toast.makeText(getSherlockActivity(), 
	        			getString(R.string.failed_to_post_message)+": "+exception.getMessage(),
	        				Toast.LENGTH_SHORT).show();

	        }
	    }
	}

	/**
	 * No guard here, unlike retrieval, so each call starts its own post.
	 */
	public void postMessageTask(String username, String text){
		PostMessageTask task = new PostMessageTask(username, text);
		task.execute();
	}



}
