/*
 * Wraps the app's remote REST service in blocking calls that each return a parsed response object.
 * Each public method builds a URL from BASE_URL, a path, the api_key query and optional flags, and
 * sometimes a map of form fields. It then calls execute and hands the raw JSON text to the
 * matching response class's parseJSON. execute runs every request through the single AQuery held
 * in aq, adds basic-auth credentials from PreferencesStorage for USER requests, blocks until the
 * reply arrives, and turns a missing result into an APIException. getInstance shares one lazily
 * built instance, though the public constructor allows others.
 */
package com.calretra.bdbdroid.data;

import android.os.Build;

import ch.boye.httpclientandroidlib.content.FileBody;
import ch.boye.httpclientandroidlib.content.StringBody;

import com.androidquery.AQuery;
import com.androidquery.auth.BasicHandle;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.data.response.CommentedImagesResponse;
import com.calretra.bdbdroid.data.response.CommentsResponse;
import com.calretra.bdbdroid.data.response.DeleteCommentResponse;
import com.calretra.bdbdroid.data.response.DeleteImageResponse;
import com.calretra.bdbdroid.data.response.FriendsResponse;
import com.calretra.bdbdroid.data.response.GeotaggedImagesResponse;
import com.calretra.bdbdroid.data.response.GroupsResponse;
import com.calretra.bdbdroid.data.response.ImageResponse;
import com.calretra.bdbdroid.data.response.ImageUploadResponse;
import com.calretra.bdbdroid.data.response.ImagesResponse;
import com.calretra.bdbdroid.data.response.InfoResponse;
import com.calretra.bdbdroid.data.response.LoginResponse;
import com.calretra.bdbdroid.data.response.MessagesResponse;
import com.calretra.bdbdroid.data.response.PostCommentResponse;
import com.calretra.bdbdroid.data.response.PostMessageResponse;
import com.calretra.bdbdroid.data.response.SearchUserResponse;
import com.calretra.bdbdroid.data.response.SettingsResponse;
import com.calretra.bdbdroid.data.response.SignupResponse;
import com.calretra.bdbdroid.data.response.StatusResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class API {
	
    /**
     * Can be overridden with the dayviews.api.url system property; it must end in "/" because
     * every path is appended directly after it.
     */
    public static final String BASE_URL = System.getProperty("dayviews.api.url", "https://api.dayviews.com/");    
    
    public static final String API_KEY = "YOUR_API_KEY";
    
    /**
     * Starts the query string with "?", so every later query parameter in this class is appended
     * with "&".
     */
    public static final String API_KEY_ADDITION = "?api_key=" + API_KEY;
    
    /**
     * The two strings sent as the values of the push-notification switches in updateSettings.
     */
    private static final String NO = "disabled";
    private static final String YES = "enabled";
    
    /**
     * AQuery bound to the application context; every execute call runs through this one object.
     */
    AQuery aq;
    
    /**
     * USER requests carry the stored username and password as basic auth; ANONYMOUS requests carry
     * no credentials.
     */
    public enum RequestType {
    	ANONYMOUS,
    	USER;
    }
    
    private static API instance = null;
    
    /**
     * Builds the instance on the first call and returns the same one afterwards.
     */
    public static API getInstance() throws APIException {
    	if (instance == null) {
    		instance = new API();
    	}
    	return instance;
    }

    public API() {
        // Needs the application context to exist already, so the object cannot be built before the
        // application starts.
        aq = new AQuery(DayviewsApplication.getContext());
    }
    
    public LoginResponse checkLogin() throws APIException {
	    String url = BASE_URL + "login_status.json" + API_KEY_ADDITION;   	
    	LoginResponse ldlr = new LoginResponse();
    	// A null params map makes this a plain request with the shorter 30 second timeout.
    	String r = execute(url,null, RequestType.USER);
    	ldlr.parseJSON(r);
    	return ldlr;
    }

    public void getMyStatus() throws APIException {
	    String url = BASE_URL + "user_status.json" + API_KEY_ADDITION;   	
	    	StatusResponse d = new StatusResponse();
    	String r = execute(url,null, RequestType.USER);  		
    	d.parseJSON(r);
    }
    
    public ImageResponse getUserImage(long userid, long imageId, boolean markAsSeen) throws APIException {
	    String url = BASE_URL + "users/" + userid + "/images/" + imageId + ".json" + API_KEY_ADDITION;   	
	    // The flag is only appended when requested; without it the URL has no mark_as_seen
	    // parameter at all.
	    if(markAsSeen) { url = url + "&mark_as_seen=true"; }
	    ImageResponse ldui = new ImageResponse();
		String r = execute(url,null, RequestType.USER);    			
	    // The user and image ids are passed on so the response can be tied to them, not just to
	    // the JSON.
	    ldui.parseJSON(userid, imageId, r);
	    return ldui;
    }
    
    public DeleteImageResponse deleteUserImage(long userid, long imageId) throws APIException {
	    String url = BASE_URL + "users/" + userid + "/images/" + imageId + "/delete.json" + API_KEY_ADDITION;   	
	    // An empty but non-null map makes AQuery send a POST with no fields, and execute gives it
	    // the longer 120 second timeout.
	    Map<String, Object> params = new HashMap<String, Object>();    	
	    DeleteImageResponse dir = new DeleteImageResponse();
		String r = execute(url,params, RequestType.USER);    			
	    dir.parseJSON(r);
	    return dir;
    }

    public ImageResponse getGroupImage(long groupid, long imageId, boolean markAsSeen) throws APIException {
	    String url = BASE_URL + "groups/" + groupid + "/images/" + imageId + ".json" + API_KEY_ADDITION;
	    if(markAsSeen) { url = url + "&mark_as_seen=true"; }
	    ImageResponse ldui = new ImageResponse();
		String r = execute(url,null, RequestType.USER);   			
	    ldui.parseJSON(groupid, imageId, r);
	    return ldui;
    }


    public CommentsResponse getGroupImageComments(long groupId, long imageId) throws APIException {
	    String url = BASE_URL + "groups/" + groupId + "/images/" + imageId + "/comments.json" + API_KEY_ADDITION;   	
	    // Unlike getGroupImage, comment fetches always mark the comments as seen.
	    url = url + "&mark_as_seen=true";
	    CommentsResponse gicr = new CommentsResponse();
		String r = execute(url,null, RequestType.USER);    			
	    gicr.parseJSON(r);
	    return gicr;
    }

    public CommentsResponse getUserImageComments(long userid, long imageId) throws APIException {
	    String url = BASE_URL + "users/" + userid + "/images/" + imageId + "/comments.json" + API_KEY_ADDITION;   	
	    url = url + "&mark_as_seen=true";
	    CommentsResponse gicr = new CommentsResponse();
		String r = execute(url,null, RequestType.USER);    			
	    gicr.parseJSON(r);
	    return gicr;
    }

    public DeleteCommentResponse deleteUserImageComment(long userid, long imageId , long commentId) throws APIException {
	    String url = BASE_URL + "users/" + userid + "/images/" + imageId + "/comments/" + commentId + "/delete.json" + API_KEY_ADDITION;   	
	    Map<String, Object> params = new HashMap<String, Object>();    	
	    DeleteCommentResponse dir = new DeleteCommentResponse();
		String r = execute(url, params, RequestType.USER);    			
	    dir.parseJSON(r);
	    return dir;
    }
    public MessagesResponse getMyMessages() throws APIException {
	    // Uses the logged-in user's id from PreferencesStorage, so it only makes sense after a
	    // login has stored one.
	    String url = BASE_URL + "users/" + PreferencesStorage.getUserId() + "/messages.json" + API_KEY_ADDITION;   	
	    url = url + "&mark_as_read=true";
	    MessagesResponse dcomr = new MessagesResponse();
		String r = execute(url,null, RequestType.USER);     			
	    dcomr.parseJSON(r);
	    return dcomr;
    }

    public MessagesResponse getMessagesHistory(long userId) throws APIException {
	    String url = BASE_URL + "users/" + userId + "/messages/history.json" + API_KEY_ADDITION;
	    url = url + "&mark_as_read=true";
	    MessagesResponse dcomr = new MessagesResponse();
		String r = execute(url,null, RequestType.USER);       			
	    dcomr.parseJSON(r);
	    return dcomr;
    }

    public PostMessageResponse sendMessage(String message, String username) throws APIException {
	    // Addresses the recipient by username in the path instead of a numeric id, with
	    // force_username=true in the query.
	    String url = BASE_URL + "users/" + username + "/messages.json" + API_KEY_ADDITION + "&force_username=true";   	
	    Map<String, Object> params = new HashMap<String, Object>();    	
	    params.put("message", convertNewLineForComments(message));
	    PostMessageResponse dsmr = new PostMessageResponse();
		String r = execute(url, params, RequestType.USER);    			
	    dsmr.parseJSON(r);
	    return dsmr;
    }
    
    public CommentedImagesResponse getNewComments() throws APIException {
	    // Asks for at most 50 unseen comments per call and marks them as read in the same request.
	    String url = BASE_URL + "users/" + PreferencesStorage.getUserId() + "/images/comments/unseen.json" + API_KEY_ADDITION + "&limit=50";   	
	    url = url + "&mark_as_read=true";
	    CommentedImagesResponse cir = new CommentedImagesResponse();
		String r = execute(url,null, RequestType.USER);          			
	    cir.parseJSON(r);
	    return cir;
    }
    
    public SearchUserResponse searchForUser(String userName) throws APIException {
	    // The search text is percent-encoded so spaces and symbols survive in the query.
	    String url = BASE_URL + "find/user.json" + API_KEY_ADDITION + "&q=" + URLEncoder.encode(userName);   	
	    SearchUserResponse sdur = new SearchUserResponse();
	    String r = execute(url,null, RequestType.USER);                		
	    sdur.parseJSON(r);
	    return sdur;
    }
    
    public ImagesResponse getUserImages(long userId, boolean markAllAsSeen, int offset, int limit) throws APIException {
	    String url = BASE_URL + "users/" + userId + "/images.json" + API_KEY_ADDITION;  
	    if(markAllAsSeen) { url = url + "&mark_as_seen=true"; } 
	    // A negative offset or limit leaves that parameter out; for example offset 0 and limit 20
	    // add "&offset=0&limit=20", while offset -1 adds nothing.
	    if(offset > -1) { url = url + "&offset=" + offset; }
	    if(limit > -1) { url = url + "&limit=" + limit; }
	    ImagesResponse ldui = new ImagesResponse();
		String r = execute(url,null, RequestType.USER);      			
	    // markAllAsSeen is also passed to the parser, not only to the server.
	    ldui.parseJSON(userId, r, markAllAsSeen);
	    return ldui;
    }

    public GeotaggedImagesResponse getGeotaggedImages(String lat, String lon, int offset, int limit) throws APIException {
	    String url = BASE_URL + "geotags.json" + API_KEY_ADDITION;	  
	    if(offset > -1) { url = url + "&offset=" + offset; }
	    if(limit > -1) { url = url + "&limit=" + limit; }
	    Map<String, Object> params = new HashMap<String, Object>();
	    // Coordinates go as form fields, so this is a POST, while paging stays in the query
	    // string.
	    params.put("geolat", lat);
	    params.put("geolong", lon);
	    GeotaggedImagesResponse ldui = new GeotaggedImagesResponse();	    
	    String r = execute(url, params, RequestType.USER);    			
	    ldui.parseJSON(r);
	    return ldui;
    }

    public InfoResponse getUserInfo(long userId) throws APIException {
	    String url = BASE_URL + "users/" + userId + "/info.json" + API_KEY_ADDITION;   	
	    InfoResponse digr = new InfoResponse();
		String r = execute(url,null, RequestType.USER);     			
	    digr.parseJSON(r);
	    return digr;
    }

    public InfoResponse getGroupInfo(long groupId) throws APIException {
	    String url = BASE_URL + "groups/" + groupId + "/info.json" + API_KEY_ADDITION;   	
	    InfoResponse digr = new InfoResponse();
		String r = execute(url,null, RequestType.USER);      			
	    digr.parseJSON(r);
	    return digr;
    }

    public FriendsResponse getMyFriends(boolean markAllAsSeen) throws APIException {
	    String url = BASE_URL + "users/" + PreferencesStorage.getUserId() + "/friends.json" + API_KEY_ADDITION;   	
	    // This list call uses mark_images_as_seen, not the mark_as_seen name used by the image
	    // calls.
	    if(markAllAsSeen) { url = url + "&mark_images_as_seen=true"; }
	    FriendsResponse fr = new FriendsResponse();
		String r = execute(url,null, RequestType.USER);      			
	    fr.parseJSON(r, markAllAsSeen);
	    return fr;
    }
    
    public GroupsResponse getMyGroups(boolean markAllAsSeen) throws APIException {
	    String url = BASE_URL + "users/" + PreferencesStorage.getUserId() + "/groups.json" + API_KEY_ADDITION;   	
	    if(markAllAsSeen) { url = url + "&mark_images_as_seen=true"; }
	    GroupsResponse gr = new GroupsResponse();
		String r = execute(url,null, RequestType.USER);      			
	    gr.parseJSON(r, markAllAsSeen);
	    return gr;
    }

    public ImagesResponse getGroupImages(long groupId, boolean markAllAsSeen, int offset, int limit) throws APIException {
	    String url = BASE_URL + "groups/" + groupId + "/images.json" + API_KEY_ADDITION;   	
	    if(markAllAsSeen) { url = url + "&mark_as_seen=true"; }
	    if (offset > -1) { url = url + "&offset=" + offset; }
	    if (limit > -1) { url = url + "&limit=" + limit; }
	    ImagesResponse digr = new ImagesResponse();
		String r = execute(url,null, RequestType.USER);      			
	    digr.parseJSON(groupId, r, markAllAsSeen);
	    return digr;
    }

    public PostCommentResponse postNewGroupImageComment(String comment, long groupid, long imageid) throws APIException {
	    String url = BASE_URL + "groups/" + groupid + "/images/" + imageid + "/comments.json" + API_KEY_ADDITION;		    	
	    Map<String, Object> params = new HashMap<String, Object>();    	
	    // Newlines are kept as they are for comments, unlike image titles, which get them turned
	    // into <br />.
	    params.put("text", convertNewLineForComments(comment));
	    PostCommentResponse pcr = new PostCommentResponse();
		String r = execute(url, params, RequestType.USER);    			
	    pcr.parseJSON(r);
	    return pcr;
    }

    public PostCommentResponse postNewUserImageComment(String comment, long userid, long imageid) throws APIException {
	    String url = BASE_URL + "users/" + userid + "/images/" + imageid + "/comments.json" + API_KEY_ADDITION;		    	
	    Map<String, Object> params = new HashMap<String, Object>();    	
	    params.put("text", convertNewLineForComments(comment));
	    PostCommentResponse pcr = new PostCommentResponse();
		String r = execute(url,params, RequestType.USER);   			
	    pcr.parseJSON(r);
	    return pcr;
    }

    public PostCommentResponse postNewGroupImageCommentResponse(String commentT, long groupId, long imageid, long commentId) throws APIException {
	    // A reply differs from a new comment only by the parent comment id in the path.
	    String url = BASE_URL + "groups/" + groupId + "/images/" + imageid + "/comments/" + commentId + ".json" + API_KEY_ADDITION;	    	
	    Map<String, Object> params = new HashMap<String, Object>();    	
	    params.put("text", convertNewLineForComments(commentT));
	    PostCommentResponse pcr = new PostCommentResponse();
		String r = execute(url,params, RequestType.USER);    			
	    pcr.parseJSON(r);
	    return pcr;
    }

    public PostCommentResponse postNewUserImageCommentResponse(String commentT, long userId, long imageid, long commentId) throws APIException {
	    String url = BASE_URL + "users/" + userId + "/images/" + imageid + "/comments/" + commentId + ".json" + API_KEY_ADDITION;	    	
	    Map<String, Object> params = new HashMap<String, Object>();    	
	    params.put("text", convertNewLineForComments(commentT));
	    PostCommentResponse pcr = new PostCommentResponse();
		String r = execute(url,params, RequestType.USER);    			
	    pcr.parseJSON(r);
	    return pcr;
    }

    public SignupResponse signupForAccount(String username, String password, String email) throws APIException {		    
	    // Signup sends anonymous=1 and uses ANONYMOUS, since no stored credentials exist yet.
	    String url = BASE_URL + "signup.json" + API_KEY_ADDITION + "&anonymous=1";
	    Map<String, Object> params = new HashMap<String, Object>();    	
	    params.put("username", username);
	    params.put("password", password);
	    params.put("email", email);
	    SignupResponse sr = new SignupResponse();
		String r = execute(url, params, RequestType.ANONYMOUS);    			
	    // The chosen username and password are given to the parser along with the reply.
	    sr.parseJSON(r, username, password);
	    return sr;
    }

    public ImageUploadResponse uploadImageToMe(String title, File image, CustomMultiPartEntity.ProgressListener listener, Date d) throws APIException{		    
    	
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(d);
    	
	    // Calendar months start at zero, hence the +1; a date in March yields 2 and is sent as 3,
	    // and neither month nor day is zero-padded.
	    String url = BASE_URL + "users/" + PreferencesStorage.getUserId() + "/images/dates/" 
	    		+ (cal.get(Calendar.YEAR)) 
	    		+ "/" + (cal.get(Calendar.MONTH) + 1) 
	    		+ "/" + cal.get(Calendar.DAY_OF_MONTH) + ".json"
	    		+ API_KEY_ADDITION;
    	
		FileBody body = new FileBody(image);
		StringBody text;
		try {
			// The title is sent as UTF-8 after its newlines are replaced with <br />.
			text = new StringBody(convertNewLineForImageUpload(title), Charset.forName("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			// UnsupportedEncodingException is rethrown as APIException, so callers only handle one
			// exception type.
			throw new APIException("Unsupported encoding");
		}
		
		// The listener is handed to the multipart entity so it can report upload progress.
		CustomMultiPartEntity reqEntity = new CustomMultiPartEntity(listener);   
    	reqEntity.addPart("text", text);
    	reqEntity.addPart("image", body);
    	Map<String, Object> params = new HashMap<String, Object>();
    	// AQuery sends the object stored under "%entity" as the POST body itself, so the text and
    	// image parts go as multipart data, not as form fields.
    	params.put("%entity", reqEntity);
    	ImageUploadResponse iur = new ImageUploadResponse();
		String r = execute(url, params, RequestType.USER);
	    iur.parseJSON(r);
	    return iur;
    }

    public void getMySettings() throws APIException {
	    // Fetches the settings document with the stored credentials and passes it to
	    // SettingsResponse for parsing.
	    String url = BASE_URL + "gcm_register.json" + API_KEY_ADDITION;   	
	    SettingsResponse sr = new SettingsResponse();
		String r = execute(url,null, RequestType.USER);     			
	    sr.parseJSON(r);
    }
    
    public boolean updateSettings(boolean tryRegister, boolean soundEnabled, boolean messages, boolean comments, boolean images) throws APIException {
	    String url = BASE_URL + "users/" + PreferencesStorage.getUserId() + "/gcm_register.json" + API_KEY_ADDITION;
	    Map<String, Object> params = new HashMap<String, Object>();    	
	    params.put("appversion", PreferencesStorage.getAppVersion());
	    params.put("devicetoken", PreferencesStorage.getRegistrationId());
	    params.put("devicename", android.os.Build.PRODUCT);
	    params.put("devicemodel", android.os.Build.MODEL);
	    params.put("deviceversion", android.os.Build.VERSION.RELEASE);	    
	    // tryRegister gates every switch: when it is false, all five are sent as "disabled"; with
	    // tryRegister true and soundEnabled false, pushalert is "enabled" but pushsound is
	    // "disabled".
	    params.put("pushalert", tryRegister ? YES : NO);
	    params.put("pushsound", tryRegister && soundEnabled ? YES : NO);
	    params.put("push_messages", tryRegister && messages ? YES : NO);
	    params.put("push_comments", tryRegister && comments ? YES : NO);
	    params.put("push_newimages", tryRegister && images ? YES : NO);
	    
	    // Network and HTTP failures still throw from execute; only the reply body is checked
	    // below.
	    String r = execute(url,params, RequestType.USER);    			
	    try {
	    	JSONObject json = new JSONObject(r);	    	
	    	int success= json.getInt("success");
	    	// Returns true only when the reply has an integer success field greater than zero.
	    	return success > 0;
	    } catch(Throwable t){}
	    // Reached when the reply is not JSON, lacks success, or success is not an integer.
	    return false;
    }
    
    /**
     * Replaces newlines with <br /> in texts for image uploads
     */
    public static String convertNewLineForImageUpload(String s) {
    	// replaceAll reads its first argument as a regex, and a lone newline matches each line
    	// feed; "a\nb" becomes "a<br />b", while any "\r" is left in place.
    	return s.replaceAll("\n", "<br />");
    }
    
    /**
     * Keeps newlines as \n in comment and message texts
     */
    public static String convertNewLineForComments(String s) {
    	return s.replaceAll("\n", "\n");
    }
    
    /**
     * Runs one request synchronously and returns the body as text, or throws APIException when
     * AQuery yields no result.
     */
    public String execute(String url, Map<String, Object> params, RequestType type) throws APIException {
    	
		AjaxCallback<String> cb = new AjaxCallback<String>();

		if (params != null) {
			// Params are only attached when given, and AQuery sends a request with params as a
			// POST and one without as a GET.
			cb.params(params);
		}
		
		// The network limit and timeout are static AQuery settings, the same for every call; the
		// static timeout also bounds how long sync waits, so it is the longest one.
		AjaxCallback.setNetworkLimit(25);
		AjaxCallback.setTimeout(120000);
		// Asking for String.class makes the result the raw body text, which the callers then parse
		// as JSON.
		cb.url(url).type(String.class);
		
		if (params != null) {
			// Requests with params, including uploads, get 120 seconds, while plain fetches get
			// 30.
			cb.timeout(120000);
		} else {
			cb.timeout(30000);
		}
		
	
		if (type == RequestType.USER) {
			// Credentials are read from PreferencesStorage on every call, so a changed login takes
			// effect on the next request.
			BasicHandle handle = new BasicHandle(
					PreferencesStorage.getUsername(),
					PreferencesStorage.getPassword());
			cb.auth(handle);
		}
		
		AQUtility.setDebug(true);
		
		// Blocks the calling thread until the request finishes or times out, and only then is
		// getResult filled in.
		aq.sync(cb);
		String r = cb.getResult();
		
		// A null result means failure. Positive codes are HTTP statuses, and the negative codes
		// are AQuery's own failure codes, mapped here to messages. Both 403 and AUTH_ERROR count as
		// not authorized.
		if (r == null) {
			int status = cb.getStatus().getCode();
			switch (status) {
			case 403:
			case AjaxStatus.AUTH_ERROR:
				throw new APIException("Not authorized");
			case 404:
				throw new APIException("Not found");
			case AjaxStatus.NETWORK_ERROR:
				throw new APIException("Could not connect to Dayviews");
			case AjaxStatus.TRANSFORM_ERROR:
				throw new APIException("Could not parse response from Dayviews");
			// Any other code, such as 500, gets this generic message.
			default:
				throw new APIException("Error occured when connecting with Dayviews");

			}
		} else {
			// A non-null body is returned even when it reports an error in its JSON; the response
			// classes decide what it means.
			return r;
		}
    }
}
