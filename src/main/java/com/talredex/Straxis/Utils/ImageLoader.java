/*
 * Loads images from urls into ImageViews on one background thread, with a soft-reference map in
 * memory and PNG files in the app cache directory. displayImage serves a cached bitmap at once, or
 * shows a stub drawable and pushes a request on a stack; PhotosLoader pops the newest request,
 * gets the bitmap from disk or network through getBitmap and decodeFile, stores it in the map and
 * posts it to the main thread. A result is shown only if the view's tag equals the url at that
 * moment, so callers tag each view with its url first.
 */
package com.talredex.Straxis.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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
import java.util.Stack;

public class ImageLoader {

    private OnImageRetrievedListener imageListener;
    /**
     * Map from url to Bitmap, shared by the caller thread and the loader thread; cachedURLs lists
     * the same urls so clearCacheWithRecycle can find every bitmap.
     */
    private SoftHashMap cache = new SoftHashMap();
    private ArrayList<String> cachedURLs = new ArrayList<String>();
    /**
     * Set only by the force_refresh overload and kept for all later loads until another such call,
     * making getBitmap refetch even when a disk file exists.
     */
    private boolean isForceRefresh = false;
    /**
     * Shown while a load is pending and whenever a cached bitmap has been recycled.
     */
    final int stub_id = android.R.drawable.picture_frame;
    PhotosQueue photosQueue = new PhotosQueue();
    PhotosLoader photoLoaderThread = new PhotosLoader();
    Bitmap mIcon_val;
    int width, height;
    private File cacheDir;
    Context context;

    /**
     * The loader runs one step below normal priority; it is started lazily by the first queued
     * request.
     */
    public ImageLoader(Context context) {
        photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        this.context = context;
        cacheDir = context.getCacheDir();
    }

    /**
     * A cache hit is shown directly on the calling thread with no request queued; a recycled hit
     * shows the stub without reloading.
     */
    public void displayImage(String url, Context context, ImageView imageView, ImageConfig size) {
        if (cache.get(url) != null) {
            if (!(((Bitmap) cache.get(url)).isRecycled())) {
                imageView.setImageBitmap((Bitmap) cache.get(url));
            } else {
                imageView.setImageResource(stub_id);
            }
        } else {
            queuePhoto(url, context, imageView, size);
            imageView.setImageResource(stub_id);
        }
    }

    /**
     * With isCrop false this is the plain overload and cropPercent is ignored; a cache hit is
     * shown as is, whatever crop it was stored with.
     */
    public void displayImage(String url, Context context, ImageView imageView, ImageConfig size, boolean isCrop, int cropPercent) {
        if (!isCrop) {
            displayImage(url, context, imageView, size);
        } else if (cache.get(url) != null) {
            if (!(((Bitmap) cache.get(url)).isRecycled())) {
                imageView.setImageBitmap((Bitmap) cache.get(url));
            } else {
                imageView.setImageResource(stub_id);
            }
        } else {
            queuePhoto(url, context, imageView, size, isCrop, cropPercent);
            imageView.setImageResource(stub_id);
        }
    }

    public void displayImage(String url, Context context, ImageView imageView, boolean force_refresh, ImageConfig size) {
        this.isForceRefresh = force_refresh;
        if (cache.get(url) != null) {
            if (!(((Bitmap) cache.get(url)).isRecycled())) {
                imageView.setImageBitmap((Bitmap) cache.get(url));
            } else {
                imageView.setImageResource(stub_id);
            }
        } else {
            queuePhoto(url, context, imageView, size);
            imageView.setImageResource(stub_id);
        }
    }

    private void queuePhoto(String url, Context context, ImageView imageView, ImageConfig size) {
        queuePhoto(url, context, imageView, size, false, 0);
    }

