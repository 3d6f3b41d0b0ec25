/*
 * Shows a list of podcasts fetched from a feed and lets the user play or pause each one's audio in
 * place. On every resume, retreiveFeed either reuses the podcasts already held or starts a
 * DownloadOrRetreiveTask. The task's result comes back through onGsonReceived, which either fills
 * the list through PodCastAdapter or shows a no-data or no-network dialog. Taps on a play button
 * go through playButtonListener to the AudioPlayer. Player state reaches the rows as handler
 * messages that set the adapter's current row and mode before a redraw, and selItemPos is the row
 * shared by the listener and the handler.
 */
package com.talredex.Straxis.FaithService.View;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseTabContentView;
import com.talredex.Straxis.FaithService.Model.Podcast;
import com.talredex.Straxis.FaithService.Model.Podcasts;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnGsonRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.AudioPlayer;
import com.talredex.Straxis.Utils.Utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpStatus;

public class DailyPodcastsTab extends BaseTabContentView implements OnGsonRetreivedListener {

    private ListView listView;
    private ProgressBar progressBar;
    /**
     * Last feed handed to onGsonReceived with a 200 status, possibly null. It is kept across
     * resumes so that retreiveFeed can redisplay it without downloading again.
     */
    private Podcasts podcasts;
    /**
     * Created in setListView, and both the handler and the click listener call into it.
     */
    private PodCastAdapter podcastAdapter;

    private DownloadOrRetreiveTask task;
    private AudioPlayer audioPlayer;
    private Context context;
    private boolean isAudioServiceConnected;

    public DailyPodcastsTab(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Context context, Bundle saveInstance) {
        super.onCreate(context, saveInstance);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.common_listview_main, null);
        listView = (ListView) inflatedView.findViewById(R.id.listView);
        progressBar = (ProgressBar) inflatedView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        setContentView(inflatedView);

