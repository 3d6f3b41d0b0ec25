/*
 * Shows a swipeable, zoomable gallery of images whose URLs arrive in the launching intent,
 * starting at a given index. Each image is loaded by DownloadFilesTask, which looks first in an
 * in-memory soft map keyed by URL, then in a file under the app cache's hires folder named by the
 * URL's hash code, and only then downloads it. The resulting bitmap is handed to the
 * ZoomableImageView on the UI thread. Touches go through a gesture detector: double taps toggle
 * zoom mode, and flings change the image only while not zoomed. The current image can be shared
 * through ShareDialog or set as the wallpaper and saved to external storage.
 */
package com.talredex.Straxis.XMultimedia.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.GlobalShare.Model.ShareData;
import com.talredex.Straxis.GlobalShare.ShareDataProvider;
import com.talredex.Straxis.GlobalShare.ShareDialog;
import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.Utils.SoftHashMap;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.Utils.ZoomableImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.InputSource;

public class Slide extends BaseFrameActivity implements ShareDataProvider {
	/**
	 * URLs of the images in display order; onCreate replaces this list with the intent's url list,
	 * and currentIndex indexes into it.
	 */
	private ArrayList<String> bind_url = new ArrayList<String>();
	public BottomBar bb;
	private GestureDetector mGestureDetector;
	/**
	 * Index into bind_url of the image on screen; flings move it by one and keep it between 0 and
	 * size minus 1.
	 */
	private int currentIndex = 0;
	private Bitmap mBitmap;
	String[] mFiles = null;
	public ZoomableImageView mZoomImageView;

	/* this varibale contains image count */
	int imgcoun = 0;
	String dirName = "";
	public int pos = 0;
	String temp_url = "";
	/**
	 * Flipped by each double tap; while true, touches also go to the zoom view and flings do not
	 * change the image.
	 */
	public boolean ZOOM_OUT_STATE = false;
	Context c = null;
	Intent in;
	int CELL_WIDH=100,CELL_HIGHT=100;
	public ProgressDialog dialog;
	String[][] layoutArray;
	HashMap<String, String[][]> hm;
	/**
	 * Bitmaps already fetched, keyed by URL string, shared by the download task and the wallpaper
	 * button.
	 */
	SoftHashMap hashmapOfBitmaps = new SoftHashMap();
	private Context context;
	private String title;
	private File cacheDir;
	private String fetchFrom = null;
	private ShareDialog shareArticleDialog;
	private boolean isDoubleClicked = false;
	/**
	 * URL of the image the latest DownloadFilesTask was built for, set before that image has
	 * finished loading; shared data uses it as link and thumbnail.
	 */
	public String currentURLFetched;
	private static final int SAVED = 1;
	private static final int NO_SDCARD = 2;
	private static final int MAX_NAME_LENGTH = 30;
	