    /**
     * Pushing and notifyAll happen under the stack's lock, the monitor the loader waits on, so a
     * sleeping loader wakes for this request.
     */
    private void queuePhoto(String url, Context context, ImageView imageView, ImageConfig size, boolean isCrop, int cropPercent) {
        // This ImageView might have been used for other images, so we clear
        // the queue of old tasks before starting.
        photosQueue.Clean(imageView);
        PhotoToLoad p = null;
        if (isCrop) {
            p = new PhotoToLoad(url, imageView, size, isCrop, cropPercent);
        } else {
            p = new PhotoToLoad(url, imageView, size);
        }
        synchronized (photosQueue.photosToLoad) {
            photosQueue.photosToLoad.push(p);
            photosQueue.photosToLoad.notifyAll();
        }

        // start thread if it's not started yet
        if (photoLoaderThread.getState() == Thread.State.NEW) {
            // After stopThread has ended the loader its state is TERMINATED, not NEW, so it is not
            // started again and new requests stay queued.
            photoLoaderThread.start();
        }
    }

    /**
     * The cache file name is the URL's hashCode plus _img, for example 12345_img; a file hit is
     * decoded as stored, without resizing to size, and any exception yields null.
     */
    private Bitmap getBitmap(String url, ImageConfig size, boolean isCrop, int cropPercent) {
        Bitmap bitmap = null;
        try {
            URL newurl = new URL(url);
            String filename = String.valueOf(newurl.hashCode() + "_img");
            File f = new File(cacheDir, filename);
            if (!f.exists() || isForceRefresh) {
                bitmap = decodeFile(f, url, size, isCrop, cropPercent);
            } else {
                Log.e("reading from file", "");
                InputStream is = new FileInputStream(f);
                bitmap = Bitmap.createBitmap(BitmapFactory.decodeStream(is));
                is.close();
                is = null;
            }
            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Downloads the whole body into memory, then decodes it unchanged when size is null, fits it
     * inside size keeping its proportions when isFixAspect is true, or crops and stretches it to
     * exactly size otherwise; the result is written to f as PNG and returned through the mIcon_val
     * field.
     */
    private Bitmap decodeFile(File f, String url, ImageConfig size, boolean isCrop, int cropPercent) {
        mIcon_val = null;
        try {
            URL newurl = new URL(url);
            try {
                BufferedInputStream bis = new BufferedInputStream(newurl.openStream(), BUFF_SIZE);
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                BufferedOutputStream out = new BufferedOutputStream(dataStream, BUFF_SIZE);
                copy(bis, out);
                byte[] data = dataStream.toByteArray();
                BitmapFactory.Options bfo = new BitmapFactory.Options();
                bfo.inSampleSize = 1;
                if (size == null) {
                    mIcon_val = BitmapFactory.decodeByteArray(data, 0, data.length);
                } else {
                    Bitmap srcBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bfo);
                    if (size.isFixAspect()) {
                        Bitmap tempBitmap = null;
                        if (isCrop) {
                            tempBitmap = cropImage(size, cropPercent, srcBitmap);
                        } else {
                            tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        }

                        double ratio = 1.0;
                        int actualHeight = size.getHeight();
                        int actualWidth = size.getWidth();
                        int rectHeight = tempBitmap.getWidth();
                        int rectWidth = tempBitmap.getHeight();

                        // Calculate the resizing ratio, maintain aspect ratio!
                        double x = (double) rectHeight / rectWidth;
                        // x is the bitmap's width over its height, since rectHeight holds the
                        // width. With size 200 wide by 100 high and a 400 by 100 bitmap, x is 4.0
                        // and 2.0 < 4.0, so height becomes 200 / 4 = 50 and the result is 200 by
                        // 50; a 100 by 400 bitmap gives x 0.25 and width 100 * 0.25 = 25, so 25 by
                        // 100.
                        if ((double) actualWidth / actualHeight < x) {
                            actualHeight = (int) (actualWidth / x);
                        } else {
                            actualWidth = (int) (actualHeight * x);
                        }
                        // Create a sized bitmap from source:
                        mIcon_val = Bitmap.createScaledBitmap(tempBitmap, actualWidth, actualHeight, true);
                        // Clear everything else
                        if (tempBitmap != mIcon_val) {
                            // createScaledBitmap can return its input when sizes already match, so
                            // the source is recycled only if a new bitmap was made.
                            tempBitmap.recycle();
                        }
                        tempBitmap = null;
                    } else {
                        if (isCrop) {
                            srcBitmap = cropImage(size, cropPercent, srcBitmap);
                        }
                        mIcon_val = Bitmap.createScaledBitmap(srcBitmap, size.getWidth(), size.getHeight(), true);
                    }
                }

                // The output stream is closed after writing, and the file is written even at the lowest
                // quality.
                OutputStream os = new FileOutputStream(f);
                Log.e("storing in file", "");
                try {
                    // Quality is ignored for PNG, which is lossless.
                    mIcon_val.compress(Bitmap.CompressFormat.PNG, 100, os);
                } finally {
                    os.close();
                }
                bis.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mIcon_val;
    }

    /**
     * cropPercent 0 or 100 and above returns the bitmap untouched, and so does any bitmap no
     * larger than size on both sides. Only -1 changes the region, to a square: 300 by 200 gives x
     * = 150 - 100 = 50 and a 200 by 200 cut, while 200 by 300 keeps the top 200 by 200. Other
     * values copy the full region.
     */
    private Bitmap cropImage(ImageConfig size, int cropPercent, Bitmap bitmap) {
        if (cropPercent >= 100 || cropPercent == 0) {
            // Do nothing
            // The cropping below would keep the image at its full size,
            // so the calculations are skipped for these values
        } else {
            int dstWidth = size.getWidth();
            int dstHeight = size.getHeight();
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();

            if ((dstWidth < bmpWidth) || (dstHeight < bmpHeight)) {
                int x = 0; // Start crop from x
                int y = 0; // Start crop from y
                int width = bmpWidth;  // This much width will be there
                int height = bmpHeight; // This much height will be there

                if (cropPercent == -1) {// Crop to Square
                    // Do we have to crop by width ?
                    if (bmpWidth > bmpHeight) {
                        x = (bmpWidth >> 1) - (bmpHeight >> 1);
                        width = bmpHeight;
                    } else if (bmpHeight > bmpWidth) {
                        height = bmpWidth;
                    }
                }
                // Create a cropped bitmap:
                bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
            }
        }
        return bitmap;
    }


    /**
     * Interrupting ends the loader whether it is waiting on the stack, which throws and is caught
     * in run, or between requests, where Thread.interrupted is checked.
     */
    public void stopThread() {
        photoLoaderThread.interrupt();
    }

    /**
     * Drops the map without recycling and leaves cachedURLs as it was.
     */
    public void clearCache() {
        cache.clear();
    }

    /**
     * Recycles every bitmap still in the map for a recorded url, then empties both, so a later
     * displayImage for such a url finds nothing and loads it again.
     */
    public void clearCacheWithRecycle() {
        synchronized (cachedURLs) {
            for (String itemURL : cachedURLs) {
                Bitmap bmp = (Bitmap) cache.get(itemURL);
                if (bmp != null) {
                    bmp.recycle();
                }
            }
            cachedURLs.clear();
        }
        cache.clear();
    }

    /**
     * Runs on the main thread; a null or recycled bitmap shows the stub, and the listener, when
     * set, is told after either outcome.
     */
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;

        public BitmapDisplayer(Bitmap b, ImageView i) {
            bitmap = b;
            imageView = i;
        }

        public void run() {
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(stub_id);
            }

            if (imageListener != null) {
                imageListener.onImageRetrieved();
            }

        }
    }

    class PhotosQueue {
        private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

        /**
         * Removes every pending request for this view; j advances only when nothing was removed,
         * because removal shifts the next element into slot j.
         */
        public void Clean(ImageView image) {
            synchronized (photosToLoad) {
                for (int j = 0; j < photosToLoad.size(); ) {
                    if (photosToLoad.get(j).imageView == image) {
                        photosToLoad.remove(j);
                    } else {
                        ++j;
                    }
                }
            }
        }
    }

    class PhotosLoader extends Thread {
        public void run() {
            try {
                while (true) {
                    // The size check outside the lock is only a hint; the stack is checked again
                    // under the lock because Clean can empty it between the two steps.
                    if (photosQueue.photosToLoad.size() == 0) {
                        synchronized (photosQueue.photosToLoad) {
                            photosQueue.photosToLoad.wait();
                        }
                    }
                    if (photosQueue.photosToLoad.size() != 0) {
                        PhotoToLoad photoToLoad;
                        synchronized (photosQueue.photosToLoad) {
                            if (photosQueue.photosToLoad.isEmpty()) continue;
                            photoToLoad = photosQueue.photosToLoad.pop();
                        }
                        // The download runs outside the stack's lock so callers can keep queueing
                        // meanwhile.
                        Bitmap bmp = getBitmap(photoToLoad.url, photoToLoad.mSize, photoToLoad.isCrop, photoToLoad.cropPercent);
                        // The url is recorded once; a null bitmap is cached too.
                        synchronized (cachedURLs) {
                            if (!cachedURLs.contains(photoToLoad.url)) {
                                cachedURLs.add(photoToLoad.url);
                            }
                        }
                        cache.put(photoToLoad.url, bmp);
                        // The tag test drops results for views that were given another url after
                        // the request was made.
                        if (photoToLoad.imageView.getTag() != null && photoToLoad.imageView.getTag().equals(photoToLoad.url)) {
                            BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView);
                            // Posted to the main thread, whatever the view's context.
                            new Handler(Looper.getMainLooper()).post(bd);
                        }
                    }
                    if (Thread.interrupted())
                        break;
                }
            } catch (Exception e) {
                // the loader stops on interruption or any error
            }
        }
    }

