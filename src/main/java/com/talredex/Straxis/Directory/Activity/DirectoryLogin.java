/*
 * Shows a username and password form for the directory and posts the credentials, with a device
 * identifier, to a login feed URL. On create, if a username is already stored in the "u360prefs"
 * preferences, it skips the form and opens Directory; any stored directory password is removed on
 * every create. Submitting starts an AsyncRequestTask, and that task's callback to onDataReceived
 * or onDataReceiveError decides the outcome. A response of "1" saves the username and hands both
 * credentials to Directory as extras.
 */
package com.talredex.Straxis.Directory.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FeedDownloader.AsyncRequestTask;
import com.talredex.Straxis.FeedDownloader.OnDataReceivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DeviceUuidFactory;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DirectoryLogin extends BaseFrameActivity implements OnDataReceivedListener {
	
	
	private EditText editTextPassword = null;
	private EditText editTextUsername = null;
    private String password = null;	
    private String username = null;
	private SharedPreferences prefsLoginDetails;
	private ImageView submitButton;
	private String deviceUUID;
	private AsyncRequestTask asyncRequestTask;
	private TextView tvLoginMesage;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentPane(R.layout.common_login_main);
		
		setActivityTitle("Login");
		
		submitButton =(ImageView) findViewById(R.id.submit);
		
		// Computed once here and sent as the ClientId field of every login post.
		deviceUUID = new DeviceUuidFactory(this).getDeviceUuid().toString();
		
		prefsLoginDetails = this.getSharedPreferences("u360prefs",MODE_PRIVATE);
		
		// "Null" is the sentinel for no saved login. The check below ignores case, so a saved
		// username of "null" also counts as logged out.
		username = prefsLoginDetails.getString("directory_username", "Null");
		prefsLoginDetails.edit().remove("directory_password").commit();
		
		// finish() does not return from onCreate, so the views and listeners below are still set
		// up before the activity closes.
		if(!username.equalsIgnoreCase("Null")){
			Intent intent = new Intent(DirectoryLogin.this, Directory.class);
			startActivity(intent);
			finish();
		}
		
		editTextPassword = (EditText)findViewById(R.id.password);
        editTextPassword.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
                if (actionId == 0) {
					editTextPassword.clearFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0); 
                    // identifier has id 0  when Enter is pressed.
                	submitButton.requestFocus();
                	// Returning true consumes the Enter action, so the editor does no default
                	// handling of its own.
                	handled = true;
                }
                return handled;
			}
		});
		
        editTextUsername = (EditText)findViewById(R.id.username);
		
		editTextUsername.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
                // Enter in the username field moves focus on to the password field instead of
                // submitting.
                if (actionId == 0) {
                	editTextUsername.clearFocus();
                	editTextPassword.requestFocus();
                	handled = true;
                }
                return handled;
			}
		});
		
		// Keeps the soft keyboard closed when the screen first opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		tvLoginMesage = (TextView) findViewById(R.id.loginmessage);
		tvLoginMesage.setMovementMethod(LinkMovementMethod.getInstance());
		tvLoginMesage.setText(R.string.login_u360social);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the password is checked for blank input. An empty username is still posted.
				if(editTextPassword.getText().toString().trim().length()>0){
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0); 
					submitData();
				}else{
					Toast.makeText(getApplicationContext(), "Password can't be blank, Please try again!", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		
	}
	
	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
		
	}
	
	/**
	 * Builds a form-encoded body with the fields ClientId, username and password (each value
	 * trimmed) and posts it to the directoryLogin feed URL. The result arrives later through the
	 * listener callbacks below.
	 */
	protected void submitData() {
		ArrayList<NameValuePair> formValues = new ArrayList<NameValuePair>();
		BasicNameValuePair deviceId = new BasicNameValuePair("ClientId", deviceUUID);
		formValues.add(deviceId);
		
		BasicNameValuePair username = new BasicNameValuePair("username", editTextUsername.getText().toString().trim());
		formValues.add(username);
		
		BasicNameValuePair password = new BasicNameValuePair("password", editTextPassword.getText().toString().trim());
		formValues.add(password);
		
		String postBody = Utils.encodePostBody(formValues);
		byte[] postBodyBytes = postBody.getBytes();
		String strUrl = Utils.buildFeedUrl(this, R.string.directoryLogin);
		// This activity is both the context and the listener. Request id 1 is echoed back to the
		// callbacks, but they do not check it.
		asyncRequestTask = new AsyncRequestTask(this, 1, strUrl, postBodyBytes, this);
		asyncRequestTask.execute();
		
	}

	@Override
	public void onDataReceiveError(int id, int errorCode, String strError) {
		Toast.makeText(this, "Unable to login, Please try again!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDataReceived(int requestId, String strData) {
		// Only a body of exactly "1" (ignoring case) counts as success. Any other text, including
		// an empty body, is treated as a failed login.
		if(strData.equalsIgnoreCase("1")){
			SharedPreferences.Editor spe = prefsLoginDetails.edit();
			// The trimmed username is persisted, so the next onCreate skips the form and goes
			// straight to Directory.
			spe.putString("directory_username", editTextUsername.getText().toString().trim());
			spe.commit();
			Toast.makeText(getApplicationContext(), "Login Success.", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(DirectoryLogin.this, Directory.class);
			intent.putExtra("username", editTextUsername.getText().toString().trim());
			// The password travels only in this intent and is not written to preferences.
			intent.putExtra("password", editTextPassword.getText().toString().trim());
			startActivity(intent);
			finish();
		}else{
			Toast.makeText(getApplicationContext(), "Login Failed, Please try again!", Toast.LENGTH_SHORT).show();
		}
		
	}

}
