/*
 * Handles the Groups login. On open it reads saved credentials from the u360prefs preferences and
 * fills the form with them. If they exist and the launching Intent did not flag a failed login, it
 * goes straight to Groups. Otherwise the user submits the form, which posts the device id, email
 * and password through an AsyncRequestTask. onDataReceived stores the credentials and opens Groups
 * when the response is 1, and both error paths show the same retry toast.
 */
package com.talredex.Straxis.Groups.Activity;

import android.content.Context;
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

public class GroupLogin extends BaseFrameActivity implements
		OnDataReceivedListener {

	private EditText editTextPassword = null;
	private EditText editTextUsername = null;
	private TextView descText;
	private TextView tvLoginMesage;
	private String password = null;
	private String username = null;
	private TextView userLogin;
	private TextView passwordLogin;

	/**
	 * Shared across launches: a successful login writes groups_username and groups_password here,
	 * and onCreate reads them.
	 */
	private SharedPreferences prefsLoginDetails;
	private AsyncRequestTask asyncRequestTask;
	private boolean isLoginFailed = false;
	private String deviceUUID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentPane(R.layout.common_login_main);
		this.setActivityTitle(R.string.grouplogin);
		this.setTitle("Groups Login");
		deviceUUID = new DeviceUuidFactory(this).getDeviceUuid().toString();
		prefsLoginDetails = this.getSharedPreferences("u360prefs",
				Context.MODE_PRIVATE);
		// "Null" marks credentials that were never saved
		username = prefsLoginDetails.getString("groups_username", "Null");
		password = prefsLoginDetails.getString("groups_password", "Null");
		// When true, saved credentials still fill the form but the automatic jump to Groups is
		// skipped.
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
		// LinkMovementMethod makes links in the login message clickable.
		tvLoginMesage.setMovementMethod(LinkMovementMethod.getInstance());
		tvLoginMesage.setText(R.string.login_u360social);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the password is checked for blank input; the username is sent as typed,
				// after trimming.
				if (editTextPassword.getText().toString().trim().length() > 0)
					submitData();
				else
					Toast.makeText(getApplicationContext(),
							"Password can't be blank, Please try again!",
							Toast.LENGTH_SHORT).show();
			}
		});
		// Because of equalsIgnoreCase, a stored value of null in any letter case also counts as
		// unsaved.
		if (!username.equalsIgnoreCase("Null")
				&& !password.equalsIgnoreCase("Null")) {
			editTextUsername.setText(username);
			editTextPassword.setText(password);
		}
		// Saved credentials: skip the form unless the last login failed
		if (!username.equalsIgnoreCase("Null")
				&& !password.equalsIgnoreCase("Null") && !isLoginFailed) {
			// Finishing here removes the login screen, so it is not left behind Groups.
			Intent intent = new Intent(GroupLogin.this, Groups.class);
			intent.putExtra("username", username);
			intent.putExtra("password", password);
			GroupLogin.this.startActivity(intent);
			GroupLogin.this.finish();
		}
	}

	protected void submitData() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair nameValuePair = new BasicNameValuePair("ClientId",
				deviceUUID);
		nameValuePairs.add(nameValuePair);

		// The trimmed values are stored in the fields as well as sent, so leading and trailing
		// spaces are never part of the login.
		username = editTextUsername.getText().toString().trim();
		password = editTextPassword.getText().toString().trim();
		nameValuePair = new BasicNameValuePair("email", username);
		nameValuePairs.add(nameValuePair);
		nameValuePair = new BasicNameValuePair("password", password);
		nameValuePairs.add(nameValuePair);
		// Utils.encodePostBody encodes the pairs, and getBytes converts the string with the
		// platform default charset; request code 1 is handed back to both callbacks, and neither
		// one reads it.
		byte[] postData = Utils.encodePostBody(nameValuePairs).getBytes();
		String url = Utils.buildU360Url(this, R.string.u360PrivateLogin);
		asyncRequestTask = new AsyncRequestTask(this, 1, url, postData, this);
		asyncRequestTask.execute();
	}

	@Override
	public void onDataReceiveError(int requestCode, int errorCode, String strError) {
		// A network or request failure shows the same message as a rejected login.
		Toast.makeText(this, "Unable to login, Please try again!",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDataReceived(int requestCode, String response) {
		// The server answers "1" on a successful login
		if (response.equalsIgnoreCase("1")) {
			// The saved values are read again from the form and trimmed the same way submitData
			// trims them; commit writes them synchronously, before Groups is started.
			isLoginFailed = false;
			SharedPreferences.Editor editor = prefsLoginDetails.edit();
			editor.putString("groups_username", editTextUsername.getText()
					.toString().trim());
			editor.putString("groups_password", editTextPassword.getText()
					.toString().trim());
			editor.commit();

			Toast.makeText(getApplicationContext(), "Login Success.",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(GroupLogin.this, Groups.class);
			intent.putExtra("username", editTextUsername.getText().toString()
					.trim());
			intent.putExtra("password", editTextPassword.getText().toString()
					.trim());
			// isAlreadyLoggedIn is sent only on this path; the jump from saved credentials in
			// onCreate does not include it.
			intent.putExtra("isAlreadyLoggedIn", true);
			GroupLogin.this.startActivity(intent);
			GroupLogin.this.finish();
		} else {
			// Any response text other than 1 counts as a rejected login and leaves the form open
			// for another try.
			Toast.makeText(GroupLogin.this,
					"Unable to login, Please try again!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View v) {
	}
}
