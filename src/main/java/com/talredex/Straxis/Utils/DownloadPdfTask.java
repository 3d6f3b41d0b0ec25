package com.talredex.Straxis.Utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.talredex.Straxis.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads one file to a local path with a progress dialog, then opens it as a PDF.
 */
public class DownloadPdfTask extends AsyncTask<Context, Integer, Integer> {

    private ProgressDialog mDialog;
    private String url_location = "";
    private String file_path = "";
    private Context context;

    /* Stores the download url and the target file path */
    public DownloadPdfTask(Context context, String urlLocation, String filePath) {
        url_location = urlLocation;
        file_path = filePath;
        this.context = context;
    }


    @Override
    protected void onPreExecute() {
        // The dialog needs an activity context; the task shows it on the UI thread before the
        // download starts.
        mDialog = new ProgressDialog(context);
        mDialog.setMessage("Downloading....");
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.show();
    }


    @Override
    protected Integer doInBackground(Context... arg0) {
        try {
            /* Creating a new http client object for downloading the file */
            HttpClient httpClient = new DefaultHttpClient();
            /* Instanciating HTTP get request and allocating the url */
            HttpGet httpGet = new HttpGet(url_location);
            /* Now we get the response from the server */
            HttpResponse response = httpClient.execute(httpGet);
            /* Receiving the entity from the server */
            HttpEntity entity = response.getEntity();
            /* Copy the data from url to the inputStream */
            if (entity != null) {
                InputStream inStream = entity.getContent();
                /* Creating a file object and allocating it with file path */
                File filePath = new File(file_path);
                /* Creating the parent directories of the file */
                filePath.getParentFile().mkdirs();
                /* Creating a output stream with file whose path is specified by file object */
                FileOutputStream fos = new FileOutputStream(file_path);
                /* Calculating the content length of the URL and setting the max value of
                   progress dialog */


                long total = entity.getContentLength();

                // A running byte count; an int limits it to about 2 GB.
                int dwnldlimit = 0;
                // getContentLength returns -1 when the server sends no length, so the bar then has
                // no usable maximum.
                mDialog.setMax((int) total);
                byte[] buf = new byte[buffersize]; // Our buffer for storage of data.
                int len = 0;
                /* Here inStream reads data from url */
                while ((len = inStream.read(buf)) != -1) {
                    /* fos writes data into file */
                    fos.write(buf, 0, len);
                    dwnldlimit += len;
                    // This is called from the background thread, not through publishProgress and
                    // onProgressUpdate.
                    mDialog.setProgress(dwnldlimit);
                }
                // Close the streams
                fos.close();
                inStream.close();
                // The streams and the client are closed only on success; after an exception they
                // stay open.
                httpClient.getConnectionManager().shutdown();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
        // The result is 1 when the download completed and 0 after a failure, so onPostExecute
        // opens the file only on success.
        return 1;
    }

    /* This function is executed after the download is complete and this is responsible for
    launching the pdf file in reader.*/
    @Override
    protected void onPostExecute(Integer result) {
        // After a failed download the file may be missing or partial, so it is removed and an
        // error is shown instead of launching the viewer.
        mDialog.dismiss();
        if (result != 1) {
            new File(file_path).delete();
            Toast.makeText(context, "Download failed", Toast.LENGTH_LONG).show();
            return;
        }
        File file = new File(file_path);
        checkPDFApp(file);
    }

    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
    }

    /* Opens the pdf in a reader, or offers to get one if none is present on the device */
    public void checkPDFApp(final File file) {
        final Uri path = Uri.fromFile(file);
        // Setting the intent for pdf reader
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        // CLEAR_TOP only takes effect if the viewer activity is already in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing PDF viewer shows up as ActivityNotFoundException, not as a return value.
            noPdfViewer();
        }

    }

    /* To display a dialog box with a link to the market for downloading a pdf reader */
    public void noPdfViewer() {
        Uri uriMarket = Uri.parse("market://search?q=pdf");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The Get it button is offered only when some app can handle the market uri; otherwise
        // only a message is shown.
        if (Utils.isUriIntentAvailable(context, Intent.ACTION_VIEW, uriMarket)) {
            builder.setMessage(R.string.noPdfViewer).setPositiveButton("Get it",
                                                                       new DialogInterface.OnClickListener() {
                                                                           public void onClick(DialogInterface dialog, int id) {
                                                                               Intent openMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
                                                                               context.startActivity(openMarket);
                                                                           }
                                                                       });
        } else {
            builder.setMessage(R.string.noPdfNoMarket);
        }
        builder.setCancelable(false).setNegativeButton("OK",
                                                       new DialogInterface.OnClickListener() {
                                                           public void onClick(DialogInterface dialog, int id) {
                                                               dialog.cancel();
                                                           }
                                                       });
        AlertDialog alert = builder.create();
        alert.show();
    }

    final static int buffersize = 1024;
}
