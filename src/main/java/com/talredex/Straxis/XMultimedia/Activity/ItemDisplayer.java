/*
 * Shows the list of media entries handed over in the "medias" intent extra and plays audio entries
 * in place. Rows whose link ends in mp4, mp3 or m4a get a player row with a play button. Every
 * other row is a plain title row; a tap either opens a PDF through DownloadPdfTask or opens the
 * link in URLWebView. A play-button click sets selItemPos, then pauses, resumes or prepares the
 * AudioPlayer depending on whether the clicked link is already its current URL. Messages 0, 1 and
 * 2 on handler, which is also given to AudioPlayer, store selItemPos and a mode in the adapter and
 * redraw the list, so that row shows a pause icon, a play icon or a loading spinner.
 */
package com.talredex.Straxis.XMultimedia.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseRetrieveListActivity;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.AudioPlayer;
import com.talredex.Straxis.Utils.DownloadPdfTask;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.WebView.Activity.URLWebView;
import com.talredex.Straxis.XMultimedia.Model.MultimediaFeed;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ItemDisplayer extends BaseRetrieveListActivity {
    
    protected static final String TAG = "ItemDisplayer";

    /**
     * Filled once from the intent in onCreate. The adapter is built on this same list, so
     * getItemViewType and the click handlers index it with the adapter's positions.
     */
    public ArrayList<MultimediaFeed.Feed.Media> medias;

    /**
     * Created in onCreate with handler. onPause pauses it, and onDestroy stops and releases it.
     */
    private AudioPlayer audioPlayer;

    /**
     * Row index of the last play-button click. Handler messages apply their mode to this row, so
     * it must be set before the player reports back.
     */
    protected int selItemPos;

    private CustomAdapter customAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Falls back to the generic multimedia heading when the caller sent no title.
        String title = getIntent().getStringExtra("Title");
        if ( title == null )
            title = getString(R.string.multimediaheading);

        setText(title);

        medias = getIntent().getParcelableArrayListExtra("medias");
        // The list comes only from the intent, so it is shown at once instead of going through
        // retreiveFeed.
        setList();

        // handler is a field initializer, so it already exists when the player is built here.
        audioPlayer = new AudioPlayer(context,
                handler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (audioPlayer != null) {
            // Stop comes before cleanUp so that playback ends before the player is cleaned up.
            audioPlayer.stop();
            audioPlayer.cleanUp();
        }
    }
    
    /**
     * Nothing to do here because no feed is downloaded, which is also why retreiveFeed is empty.
     */
    @Override
    public void onFeedRetrevied(int statusCode) {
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
    protected void retreiveFeed() {

    }

    @Override
    protected void setList()
    {

        // Ordinary entries use common_normal_row. Player rows inflate common_podcast_row inside
        // getView.
        customAdapter = new CustomAdapter(this,
                R.layout.common_normal_row, medias);
        listView.setAdapter(customAdapter);
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Called only after the adapter is attached and the list made visible.
        setListPositon();
    }

    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id)
    {
        // The link's file extension decides what a tap does. Audio extensions are ignored here.
        String url = medias.get(position).getLink();

        String fileExtn = Utils.getFileExtension(url);
        if (fileExtn.equalsIgnoreCase("pdf"))
        {
            // Kept as the file name when the link is not a valid URL.
            String fileName = "pdfFile.pdf";
            try
            {
                URL urls = new URL(url);
                // The last path segment becomes the cache name; for example, a link path
                // /docs/guide.pdf gives guide.pdf.
                fileName = new File(urls.getPath()).getName();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }

            String filePath = Environment.getExternalStorageDirectory() + File.separator + this.getPackageName() + File.separator + fileName;

            DownloadPdfTask dnldPdf = new DownloadPdfTask(this, url, filePath);

            // If no app views application/pdf, nothing is downloaded and noPdfViewer is called
            // instead.
            if (Utils.isIntentAvailable(this, android.content.Intent.ACTION_VIEW, "application/pdf"))
            {

                File file = new File(filePath);
                // Downloads only when there is no cached copy.
                if (!file.exists())
                {
                    try {
                        // Downloads into filePath using the application context. A failure to
                        // start the task is only printed.
                        dnldPdf.execute(new Context[] { getApplication() });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else if (file.exists())
                {
                    // A file already at filePath is handed to checkPDFApp instead of being
                    // downloaded again.
                    dnldPdf.checkPDFApp(file);
                }
            }
            else
            {
                dnldPdf.noPdfViewer();
            }
        }

        else if (fileExtn.equalsIgnoreCase("mp4") || fileExtn.equalsIgnoreCase("mp3")
                || fileExtn.equalsIgnoreCase("m4a"))
        {
            // audio rows are handled by their play button
        }

        else
        {
            // Any other link opens in URLWebView with the row's title.
            Intent i = new Intent(this, URLWebView.class);
            i.putExtra("Link", url);
            i.putExtra("Callingfrom", "Multimedia");
            i.putExtra("Title", medias.get(position).getTitle());
            startActivityForResult(i, 0);
        }
    }

    /**
     * Binds two row kinds and remembers which row is playing and in what mode, as recorded by
     * handler.
     */
    class CustomAdapter extends ArrayAdapter<MultimediaFeed.Feed.Media> {

        /**
         * -1 means no row is marked. Mode -1 matches no case in getView, so such a row keeps its
         * play icon.
         */
        private int currentPlayingPos = -1;
        private int mode = -1;

        private Context context;

        private int resourceID;

        public CustomAdapter(Context context, int textViewResourceId,
                List<MultimediaFeed.Feed.Media> objects) {
            super(context, textViewResourceId, objects);

            this.context = context;

            resourceID = textViewResourceId;
        }

        /**
         * ListView needs each type to lie between 0 and getViewTypeCount() - 1, so these values
         * must stay 0 and 1.
         */
        private static final int ORDINARY_VIEW = 0;
        private static final int PLAYER_VIEW = 1;
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            
            View row  = convertView;
            // ListView only passes back a convertView of the same type, so a non-null one already
            // has the right layout.
            int type = getItemViewType(position);
            
            switch (type) {
                case ORDINARY_VIEW:
                    
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) context
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        row = inflater.inflate(resourceID, null);
                    }
                    
                    TextView textView = (TextView) row
                            .findViewById(R.id.Entry);
                    
                    textView.setText(getItem(position).getTitle());
                    
                    break;

                case PLAYER_VIEW:
                    
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        row = inflater.inflate(R.layout.common_podcast_row, null);
                    }

                    
                    TextView descView = (TextView) row
                            .findViewById(R.id.desc);
                    
                    descView.setVisibility(View.GONE);
                    
                    TextView titleView = (TextView) row
                            .findViewById(R.id.title);
                    
                    titleView.setText(getItem(position).getTitle());

                    ImageView play = (ImageView) row
                            .findViewById(R.id.play);
                    
                    // Each bind resets the icon, tag, visibility and spinner, because a recycled
                    // row may still show another row's state.
                    play.setBackgroundDrawable(context.getResources()
                            .getDrawable(R.drawable.playbutton));

                    play.setOnClickListener(playButtonListener);
                    // The position stored here is read back by playButtonListener to find the
                    // clicked entry.
                    play.setTag(position);
                    
                    play.setVisibility(View.VISIBLE);
                    
                    ProgressBar progBar = (ProgressBar) row
                            .findViewById(R.id.loadingplayer);
                    
                    progBar.setVisibility(View.INVISIBLE);
                    
                    // Only the marked row changes. Mode 0 shows the pause icon, mode 2 hides the
                    // button behind the loading spinner, and mode 1 keeps the play icon set above.
                    if (position == currentPlayingPos) {
                        switch (mode) {
                        case 0:
                            play.setBackgroundDrawable(context.getResources()
                                    .getDrawable(R.drawable.pausebutton));
                            break;
                        case 2:
                            progBar.setVisibility(View.VISIBLE);
                            play.setVisibility(View.INVISIBLE);
                            break;
                        }
                    }

                    break;
            }
            // The last row gets 40 dp of bottom padding, converted to pixels. All other rows are
            // reset to zero, since a recycled row may have been the last one.
            if (position == getCount() - 1) {
                final int padding = Utils.dipConverter(context, 40);
                row.setPadding(0, 0, 0, padding);
            }
            else {
                row.setPadding(0, 0, 0, 0);
            }
            
            
            return row;
        }

        @Override
        public int getViewTypeCount() {                 
            // Must match the two constants returned by getItemViewType.
            return 2; 
        }

        @Override
        public int getItemViewType(int position) {

            String url = medias.get(position).getLink();
            
            String fileExtn = Utils.getFileExtension(url);
            
            // Uses the same extension test as onListItemClick, so the rows treated as audio there
            // are exactly the player rows here.
            return (fileExtn.equalsIgnoreCase("mp4") || fileExtn.equalsIgnoreCase("mp3") 
                    || fileExtn.equalsIgnoreCase("m4a")) ? PLAYER_VIEW : ORDINARY_VIEW;
        }

        /**
         * Does not redraw; handler calls notifyDataSetChanged after each use.
         */
        public void setCurrentPlayingMode(int currentPlayingPos, int mode) {
            this.currentPlayingPos = currentPlayingPos;
            this.mode = mode;
        }

        /**
         * Changes only the row, keeps the old mode and triggers no redraw. The next handler
         * message sets the mode and refreshes the list.
         */
        public void setCurrentPlayingPos(int currentPlayingPos) {
            this.currentPlayingPos = currentPlayingPos;
        }

        public int getCurrentPlayingPos() {
            return currentPlayingPos;
        }
    }

    private View.OnClickListener playButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag was set from the row position in getView and is parsed back from its string
            // form.
            selItemPos = Integer.parseInt(v.getTag().toString());
            customAdapter.setCurrentPlayingPos(selItemPos);

            String url = medias.get(selItemPos).getLink();

            Log.d(TAG, "URL:  " + url);

            Log.d(TAG, "URL:  " + audioPlayer.getUrl());

            // A click on the player's current URL toggles playback. If it is playing, it pauses
            // and sends 1 (play icon); if it is paused, it resumes and sends 0 (pause icon). In
            // any other player state the click does nothing.
            if (audioPlayer.getUrl() != null
                    && audioPlayer.getUrl().equals(url)) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    handler.sendEmptyMessage(1);
                }

                else if (audioPlayer.isPaused()) {
                    audioPlayer.play(audioPlayer.getUrl());
                    handler.sendEmptyMessage(0);
                }
            }

            else {
                try {
                    // A new or first link is prepared here. No message is sent, so the row's look
                    // changes only when handler next receives a code.
                    audioPlayer.prepare(url);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Built while the activity is constructed, so it runs on the main thread's looper, which the
     * adapter calls below require.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            boolean retValue = true;

            // Each known code records selItemPos with that code as the mode, then redraws the
            // list.
            switch (message.what) {
                case 0:
                    customAdapter.setCurrentPlayingMode(selItemPos, 0);
                    customAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    customAdapter.setCurrentPlayingMode(selItemPos, 1);
                    customAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    customAdapter.setCurrentPlayingMode(selItemPos, 2);
                    customAdapter.notifyDataSetChanged();

                    break;
                default:
                    // Returning false lets Handler fall through to its own handleMessage for
                    // unknown codes.
                    retValue = false;
                    break;
            }

            return retValue;
        }
    });
}
