package com.talredex.Straxis.Admissions.Counselor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talredex.Straxis.Admissions.Counselor.Model.Counselor;
import com.talredex.Straxis.Admissions.Counselor.Parser.CounselorFeedParser;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Background task for accessing the network and fetching the collection of counselors.
 * 
 *
 */
public class RetreiveCounselorTask extends AsyncTask<Void, Void, ArrayList<Counselor>> {
	
	private static final String TAG = "RetreiveCounselorTask";
	private OnCounselorRetreivedListener listener;
	private String strURL;
	private String latitude;
	private String longitude;
	private String country;
	private String state;
	private String highSchool;
	private String zip;
	private String searchQuery;
	private int statusCode;
	/**
	 * Defaults to true until a successful parse says otherwise; a failed request leaves it as it
	 * was.
	 */
	private boolean isSearchBarAvailable = true;
	
	/**
	 * Initialize the URL to the web service.
	 * Assign the listener object so the result can be sent back.
	 * @param context
	 * @param listener
	 */
	public RetreiveCounselorTask(Context context, OnCounselorRetreivedListener listener) {
		this.listener = listener;
		strURL = Utils.buildFeedUrl(context, R.string.findCounselorSubmit);
	}

	/**
	 * Populate the search form with query parameters if available.
	 * execute the form and return the list of results, which is fetched by parsing the xml-feed reply.
	 */
	@Override
	protected ArrayList<Counselor> doInBackground(Void... args) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
		
			HttpPost httppost = new HttpPost(strURL);
			
			
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			// Only parameters that were set are posted, so a null field is left out of the form
			// and not sent as empty.
			if(latitude != null){
			nvps.add(new BasicNameValuePair("lat", latitude));
			}
			if(longitude != null){
				nvps.add(new BasicNameValuePair("long", longitude));
				}
			if(country != null){
				nvps.add(new BasicNameValuePair("country", country));
			}
			if(state != null){
				nvps.add(new BasicNameValuePair("state", state));
			}
			if(highSchool != null){
				nvps.add(new BasicNameValuePair("highschool", highSchool));
			}
			if(zip != null){
				nvps.add(new BasicNameValuePair("zip", zip));
			}
			if(searchQuery != null) {
				nvps.add(new BasicNameValuePair("s", searchQuery));
			}
			// The form is sent UTF-8 encoded, even when no parameters were set.
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			
			HttpResponse response = httpclient.execute(httppost);
			Log.d(TAG, "Fired "+strURL);
			
			InputStream is = response.getEntity().getContent();
			
			/* Get a SAXParser from the SAXPArserFactory */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Do not resolve external entities from the feed */
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// parser does not support these features
			}
			/* Create a new ContentHandler and apply it to the XML-Reader */
			CounselorFeedParser counselorFeedParser = new CounselorFeedParser();
			xr.setContentHandler(counselorFeedParser);

			StringBuilder sb = new StringBuilder();
			byte[] buffer = new byte[512];
			int bytes_read = 0;
			// Each 512-byte chunk is decoded on its own with the platform charset, so a multi-byte
			// character split across two chunks can be garbled before the UTF-8 re-encode below.
			while((bytes_read = is.read(buffer,0,buffer.length))> 0){
				sb.append(new String(buffer,0,bytes_read));
			}
			
			xr.parse(new InputSource(new ByteArrayInputStream(sb.toString().getBytes("UTF-8"))));

			
			// statusCode is the number of counselors on success, 0 for an empty result and -1 on
			// any failure; listeners must tell 0 from -1.
			statusCode = counselorFeedParser.getCounselors().size();
			Log.d(TAG, "Fetched Counselors "+statusCode);
			isSearchBarAvailable = counselorFeedParser.isSearchEnabled();
			// The parser's own list is returned, not a copy.
			return counselorFeedParser.getCounselors();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,":Error in getting the getParsedData data::"+e.toString());
			// On any error the listener gets a null list with -1.
			statusCode = -1;
			return null;
		}
	}
	
	/**
	 * Callback for parent activities to use upon the completion of this task.
	 */
	@Override
	  protected void onPostExecute(ArrayList<Counselor> result) {
		// Runs on the UI thread. The listener must handle a null result.
		listener.onCounselorsRetreived(result, statusCode);
	  }
	
	/**
	 * Set custom text search parameter
	 * @param q search query
	 */
	public void setSearchQuery(String q) {
		searchQuery = q;
	}

	/**
	 * Get custom text search parameter
	 * @return Text for searching the list
	 */
	public String getSearchQuery() {
		return searchQuery;
	}
	
	/**
	 * Set custom location parameter
	 * @param z zip code
	 */
	public void setZip(String z) {
		zip = z;
	}

	/**
	 * Get custom location parameter
	 * @return zip code
	 */
	public String getZip() {
		return zip;
	}

	/**
	 * Set custom high-school/home-school parameter
	 * @param hs high school
	 */
	public void setHighSchool(String hs) {
		highSchool = hs;
	}

	/**
	 * Get custom high-school/home-school parameter
	 * @return high school
	 */
	public String getHighSchool() {
		return highSchool;
	}
	
	/**
	 * Set custom location parameter
	 * @param state state
	 */
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Get custom location parameter
	 * @return state
	 */
	public String getState() {
		return state;
	}
	
	/**
	 * Set custom location parameter
	 * @param c country
	 */
	public void setCountry(String c) {
		country = c;
	}

	/**
	 * Get custom location parameter
	 * @return country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Set search location's longitude
	 * @param l longitude value.
	 */
	public void setLongitude(String l) {
		longitude = l;
	}

	/**
	 * @return longitude value of the user searched location.
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * Set search location's latitude
	 * @param l latitude value.
	 */
	public void setLatitude(String l) {
		latitude = l;
	}

	/**
	 * @return latitude value of the user searched location.
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * @return request URL.
	 */
	public String getStrURL() {
		return strURL;
	}

	/**
	 * @param strURL Modify/initialize request URL.
	 */
	public void setStrURL(String strURL) {
		// Only takes effect if it is set before execute; the URL is read in doInBackground.
		this.strURL = strURL;
	}
	
	public boolean isSearchBarOn(){
		return isSearchBarAvailable;
	}
}