        // The player is given the handler below, which turns the 0/1/2 messages into row states.
        audioPlayer = new AudioPlayer(context, handler);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the list is shown again
        // or fetched each time the tab comes back.
        retreiveFeed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.cleanUp();
        }
    }

    private void retreiveFeed() {
        // The list is hidden and the spinner shown first. Only setListView reverses this, so when
        // a dialog is shown instead the spinner stays visible.
        listView.setVisibility(ListView.GONE);
        progressBar.setVisibility(ProgressBar.VISIBLE);

        // A non-empty cached feed is passed to onGsonReceived as if it had just downloaded with
        // status 200, so both paths share the same display and dialog logic.
        if (podcasts != null && !podcasts.getReadings().isEmpty()) {
            onGsonReceived(podcasts, HttpStatus.SC_OK);
        } else {
            // The current podcasts, which may be null or empty here, are passed along with this
            // tab as the listener, and the task reports back through onGsonReceived.
            task = new DownloadOrRetreiveTask(context, "podcasts", null, "podcasts",
                    Utils.buildFeedUrl(context, R.string.faithpodcasts), podcasts,
                    Podcasts.class, false, this);
            task.execute();
        }
    }

    @Override
    public void onGsonReceived(Object modelData, int statusCode) {
        // Any status other than 200 counts as a failed download, whatever the model data holds.
        if (statusCode == HttpStatus.SC_OK) {
            podcasts = (Podcasts) modelData;
            if (podcasts != null && !podcasts.getReadings().isEmpty()) {
                setListView();
            } else {
                // no items dialog
                showDialog(DIALOG_NO_DATA);
            }
        } else {
            // feed download failed dialog
            showDialog(DIALOG_NO_NET);
        }
    }

    private void setListView() {
        podcastAdapter = new PodCastAdapter(context,
                R.layout.common_podcast_row, podcasts.getReadings());
        listView.setAdapter(podcastAdapter);
        progressBar.setVisibility(ProgressBar.GONE);
        listView.setVisibility(ListView.VISIBLE);
    }

    @Override
    protected void onNoDataDialogOKClicked() {
        retreiveFeed();
    }

    /**
     * Row index of the last tapped play button, or -1 before any tap. The handler applies every
     * state message to this row.
     */
    private int selItemPos = -1;
    // Player state messages: 0 = playing, 1 = paused, 2 = preparing to play
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            // Each known state moves the current row to selItemPos with that mode and redraws the
            // list. For example, tapping row 3 while it plays sends 1, so row 3 gets mode 1 and
            // getView shows the plain play icon there.
            switch (msg.what) {
                case 0:
                    podcastAdapter.setCurrentPlayingMode(selItemPos, 0);
                    podcastAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    podcastAdapter.setCurrentPlayingMode(selItemPos, 1);
                    podcastAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    podcastAdapter.setCurrentPlayingMode(selItemPos, 2);
                    podcastAdapter.notifyDataSetChanged();
                    break;
                default:
                    handled = false;
            }

            return handled;
        }
    });

    private View.OnClickListener playButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the row position that getView stored as an Integer, so toString followed
            // by parseInt recovers it, for example 3.
            selItemPos = Integer.parseInt(v.getTag().toString());
            // Only the row changes here and the mode is kept from the last message, so the tapped
            // row shows that old mode until a new message arrives.
            podcastAdapter.setCurrentPlayingPos(selItemPos);
            final Podcast podcast = podcasts.getReadings().get(selItemPos);

            String extention = Utils.getFileExtension(podcast.getAudioUrl());

            // Only these three extensions, compared without regard to case, lead to playback. A
            // tap on any other extension only moves the current row.
            if (extention.equalsIgnoreCase("mp4") || extention.equalsIgnoreCase("mp3") || extention.equalsIgnoreCase("m4a")) {
                // When the URL is already loaded the tap toggles it: if playing it pauses and
                // sends 1, if paused it plays and sends 0, and in any other state nothing happens.
                if (audioPlayer.getUrl() != null && audioPlayer.getUrl().equals(podcast.getAudioUrl())) {
                    if (audioPlayer.isPlaying()) {
                        audioPlayer.pause();
                        handler.sendEmptyMessage(1);
                    } else if (audioPlayer.isPaused()) {
                        audioPlayer.play(audioPlayer.getUrl());
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    try {
                        // A different URL is prepared rather than played, and this listener sends
                        // no state message on this path. Any exception is only printed, so the row
                        // keeps its current look.
                        audioPlayer.prepare(podcast.getAudioUrl());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Row adapter over the podcast list that also tracks the current row and its player mode, both
     * -1 until set by the handler or the listener.
     */
    private class PodCastAdapter extends ArrayAdapter<Podcast> {
        int resourceID;
        private int currentPlayingPos = -1;
        private int mode = -1;

        public PodCastAdapter(Context context, int resourceId, List<Podcast> objects) {
            super(context, resourceId, objects);
            resourceID = resourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext()
                        .getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(resourceID, null);
            }

            // The last row gets extra bottom padding from Utils.dipConverter(context, 40.0F).
            // Every other row is reset to zero because a recycled view may still carry that
            // padding.
            if (position == getCount() - 1) {
                int lastViewPadding = Utils.dipConverter(context, 40.0F);
                view.setPadding(0, 0, 0, lastViewPadding);
            } else {
                view.setPadding(0, 0, 0, 0);
            }

            TextView desc = (TextView) view.findViewById(R.id.desc);
            desc.setVisibility(View.GONE);
            final TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(getItem(position).getTitle());

            ImageView play = (ImageView) view.findViewById(R.id.play);
            // Each bind first restores the idle look (play icon, button visible, listener, tag,
            // spinner hidden), because a recycled view may still show another row's pause or
            // loading state.
            play.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.playbutton));
            play.setOnClickListener(playButtonListener);
            play.setTag(position);
            play.setVisibility(View.VISIBLE);

            ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.loadingplayer);
            loadingBar.setVisibility(View.GONE);

            ImageView playButton;
            // Only the current row changes. Mode 0 shows the pause icon, and mode 2 hides the
            // button and shows the loading spinner. Mode 1 or -1 keeps the idle play icon.
            if (position == currentPlayingPos) {
                switch (mode) {
                    case 0:
                        playButton = (ImageView) view.findViewById(R.id.play);
                        playButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pausebutton));
                        break;
                    case 2:
                        loadingBar = (ProgressBar) view.findViewById(R.id.loadingplayer);
                        loadingBar.setVisibility(View.VISIBLE);
                        playButton = (ImageView) view.findViewById(R.id.play);
                        playButton.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            return view;

        }

        /**
         * Sets both the row and the mode, replacing any earlier row; the handler uses it for every
         * state message.
         */
        public void setCurrentPlayingMode(int position, int mode) {
            currentPlayingPos = position;
            this.mode = mode;
        }

        public void setCurrentPlayingPos(int currentPlayingPos) {
            this.currentPlayingPos = currentPlayingPos;
        }

        public int getCurrentPlayingPos() {
            return currentPlayingPos;
        }
    }
}
