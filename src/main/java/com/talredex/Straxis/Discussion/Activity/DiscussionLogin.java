/*
 * Shows the discussion login form and decides whether to skip it. onCreate reads any saved
 * credentials from the "u360prefs" preferences and puts them in the fields. If both are present
 * and the launching intent did not flag a failed login, it forwards them straight to
 * DiscussionList and closes. Otherwise the submit button calls submitData, which posts the device
 * id, email and password through AsyncRequestTask. The reply comes back to this activity through
 * the OnDataReceivedListener callbacks. A "1" response saves the trimmed entries and opens
 * DiscussionList with the same credentials.
 */
package com.talredex.Straxis.Discussion.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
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

/**
 * THis class checks for if the user has logged in correctly otherwise displays a prompt for the user to enter authentication details
 */
public class DiscussionLogin extends BaseFrameActivity implements OnDataReceivedListener
{

	private EditText editTextPassword = null;
	private EditText editTextUsername = null;
	private String password = null;
	private String username = null;
	/**
	 * Taken from the intent extra; when true, saved credentials are still shown in the fields but
	 * the automatic forward is skipped, so the user can correct them.
	 */
	private boolean isLoginFailed = false;
	private SharedPreferences prefsLoginDetails;
	private TextView userLogin, passwordLogin;
	private TextView descText;
	private AsyncRequestTask asyncRequestTask;
	private String deviceUUID;
	private TextView tvLoginMesage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.common_login_main);
		setActivityTitle(R.string.discussionlogin);
		this.setTitle("Discussion Login");
		deviceUUID = new DeviceUuidFactory(this).getDeviceUuid().toString();
		prefsLoginDetails = getSharedPreferences("u360prefs", MODE_PRIVATE);
		// "Null" is the default for a missing key; the later checks use equalsIgnoreCase, so a
		// stored value of "null" in any letter case also counts as absent.
		username = prefsLoginDetails.getString("discussion_username", "Null");
		password = prefsLoginDetails.getString("discussion_password", "Null");
		isLoginFailed = getIntent().getBooleanExtra("isLoginFailed", false);
		userLogin = (TextView) findViewById(R.id.username_text);
		passwordLogin = (TextView) findViewById(R.id.password_text);
		userLogin.setText("Username:");
		passwordLogin.setText("Password:");
		editTextPassword = (EditText) findViewById(R.id.password);
		editTextUsername = (EditText) findViewById(R.id.username);
		descText = (TextView) findViewById(R.id.desc_text);
		ImageView submitButton = (ImageView) findViewById(R.id.submit);
		tvLoginMesage = (TextView) findViewById(R.id.loginmessage);
		tvLoginMesage.setMovementMethod(LinkMovementMethod.getInstance());
		tvLoginMesage.setText(R.string.login_u360social);
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the password is checked here, and trim means whitespace-only input counts
				// as blank; the username is not checked.
				if (editTextPassword.getText().toString().trim().length() > 0)
				{
					submitData();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Password can't be blank, Please try again!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (username.equalsIgnoreCase("Null") == false && password.equalsIgnoreCase("Null") == false)
		{
			editTextUsername.setText(username);
			editTextPassword.setText(password);
		}
		// finish() takes this screen off the back stack, so pressing back from DiscussionList does
		// not land on the login form again.
		if (username.equalsIgnoreCase("Null") == false && password.equalsIgnoreCase("Null") == false && isLoginFailed == false)
		{
			Intent intent = new Intent(DiscussionLogin.this, DiscussionList.class);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Overwrites the username and password fields with the trimmed field text. The pair order is
	 * ClientId, email, password. Because this activity is passed as the listener, the result
	 * arrives in onDataReceived or onDataReceiveError.
	 */
	protected void submitData()
	{
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		BasicNameValuePair nameValuePair = new BasicNameValuePair("ClientId", deviceUUID);
		nameValuePairs.add(nameValuePair);
		username = editTextUsername.getText().toString().trim();
		password = editTextPassword.getText().toString().trim();
		nameValuePair = new BasicNameValuePair("email", username);
		nameValuePairs.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("password", password);
		nameValuePairs.add(nameValuePair);
		byte[] postData = Utils.encodePostBody(nameValuePairs).getBytes();
		String url = Utils.buildU360Url(this, R.string.u360PrivateLogin);
		// Request code 1 is not inspected by either callback.
		asyncRequestTask = new AsyncRequestTask(this, 1, url, postData, this);
		asyncRequestTask.execute();
	}

	@Override
	public void onDataReceiveError(int requestCode, int errorCode, String strError)
	{
		// Transport failures and rejected credentials show the same toast. Nothing is saved or
		// cleared, so the user can simply submit again.
		Toast.makeText(this, "Unable to login, Please try again!", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDataReceived(int requestCode, String response)
	{
		// Only a body of exactly "1" counts as success; any other text is treated as a rejected
		// login.
		if (response.equalsIgnoreCase("1"))
		{
			isLoginFailed = false;
			SharedPreferences.Editor editor = prefsLoginDetails.edit();
			// The values are re-read from the edit fields rather than the username and password
			// members, so they can differ if the user edited the fields while the request was
			// running.
			editor.putString("discussion_username", editTextUsername.getText().toString().trim());
			editor.putString("discussion_password", editTextPassword.getText().toString().trim());
			editor.commit();
			Toast.makeText(getApplicationContext(), "Login Success.", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(DiscussionLogin.this, DiscussionList.class);
			intent.putExtra("username", editTextUsername.getText().toString().trim());
			intent.putExtra("password", editTextPassword.getText().toString().trim());
			// Only this path sets isAlreadyLoggedIn; the automatic forward in onCreate leaves it
			// out.
			intent.putExtra("isAlreadyLoggedIn", true);
			startActivity(intent);
			finish();
		}
		else
		{
			Toast.makeText(this, "Unable to login, Please try again!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onBackButtonPressed(View v)
	{
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v)
	{
	}
}
