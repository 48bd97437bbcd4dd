/*
 * Lets the user choose a photo from the gallery or the camera, add a caption, pick a date and pass
 * the result to UploadService. The image comes either as a shared URI held in the fragment
 * arguments or through a context menu whose item ids also serve as startActivityForResult request
 * codes. Either way it ends up in imageFile and is shown by loadImageFromFile. The chosen date is
 * kept in time, is changed through the date picker and dateSet, and appears in the options menu
 * title, which is rebuilt on each change. The upload item needs both an image and a non-empty
 * caption.
 */
package com.calretra.bdbdroid.activity.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.androidquery.AQuery;
import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.object.UploadImage;
import com.calretra.bdbdroid.dialog.DatePickerDialogFragment;
import com.calretra.bdbdroid.service.UploadService;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("ValidFragment")
public class UploadFragment extends SherlockFragment {
	/**
	 * These ids are reused as request codes, so onActivityResult can tell a camera result from a
	 * gallery result.
	 */
	private static final int CAMERA_CONTEXT_MENU = Menu.FIRST + 1;
	private static final int GALLERY_CONTEXT_MENU = Menu.FIRST;
	private static final int DATE_MENU_ITEM = 0;
	private static final int UPLOAD_MENU_ITEM = 1;
	private static final int MENU_ITEM_HIDDEN = MenuItem.SHOW_AS_ACTION_WITH_TEXT;
	private static final int MENU_ITEM_SHOWING = MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT;

	/**
	 * The chosen image, the file sent with the upload.
	 */
	private File imageFile;
	/**
	 * Set before the camera starts so the result handler knows where the photo was written; it
	 * becomes imageFile only when the capture succeeds.
	 */
	private File cameraFile;
	private RelativeLayout imageLayout;
	private ImageView imageView;
	private EditText editText;
	Uri incomingUri;
	/**
	 * Starts as the moment the fragment is created; it is both the date shown in the menu and the
	 * upload date.
	 */
	Date time = new Date();

	public UploadFragment() {
	}

	/**
	 * Stores the URI in the arguments bundle, which is restored with the fragment; onCreate reads
	 * it back into incomingUri.
	 */
	public UploadFragment(Uri uri) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("uri", uri);
		setArguments(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		incomingUri = getArguments() != null ? ((Uri) getArguments()
				.getParcelable("uri")) : null;
	}

	public void loadImageFromURI(Uri uri) {
		String path = getRealPathFromURI(uri);
		loadImageFromPath(path);
	}

	/**
	 * A null path, for example when getRealPathFromURI fails, makes new File throw; that exception
	 * is caught here and reported as a load failure.
	 */
	public void loadImageFromPath(String path) {
		try {
			loadImageFromFile(new File(path));
		} catch (Exception e) {
			Toast.makeText(getSherlockActivity(),
					getString(R.string.could_not_load_file), Toast.LENGTH_LONG)
					.show();
		}
	}

