/*
 * Shows one diary entry (title, memo, date, image and mark) and lets the user edit it, delete it,
 * or share it to Facebook and Twitter. onCreate reads the serialized entry and date from the
 * launching intent, fills the views, wires the buttons and restores the Facebook pending action
 * and the Twitter login flag. Facebook posts go through requestPendingAction, which records the
 * wanted action in pendingAction and either runs it through runPendingAction or first asks for
 * publish permission; onSaveInstanceState keeps that action across recreation. Twitter login runs
 * startTwitterLogin, then WebViewActivity with request code 100, then onActivityResult, which
 * swaps the verifier for an access token and stores it with saveTwitterToken. Edit results,
 * request code 111, are passed back to the caller as calendar navigation extras.
 */
package com.prisania.t_calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class BlogDetailAct extends Activity implements View.OnClickListener {
	/**
	 * Entry on screen, taken from the "blog" extra in onCreate; every posting, edit and delete
	 * path reads it.
	 */
	DiaryEntry diary;
	/**
	 * Date from the "date" extra; used for the date label and passed on to BlogRegAct unchanged.
	 */
	private Date date;
	private Dialog alertDialog;
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	/**
	 * Both flags are set in onCreate from ShareDialog.canShow and are read only by
	 * requestPendingAction when there is no Facebook access token.
	 */
	private boolean canShowLinkDialog;
	private boolean canShowPhotoDialog;
	ProgressDialog postDialog;
	ProgressDialog waitDialog;
	Context context;
	private AdSelector adHelper;
	private long diaryId;
	private Button feedButton;
	static final String[] PUBLISH_PERMISSIONS = {"publish_stream"};

	boolean facebookLoggedIn = false;
	private String errorTag = "error";
	
	/**
	 * Static, so a later instance of this activity still sees the client and request token made by
	 * startTwitterLogin; both Twitter token exchanges need them to be set earlier in the same
	 * process.
	 */
	private static Twitter twitter;
	private static RequestToken requestToken;
	
	boolean twitterLoggedIn = false;
	
	// Shared Preferences
	static SharedPreferences twitterPrefs;

	/**
	 * These four are filled from string resources by loadTwitterStrings at the start of onCreate.
	 */
	String twitterConsumerKey = null;
	String twitterConsumerSecret = null;
	private String twitterCallbackUrl = null;
	private String twitterVerifierParam = null;
	private Button twitterButton;
	
    /**
     * Facebook action waiting for login or permission; NONE means nothing is queued.
     */
    LoginState pendingAction = LoginState.NONE;
    /**
     * Key under which pendingAction's enum name is kept in the saved-instance Bundle.
     */
    private final String PENDING_ACTION_KEY = "com.prisania.t_calendar.BlogDetailAct:PendingAction";
    
    /**
     * With an access token, the action is stored, then run at once if the token holds
     * publish_actions, or else a publish-permission login starts and its result comes back through
     * callbackManager in onActivityResult. Without a token, the action runs directly only when
     * canShowDialog is true; if it is false, nothing happens and pendingAction keeps its old
     * value.
     */
    private void requestPendingAction(LoginState action, boolean canShowDialog){
    	if(AccessToken.getCurrentAccessToken() != null){
    		pendingAction = action;
    		if(hasPublishPermission()){
    			runPendingAction();
    		} else {
    			LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
    		}
    	} else if (canShowDialog){
    		pendingAction = action;
    		runPendingAction();
    	}
    }

	/**
	 * Keeps the dialog in alertDialog; the OK listener only hides its own button, and the standard
	 * AlertDialog button handling then closes the dialog.
	 */
	void showAlert(String message) {
		alertDialog = new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((AlertDialog)dialog).getButton(which).setVisibility(View.INVISIBLE);
						
					}
				}).create();
		alertDialog.show();
	}
	
	/**
	 * Looks up the user with a network call to get a display name, then writes token, secret, flag
	 * and name in a single synchronous commit. On TwitterException nothing is written, so the next
	 * launch still treats Twitter as logged out.
	 */
	private void saveTwitterToken(twitter4j.auth.AccessToken accessToken){
		long userId = accessToken.getUserId();
		
		try {
			User user = twitter.showUser(userId);
			String userName = user.getName();
			SharedPreferences.Editor editor = twitterPrefs.edit();
			editor.putString("oauth_token", accessToken.getToken());
			editor.putString("oauth_token_secret", accessToken.getTokenSecret());
			editor.putBoolean("is_twitter_loggedin", true);
			editor.putString("twitter_user_name", userName);
			editor.commit();
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * pendingAction is reset before dispatch, so a second call, for example from a later login
	 * callback, finds NONE and does not post the same thing again.
	 */
	final void runPendingAction(){
		LoginState askedAction = pendingAction;
		pendingAction = LoginState.NONE;
		switch (askedAction){
		case POST_PHOTO:
			postPhoto();
			break;
		case POST_STATUS_UPDATE:
			postToFeed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Same test as in onCreate: the button label and facebookLoggedIn both follow whether a
	 * current access token exists.
	 */
	final void updateFacebookButton(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean enableButtons = (accessToken != null);
		if (enableButtons == true){
			facebookLoggedIn = true;
			feedButton.setText("Post to feed");
		} else {
			facebookLoggedIn = false;
			feedButton.setText("Login Facebook");
		}
	};
    /**
     * Shows the Open Graph share dialog built from the entry's title and memo, and prepares a
     * me/feed Graph request whose result would go to requestCallback.
     */
    private void postToFeed(){
    	Profile profile = Profile.getCurrentProfile();

    	ShareLinkContent linkContent = new ShareLinkContent.Builder()
    	.setContentTitle(diary.getTitle())
    	.setContentDescription(diary.getMemo())
    	.setContentUrl(Uri.parse("http://diary-app.example/"))
    	.build();    	
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
        .putString("og:type", "t-calendar:diary_share")
        .putString("og:title", diary.getTitle())
 		.putString("og:description", diary.getMemo())
 		.putString("og:user_generated","true")
        .build();
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
        .setActionType("t-calendar:diary")
        .putObject( "diary_share", object)
        .build();
        
    	ShareDialog.show(this,new ShareOpenGraphContent.Builder()
        .setPreviewPropertyName("diary_share")
        .setAction(action)
        .build());
    	
    	GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(),
				"me/feed",null, requestCallback);
		Bundle parameters = request.getParameters();
		// Title and memo are joined by a newline, e.g. "Trip" and "Beach" give "Trip\nBeach".
		parameters.putString("message", diary.getTitle() + "\n" + diary.getMemo());
		request.setParameters(parameters);
    };
    
    /**
     * Reads the image file at the entry's path into memory and posts it to me/photos
     * asynchronously with a fixed caption, with results going to requestCallback; it also decodes
     * the file to a Bitmap for an Open Graph photo object.
     */
    final void postPhoto() {
		byte[] data = null;

	    File image = new File(diary.getImagePath());
	    
	 // Load in an image
		BitmapFactory.Options options = new BitmapFactory.Options();

		// decodeFile returns null when the file cannot be decoded, so the share photo would then
		// carry a null bitmap.
		Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
	    
	    try{
	    	FileInputStream in = new FileInputStream(image);
	        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	        int nRead;
	        byte[] buff = new byte[1024];
	        	// read returns -1 at end of stream; a 2500-byte file is copied as 1024, 1024 and
	        	// 452 bytes.
	        	while ((nRead = in.read(buff)) != -1) {
	        		buffer.write(buff, 0, nRead);
	        		System.out.println("read " + nRead + " bytes,");
	        	}
	        in.close();
	        data = buffer.toByteArray();
	    } catch (IOException e){
	        Log.d("error", "error");
	    }
	    
	    GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/photos", null, requestCallback);
	    Bundle parameters = request.getParameters();
	    parameters.putByteArray("picture", data);
	    parameters.putString("caption", "my picture");
	    request.setParameters(parameters);
	    request.executeAsync();	    
	    
        //share
        SharePhoto photo = new SharePhoto.Builder()
        .setBitmap(bitmap)
        .setUserGenerated(true)
        .build();
        
        ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
        .putString("og:type", "t-calendar:diary_share")
        .putString("og:title", diary.getTitle() + "\n" + diary.getMemo())
        .putPhoto("og:image", photo)
        .build();

        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
        .setActionType("t-calendar:diary")
        .putObject( "diary_share", object)
        .build();
        
    	ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
        .setPreviewPropertyName("diary_share")
        .setAction(action)
        .build();
    	
    };
	/**
	 * True only when a token exists and its granted permissions include publish_actions.
	 */
	private boolean hasPublishPermission(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null
				&& accessToken.getPermissions().contains("publish_actions");
	}
		
	/**
	 * Created at field init with this activity; shareCallback is registered on shareDialog in
	 * onCreate, and requestCallback receives both Graph post results.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookShareCallback(this);
	private GraphRequest.Callback requestCallback = new FacebookRequestCallback(this);

	/**
	 * Must run before startTwitterLogin and before the callback-URI check in onCreate, which both
	 * read these fields.
	 */
	private void loadTwitterStrings() {
		twitterConsumerKey = getString(R.string.twitter_consumer_key);
		twitterConsumerSecret = getString(R.string.twitter_consumer_secret);
		twitterCallbackUrl = getString(R.string.twitter_callback);
		twitterVerifierParam = getString(R.string.twitter_oauth_verifier);
	}
	
	/**
	 * Does nothing when the preferences already mark Twitter as logged in. Otherwise it builds a
	 * new client from the consumer key and secret, fetches a request token bound to the callback
	 * URL on the calling thread, and opens its authentication URL in WebViewActivity for result
	 * code 100. On TwitterException only the stack trace is printed and no screen opens.
	 */
	final void startTwitterLogin(){
		// Check if already logged in
		if (!twitterPrefs.getBoolean("is_twitter_loggedin", false)) {

			/**
			 * Creating configurationBuilder object used to pass
			 * OAuth Consumer Key and OAuth Consumer Secret
			 */
			ConfigurationBuilder builder = new ConfigurationBuilder();

			/**
			 * Setting OAuth Consumer Key and OAuth Consumer Secret builder
			 * object
			 */
			builder.setOAuthConsumerKey(twitterConsumerKey);
			builder.setOAuthConsumerSecret(twitterConsumerSecret);

			/**
			 * Building configuration with builder Configuration object will
			 * contain consumer information
			 */
			Configuration configuration = builder.build();

			/**
			 * Create instance of TwitterFactory object using configuration
			 * object we have created above
			 */
			TwitterFactory factory = new TwitterFactory(configuration);

			/**
			 * Creating twitter object from factory
			 */
			twitter = factory.getInstance();

			try {
				/**
				 * Getting RequestToken using Twitter object
				 */
				requestToken = twitter
						.getOAuthRequestToken(twitterCallbackUrl);

				/**
				 * Create a new Intent to load Twitter Login screen Loading it
				 * from Webview
				 */
				final Intent intent = new Intent(BlogDetailAct.this,
						WebViewActivity.class);

				/**
				 * Adding Authentication URL as extra to the intent
				 */
				intent.putExtra(WebViewActivity.extraUrlKey,
						requestToken.getAuthenticationURL());

				/**
				 * Started for result so that the login is completed in the
				 * onActivityResult method.
				 */
				BlogDetailAct.this.startActivityForResult(intent, 100);

			} catch (TwitterException e) {
				e.printStackTrace();
			}

		} 
	}
	
	/**
	 * A photo post is chosen only when the image path is non-null and non-empty; a path of ""
	 * takes the status-update branch with the link-dialog flag.
	 */
	private void onClickPostStatusUpdate() {
        postDialog = new ProgressDialog(this);
        postDialog.setMessage("Posting to facebook...");
        postDialog.setIndeterminate(false);
        postDialog.setCancelable(false);
        if ((diary.getImagePath() != null) && (!diary.getImagePath().isEmpty())){
        	requestPendingAction(LoginState.POST_PHOTO, canShowPhotoDialog);
        }else{
        	requestPendingAction(LoginState.POST_STATUS_UPDATE, canShowLinkDialog);
        }
    }
	
	/**
	 * getYear counts from 1900, so 1900 is added back; the month stays zero-based as Date returns
	 * it, and the caller receives refresh=1 so it reloads the calendar at the entry's day.
	 */
	void finishWithResult() {
		Intent in = new Intent();
		in.putExtra("toCalendar", 1);
		in.putExtra("refresh", 1);
		in.putExtra("toYear", diary.getDate().getYear() + 1900);
		in.putExtra("toMonth", diary.getDate().getMonth());
		in.putExtra("toDate", diary.getDate().getDate());
		setResult(RESULT_OK, in);
		BlogDetailAct.this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 is the Twitter login screen. Success returns early and skips callbackManager;
		// on any exception control falls through to callbackManager below.
		if ((resultCode == RESULT_OK) && (100 == requestCode)) {
			// An OK result is assumed to carry extras holding the verifier under
			// twitterVerifierParam.
			String verifier = data.getExtras().getString(twitterVerifierParam);
			try {
				// Get the access token
				twitter4j.auth.AccessToken accessToken = twitter.getOAuthAccessToken(
						requestToken, verifier);
				
				long userId = accessToken.getUserId();
				
				twitter.showUser(userId);
				
				twitterButton.setText("Post to twitter");
				twitterLoggedIn = true;
				saveTwitterToken(accessToken);
				return;

			} catch (Exception e) {
				Log.e("Twitter Login Failed", String.valueOf(e.getMessage()));
			}
		}else if ((resultCode == RESULT_OK)){
			Bundle bundle = data.getExtras();
			
			int iFromCalendar = bundle.getInt("toCalendar", 0);
			Date today = new Date();
			int iYear = bundle.getInt("toYear", today.getYear() + 1900);
			int iMonth = bundle.getInt("toMonth", today.getMonth());
			int iDate = bundle.getInt("toDate", today.getDate());
			int iRefresh = bundle.getInt("refresh", 0);

			if (iFromCalendar == 1) {
				Intent in = new Intent();
				in.putExtra("toCalendar", 1);
				in.putExtra("toYear", iYear);
				in.putExtra("toMonth", iMonth);
				in.putExtra("toDate", iDate);
				in.putExtra("refresh", iRefresh);
				setResult(RESULT_OK, in);
				finish();
			}
		}
		// Facebook login and share results reach their registered callbacks only through this
		// call.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		// Back and save both just finish without setting a result.
		switch (v.getId()) {
		case R.id.back_button:
		case R.id.save_button:
			finish();
			break;
			
		case R.id.update_button:
			Intent updateIntent = new Intent(this, BlogRegAct.class);
			// op 2 opens the editor on this entry; its result arrives as code 111 and is handled
			// by the generic OK branch in onActivityResult.
			updateIntent.putExtra("op", 2);
			updateIntent.putExtra("blog", diary);
			updateIntent.putExtra("date", date);
			startActivityForResult(updateIntent, 111);
			break;


		case R.id.delete_button:

			// Id 5 is the delete confirmation built in onCreateDialog.
			showDialog(5);
			break;
		default:
			break;
		}
	}

	/**
	 * Twitter strings and the Facebook callbacks are set up before super.onCreate, and
	 * pendingAction is restored from the saved Bundle so an action queued before recreation can
	 * still run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		loadTwitterStrings();
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookPostLoginCallback(this));
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, shareCallback);

		if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_KEY);
            pendingAction = LoginState.fromKey(name);
        }
		super.onCreate(savedInstanceState);
        // Cached for requestPendingAction's no-token branch.
        canShowLinkDialog = ShareDialog.canShow(ShareLinkContent.class);
        canShowPhotoDialog = ShareDialog.canShow(SharePhotoContent.class);
        
		// permitAll stops StrictMode from flagging the network calls that this activity makes on
		// the main thread, such as the Twitter token exchanges.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		AlarmSettings.loadSettings(this);

		setContentView(R.layout.activity_blog_detail);

		context = this;
        Bundle extras = getIntent().getExtras();

		// Extras must be present, with "blog" holding a DiaryEntry and "date" a Date.
		diary = (DiaryEntry)extras.getSerializable("blog");
		date  = (Date)extras.getSerializable("date");

		ImageView albumImageView = (ImageView)findViewById(R.id.note_icon);
		ImageView markImageView = (ImageView)findViewById(R.id.text_icon);
		// diary title text view
		TextView calendarTitleTextView = (TextView)findViewById(R.id.calender_title);
		TextView txtMemo = (TextView) findViewById(R.id.textMemo);

		Marks marks = new Marks(this);

        TextView txtNoteDate = (TextView)findViewById(R.id.txtNoteDate);
        txtNoteDate.setText(DateFormats.formatDateTime(date.getTime()));

		calendarTitleTextView.setText(diary.getTitle());

		txtMemo.setText(diary.getMemo());
		diaryId = diary.getId();
		// Only a null path shows the warning drawable; any other path, including an empty one,
		// goes to ImageUtil.
		if (diary.getImagePath() != null) {
			ImageUtil.showImage(diary.getImagePath(), albumImageView);
		} else {
			albumImageView.setImageResource(R.drawable.image_warning_delete);
		}
		markImageView.setImageResource(marks.getMarkResource(diary.getMark()));

		findViewById(R.id.update_button).setOnClickListener(this);
		findViewById(R.id.save_button).setOnClickListener(this);
		findViewById(R.id.delete_button).setOnClickListener(this);
		
		findViewById(R.id.back_button).setVisibility(View.VISIBLE);
		findViewById(R.id.back_button).setOnClickListener(this);

		feedButton = (Button)findViewById(R.id.fb_feed);

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		boolean enableButtons = (accessToken != null);
		if (enableButtons == false){
			feedButton.setText("Login Facebook");
			facebookLoggedIn = false;
		} else {
			feedButton.setText("Post to feed");
			facebookLoggedIn = true;
		}

		waitDialog = new ProgressDialog(this);
        waitDialog.setMessage("Please wait...");
        waitDialog.setCancelable(true);

        // When logged in, it constructs a BlogDetailTask and then starts the post; otherwise it
        // starts a read-permission login whose result comes back through callbackManager.
        feedButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
            	if(facebookLoggedIn == true){
            		new BlogDetailTask(BlogDetailAct.this);	
            		onClickPostStatusUpdate();
            	} else {
            		LoginManager.getInstance().logInWithReadPermissions(BlogDetailAct.this, Arrays.asList("public_profile", "email"));
            	}
			}});
        
		twitterButton = (Button)findViewById(R.id.post_to_twitter);
        twitterButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
            	if(twitterLoggedIn == true){
            		// The whole tweet is one string, title and memo joined by a newline.
            		new TwitterPostTask(BlogDetailAct.this).execute(new String[] {diary.getTitle() + "\n" + diary.getMemo() });
            	} else {
            		startTwitterLogin();
            	}
			}});

		// Shared Preferences
		twitterPrefs = getSharedPreferences(
				"sample_twitter_pref", MODE_PRIVATE);

		// The stored flag decides the button label. When it is unset, this launch may be the
		// Twitter callback, identified by a data URI that starts with the callback URL.
		if (!twitterPrefs.getBoolean("is_twitter_loggedin", false)) {
			twitterButton.setText("Login twitter");
			twitterLoggedIn = false;
			/**
			 * Check if callback has been called
			 */
			Uri uri = this.getIntent().getData();

			/**
			 * Checking if this is a callback url: the returned url starts
			 * with the callback url which was set to twitter while
			 * generating the request token
			 */
			if (uri != null && uri.toString().startsWith(twitterCallbackUrl)) {
				/**
				 * Getting the oAuth Verifier token from the url
				 */
				String verifier = uri
						.getQueryParameter(twitterVerifierParam);

				// The verifier from the URI is exchanged using the static client and request
				// token, so this succeeds only if startTwitterLogin ran earlier in this process;
				// any failure is only logged and leaves the button in its login state.
				try {
					/**
					 * Getting AccessToken from twitter using verifier
					 */
					twitter4j.auth.AccessToken twitterAccessToken = twitter.getOAuthAccessToken(
							requestToken, verifier);

					long userId = twitterAccessToken.getUserId();
					
					User user = twitter.showUser(userId);
					
					String userName = user.getName();
					
					twitterButton.setText("Post to twitter");
					twitterLoggedIn = true;
					saveTwitterToken(twitterAccessToken);

				} catch (Exception e) {

					Log.e("Failed to login Twitter!!", String.valueOf(e.getMessage()));
				}

			}	
		} else {
			twitterButton.setText("Post to twitter");
			twitterLoggedIn = true;
		}

		adHelper = new AdSelector(this);
		adHelper.layoutAds(this);
	}

	/**
	 * Id 5 builds the delete confirmation and id 7 the floating "removed" notice; any other id
	 * returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
			case 5:
				dialog = new AlertDialog.Builder(context)
						.setIcon(R.drawable.round_info_button)
						.setTitle(R.string.confirm_delete_title)
						.setMessage(R.string.confirm_delete_message)
						.setPositiveButton(R.string.delete_button,
								new DialogInterface.OnClickListener() {
						
									public void onClick(DialogInterface dialog,
											int which) {
										// The confirmation is closed and the notice shown before
										// the entry is deleted, and finishWithResult then sends
										// the caller back to the entry's date with a refresh.
										dialog.cancel();
										showDialog(7);
										
										CalendarDao caldao = new CalendarDao(context);
										caldao.deleteDetails(diary);

										finishWithResult();
										}
								}).setNegativeButton(R.string.cancel_button,
								new DialogInterface.OnClickListener() {
						
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										}
								}).create();
				break;
				
			case 7:
			    // dialog style resource
			    dialog = new Dialog(BlogDetailAct.this, R.style.InfoDialog);
			    dialog.setContentView(R.layout.removed_floating_info);
			    // Cancelling the notice is handled by DialogCancelListener, which receives this
			    // activity.
			    dialog.setOnCancelListener(new DialogCancelListener(this));
				
			    break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adHelper is null when onCreate stopped before creating it, so the check avoids touching
		// it then.
		if(adHelper!=null){
		    adHelper.loadAds();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Call the 'deactivateApp' method to log an app event for use in
		// analytics and advertising reporting.
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Index 0 of the theme array is the header background and index 3 the text color applied
		// to three views.
		int[] themeResources = ThemeManager.getThemeResources(this);
        findViewById(R.id.header).setBackgroundResource(themeResources[0]);
        ((TextView)findViewById(R.id.txtNoteDate)).setTextColor(getResources().getColor(themeResources[3]));
        ((TextView)findViewById(R.id.calender_title)).setTextColor(getResources().getColor(themeResources[3]));
        ((Button)findViewById(R.id.back_button)).setTextColor(getResources().getColor(themeResources[3]));
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The enum name is saved, and onCreate turns it back into a LoginState with fromKey.
        outState.putString(PENDING_ACTION_KEY, pendingAction.name());
    }	
}
