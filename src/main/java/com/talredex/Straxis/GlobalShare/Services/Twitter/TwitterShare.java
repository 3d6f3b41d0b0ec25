/*
 * Lets the user post a tweet whose text is prefilled from the ShareData extras in the launching
 * intent. onCreate builds the text and an OAuth service, then either restores a saved access token
 * from SharedPreferences and shows the compose view, or runs the OAuth login in a WebView. The
 * login callback is caught in the WebView client, exchanged for an access token on a background
 * thread, and saved for next time. A long resource URL is shortened by BitlyAsyncTask. The Tweet
 * button runs TwitterSubmitTask, and logout clears the saved login and restarts it. Each
 * background step shows DIALOG_PROGRESS first, and that step's completion dismisses it.
 */
package com.talredex.Straxis.GlobalShare.Services.Twitter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.talredex.Straxis.Common.Activity.BaseActivity;
import com.talredex.Straxis.GlobalShare.Model.ShareData;
import com.talredex.Straxis.GlobalShare.Services.Bitly.BitlyRestRequest;
import com.talredex.Straxis.R;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class TwitterShare extends BaseActivity  implements OnClickListener {
	private static final String TAG = "TwitterShare";
		
	/**
	 * Filled once in onCreate from the intent extras; read when building the text and by
	 * BitlyAsyncTask.
	 */
	private ShareData data;
	private WebView webView;
	  
	private EditText editTweet;
	/**
	 * Builds only the initial text; later edits exist only in editTweet.
	 */
	private StringBuilder message;
	
	// Auth
	static final String CALLBACK = "oauth://twitter";
	/**
	 * Built once in onCreate and used for the request token, the access token and signing each
	 * tweet.
	 */
	private OAuthService oauthService;
	/**
	 * Restored from preferences in onCreate or set by the login callback thread; nulled on logout.
	 */
	private Token accessToken;
    
    private static final int DIALOG_PROGRESS = 2;
    private static final int DIALOG_POST_ERROR = 4;
    private static final int DIALOG_LENGTH_MORE = 5;
    private static final int BITLY_MAX_LENGTH_CHECK = 13;
	public static final int DIALOG_POST_SUCCESS = 3;
	
	/**
	 * Written on the BitlyAsyncTask background thread and read in its onPostExecute on the UI
	 * thread.
	 */
	private String shortURL;
	private ViewSwitcher switcher;
    private TextView txtViewCharacterCount;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.globalshare_twitter_main);
		
		// Setting up the Switcher
		switcher = (ViewSwitcher) findViewById(R.id.layoutSwitcher);
		
		// Setting up the WebView
		this.webView = (WebView) this.findViewById(R.id.webView);
		this.webView.getSettings().setJavaScriptEnabled(true); // Explicitly Enable javascript
		
		txtViewCharacterCount = (TextView)findViewById(R.id.textViewCharacterCount);
		
		// Setting up the Buttons
	    this.findViewById(R.id.btnTweet).setOnClickListener(this);
	    
	    // Setting up the ShareData from the Extras
        this.data = new ShareData();
    	// Each setter runs only when its extra is present.
    	if(this.getIntent().hasExtra("ShareData.name")){
	  		this.data.setName(this.getIntent().getStringExtra("ShareData.name"));
	  	}
	  	if(this.getIntent().hasExtra("ShareData.urlResource")){
	  		this.data.setUrlResource(this.getIntent().getStringExtra("ShareData.urlResource"));
	  	}
	  	if(this.getIntent().hasExtra("ShareData.urlImgThumbnail")){
	  		this.data.setUrlImgThumbnail(this.getIntent().getStringExtra("ShareData.urlImgThumbnail"));
	  	}
	  	if(this.getIntent().hasExtra("ShareData.urlImgThumbnail")){
	  		this.data.setUrlImgThumbnail(this.getIntent().getStringExtra("ShareData.urlImgThumbnail"));
	  	}
	  	if(this.getIntent().hasExtra("ShareData.caption")){
	  		this.data.setCaption(this.getIntent().getStringExtra("ShareData.caption"));
	  	}
	  	if(this.getIntent().hasExtra("ShareData.description")){
	  		this.data.setDescription(this.getIntent().getStringExtra("ShareData.description"));
	  	}
	  	if(this.getIntent().hasExtra("ShareData.message")){
	  		this.data.setMessage(this.getIntent().getStringExtra("ShareData.message"));
	  	}
	  	if(this.getIntent().hasExtra("ShareData.twitterMessage")){
	  		this.data.setTwitterMessage(this.getIntent().getStringExtra("ShareData.twitterMessage"));
	  	}
	    
	    // Set up the message
	    this.editTweet = ((EditText)this.findViewById(R.id.editTweet));
        this.findViewById(R.id.textViewLogout).setOnClickListener(this);
        this.message = new StringBuilder();
        
        if(this.data.getTwitterMessage() != null)
        	message.append(this.data.getTwitterMessage());
        if(this.data.getUrlResource() != null)
        	this.message.append(this.message.length() > 0 ? " " : "").append(this.data.getUrlResource());
        
        Log.d(TAG, "Message "+message.toString());
        this.editTweet.setText(this.message.toString());
        this.txtViewCharacterCount.setText(editTweet.getText().toString().length()+"/140");
        this.txtViewCharacterCount.invalidate();
        
        this.editTweet.addTextChangedListener(new TextWatcher() {
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// s is the whole current text, so the counter shows its full length after every
		    	// edit.
		    	txtViewCharacterCount.setText(s.length()+"/140");
		    	txtViewCharacterCount.invalidate();
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    public void afterTextChanged(Editable s) {}
		});

	 
		// OAuth authentication
		this.oauthService = new ServiceBuilder()
				.provider(TwitterApi.class)
				.apiKey(getString(R.string.twitter_consumer_key))
				.apiSecret(getString(R.string.twitter_consumer_secret))
				.callback(CALLBACK)
				.build();
	 
		// The same preference file and keys are written by the login callback thread and reset by
		// logout.
		SharedPreferences pref = getSharedPreferences("u360prefs",
							Context.MODE_PRIVATE);
		boolean isTwitterAcessTokenAvailable = pref.getBoolean("Twitter_isAccessTokenAvailable", false);
		
		// The flag is set only together with the three token strings, so the token is rebuilt
		// without a login.
		if(isTwitterAcessTokenAvailable){
			showDialog(DIALOG_PROGRESS);
			String twitterToken = pref.getString("Twitter_token", "");
			String twitterSecret = pref.getString("Twitter_secret", "");
			String twitterRawResponse = pref.getString("Twitter_rawResponse", "");
			this.accessToken = new Token(twitterToken,twitterSecret,twitterRawResponse);
			
			webView.setVisibility(View.GONE);
			// Flips from the login page to the compose layout, the reverse of showPrevious in
			// logout.
			switcher.showNext();
			
			if(this.data.getUrlResource() != null && this.data.getUrlResource().length() >= BITLY_MAX_LENGTH_CHECK){
	    		BitlyAsyncTask bitlyTask = new BitlyAsyncTask();
	    		bitlyTask.execute();
	    	}else{
	    		// No shortening will run, so the progress dialog is closed here; otherwise
	    		// BitlyAsyncTask closes it.
	    		dismissDialog(DIALOG_PROGRESS);
	    	}
			
		}else{
			callUpWebView();
		}
		
	}

	/**
	 * Calls the webView for taking in the 
	 * user and password if the shared preferences doesnt have the
	 * accesstokens
	 */
	private void callUpWebView() {
		// The token request can't run on the UI thread; the login page is set up there once it is back
		new Thread() {
			// The request token is captured by the callback below, which needs the same token to
			// get the access token.
			public void run() {
				try {
		// Obtain the authorization URL
		final Token requestToken = oauthService.getRequestToken();
		final String authURL = oauthService.getAuthorizationUrl(requestToken);
		// WebView setup and loading must happen on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
		
		// Create the cookie Manager
		CookieSyncManager.createInstance(TwitterShare.this);
    	
    	webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                	// The callback URL starts with "oauth", matching CALLBACK, so the WebView
                	// never tries to load it and the verifier is read here instead.
                	if (url.startsWith("oauth")){
                		TwitterShare.this.webView.setVisibility(View.GONE);
    					switcher.showNext();
    					showDialog(DIALOG_PROGRESS);
                		
    				    // This is the call back
    				    // Extract the oauth_verifier
    					String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
    					if(verifier == null){
    						// Declined on the login page: there is nothing to post with
    						finish();
    						return true;
    					}
    					final Verifier v = new Verifier(verifier);
    					
    					// The access token request can't run on the UI thread either
    					new Thread() {
    						public void run() {
    					// Save this accesstoken for next time
    					accessToken = oauthService.getAccessToken(requestToken, v);
    					SharedPreferences pref = getSharedPreferences("u360prefs",
    							Context.MODE_PRIVATE);
    					SharedPreferences.Editor edit = pref.edit();
    					edit.putBoolean("Twitter_isAccessTokenAvailable", true);
    					edit.putString("Twitter_token", accessToken.getToken());
    					edit.putString("Twitter_secret", accessToken.getSecret());
    					edit.putString("Twitter_rawResponse", accessToken.getRawResponse());
    					// commit writes synchronously, so the token is stored before the UI
    					// continues.
    					edit.commit();
    					Log.d(TAG, "Access token saved");
    					// Starting the AsyncTask and dismissing the dialog are done back on the UI
    					// thread.
    					runOnUiThread(new Runnable() {
    						public void run() {
    					
    					// Shorten the URL with Bitly
    					if(TwitterShare.this.data.getUrlResource() != null && TwitterShare.this.data.getUrlResource().length() >= BITLY_MAX_LENGTH_CHECK){
    			    		BitlyAsyncTask bitlyTask = new BitlyAsyncTask();
    			    		bitlyTask.execute();
    			    	}else{
    			    		dismissDialog(DIALOG_PROGRESS);
    			    	}
    					
    					// Successful
    					CookieSyncManager.getInstance().sync();
    						}
    					});
    						}
    					}.start();
    					// Returning true marks the callback URL as handled.
    					return true;
    					
    				}else{
    					return super.shouldOverrideUrlLoading(view, url);
    				}
                }
	            
	            @Override
	            public void onPageStarted(WebView view, String url,	Bitmap favicon) {
	            	super.onPageStarted(view, url, favicon);
	            	// Every page start shows the progress dialog, and onPageFinished dismisses it.
	            	TwitterShare.this.showDialog(DIALOG_PROGRESS);
	            }
	            
	            @Override
	            public void onPageFinished(WebView view, String url) {
	            	super.onPageFinished(view, url);
	            	TwitterShare.this.dismissDialog(DIALOG_PROGRESS);
	            }
	            
                @Override
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	                super.onReceivedError(view, errorCode, description, failingUrl);
	                Log.d(TAG, "errorCode:"+errorCode+" "+description);
	                TwitterShare.this.dismissDialog(DIALOG_PROGRESS);
	                // DIALOG_NO_DATA is handled by the base class through onCreateDialog.
	                TwitterShare.this.showDialog(DIALOG_NO_DATA);
	            }
         });
    	
    	// The authorization page opens inside the WebView, so its callback reaches
    	// shouldOverrideUrlLoading.
    	webView.loadUrl(authURL);
			}
		});
				}catch(OAuthException e){
					// No answer, or one without a token: there is no login page to show
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(DIALOG_NO_DATA);
						}
					});
				}
			}
		}.start();
	}
	 
	/**
	 * showDialog calls this once per id; the Activity keeps the created dialog and shows it again
	 * on later calls.
	 */
	protected Dialog onCreateDialog(int id) 
	 {
			Dialog dialog = null;
			AlertDialog.Builder localBuilder = null;
			switch (id) 
			{			
				case DIALOG_NO_DATA:
					dialog = super.onCreateDialog(DIALOG_NO_DATA);
					break;
				case DIALOG_PROGRESS:			
					ProgressDialog localProgressDialog1 = new ProgressDialog(this);
					localProgressDialog1.setMessage("Please wait for a few moments");
					// Not cancelable, so the user cannot dismiss it while a background step still
					// needs it.
					localProgressDialog1.setCancelable(false);
					dialog = localProgressDialog1;
					break;
				case DIALOG_POST_SUCCESS:
					localBuilder = new AlertDialog.Builder(this);
					localBuilder.setMessage("Your message is successfully posted to twitter")
						  .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, int whichButton) {
						        dialog.dismiss();
						        // Ending the activity closes the share screen after a successful
						        // post.
						        finish();
						      }
					 });
					dialog = localBuilder.create();
					break;
				case DIALOG_POST_ERROR:
					localBuilder = new AlertDialog.Builder(this);
					localBuilder.setMessage("There was some error while submitting to Twitter, Please retry!")
						  .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, int whichButton) {
						        dialog.dismiss();
						      }
					 });
					dialog = localBuilder.create();
					break;
				case DIALOG_LENGTH_MORE:
					localBuilder = new AlertDialog.Builder(this);
					localBuilder.setMessage("Twitter only allows text upto 140 characters, Please reduce the length of the text!")
						  .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, int whichButton) {
						        dialog.dismiss();
						      }
					 });
					dialog = localBuilder.create();
					break;
			}
			return dialog;
	 }
    
    /**
     * Ends the activity; it is not called from within this class.
     */
    protected void onNoDataDialogOKClicked(){
    	this.finish();
    }
	
	/**
	 * Asynchronous Task to Share something on Twitter
	 *
	 */
	public class TwitterSubmitTask extends AsyncTask<Void, Void, Boolean>{
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false if any step throws, so a failed send is reported like a rejected one.
			boolean success = false;
			try {
				 OAuthRequest req = new OAuthRequest(Verb.POST, "http://api.twitter.com/1/statuses/update.json");
	   	         // The status is the current text of the edit box, not the initial message.
	   	         req.addBodyParameter("status", editTweet.getText().toString());
	   	         req.addBodyParameter("source", TwitterShare.this.getString(R.string.app_name));
	   	         oauthService.signRequest(accessToken, req);
		         // Success comes from the HTTP response status returned by the signed request.
		         success = req.send().isSuccessful();
			}catch(Exception e){
				
			}
			return success;
		}
		
		protected void onPostExecute(Boolean result){
			// Closes the dialog shown in onClick before the result dialog appears.
			dismissDialog(DIALOG_PROGRESS);
			if(result){
				showDialog(DIALOG_POST_SUCCESS);
			}else{
				// A failed post shows the base class's no-data dialog.
				showDialog(DIALOG_NO_DATA);
			}
		}
	}

	public class BitlyAsyncTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean success = false;
			try{
				BitlyRestRequest bitlyAndroid  = new BitlyRestRequest(
						getString(R.string.bit_ly_userlogin),
				        getString(R.string.bit_ly_consumer_key));
				TwitterShare.this.shortURL = bitlyAndroid.getShortUrl(TwitterShare.this.data.getUrlResource());
				// A null short URL is treated like a thrown error, so success stays false.
				if(TwitterShare.this.shortURL==null)
					throw new Exception("Bit.ly returned Bad");
				success = true;
			}catch(Exception e){
				
			}
			return success;
		}
		
		protected void onPostExecute(Boolean result){
			dismissDialog(DIALOG_PROGRESS);
			if(result){
				String twitterMessage = TwitterShare.this.data.getTwitterMessage();
				// Replaces the edit box text: "Look" plus the short URL gives "Look " followed by
				// it, and the text watcher updates the counter.
				editTweet.setText((twitterMessage != null ? twitterMessage + " " : "") + TwitterShare.this.shortURL);
		        editTweet.invalidate();
		        txtViewCharacterCount.invalidate();
			}else{
				Log.d(TAG, "errorCode: bitly "+result);
				// On failure the long URL stays in the text.
				showDialog(DIALOG_NO_DATA);
			}
		}
	}
	 
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnTweet){
			// Exactly 140 characters still posts; 141 shows the length dialog.
			if(editTweet.getText().toString().length()>140)
				showDialog(DIALOG_LENGTH_MORE);
			else{
				showDialog(DIALOG_PROGRESS);
				TwitterSubmitTask twitterTask = new TwitterSubmitTask();
				twitterTask.execute();
			}
		}else if(v.getId() == R.id.textViewLogout){
			// The cookie manager is used after the sync manager instance is created; removing
			// cookies makes the login page ask for credentials again.
			CookieSyncManager.createInstance(this);
	        CookieManager cookieManager = CookieManager.getInstance();  
	        cookieManager.removeAllCookie();
	        this.accessToken = null;
	        
			SharedPreferences pref = getSharedPreferences("u360prefs",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			// Only the flag is reset; onCreate ignores the stored token strings while it is false.
			edit.putBoolean("Twitter_isAccessTokenAvailable", false);
			edit.commit();
			
			switcher.showPrevious();
			webView.setVisibility(View.VISIBLE);
			// Starts a fresh login with a new request token.
			callUpWebView();
		}
	}
	 
}