	public void loadImageFromFile(File f) {
		imageFile = f;
		if (imageFile == null) {
			// A null file closes the screen with a message; the activity check skips this when the
			// fragment is detached.
			if (getSherlockActivity() != null) {
				Toast.makeText(getSherlockActivity(),
						getString(R.string.invalid_image), Toast.LENGTH_LONG)
						.show();
				getSherlockActivity().finish();
			}
		} else {
			AQuery aq = new AQuery(imageView);
			// Passes the view's current width as the target size, so the loaded bitmap is sized
			// for the view; before the view is laid out, the screen width stands in for it.
			aq.image(imageFile, true, imageView.getWidth() > 0 ? imageView.getWidth() : getResources().getDisplayMetrics().widthPixels, null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.upload, container, false);

		imageLayout = (RelativeLayout) v.findViewById(R.id.image_layout);
		imageView = (ImageView) imageLayout.findViewById(R.id.image);
		editText = (EditText) v.findViewById(R.id.image_text);

		imageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is registered only while it is being opened, so a tap shows it but a
				// long press on the layout does not.
				registerForContextMenu(imageLayout);
				getActivity().openContextMenu(imageLayout);
				unregisterForContextMenu(imageLayout);
			}
		});

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Retaining the instance keeps imageFile and time on the same fragment object when the
		// activity is re-created.
		setRetainInstance(true);
		
		// A retained fragment shows the image already chosen in its new view; incomingUri is
		// only non-null when the fragment was built with the shared-URI constructor.
		if (imageFile != null) {
			loadImageFromFile(imageFile);
		} else if (incomingUri != null) {
			loadImageFromURI(incomingUri);
		}

	}

	// Context menu for image selection
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.upload_from));
		menu.add(Menu.NONE, CAMERA_CONTEXT_MENU, Menu.NONE,
				getString(R.string.camera));
		menu.add(Menu.NONE, GALLERY_CONTEXT_MENU, Menu.NONE,
				getString(R.string.gallery));
	}

	// Listener for context menu selections
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case GALLERY_CONTEXT_MENU:
			// From API 19 the gallery opens with ACTION_PICK on external images; older versions
			// use GET_CONTENT limited to local image types.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent gallery = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(gallery, GALLERY_CONTEXT_MENU);
			} else {
				Intent gallery = new Intent(Intent.ACTION_GET_CONTENT, null);
				gallery.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
				gallery.setType("image/*");
				startActivityForResult(gallery, GALLERY_CONTEXT_MENU);
			}
			break;

		case CAMERA_CONTEXT_MENU:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The timestamp makes each capture name unique, and its MD5 hex becomes the file
				// name under Android/data/<package>/files on external storage.
				String upc = "DayviewsPhoto"
						+ System.currentTimeMillis();
				String path = new StringBuilder(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.append(File.separatorChar)
						.append("Android/data/")
						.append(DayviewsApplication.getContext().getPackageName())
						.append("/files/").append(md5(upc)).append(".jpg")
						.toString();

				cameraFile = new File(path);
				try {
					// The parent folders and an empty file are created first so the camera has a
					// target; if this fails, isFile below is false and no capture starts.
					if (!cameraFile.exists()) {
						cameraFile.getParentFile().mkdirs();
						cameraFile.createNewFile();
					}
				} catch (IOException e) {
					if (getSherlockActivity() != null) {
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.failed_to_make_space_for_photo)
										+ "\n" + e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}
				if (cameraFile.isFile()) {
					// EXTRA_OUTPUT makes the camera app write the full image to this file instead
					// of returning it in the result intent.
					Uri outputFileUri = Uri.fromFile(cameraFile);
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					startActivityForResult(intent, CAMERA_CONTEXT_MENU);
				} else {
					if (getSherlockActivity() != null) {
						Toast.makeText(
								getSherlockActivity(),
								getString(R.string.failed_to_make_space_for_photo),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (getSherlockActivity() != null) {
					Toast.makeText(getSherlockActivity(),
							getString(R.string.failed_to_detect_storage),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	// md5 hash
	public static final String md5(final String toEncrypt) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(toEncrypt.getBytes());
			final byte[] bytes = digest.digest();
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255, and the padding keeps two
				// hex digits per byte: -1 gives ff, and 10 gives a, then 0a.
				String s = Integer.toHexString(bytes[i] & 0xFF);
				while (s.length() < 2) {
					s = "0" + s;
				}
				sb.append(s);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result leaves the current image as it was.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CAMERA_CONTEXT_MENU:
				// The camera result carries no data, so the file chosen before launch is loaded.
				loadImageFromFile(cameraFile);
				break;

			case GALLERY_CONTEXT_MENU:
				loadImageFromURI(data.getData());
				break;

			default:
				break;
			}
		}
	}
	
    @Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
    	// Clearing first leaves exactly these two items each time the menu is rebuilt, for example
    	// after dateSet.
    	menu.clear();
    	
    	// The title shows the relative date, for example the uploading_to text followed by the
    	// yesterday text for a date 30 hours back.
    	menu.add(com.actionbarsherlock.view.Menu.NONE, DATE_MENU_ITEM, com.actionbarsherlock.view.Menu.NONE, "" + getString(R.string.uploading_to) + " " + createUploadingToString(time))
    			.setShowAsAction(MENU_ITEM_SHOWING);
    	
    	menu.add(com.actionbarsherlock.view.Menu.NONE, UPLOAD_MENU_ITEM, com.actionbarsherlock.view.Menu.NONE, R.string.upload)
    			.setIcon(R.drawable.ic_menu_send)
    			.setShowAsAction(MENU_ITEM_SHOWING);
    	
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case DATE_MENU_ITEM:
			showDatePickerDialog();
			break;
		case UPLOAD_MENU_ITEM:
			// With no image the tap does nothing; with no caption a message asks for one.
			if (imageFile != null) {
				if (editText.getText().toString().length() > 0) {
					Intent uploadIntent = new Intent(getSherlockActivity(), UploadService.class);			
					UploadImage image = new UploadImage();
					image.setImageText(editText.getText().toString());
					image.setImageFile(imageFile);
					image.setUploadDate(time);
					uploadIntent.putExtra("image", image);
					getActivity().startService(uploadIntent);
					// UploadService handles the upload, so the screen closes right after starting
					// it.
					getActivity().finish();
				} else {
					Toast.makeText(getActivity(), getString(R.string.image_description_required), Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return false;
	}

	public void showDatePickerDialog() {
	    DatePickerDialogFragment newFragment = new DatePickerDialogFragment(time);
	    // Making this fragment the target lets the dialog reach it; dateSet is the method that
	    // accepts a new date.
	    newFragment.setTargetFragment(this, 0);
	    newFragment.show(getSherlockActivity().getSupportFragmentManager(), "datePicker");
	}
	
	public void dateSet(Date time) {
	    this.time = time;
	    // Invalidating the menu runs onCreateOptionsMenu again, so the title shows the new date.
	    getSherlockActivity().supportInvalidateOptionsMenu();
	}

	public String getRealPathFromURI(Uri contentUri) {
		String returnValue = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
		    // Reads the MediaStore DATA column, the file-system path, from the first row; if any
		    // step throws, the method returns null.
		    Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
		    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cursor.moveToFirst();
		    returnValue = cursor.getString(column_index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public String createUploadingToString(Date timestampDate) {
    	String returnString = "";
		
		// Negative values (more than a day ahead) and values above 10 use the full date; for
		// example, 5 days back gives 5 plus the days_ago text, and 11 days back gives the
		// formatted date.
		if (daysBetween(timestampDate) < 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("MMMM d yyyy");
			sdf.setTimeZone(TimeZone.getDefault());
			returnString += sdf.format(timestampDate);
		} else if (daysBetween(timestampDate) == 0) {
			returnString += getString(R.string.today);
		} else if (daysBetween(timestampDate) == 1) {
			returnString += getString(R.string.yesterday);
		} else if (daysBetween(timestampDate) <= 10) {
			returnString += daysBetween(timestampDate) + " " + getString(R.string.days_ago);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MMMM d yyyy");
			sdf.setTimeZone(TimeZone.getDefault());
			returnString += sdf.format(timestampDate);
		}
		
    	return returnString;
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
        return  (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                 cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                 cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
	
    public int daysBetween(Date d1) {
        // Counts whole 24-hour periods, truncated toward zero: a date 36 hours ago gives 1, and a
        // date 12 hours ahead gives 0, because -43200000 / 86400000 truncates to 0.
        return (int) ((new Date().getTime() - d1.getTime()) / (1000 * 60 * 60 * 24));
    }
	
}
