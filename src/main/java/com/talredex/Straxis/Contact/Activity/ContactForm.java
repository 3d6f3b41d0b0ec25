/*
 * Collects a contact request from ten text fields and posts it as a URL-encoded form to the
 * contact submit feed. Tapping submit runs submitForm on a new thread. It checks first name, last
 * name and email in that order, then sends the HTTP POST and turns the server's reply into a
 * dialog id. Every outcome reaches the handler built in onCreate as a Message. The handler focuses
 * the matching field where there is one and calls showDialog, and onCreateDialog then builds the
 * alert text for that id.
 */
package com.talredex.Straxis.Contact.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * This class consists of all UI elements and related functionality of the
 * Contact form screen.<br>
 * User data is sent to the contact submit feed URL by making a post request.
 */
public class ContactForm extends BaseFrameActivity {

	protected EditText firstName;

	protected EditText lastName;

	protected EditText address;

	protected EditText city;

	protected EditText state;

	protected EditText zip;

	protected EditText country;

	protected EditText email;

	protected EditText phone;

	protected EditText comments;

	private Button submitButton;

	/**
	 * These dialog ids also serve as Message.what codes, so the handler, submitForm and
	 * onCreateDialog share one numbering and the six values must stay distinct.
	 */
	protected static final int DIALOG_MISSING_FNAME = 1;

	protected static final int DIALOG_MISSING_LNAME = 2;

	protected static final int DIALOG_MISSING_EMAIL = 3;

	protected static final int DIALOG_POST_SUCCESS = 4;

	protected static final int DIALOG_POST_FAIL = 5;
	
	protected static final int DIALOG_INVALID_EMAIL = 6;

	protected Handler handler;
	
	private String title;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentPane(R.layout.contact_contactform_main);		
		// A caller may pass a "customtitle" extra; without it the default contact heading string
		// is used.
		title = getIntent().getStringExtra("customtitle");
		if(title == null)
			title = getString(R.string.contacttopheading);
		
		setActivityTitle(title);
		
		// The lookup is repeated only after a null check, so a layout without this view is skipped
		// rather than failing.
		if(bb.findViewById(R.id.contact) != null)
			bb.findViewById(R.id.contact).setEnabled(false);
		
		firstName = (EditText) inflatedView.findViewById(R.id.firstNameEdit);
		lastName = (EditText) inflatedView.findViewById(R.id.lastNameEdit);
		address = (EditText) inflatedView.findViewById(R.id.addressEdit);
		city = (EditText) inflatedView.findViewById(R.id.cityEdit);
		state = (EditText) inflatedView.findViewById(R.id.stateEdit);
		zip = (EditText) inflatedView.findViewById(R.id.zipcodeEdit);
		country = (EditText) inflatedView.findViewById(R.id.countryEdit);
		email = (EditText) inflatedView.findViewById(R.id.emailEdit);
		phone = (EditText) inflatedView.findViewById(R.id.phoneEdit);
		comments = (EditText) inflatedView.findViewById(R.id.commentEdit);
		submitButton = (Button) inflatedView.findViewById(R.id.submitButton);

		
		firstName.setCursorVisible(true);
		lastName.setCursorVisible(true);
		address.setCursorVisible(true);
		city.setCursorVisible(true);
		state.setCursorVisible(true);
		zip.setCursorVisible(true);
		country.setCursorVisible(true);
		email.setCursorVisible(true);
		phone.setCursorVisible(true);
		comments.setCursorVisible(true);
		
		// Keeps the soft keyboard hidden when the screen opens until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		

		submitButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) 
			{
				// Submission runs off the UI thread because submitForm makes a blocking network
				// call. Results come back only through handler. Each tap starts its own thread, so
				// each tap sends its own post.
				new Thread() {
					public void run() {
						submitForm();
					}
				}.start();
			}
		});

		// Receives the what codes sent by submitForm. For validation failures it moves focus to
		// the field at fault before showing that field's dialog.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DIALOG_MISSING_FNAME:
					firstName.requestFocus();
					showDialog(DIALOG_MISSING_FNAME);
					break;
				case DIALOG_MISSING_LNAME:
					lastName.requestFocus();
					showDialog(DIALOG_MISSING_LNAME);
					break;
				case DIALOG_MISSING_EMAIL:
					email.requestFocus();
					showDialog(DIALOG_MISSING_EMAIL);
					break;
				case DIALOG_POST_SUCCESS:
					showDialog(DIALOG_POST_SUCCESS);
					break;
				case DIALOG_POST_FAIL:
					showDialog(DIALOG_POST_FAIL);
					break;
				case DIALOG_INVALID_EMAIL:
					email.requestFocus();
					showDialog(DIALOG_INVALID_EMAIL);
					break;
				}
			}
		};
	}

	/**
	 * Builds the alert dialog for the given dialog id.
	 **/
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = null;
		// The success dialog's Ok closes the activity, while every other dialog's Ok only cancels
		// itself and leaves the form open.
		if (id == DIALOG_POST_SUCCESS) {
			message = "Your request has been sent";
			builder
					.setMessage(message)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ContactForm.this.finish();
								}
							});
			dialog = builder.create();
		} else {
			switch (id) {
			case DIALOG_MISSING_FNAME:
				message = "First Name is required";
				break;
			case DIALOG_MISSING_LNAME:
				message = "Last Name is required";
				break;
			case DIALOG_MISSING_EMAIL:
				message = "Email is required";
				break;
			case DIALOG_POST_FAIL:
				message = "Error sending your request";
				break;
			case DIALOG_INVALID_EMAIL:
				message = "Improper format for email address. Please correct and resend.";
				break;
			}

			// An id with no matching case leaves message null, so null is returned.
			if (message != null) {
				builder.setMessage(message).setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				dialog = builder.create();
			}
		}
		return dialog;
	}

	protected void submitForm() {
		try{
			// One Message is obtained per call and sent at most once. The catch block sends a
			// separate empty message instead.
			Message myMessage = Message.obtain();
			String firstNameStr = firstName.getText().toString();
	
			String lastNameStr = lastName.getText().toString();
	
			String addressStr = address.getText().toString();
	
			String cityStr = city.getText().toString();
	
			String stateStr = state.getText().toString();
	
			String zipStr = zip.getText().toString();
	
			String countryStr = country.getText().toString();
	
			String emailStr = email.getText().toString();
	
			String phoneStr = phone.getText().toString();
	
			String commentStr = comments.getText().toString();
	
			// The checks run in order, so only the first missing required field is reported. For
			// example, blank first and last names show only DIALOG_MISSING_FNAME. Comparing with
			// "" matches only an empty string, so input made only of spaces passes.
			if (firstNameStr.equalsIgnoreCase("")) {
				myMessage.what = DIALOG_MISSING_FNAME;
				handler.sendMessage(myMessage);
			} else if (lastNameStr.equalsIgnoreCase("")) {
				myMessage.what = DIALOG_MISSING_LNAME;
				handler.sendMessage(myMessage);
			} else if (emailStr.equalsIgnoreCase("")) {
				myMessage.what = DIALOG_MISSING_EMAIL;
				handler.sendMessage(myMessage);
			} else{
			
			HttpClient httpClient = new DefaultHttpClient();
			// The target URL comes from Utils.buildFeedUrl with the contactSubmit string resource.
			HttpPost postMethod = new HttpPost(Utils.buildFeedUrl(this, R.string.contactSubmit));
					
				// These keys are the field names the submit feed receives. The instance and device
				// id go first, followed by the user's input in form order.
				ArrayList<NameValuePair> form_data = new ArrayList<NameValuePair>();
				form_data.add(new BasicNameValuePair("instance",
						getString(R.string.instanceName)));
				form_data.add(new BasicNameValuePair("deviceId",
						getDeviceID()));
				form_data.add(new BasicNameValuePair("firstName",
						firstNameStr));
				form_data
						.add(new BasicNameValuePair("lastName", lastNameStr));
				form_data.add(new BasicNameValuePair("address", addressStr));
				form_data.add(new BasicNameValuePair("city", cityStr));
				form_data.add(new BasicNameValuePair("state", stateStr));
				form_data.add(new BasicNameValuePair("zip", zipStr));
				form_data.add(new BasicNameValuePair("country", countryStr));
				form_data.add(new BasicNameValuePair("email", emailStr));
				form_data.add(new BasicNameValuePair("phone", phoneStr));
				form_data.add(new BasicNameValuePair("comments", commentStr));
				
				postMethod.setEntity(new UrlEncodedFormEntity(form_data));
				HttpResponse httpResponse =  httpClient.execute(postMethod);
				String respnseStr = EntityUtils.toString(httpResponse.getEntity());
				Log.e("ContactForm", respnseStr);
				// A body equal to "SUCCESS" in any letter case means the request was sent. A body
				// starting with "FAILED [42]" shows the invalid-email dialog. Any other body, for
				// example "FAILED [7]", shows the generic failure dialog.
				if(respnseStr.equalsIgnoreCase("SUCCESS")){
					myMessage.what = DIALOG_POST_SUCCESS;
					handler.sendMessage(myMessage);
				}
				else if(respnseStr.startsWith("FAILED [42]")){
					myMessage.what = DIALOG_INVALID_EMAIL;
					handler.sendMessage(myMessage);
				}
				else{
					myMessage.what = DIALOG_POST_FAIL;
					handler.sendMessage(myMessage);
				}
			}
	
		} catch (Exception e) {
			// Any exception while reading fields, posting or reading the reply body ends in the
			// failure dialog.
			e.printStackTrace();
			handler.sendEmptyMessage(DIALOG_POST_FAIL);
		}
	}

	protected String getDeviceID() {
		try {
			// Stays null when getting the telephony service or its device id throws, because the
			// inner catch absorbs the exception and returns the null.
			String id = null;
			try {

				TelephonyManager tel = (TelephonyManager) this
						.getSystemService(Context.TELEPHONY_SERVICE);
				id = tel.getDeviceId().toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return id;
		} catch (RuntimeException e) {
			throw e;

		}
	}

	/**
	 * The forward button does nothing on this screen, and the back button finishes the activity.
	 */
	@Override
	protected void onForwardButtonPressed(View v) {
		
	}

	@Override
	protected void onBackButtonPressed(View v)
	{
		finish();
	}
}