    /**
     * Defaults mean no cropping; cropPercent only matters when isCrop is true.
     */
    private class PhotoToLoad {
        public String url;
        public ImageView imageView;
        public ImageConfig mSize;
        public boolean isCrop = false;
        public int cropPercent = 0;

        public PhotoToLoad(String u, ImageView i, ImageConfig size) {
            url = u;
            imageView = i;
            mSize = size;
        }

        public PhotoToLoad(String u, ImageView i, ImageConfig size, boolean isCrop, int cropPercent) {
            this(u, i, size);
            this.isCrop = isCrop;
            this.cropPercent = cropPercent;
        }
    }

    /*
      * Copies the input into the output through the shared buffer
      * and closes both streams.
      */
    public static void copy(BufferedInputStream in, BufferedOutputStream out) throws IOException {
        // Both streams are closed on success and on failure, and any exception, including a
        // runtime one, comes out as an IOException.
        try {
            while (true) {
                // buffer is static and shared by all instances, so each read and write holds its
                // lock to keep concurrent copies from overwriting each other's bytes.
                synchronized (buffer) {
                    int amountRead = in.read(buffer);
                    if (amountRead == -1) {
                        break;
                    }
                    out.write(buffer, 0, amountRead);
                }
            }
        } catch (Exception e) {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            throw new IOException(e);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }

    static final byte[] buffer = new byte[1024]; // Our buffer for storage of data.
    static final int BUFF_SIZE = 1024;

    public interface OnImageRetrievedListener {
        public void onImageRetrieved();
    }

    /**
     * Target size for decodeFile; isFixAspect chooses fitting inside the box over stretching to
     * it.
     */
    public interface ImageConfig {
        public int getHeight();

        public int getWidth();

        public boolean isFixAspect();
    }
}