	public static final int OK_DIALOG = 10;
	/**
	 * Lets the background download ask for the no-network dialog, since showDialog must run on the
	 * UI thread; this handler is bound to the looper of the thread that constructs the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case OK_DIALOG:
				showDialog(OK_DIALOG);
				break;
			}
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		switch (id) {
		
		case OK_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(getString(R.string.noNetworkErrorMessage)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Slide.this.finish();
				}
			});
			alert = builder.create();
			break;

		case NO_SDCARD:
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this).setMessage("Sorry, unable to save photo to your SD Card.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			alert = builder3.create();
			break;

		case SAVED:
			alert = new AlertDialog.Builder(this).setTitle("This photo has been saved in your photo gallery.").setPositiveButton("ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create();
			break;
		}
		return alert;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentPane(R.layout.xmultimedia_slide_main);

		Bundle bundle = getIntent().getExtras();
		// position picks the first image to show; a missing extra reads as 0.
		currentIndex = bundle.getInt("position");
		bind_url = bundle.getStringArrayList("url");
	    title = bundle.getString("Title");
		pos = bundle.getInt("pos");
		if(bundle.containsKey("fetchFrom"))
			fetchFrom = bundle.getString("fetchFrom");
		bundle.getString("callFrom");
		
		// Downloaded images are kept as files in a hires folder under the app's cache directory,
		// one file per URL.
		cacheDir=new File(getCacheDir()+"/hires");
        if(!cacheDir.exists())
            cacheDir.mkdirs();
        
		GestureListener listener = new GestureListener();
		mGestureDetector = new GestureDetector(this,listener);
		mZoomImageView =  (ZoomableImageView) inflatedView.findViewById(R.id.flipper);
		mZoomImageView.setVisibility(View.VISIBLE);
		context = getBaseContext();
		shareArticleDialog = new ShareDialog(this, Slide.this);
		ImageView shareButton = (ImageView) findViewById(R.id.shareButton);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(shareButtonClickListener);
		
		ImageView setWallPaperButton = (ImageView) findViewById(R.id.setwallpaper);
		setWallPaperButton.setVisibility(View.VISIBLE);
		setWallPaperButton.setOnClickListener(setAsWallPaperClickListener);
		
		if(title != null)
			setActivityTitle(title);
		else
			setActivityTitle(R.string.images);
		
		// Loads the first image; later images are loaded when a fling changes currentIndex.
		new DownloadFilesTask(currentIndex).execute((Void[]) null);
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        Log.i("zoomActivity","OnDistroy");
        // Frees the last bitmap handed to the zoom view, unless it is already recycled.
        if(mBitmap!=null && !mBitmap.isRecycled()) {
        	mBitmap.recycle();
        }
	}

	/**
	 * Every touch goes to the gesture detector before the normal dispatch, and to the zoom view's
	 * own handler only in zoom mode, so drags work while zoomed and swipes change the image while
	 * not.
	 */
	public boolean dispatchTouchEvent(MotionEvent event)
    {
    	mGestureDetector.onTouchEvent(event);
    		
    	if(ZOOM_OUT_STATE)
    		mZoomImageView.onTouchEvents(event);
    	
    	return super.dispatchTouchEvent(event);
    }
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
 

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onSingleTap();
            return true;
        }
 
        @Override
        public boolean onDoubleTap(MotionEvent ev) {
        	// Each double tap flips zoom mode and lets the view rescale around the tap point.
        	ZOOM_OUT_STATE= !ZOOM_OUT_STATE;
        	mZoomImageView.onDoubleTap(ev);
    		onSingleTap();
        	return true;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
        	if(!ZOOM_OUT_STATE)
        	{
				// A leftward fling (negative X velocity) moves to the next image and a rightward
				// one to the previous; at either end, or at zero velocity, nothing happens. For
				// example, with three URLs and currentIndex 2, a left fling does nothing.
				if(velocityX < 0){
					if(currentIndex < bind_url.size()-1){
						currentIndex++;
						new DownloadFilesTask(currentIndex).execute((Void[]) null);
					}
				}else if(velocityX > 0){
					if(currentIndex > 0){
						currentIndex--;
						new DownloadFilesTask(currentIndex).execute((Void[]) null);
					}
				}
        	}
        	return true;
        }
    }

       /**
        * Hook called on each confirmed single tap and after each double tap; empty here.
        */
       public void onSingleTap() {
	}
	
	
	/**
	 * Loads and shows the image for one index. Each fling starts a new task, and each task keeps
	 * its own URL and cache file.
	 */
	private class DownloadFilesTask extends AsyncTask<Void, Void, Integer> {
		Bitmap mIcon_val = null;
		ProgressDialog postDialog = new ProgressDialog(Slide.this);
		String s="";
		File f=null;
		DownloadFilesTask(int i) {
			// The URL is read at construction, so the task keeps the one it was created for even
			// if currentIndex changes while it runs; an index outside the list throws here.
			s = bind_url.get(i);
			currentURLFetched=s;
		}
		
		@Override
		protected void onPreExecute() {
			// The cache file name is the URL's hash code as a decimal string; for example, a hash
			// of -12345 gives the name -12345.
			String filename=String.valueOf(s.hashCode());
			
			// Once the map holds more than five entries, it is emptied before the next load.
			if(hashmapOfBitmaps.size() > 5) {
				for(String url:bind_url) {
					Bitmap bmp = (Bitmap) hashmapOfBitmaps.get(url.hashCode());
					if(bmp != null)
						bmp.recycle();
				}
				hashmapOfBitmaps.clear();
			}
			f=new File(cacheDir, filename);
			// The spinner appears only when no cached file exists, that is, when a download will
			// be needed.
			if(!f.exists()){
				postDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				postDialog.setMessage("Loading Please wait...");
				postDialog.setCancelable(false);
				postDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Result codes: 0 for success or no network, 1 for a malformed URL, 2 for any other
			// I/O failure.
			int result=0;
			int status;
		try{
			
				// All work is skipped when the bitmap for this URL is already in memory.
				if (hashmapOfBitmaps.get(s)==null){

				if(f.exists()){
					InputStream is = new FileInputStream(f);
					mIcon_val = BitmapFactory.decodeStream(is);
			    	hashmapOfBitmaps.put(s, mIcon_val);
					is.close();
				}
				else{
					status = Utils.getConnectionStatus(Slide.this);
					// 3 means no network connection
					if(status != 3) {

			    	URL url = new URL(s);

			    	InputSource result_body = new org.xml.sax.InputSource(url.openStream());

			        InputStream is  = result_body.getByteStream();
					// The body is written to a file with a .part suffix and renamed to the cache
					// name only after the whole stream has been read, so an interrupted download
					// leaves no partial file under the name later tasks decode.
					File tmp = new File(f.getPath() + ".part");
					OutputStream os = new FileOutputStream(tmp);

		            byte[] b = new byte[1024];
		            int length;
		            while( (length = is.read(b, 0, 1024)) != -1 )
		               os.write(b, 0, length);
		            os.close();
		            tmp.renameTo(f);


			    	// The image is decoded from the saved file, because the network stream has
			    	// already been read to its end.
			    	InputStream is_new = new FileInputStream(f);
			    	mIcon_val = BitmapFactory.decodeStream(is_new);
			    	hashmapOfBitmaps.put(s, mIcon_val);
			    	is_new.close();
				} else {
					// With no network, the UI thread is asked to show the dialog that closes the
					// activity.
					Slide.this.handler.sendEmptyMessage(OK_DIALOG);
				}
				}
				}
		          
	        	 
		}
			catch(MalformedURLException e){
				e.printStackTrace();
				result=1;
			}catch(IOException e){
				e.printStackTrace();
				result=2;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// This checks the file after the download. A missing file means nothing was saved, so
			// the spinner is dismissed and, if the download failed, no image is shown.
			if(!f.exists()){
				// With no saved file, the view is updated from memory only if the task returned 0
				// and the spinner was up; in every other case the spinner is closed and the view
				// is cleared.
				if ((result == 0)&&postDialog.isShowing()){
					if(postDialog.isShowing()){
						postDialog.dismiss();
					}
					try{
						if(hashmapOfBitmaps.get(s)!=null)
							mBitmap= (Bitmap) hashmapOfBitmaps.get(s);
					
						// The scale is reset before the new bitmap is set.
						mZoomImageView.setDefaultScale(0);
						mZoomImageView.setBitmap(mBitmap);
						
					}catch (Exception e) {
						Log.i("IN ZOOMACTIVITY",":"+e);
					}
				}else{
					if(postDialog.isShowing()){
						postDialog.dismiss();
					}
					mZoomImageView.setBitmap(null);
				}
			}else{
				// With the file present, the spinner is closed and this URL's bitmap from memory,
				// if any, is shown; if there is none, the previous mBitmap is set again.
				if(postDialog.isShowing()){
					postDialog.dismiss();
				}
				try{
					if(hashmapOfBitmaps.get(s)!=null)
						mBitmap= (Bitmap) hashmapOfBitmaps.get(s);
					mZoomImageView.setDefaultScale(0);
					mZoomImageView.setBitmap(mBitmap);
				}catch (Exception e) {
					Log.i("IN ZOOMACTIVITY",":"+e);
				}
			}
			// Hook run after each load completes; empty here.
			onImageViewRefreshed();
		}
	}
	
	/**
	 * If the current image is already in memory, sets it as the wallpaper and writes it as a JPEG
	 * at quality 90 to a fixed file name in the Pictures folder on external storage, overwriting
	 * any earlier copy. A dialog then reports the outcome. An image not yet loaded is ignored.
	 */
	private View.OnClickListener setAsWallPaperClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String s = bind_url.get(currentIndex);
				
				if(hashmapOfBitmaps.get(s) != null) {
					Bitmap bitmap = (Bitmap) hashmapOfBitmaps.get(s);
					context.setWallpaper(bitmap);
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
			        
			        if (isSdcardPresent()) {
						File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures");
						folder.mkdirs();
						File imagefile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"+ File.separator + context.getString(R.string.app_label) +" Wallpaper.jpg");
						imagefile.createNewFile();
						FileOutputStream fos = new FileOutputStream(imagefile);
						fos.write(bytes.toByteArray());
						showDialog(SAVED);
					}
					else
						showDialog(NO_SDCARD);
			        
				}
				
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * True only when external storage is mounted with read and write access.
	 */
	private static boolean isSdcardPresent() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public ShareData getData() {
		ShareData shareData = new ShareData();
		shareData.setName("I've shared a photo with you from the " + getString(R.string.app_name) + " Mobile App");
		shareData.setDescription("Check out this photo from " + getString(R.string.app_name));
		shareData.setUrlResource(currentURLFetched);
		shareData.setUrlImgThumbnail(currentURLFetched);
		shareData.setTwitterMessage("Check out this photo from " + getString(R.string.app_name)  + " " + currentURLFetched);

		shareData.setEmailBody(shareData.getDescription() + "\n" + shareData.getUrlResource() + "\n\n" + "Download the app here:" + "\n" + getString(R.string.download_url));
		shareData.setEmailSubject(shareData.getName());
		return shareData;
	}

	/**
	 * All four share channels are offered.
	 */
	@Override
	public boolean isEmailEnabled() {
		return true;
	}

	@Override
	public boolean isFacebookEnabled() {
		return true;
	}

	@Override
	public boolean isSMSEnabled() {
		return true;
	}

	@Override
	public boolean isTwitterEnabled() {
		return true;
	}

	@Override
	public String getDialogTitle() {
		return "Share this picture";
	}

	public void onImageViewRefreshed() {}

	private View.OnClickListener shareButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			shareArticleDialog.showDialog();
		}
	};

	/**
	 * The back button closes the gallery; the forward button does nothing here.
	 */
	@Override
	protected void onBackButtonPressed(View view) {
		finish();
	}

	@Override
	protected void onForwardButtonPressed(View view) {
	}
}
