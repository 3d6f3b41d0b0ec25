/*
 * Collects the device's error-level logcat output into a private app file, copies it to external
 * storage and offers it for sending by email. collectAndSendLog starts a CollectSendLogTask. Its
 * onPreExecute shows a non-cancelable spinner, opens the private file and writes a device header.
 * doInBackground runs logcat, appends each line through the same writer, closes it, then calls
 * storeInSDCard. onPostExecute dismisses the dialog and opens an email chooser with the external
 * copy attached. The header must be written before the log lines, and the copy must follow the
 * close.
 */
package com.talredex.Straxis.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.talredex.Straxis.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class Logging {

	public static final String TAG = "Straxis_LOGS";
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public static final String logfile = "Straxis_Android_Log.txt";

	private Activity mcontext;
	private CollectSendLogTask mCollectSendLogTask;
	private String mEmail;
	private String sdPath;
	private String sdUri;
	private String mFilterSpecs;

	public Logging(Activity context) {

		mcontext = context;
		mEmail = context.getString(R.string.email_address);
		// Directory named after the package at the external storage root; storeInSDCard writes its
		// copy here.
		sdPath = (Environment.getExternalStorageDirectory() + File.separator + mcontext.getPackageName());
		// Attachment URI for the email; it names the same file storeInSDCard creates as sdPath +
		// "/" + logfile.
		sdUri = ("file://"+ sdPath + File.separator + logfile);

	}

	// collect send log from app
	public void collectAndSendLog() {
		
		// logcat filter spec meaning every tag at Error priority and above.
		mFilterSpecs = "*:E";
		ArrayList<String> list = new ArrayList<String>();
		list.add(mFilterSpecs);
		
		// execute runs onPreExecute on the calling thread before the background work, so this must
		// be called from the UI thread because it shows a dialog.
		mCollectSendLogTask = (CollectSendLogTask) new CollectSendLogTask().execute(list);

	}

	// Save Log file in memory
	private class CollectSendLogTask extends
	AsyncTask<ArrayList<String>, Void, StringBuilder> {

		// display dialog
		ProgressDialog postDialog = new ProgressDialog(mcontext);
		/**
		 * Opened in onPreExecute and written, flushed and closed in doInBackground; if opening
		 * failed it stays null and every later write lands in the catch blocks.
		 */
		private OutputStreamWriter osw = null;

		@Override
		protected void onPreExecute() {
			postDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			postDialog.setMessage("writing log data to file...");
			postDialog.setCancelable(false);
			postDialog.show();
			Log.e(TAG, "CollectSendLogTask : Write the Log ");
			String blankline = "***************************************************************************************************";
			try{
				// MODE_PRIVATE replaces any earlier file, so each run starts with a fresh header.
				FileOutputStream fOut = mcontext.openFileOutput(logfile, Context.MODE_PRIVATE);
				osw = new OutputStreamWriter(fOut);
				osw.write("Application Package: " + mcontext.getPackageName() );
				osw.write(LINE_SEPARATOR) ;
				osw.write("Android OS " + android.os.Build.VERSION.RELEASE) ;
				osw.write(LINE_SEPARATOR) ;
				osw.write("Phone: "+android.os.Build.PRODUCT) ;
				osw.write(LINE_SEPARATOR) ;
				osw.write("Manufacturer: "+android.os.Build.MANUFACTURER); 
				osw.write(LINE_SEPARATOR) ;
				osw.write("Model: "+ android.os.Build.MODEL) ;
				osw.write(LINE_SEPARATOR) ;
				osw.write("Brand/Carrier: "+ android.os.Build.BRAND);				
				osw.write(LINE_SEPARATOR) ;
				osw.write(blankline) ;
				osw.write(LINE_SEPARATOR) ;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected StringBuilder doInBackground(ArrayList<String>... params) {

			StringBuilder log = new StringBuilder();
			try {
				ArrayList<String> commandLine = new ArrayList<String>();
				commandLine.add( "logcat");
				// -d dumps the current buffer and exits, which lets the readLine loop reach end of
				// stream; -v time puts a timestamp on each line.
				commandLine.add("-d");
				commandLine.add("-v");
				commandLine.add("time");

				ArrayList<String> arr = null;
				// Extra arguments are appended after the fixed ones, giving for example logcat -d
				// -v time *:E.
				if ((params != null) && (params.length > 0)) {
					arr = params[0];
				}
				if (arr != null) {
					commandLine.addAll(arr);
				}
				
				Log.e(TAG, "commandLine) " + commandLine);
				Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0])); 
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

				String line;
				while ((line = bufferedReader.readLine()) != null) {
					try {

						// writing into the log file
						osw.write(line);
						osw.write(LINE_SEPARATOR);
					} catch (Exception e) {
							e.printStackTrace();
					}
				}						
				try {
					osw.flush();
					osw.close();
				}catch(Exception e){
					e.printStackTrace();
				}

				// Runs on the background thread only after the writer is closed, so the copy sees
				// the complete file.
				storeInSDCard(); 
			} catch (IOException e) {
				Log.d(TAG, "CollectLogTask.doInBackground failed", e);
			}

			return log;
		}

		// send the log file by email
		@Override
		protected void onPostExecute(StringBuilder log) {

			// Dismisses only a dialog that is still showing, then always builds the email whether
			// or not the copy succeeded.
			if (postDialog.isShowing()) {
				postDialog.dismiss();
			}
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			Log.e(TAG, ": Send Mail ");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mEmail});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "U360mobile Android Error Log");
			emailIntent.putExtra(android.content.Intent.EXTRA_CC, new String[]{""});
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "U360mobile Android Error Log is attached.");
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(sdUri));
			mcontext.startActivity(Intent.createChooser(emailIntent, "Email"));

		}

	}

	/**
	 * Copies the private log file to sdPath in 1 KB chunks. It does nothing when the private file
	 * is absent. It creates only the final directory level, and any exception is logged and ends
	 * the copy.
	 */
	public void storeInSDCard() {

		Log.e(TAG,"Inside Storeinsdcard()");
		File file = new File(mcontext.getFilesDir(), logfile);

		if(file.exists())
		{	
			Log.e(TAG,":Inside the Storedb() in RemoteService  ");
			InputStream in = null;
			try {

				in = mcontext.openFileInput(logfile);

				File dir = new File(sdPath);
				if (!dir.exists() )
					dir.mkdir();

				OutputStream out = new FileOutputStream(sdPath+"/"+logfile);


				byte[] buf = new byte[1024];
				int len;
				// read returns -1 at end of stream, so the > 0 test ends the loop.
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.flush();
				out.close();
				in.close();

			}catch (Exception e) {
				Log.e(TAG," Error at :="+e.toString());
			}
		}
	}

}
