/*
 * Rotates the splash image across launches when a string resource turns rotation on. The
 * constructor picks a screen-size folder, loads the image cached by the previous run and advances
 * the stored index. loadNext reads an XML feed of images through SplashParser into a Splash model.
 * It downloads the entry at the current index to a temp file, copies it over the cached file and
 * persists the index, so the next construction shows it. getSplashImage wraps the loaded bitmap,
 * or returns null when nothing was cached.
 */
package com.talredex.Straxis.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.talredex.Straxis.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class SplashScreenRotater {
	
	// Filename for the cached splash image.
	private static final String SPLASH_FILE = "splash_img";
	/**
	 * Downloads are staged here so that a failed download never reaches SPLASH_FILE.
	 */
	private static final String TEMP_FILE = "splash_tmp_img";
	private static final String TAG = "SplashScreenRotater";
    private String folderPref;
    private boolean isSplashRotation;
    private Context context;
    private SharedPreferences configPrefs;
    private Bitmap bitmap;
    /**
     * Index of the feed entry to download next: the persisted value plus one.
     */
    private int lastDrawnSplashIndex;
    
    
    public SplashScreenRotater(Context context, WindowManager windMgr)
    {
    	this.context = context;
    	isSplashRotation = context.getString(R.string.isSplashRotationOn).equals("1");
    	configPrefs = context.getSharedPreferences("u360prefs", Context.MODE_PRIVATE);
    	DisplayMetrics dm = new DisplayMetrics();
    	windMgr.getDefaultDisplay().getMetrics(dm);
    	// Width above 1000 wins regardless of height; otherwise height decides. For example,
    	// 480x800 gives hdpi. A screen with width at most 1000 and height above 900, such as
    	// 720x1280, leaves folderPref null.
    	if(dm.widthPixels > 1000)
    		folderPref = "large";
    	else if(dm.heightPixels <= 320)
    		folderPref = "ldpi";
    	else if(dm.heightPixels <= 480)
    		folderPref = "mdpi";
    	else if(dm.heightPixels <= 900)
    		folderPref = "hdpi";
		
    	if(isSplashRotation)
		{
    		// The default of -1 makes the first launch start at index 0.
    		lastDrawnSplashIndex = configPrefs.getInt("lastDrawnSplashIndex", -1);
    		lastDrawnSplashIndex ++;
    		try{
    		// Shows the image fetched by the previous loadNext; on any failure the bitmap stays
    		// null and getSplashImage returns null.
    		bitmap = loadSplashImage();
    		}catch(Exception e){
    			Log.e(TAG, "No Image in Cache");
    		}
		}
    }
    
    private Bitmap loadSplashImage() throws Exception
	{
		Bitmap img = null;
		if(isSplashRotation){
			File file = new File(context.getCacheDir(), SPLASH_FILE);
			if (file.exists()) {
				// Valid splash image found: load it. 
            	InputStream is = new FileInputStream(file);
            	// A file that does not decode gives a null bitmap, so createBitmap throws here and
            	// the constructor's catch handles it.
            	img =  Bitmap.createBitmap(BitmapFactory.decodeStream(is));
            	is.close();
			}
		}
		return img;
	}
	
    // Save an InputStream to the temporary splash image file.
    private void saveSplash(InputStream is) throws Exception {
            File file = new File(context.getCacheDir(), TEMP_FILE);

            // File handler
            FileOutputStream fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies until read returns -1, then closes both streams; a failing read or write
            // propagates to loadNext's inner catch.
            while (-1 != (len = is.read(buffer))) {
                    fos.write(buffer, 0, len);
            }

            fos.close();
            is.close();
    }

    /**
     * Overwrites dtFile in the cache directory. Any failure is swallowed, so loadNext goes on to
     * delete the temp file and store the index either way.
     */
    private void copyfile(String srFile, String dtFile){
        try{
          File f1 = new File(context.getCacheDir(), srFile);
          File f2 = new File(context.getCacheDir(), dtFile);
          InputStream in = new FileInputStream(f1);

          //For Overwrite the file.
          OutputStream out = new FileOutputStream(f2);

          byte[] buf = new byte[1024];
          int len;
          while ((len = in.read(buf)) > 0){
            out.write(buf, 0, len);
          }
          in.close();
          out.close();
        }
        catch(Exception e){
        }     
      }
    
    private void deleteFile(String strFile)
    {
    	File file = new File(context.getCacheDir(), strFile);
    	if(file.exists())
    		file.delete();
    }
	
	public Drawable getSplashImage() 
	{
		if(bitmap != null)
			return new BitmapDrawable(bitmap);
		else
			return null;
	}
	
	public void loadNext()
	{
		if(isSplashRotation){
			try {

				String strURL = Utils.buildFeedUrl(context,R.string.splashImageFeed);

				if (folderPref != null) {
					// When folderPref is null the feed request carries no folder parameter.
					strURL += "&f="+folderPref;
				}

				URL url  = new URL(strURL);
				Log.d(TAG,"URL " + url );

				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try {
					// Turns off external entity resolution; parsers that reject these features
					// throw, which is ignored, and parsing continues.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// parser does not support these features
				}
				SplashParser myXMLHandler = new SplashParser();
				xr.setContentHandler(myXMLHandler);
				InputSource is = new InputSource(url.openStream());
				xr.parse(is);

				if(myXMLHandler.splashData.getImages().size() > 0){

					// Wraps the index. For example, with 3 images and index 3, it becomes 0.
					if(lastDrawnSplashIndex >= myXMLHandler.splashData.getImages().size())
						lastDrawnSplashIndex = 0;

					// The path has already lost its first character in the parser and is joined
					// directly after baseFeedUrl.
					String pathToFile=context.getString(R.string.baseFeedUrl)
							+myXMLHandler.splashData.getImages().get(lastDrawnSplashIndex).getPath();

					URL splashfile = new URL(pathToFile);
					try{
						saveSplash(splashfile.openStream());
						this.copyfile(TEMP_FILE, SPLASH_FILE);
						this.deleteFile(TEMP_FILE);
						SharedPreferences.Editor edit = configPrefs.edit();
						// Stores the index just downloaded; the next construction adds one to it
						// and shows this image from the cache.
						edit.putInt("lastDrawnSplashIndex", lastDrawnSplashIndex);
						edit.commit();
					}catch(Exception e){
						// Undoes this object's advance; nothing is persisted, so the next launch
						// again adds one to the last stored index.
						lastDrawnSplashIndex--;
					}
				}

			} catch (Exception e){
				Log.e(TAG, "loadNext", e);
			}
		}
	}
	
	//XML Parser for the splash image feed
	private class SplashParser extends DefaultHandler
	{
		/**
		 * Text can arrive in several characters() calls per element, so it is gathered here and
		 * cleared after each closing tag.
		 */
		private StringBuffer nodeData;
		Splash splashData;
		/**
		 * The most recently opened IMAGE; FILENAME and PATH values are attached to it.
		 */
		Splash.Image imageData;

		public SplashParser(){
			nodeData = new StringBuffer();
			splashData = new Splash();
		}

		//this is called when we encounter the opening tag of an XML element
		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts){
			try{
				// localName is used because the factory is namespace-aware; names match
				// case-insensitively.
				if (localName.equalsIgnoreCase("IMAGE")){
					imageData = splashData.new Image();
					splashData.insertIntoImages(imageData);
				}
			}catch(Exception e){
				Log.e(getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
			}
		}

		//this is called when we encounter the closing tag of an XML element
		@Override
		public void endElement(String namespaceURI, String localName, String qName){

			try{
				String val = nodeData.toString().trim();
				if (localName.equalsIgnoreCase("CURRENTDIR")){

					splashData.setCurrentDir(val);
				}
				else if (localName.equalsIgnoreCase("FILENAME")){
					imageData.setFileName(val);
				}
				else if (localName.equalsIgnoreCase("PATH")){
					// Drops the first character, so "/a/b.png" becomes "a/b.png"; an empty value
					// throws here and is logged.
					val = val.substring(1);
					imageData.setPath(val);
				}
				nodeData.setLength(0);// clear the buffer
			}catch(Exception e){
				Log.e(getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
			}
		}

		//this is called when we encounter text in an XML element
		@Override
		public void characters(char ch[],int start, int length)throws SAXException{
			try{
				nodeData.append(ch,start, length);
			}catch(Exception e){
				Log.e(getClass().getSimpleName(), " :raised in characters()..." + e.toString());
			}
		}

	}
	
	/**
	 * Holds the feed's image entries in document order; loadNext indexes this list with
	 * lastDrawnSplashIndex.
	 */
	public static class Splash{
		class Image{
			private String fileName, path;

			private void setFileName(String fileName) {
				this.fileName = fileName;
			}

			private String getFileName() {
				return fileName;
			}

			private void setPath(String path) {
				this.path = path;
			}

			private String getPath() {
				return path;
			}

		}
		private String currentDir;

		private ArrayList<Image> images = new ArrayList<Image>();

		private void insertIntoImages(Image imageData){
			images.add(imageData);
		}

		private ArrayList<Image> getImages(){
			return images;
		}

		private void setCurrentDir(String currentDir) {
			this.currentDir = currentDir;
		}

		private String getCurrentDir() {
			return currentDir;
		}

	}
	
}
