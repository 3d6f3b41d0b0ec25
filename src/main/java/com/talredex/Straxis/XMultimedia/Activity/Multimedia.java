/*
 * Lists the top-level multimedia feeds and sends a tapped feed to the screen that handles its
 * type. Each onResume calls retreiveFeed. That downloads and parses the feed with
 * DownloadOrRetreiveTask into parser, unless parser already holds feeds; in that case it goes
 * straight to onFeedRetrevied with HTTP 200. onFeedRetrevied then either builds the list from
 * parser's feeds in setList, or hides the spinner and shows the no-data dialog. A tap reads the
 * row's type: imagetype and flickrtype feeds open ImageGrid, "Media" feeds open ItemDisplayer with
 * their media list, and utube feeds open VideoList. Link feeds open as a PDF, in an audio app or
 * in URLWebView, depending on the file extension.
 */
package com.talredex.Straxis.XMultimedia.Activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.DownloadPdfTask;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;
import com.talredex.Straxis.XMultimedia.Model.MultimediaFeed;
import com.talredex.Straxis.XMultimedia.Parser.MultimediaFeedParser;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Multimedia extends BaseRetrieveListActivity
{
    private static final String TAG = "Multimedia";

    /**
     * Created with the activity, so parsed feeds survive later onResume calls of this instance and
     * are not downloaded again.
     */
    private MultimediaFeedParser parser = new MultimediaFeedParser();
    /**
     * Filled by setList from parser and read by position in the adapter and click handler. Cleared
     * in onDestroy.
     */
    private ArrayList<MultimediaFeed.Feed> multimediadata;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("Title");
        if ( title == null )
            title = getString(R.string.multimediaheading);

        setText(title);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, so returning from a child screen rebuilds the list from the parsed
        // data.
        retreiveFeed();
    }

    @Override
    protected void onBackButtonPressed(View v)
    {
        finish();
    }

    @Override
    protected void onForwardButtonPressed(View v)
    {
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        multimediadata = null;
    }

    @Override
    protected void retreiveFeed() {
        // Shown before both paths. It is hidden again by setList or by the failure branch of
        // onFeedRetrevied.
        progressBar.setVisibility(View.VISIBLE);
        // An empty feed list is the only sign that nothing has been parsed yet, so a feed that
        // parsed to zero entries is fetched again on each resume.
        if ( parser.getFeed().getFeeds().isEmpty() ) {
            // The feed URL comes from the multimediaFeed string resource, and the task is handed
            // parser to fill.
            downloadTask = new DownloadOrRetreiveTask(this, "Multimedia", null,
                    Utils.buildFeedUrl(getApplicationContext(), R.string.multimediaFeed),
                    parser, false, this);

            downloadTask.execute();
        }
        else {
            // When the feed is already parsed, the network is skipped and the success path is
            // taken directly.
            onFeedRetrevied(HttpURLConnection.HTTP_OK);
        }
    }

    @Override
    public void onFeedRetrevied(int statusCode) {
        // Only HTTP 200 builds the list.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            setList();
        }
        else
        {
            // On any non-200 status the spinner is hidden and DIALOG_NO_DATA is shown. The list stays as
            // it was.
            progressBar.setVisibility(View.GONE);
            showDialog(DIALOG_NO_DATA);
        }
    }

    @Override
    protected void setList()
    {

        // The adapter and onListItemClick both index this list, so it must be set before the
        // adapter is created.
        multimediadata = parser.getFeed().getFeeds();

        Log.d(TAG, "Size of Feed " + multimediadata.size());

        listView.setAdapter(new CustomAdapter(this,
                R.layout.common_normal_row, multimediadata));
        listView.setVisibility(View.VISIBLE);
        // Gives the list focus once it is shown.
        listView.requestFocus();
        progressBar.setVisibility(View.GONE);

        // Called only after the new adapter is attached.
        setListPositon();
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id)
    {
        // The type is compared case-insensitively against string resources, except "Media", which
        // is a literal. A type matching none does nothing.
        String rowType = multimediadata.get(position).getType();

        if (rowType.equalsIgnoreCase(getResources().getString(R.string.imagetype))) {

            Intent imageintent = new Intent(this, ImageGrid.class);
            Log.d(TAG, "image started");
            // ImageGrid gets the row position and caller name. The flickrtype branch differs only
            // by the extra fetchFrom value.
            imageintent.putExtra("pos", position);
            imageintent.putExtra("calledfrom", "Multimedia");

            String title = multimediadata.get(position).getName();
            imageintent.putExtra("Title", title);
            startActivityForResult(imageintent, 0);
        }

        else if (rowType.equalsIgnoreCase(getResources().getString(R.string.flickrtype))) {

            Intent imageintent = new Intent(this, ImageGrid.class);
            Log.d(TAG, "flickr started");
            imageintent.putExtra("pos", position);
            imageintent.putExtra("calledfrom", "Multimedia");
            imageintent.putExtra("fetchFrom", "flickr");
            String title = multimediadata.get(position).getName();
            imageintent.putExtra("Title", title);
            startActivityForResult(imageintent, 0);
        }

        else if (rowType.equalsIgnoreCase("Media")) {
            Intent i = new Intent(this, ItemDisplayer.class);
            String title = multimediadata.get(position).getName();
            i.putExtra("Title", title);
            // Hands this feed's media list to ItemDisplayer, which reads it from the "medias"
            // extra and shows it without any download.
            i.putParcelableArrayListExtra("medias", multimediadata.get(position).getMedias());
            startActivityForResult(i, 0);
        }

        else if (rowType.equalsIgnoreCase(getResources().getString(R.string.utube))) {

            String u = multimediadata.get(position).getURL();
            Intent i = new Intent(this, VideoList.class);
            // VideoList gets the feed URL and the row position.
            i.putExtra("url", u);
            i.putExtra("position", position);
            i.putExtra("calledfrom", "Multimedia");
            startActivityForResult(i, 0);

        }

        else if (rowType.equalsIgnoreCase(getResources().getString(R.string.linktype)))
        {
            String url = multimediadata.get(position).getURL();

            // For link feeds, the URL's extension chooses PDF, audio or web view handling.
            String fileExtn = Utils.getFileExtension(url);

            if (fileExtn.equalsIgnoreCase("pdf"))
            {
                // Same PDF handling as in ItemDisplayer: files are cached under the package folder
                // on external storage.
                String fileName = "pdfFile.pdf";
                try
                {
                    URL link = new URL(url);

                    // For example, a link path /files/menu.pdf is cached as menu.pdf, while a
                    // malformed URL keeps pdfFile.pdf.
                    fileName = new File(link.getPath()).getName();
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }

                String filePath = Environment.getExternalStorageDirectory() + File.separator
                        + this.getPackageName() + File.separator + fileName;

                DownloadPdfTask dnldPdf = new DownloadPdfTask(this, url, filePath);
                // If no app views application/pdf, nothing is downloaded and noPdfViewer is called
                // instead.
                if (Utils.isIntentAvailable(this, android.content.Intent.ACTION_VIEW,
                        "application/pdf"))
                {

                    File file = new File(filePath);

                    // Only a missing file is downloaded. An existing one is handed to checkPDFApp.
                    if (!file.exists())
                    {
                        try
                        {
                            dnldPdf.execute(new Context[] { getApplication() });
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    else if (file.exists())
                    {
                        dnldPdf.checkPDFApp(file);
                    }
                }

                else
                {
                    dnldPdf.noPdfViewer();
                }
            }

            else if (fileExtn.equalsIgnoreCase("mp4")
                    || fileExtn.equalsIgnoreCase("mp3")
                    || fileExtn.equalsIgnoreCase("m4a"))
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse(url);
                    intent.setDataAndType(data, "audio/*");
                    startActivity(intent);
                }
                catch (Exception e)
                {
                    AlertDialog dialog = createAudioPlayerDialog();
                    dialog.show();
                }
            }

            else
            {
                // Other links open in URLWebView with the fixed title "Details".
                Intent i = new Intent(this, URLWebView.class);
                i.putExtra("Link", url);
                i.putExtra("Callingfrom", "Multimedia");
                i.putExtra("Title", "Details");
                startActivityForResult(i, 0);
            }
        }
    }

    /**
     * Builds the dialog but does not show it; the caller does that.
     */
    protected AlertDialog createAudioPlayerDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Audio Player");

        alertDialogBuilder.setMessage(getString(R.string.audio_problem_msg));

        // The back key can dismiss the dialog as well as the Cancel button.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Goto Market",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The market: scheme only opens if a store app handles it; otherwise the
                        // failure is logged.
                        Uri marketUri = Uri
                                .parse("market://search?q=mp3+player&c=apps");
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        try
                        {
                            Multimedia.this.startActivity(marketIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Log.w(TAG, "No app handles the market intent", e);
                        }
                    }

                }).setIcon(android.R.drawable.ic_media_play);

        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Only closes the dialog.
                        dialog.dismiss();
                    }
                });

        return alertDialogBuilder.create();
    }

    /**
     * One row kind: the feed's name in the given row layout.
     */
    class CustomAdapter extends ArrayAdapter<MultimediaFeed.Feed> {

        private Context context;
        private int resourceID;

        public CustomAdapter(Context context, int textViewResourceId,
                List<MultimediaFeed.Feed> objects) {
            super(context, textViewResourceId, objects);

            this.context = context;

            resourceID = textViewResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;

            // A recycled row already has the layout, so only new rows are inflated.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(resourceID, null);
            }

            TextView textView = (TextView) row.findViewById(R.id.Entry);
            // Reads the name from multimediadata, the same list the adapter was given in setList.
            textView.setText(multimediadata.get(position).getName());

            return row;
        }

    }

}
