/*
 * Settings screen with two ways to log in, each running its request on a worker thread and
 * reporting back with toasts. The first form sends a password and a device identifier as
 * parameters of a URL built by Utils.buildFeedUrl and reacts to each byte of the reply. The second
 * copies the user name and password into fields, then getLoginStatus posts them with the device
 * identifier to a URL from Utils.buildU360Url and leaves the trimmed reply in LoginStatus. Back on
 * the UI thread, a reply of "1" saves the user name in the "Login" preferences.
 */
package com.talredex.Straxis.Settings.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.Utils.DeviceUuidFactory;
import com.talredex.Straxis.Utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SettingActivity extends BaseFrameActivity {
    public BottomBar bb;
	/**
	 * Filled from the second form's password box in the click handler before the worker thread
	 * calls getLoginStatus, which reads it.
	 */
	private String password=null;

    private String username=null;

	private String HTTPname=null;

	/**
	 * Trimmed reply body from the last getLoginStatus call, or null if that call threw.
	 */
	private String LoginStatus=null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentPane(R.layout.settings_settingsactivity_main);
        setActivityTitle(R.string.settingsheading);
        
        final EditText password1=(EditText)findViewById(R.id.password1);
        final EditText  password2=(EditText)findViewById(R.id.password2);
        final EditText username2=(EditText)findViewById(R.id.username);
        ImageView submit1=(ImageView)findViewById(R.id.submint1);
        ImageView submit2=(ImageView)findViewById(R.id.submint2);
        submit1.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A blank or whitespace-only password makes the click do nothing, but a non-blank
				// one is sent untrimmed.
				if(password1.getText().toString().trim().length()>0)
				{
					// The request can't run on the UI thread; the toasts are shown there
					new Thread() {
						public void run() {
					try {  
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				    	 nameValuePairs.add(new BasicNameValuePair("password", password1.getText().toString()));
				    	 nameValuePairs.add(new  BasicNameValuePair("clientguid", getDeviceID()));
				    	 
				    	 String url=Utils.buildFeedUrl(SettingActivity.this,R.string.groupLogin, nameValuePairs);
				    	 
				            URL myURL = new URL(url);  
				          
				            InputStream in = myURL.openStream();
				        // every character of the reply but white space gets its own toast; '1' (49) means success
				        int i =in.read();
				        // read() returns -1 at end of stream; a reply of "1\n" gives one success
				        // toast and no toast for the newline, while "0" gives one failure toast.
				        while(i!=-1)
				        {
				        	 System.out.println(":"+(char)i);
				        	 System.out.println(":"+i);
				               if(i==49)
				            	   runOnUiThread(new Runnable() {
				            		   public void run() {
				            	   Toast.makeText(getApplicationContext(),"credentials saved.", Toast.LENGTH_SHORT).show();
				            		   }
				            	   });
				               else if(!Character.isWhitespace(i))
				            	   runOnUiThread(new Runnable() {
				            		   public void run() {
				            	   Toast.makeText(getApplicationContext(),"Login Failed.Please try again!", Toast.LENGTH_SHORT).show();
				            		   }
				            	   });

				        	 i=in.read();
				          
				        }
				            in.close();  
				        } catch(MalformedURLException e) {  
				               e.printStackTrace();  
				        } catch(IOException e) {  
				               e.printStackTrace();  
				          }
						}
					}.start();
				}
			}

		});
        submit2.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			// Same blank check as the first form; the user name may be empty.
			if(password2.getText().toString().trim().length()>0)
			{
				username=username2.getText().toString();
				password=password2.getText().toString();
				// Both the URL and the credentials are captured here, on the UI thread, before the
				// worker starts.
				HTTPname=Utils.buildU360Url(SettingActivity.this,R.string.u360PrivateLogin);
				// The request can't run on the UI thread; its answer is handled there, with the
				// user name it sent
				new Thread() {
					public void run() {
				// Blocks the worker until the reply arrives or the request fails, so LoginStatus
				// is set before the Runnable below is posted.
				getLoginStatus(HTTPname);
				runOnUiThread(new Runnable() {
					public void run() {
				// Comparing the literal against LoginStatus makes a null status (failed request)
				// fall through to the failure toast.
				if("1".equalsIgnoreCase(LoginStatus))
				{
					SharedPreferences LoginDetails = getSharedPreferences("Login", MODE_PRIVATE);
					SharedPreferences.Editor editor=LoginDetails.edit();
					editor.putString("username", username);
					// commit() writes synchronously, so the user name is stored before the toast
					// is shown.
					editor.commit();
					Toast.makeText(getApplicationContext(),"credentials saved.", Toast.LENGTH_SHORT).show();

				}
				else 
					Toast.makeText(getApplicationContext(),"Login Failed.Please try again!", Toast.LENGTH_SHORT).show();
					}
				});
					}
				}.start();
			}
				
			}

		});
    }
    /**
     * Uses the telephony device ID when it can be read; any exception, including calling
     * toString() on a null ID, is logged and the DeviceUuidFactory UUID is used instead.
     */
    private String getDeviceID() {
		String s=null;
		try {
			TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);

			s=tm.getDeviceId().toString();
		
		}
		catch (Exception e) {
			Log.e(getClass().getSimpleName(), ":raised in getDeviceID():" + e.toString());

		}
		return s != null ? s : new DeviceUuidFactory(this).getDeviceUuid().toString();
	}

	
	/**
	 * Posts email, password and ClientId as a UTF-8 URL-encoded form and reads the whole response
	 * body.
	 */
	public void getLoginStatus(String HTTPname) {
		try {
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(HTTPname); 

			// Add your data
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("email", username)); 
			nvps.add(new BasicNameValuePair("password", password)); 
			nvps.add(new BasicNameValuePair("ClientId", getDeviceID()));
			
			httppost.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8")); 

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			InputStream is =response.getEntity().getContent();
			Log.e(this.getClass().getSimpleName(), "response  ==============" +response);
			Log.e(this.getClass().getSimpleName(), " nputStream is  ============" +is);
			StringBuilder sb = new StringBuilder();
		    byte[] data = new byte[512];
		    int bytes_read;
		    // Reads up to 512 bytes at a time until read returns -1 at end of stream, appending
		    // each chunk.
		    while((bytes_read = is.read(data, 0, data.length)) > 0)
		    	sb.append(new String(data, 0, bytes_read));
			
		    Log.e(this.getClass().getSimpleName(),"XML data is: getLoginStatus::"  +sb.toString());
			LoginStatus=sb.toString().trim();

		} catch (Exception e) {
			  Log.e("-----------error------------","getLoginStatus", e);
			  // Any failure in building, sending or reading the request leaves the status null,
			  // which the caller treats as a failed login.
			  LoginStatus=null;
		}
	
	}
	@Override
	protected void onForwardButtonPressed(View v) {
		
	}

	
	/**
	 * The back button simply closes this screen.
	 */
	protected void onBackButtonPressed(View v) {
		finish();
	}
	   
	
   
}
