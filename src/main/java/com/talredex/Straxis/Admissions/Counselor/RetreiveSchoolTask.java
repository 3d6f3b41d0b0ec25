package com.talredex.Straxis.Admissions.Counselor;

import android.os.AsyncTask;
import android.util.Log;

import com.talredex.Straxis.Admissions.Counselor.Model.School;
import com.talredex.Straxis.Admissions.Counselor.Parser.SchoolFeedParser;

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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Background task which talks to the server and returns the list of institutes 
 * 
 *
 */
public class RetreiveSchoolTask extends AsyncTask<String, Void, ArrayList<School>> {
	
	private static final String TAG = "RetrieveSchoolTask";
	private OnSchoolRetrievedListener listener;
	private int statusCode;

	/**
	 * Populate the assigned listener, which is fired upon completion.
	 * @param listener The callback that gets notified. 
	 */
	public RetreiveSchoolTask(OnSchoolRetrievedListener listener) {
		this.listener = listener;
	}

	/**
	 * Submits the service request and retrieves 
	 * the list of institutes in XML format, and parses the data to return an ArrayList of School objects.
	 * 
	 */
	@Override
	protected ArrayList<School> doInBackground(String... urls) {
		// The URL comes from the execute argument; running with no argument throws before the try,
		// so the listener is never called.
		String strURL = urls[0];
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(strURL);
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
			// An empty form is posted; this endpoint takes no parameters.
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
			
			Log.d(TAG, "Fired "+ strURL);
			InputStream is = response.getEntity().getContent();
	
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			/* Do not resolve external entities from the feed */
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// parser does not support these features
			}
			/* Create a new ContentHandler and apply it to the XML-Reader */
			SchoolFeedParser schoolFeedParser = new SchoolFeedParser();
			xr.setContentHandler(schoolFeedParser);
			
			StringBuilder sb = new StringBuilder();
			byte[] buffer = new byte[512];
			int bytes_read = 0;
			// Chunks are decoded separately, as in RetreiveCounselorTask, so a multi-byte
			// character split at a chunk boundary may be garbled.
			while((bytes_read = is.read(buffer,0,buffer.length))> 0){
				sb.append(new String(buffer,0,bytes_read));
			}
			
			xr.parse(new InputSource(new ByteArrayInputStream(sb.toString().getBytes("UTF-8"))));
			// Same convention as counselors: a count on success, 0 for empty, -1 on failure with a
			// null list.
			statusCode = schoolFeedParser.getSchools().size();
			Log.d(TAG, "Fetched Schools "+statusCode);
			
			return schoolFeedParser.getSchools();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,":Error in getting the getParsedData data::"+e.toString());
			statusCode = -1;
			return null;
		}
		
	}
	
	@Override
	protected void onPostExecute(ArrayList<School> result) {
		listener.onSchoolRetreived(result, statusCode);
	  }

}
