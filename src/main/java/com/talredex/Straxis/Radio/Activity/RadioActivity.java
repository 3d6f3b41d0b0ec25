/*
 * Shows a swipeable gallery of radio stations loaded from a feed, and drives a bound playback
 * service from the play button on each gallery page. onCreate reads the station passed in the
 * intent, starts and binds the service, and registers three broadcast receivers. onResume fetches
 * the feed or reuses data the parser already holds, then processFeed builds the gallery and page
 * dots and preselects the passed station. Service connection, broadcasts, worker threads and a
 * one-second ticker thread all post codes to one Handler, which redraws the adapter or steps the
 * wave animation of the playing page. The adapter's getView reads the player state to choose each
 * page's button image and connecting indicator, and to restart or stop the ticker.
 */
package com.talredex.Straxis.Radio.Activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Common.Listeners.BackButtonListener;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.FeedDownloader.OnFeedRetreivedListener;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Radio.Model.RadioDetails;
import com.talredex.Straxis.Radio.Parser.RadioFeedParser;
import com.talredex.Straxis.Radio.Service.PlaybackService;
import com.talredex.Straxis.Utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;

/**
 * Also serves as the feed listener, so DownloadOrRetreiveTask reports back through
 * onFeedRetrevied.
 */
public class RadioActivity extends BaseFrameActivity implements OnFeedRetreivedListener{
    
    private static final String TAG = "RadioActivity";
    /**
     * Station to play: first built from the intent extras, then replaced in onClick by the station
     * on the shown gallery page; PlayerInitiate reads whatever it holds when it runs.
     */
    private RadioDetails radio;
    private PlaybackService player;
    /**
     * Set when play is pressed before the binding has delivered the player; the SERVICE_CONNECTED
     * message then starts playback and clears it.
     */
    private boolean isPendingPlayOn;
    private ServiceConnection conn;
    private Gallery radioGallery;
    private RadioGalleryAdapter adapter;
    /**
     * Kept up to date by the gallery's selection listener; onClick plays the station at this index
     * rather than using the clicked button's tag.
     */
    protected int currentDisplayedRadioIndex;
    private int radioStationCount;
    protected boolean isServiceConnected;
    /**
     * Page of the station that is playing; the wave animation draws into this view.
     */
    public View currentPlayerView;
    private PlayBackCloseReceiver closeReceiver = new PlayBackCloseReceiver();
    private PlayBackUpdateReceiver updateReceiver = new PlayBackUpdateReceiver();
    private PlayBackErrorReceiver errorReceiver = new PlayBackErrorReceiver();
    protected CountDownThread countDownThread;
    /**
     * Wave step, cycled through 0 to 3 by UPDATE_RADIO_DISPLAY; set to -1 when the ticker is
     * replaced, so the next tick gives 0.
     */
    protected int counter;
    /**
     * Shares the Handler's message codes with the private codes 0 to 3 below, so it must stay
     * distinct from them.
     */
    public static final int UPDATE_RADIO_DISPLAY = 4;
    private LinearLayout dotsLayout;
    private ImageView []imgDots;
    private DownloadOrRetreiveTask downloadTask;
    private RadioFeedParser radioFeedParser = new RadioFeedParser();
    /**
     * Token to drawable lookups used by getView; a token that is missing from a map falls back to
     * the default logo or background.
     */
    protected HashMap<String, Integer> logoTokens = new HashMap<String, Integer>();
    protected HashMap<String, Integer> bgTokens = new HashMap<String, Integer>();
    /**
     * Only the "default" background token is registered; no logo tokens are added here.
     */
    public RadioActivity() {
        bgTokens.put("default", R.drawable.radiobckgrd);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Expects the RADIO_TITLE, RADIO_URL and RADIO_IMAGE extras; RADIO_URL is later used to
        // preselect the matching gallery page.
        Bundle extras = getIntent().getExtras();
        radio = new RadioDetails();
        radio.setTitle(extras.getString("RADIO_TITLE"));
        radio.setUrl(extras.getString("RADIO_URL"));
        radio.setImageName(extras.getString("RADIO_IMAGE"));
        setContentPane(R.layout.radio_radioactivity_main);
        setActivityTitle(R.string.radio_text);
        // The binding and receivers made here are released in onDestroy, so each create is paired
        // with one destroy.
        attachToService();
        progressBar.setVisibility(View.INVISIBLE);
        dotsLayout = (LinearLayout)findViewById(R.id.DotsLayout);
        radioGallery = (Gallery)findViewById(R.id.galleryRadio);
        // Clears the service's playback notification while this screen is showing.
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(PlaybackService.NOTIFICATION_ID);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; retreiveFeed skips the download when parsed data is already
        // present.
        retreiveFeed();
    }
    
    /**
     * Non-empty parsed data goes straight to onFeedRetrevied with SC_OK; otherwise an asynchronous
     * download starts and the progress bar stays visible until processFeed or the error path
     * handles the result.
     */
    private void retreiveFeed() {
        String radioFeedURL = Utils.buildFeedUrl(this, R.string.radioFeed);
        if ((radioFeedParser.getParsedData() != null) && (radioFeedParser.getParsedData().size() != 0)){
            onFeedRetrevied(HttpStatus.SC_OK);
        } else {
            downloadTask = new DownloadOrRetreiveTask(this, "Radio", null, radioFeedURL, radioFeedParser, false, this);
            downloadTask.execute();
            progressBar.setVisibility(View.VISIBLE);
        }

    }
    
    /**
     * Can run on every resume, so the dots are rebuilt from scratch and a new adapter replaces the
     * old one.
     */
    private void processFeed(){
        LinearLayout.LayoutParams layoutdots = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutdots.setMargins(0, 20, 5, 0);
        // Without this, each repeated call would append another row of dots.
        dotsLayout.removeAllViews();
        radioStationCount = radioFeedParser.getParsedData().size();
        // With one station no dots are drawn; resetDots applies the same check, so imgDots is
        // never touched in that case.
        if(radioStationCount > 1){
            imgDots = new ImageView[radioStationCount];
            for (int l = 0; l < imgDots.length; l++) {
                imgDots[l] = new ImageView(this);
                if (l == 0) {
                    imgDots[l].setBackgroundResource(R.drawable.slidedot_white);// Set 1. dot white at start
                } 
                else 
                {
                    imgDots[l].setBackgroundResource(R.drawable.slidedot_gray);	
                }
                dotsLayout.addView(imgDots[l], layoutdots);
            }
        }
        adapter = new RadioGalleryAdapter(this, R.layout.radio_radioactivity_gallery_view, radioFeedParser.getParsedData());
        radioGallery.setAdapter(adapter);
        radioGallery.setVisibility(View.VISIBLE);
        radioGallery.setSpacing(5);
        progressBar.setVisibility(View.INVISIBLE);
        radioGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int positon,
                    long id) {
                currentDisplayedRadioIndex = positon;
                resetDots(positon, radioStationCount);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Finds the passed station by URL; count ends equal to the list size when nothing matches,
        // so the selection is left alone. Example: URLs a, b, c with b passed give count 1 and
        // select the second page; d gives 3, which equals the size, so nothing is selected.
        if(radio.getUrl()!=null){	
            int count = 0;
            for(RadioDetails radioItem : radioFeedParser.getParsedData()){

                if(radioItem.getUrl().equals(radio.getUrl())){
                    break;
                }
                count++;
            }
            if(count < radioFeedParser.getParsedData().size()){
                radioGallery.setSelection(count);
            }
        }
    }
    /*for the Dots*/
    private void resetDots(int index, int radioStationCount){
        if(radioStationCount>1){
            for (int n = 0; n < imgDots.length; n++) {
                imgDots[n].setBackgroundResource(n == index ? R.drawable.slidedot_white: R.drawable.slidedot_gray);
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(countDownThread!=null){
            countDownThread.setActive(false);
            countDownThread.interrupt();
            countDownThread = null;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(countDownThread!=null){
            countDownThread.setActive(false);
            countDownThread.interrupt();
            countDownThread = null;
        }
        // Matches the registrations and the binding made in attachToService from onCreate; the
        // started service plays on.
        getApplicationContext().unbindService(conn);
        unregisterReceiver(closeReceiver);
        unregisterReceiver(updateReceiver);
        unregisterReceiver(errorReceiver);
    }

    /**
     * Created during construction on the main thread, so every code posted from receivers, the
     * service connection, PlayerInitiate threads or the ticker is handled on that thread, where
     * views may be touched.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case SERVICE_CONNECTED:
                isServiceConnected = true;
                // Play was pressed before the player existed; it is started now on a worker
                // thread, and failures come back as SERVICE_ERROR.
                if (isPendingPlayOn)
                {
                    (new Thread(new PlayerInitiate())).start();
                    isPendingPlayOn = false;
                }
                // Redraws the pages now that player state can be read; before this, getView
                // returns without it.
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case UPDATE_BUTTONS:
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case SERVICE_ERROR:
                progressBar.setVisibility(View.INVISIBLE);
                showDialog(DIALOG_NO_DATA);
                break;
            case SERVICE_CLOSED:
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case UPDATE_RADIO_DISPLAY:
                // Steps the wave through 0 to 3. Example: after a reset to -1 the ticks give 0, 1,
                // 2, 3, then 0 again because 4 modulo 4 is 0.
                counter++;
                counter%=4;
                if(adapter != null) {
                    adapter.updateRadioDisplay(currentPlayerView, counter);
                }
                break;
            }           
        }
    };

    /**
     * Message codes posted to handler; UPDATE_RADIO_DISPLAY uses 4.
     */
    private static final int SERVICE_CONNECTED = 0;
    private static final int UPDATE_BUTTONS = 1;
    private static final int SERVICE_ERROR = 2;
    private static final int SERVICE_CLOSED = 3;

    /**
     * Runs on its own thread: hands the current station to the service and starts listening to its
     * URL. Each of the three caught exception types is logged and reported as SERVICE_ERROR, which
     * shows the no-data dialog.
     */
    private class PlayerInitiate implements Runnable{

        public void run() {

            try
            {
                Log.d(TAG, "Initiating...");

                player.setRadioDetails(radio);
                player.listen(radio.getUrl());
            } catch (IllegalArgumentException e)
            {
                Log.e(TAG, "@PlayerInitiate", e);
                handler.sendEmptyMessage(SERVICE_ERROR);
            } catch (IllegalStateException e)
            {
                Log.e(TAG, "@PlayerInitiate", e);
                handler.sendEmptyMessage(SERVICE_ERROR);
            } catch (IOException e)
            {
                Log.e(TAG, "@PlayerInitiate", e);
                handler.sendEmptyMessage(SERVICE_ERROR);
            }
        }
    }

    /**
     * Starts the service before binding it with flags 0; since BIND_AUTO_CREATE is not set, the
     * start is what creates it, and it keeps running after onDestroy unbinds.
     */
    private void attachToService(){

        Intent intent = new Intent(this, PlaybackService.class);

        conn = new ServiceConnection(){

            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // The service binder exposes the service itself, which stays in player for direct
                // calls.
                player = ((PlaybackService.ServiceBinder)service).getService();
                handler.sendEmptyMessage(SERVICE_CONNECTED);
            }

            public void onServiceDisconnected(ComponentName name)
            { Log.d(TAG, "Service Disconnected"); }
        };

        getApplicationContext().startService(intent);             // Start the service
        getApplicationContext().bindService(intent, conn, 0);     // Bind to it

        // These action strings must match the ones the service broadcasts, or its close, update
        // and error events never reach this screen.
        registerReceiver(closeReceiver, new IntentFilter("com.straxis.TestRadio.PlaybackService.CLOSE"));
        registerReceiver(updateReceiver, new IntentFilter("com.straxis.TestRadio.PlaybackService.UPDATE"));
        registerReceiver(errorReceiver, new IntentFilter("com.straxis.TestRadio.PlaybackService.ERROR"));
    }

    /**
     * Each of the three receivers only forwards its broadcast to handler as a message code.
     */
    private class PlayBackCloseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            handler.sendEmptyMessage(SERVICE_CLOSED);
        }
    }

    private class PlayBackUpdateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            handler.sendEmptyMessage(UPDATE_BUTTONS);
        }
    }

    private class PlayBackErrorReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            handler.sendEmptyMessage(SERVICE_ERROR);
        }
    }

    /**
     * Posts UPDATE_RADIO_DISPLAY once a second while active. interrupt cuts the sleep short, and
     * the loop then checks isActive and ends once it is false.
     */
    private class CountDownThread extends Thread{
        private boolean isActive;

        public void setActive(boolean isActive) {
            this.isActive = isActive;
        }
        @Override
        public void run() {

            while(isActive){
                try {
                    sleep(1000);
                    handler.sendEmptyMessage(UPDATE_RADIO_DISPLAY);
                } catch (InterruptedException e) {
                    continue;
                }
            }
        }
    }
    
	/**
	 * A non-OK status or an empty station list shows the no-data dialog; pressing its OK button
	 * calls retreiveFeed again.
	 */
	public void onFeedRetrevied(int statusCode) {
    	if (statusCode == HttpStatus.SC_OK) {
    		if(radioFeedParser.getParsedData().size() == 0){
    			showDialog(DIALOG_NO_DATA);
    			return;
    		}
            processFeed();
        } else {
            showDialog(DIALOG_NO_DATA);
        }
	}

	@Override
	protected void onNoDataDialogOKClicked() {
		retreiveFeed();
	}
	
	/**
	 * Hands closing this screen to BackButtonListener under the "Radio" key.
	 */
	@Override
    protected void onBackButtonPressed(View v){
    	BackButtonListener bbl = new BackButtonListener();
    	bbl.finish((ApplicationController)getApplication(), this, "Radio");
	}
	
	@Override
    protected void onForwardButtonPressed(View v){
		
    }
	
	/**
	 * Handles the play buttons' clicks itself, which is why getView registers the adapter as their
	 * listener.
	 */
	public class RadioGalleryAdapter extends ArrayAdapter<RadioDetails> implements View.OnClickListener{
        private int resourceID;

        public RadioGalleryAdapter(Context context,  int textViewResourceId, List<RadioDetails> objects) {
            super(context,  textViewResourceId, objects);
            resourceID = textViewResourceId;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled page view when the gallery passes one, so every view property
            // below is set again for the new position.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(resourceID, null);
            }


            RelativeLayout co = (RelativeLayout) convertView.findViewById(R.id.radioView);
            String imageToken = getItem(position).getImageToken();
            int bgId = R.drawable.radiobckgrd;
            if(bgTokens.containsKey(imageToken)) {
            	bgId = bgTokens.get(imageToken);
            }
            co.setBackgroundResource(bgId);
            ImageView imgRadioLogo = (ImageView) convertView.findViewById(R.id.radioLogo);
            TextView tvRadioTitle = (TextView) convertView.findViewById(R.id.tvRadioTitle);
            String logoToken = getItem(position).getLogoToken();
            int logoID = R.drawable.radiologo;
            // An empty token shows the default logo; "default" or a token missing from logoTokens
            // hides the image and shows the station title as text instead.
            if(logoToken == null || logoToken.length() == 0) {
            	imgRadioLogo.setImageResource(logoID);
            } else {
                if(logoToken.equals("default")) {
                	imgRadioLogo.setVisibility(ImageView.INVISIBLE);
                	tvRadioTitle.setVisibility(TextView.VISIBLE);
                	tvRadioTitle.setText(getItem(position).getTitle());
                } else {
                	if(logoTokens.containsKey(logoToken)) {
                    	logoID = logoTokens.get(logoToken);
                    	imgRadioLogo.setImageResource(logoID);
                    } else {
                    	imgRadioLogo.setVisibility(ImageView.INVISIBLE);
                    	tvRadioTitle.setVisibility(TextView.VISIBLE);
                    	tvRadioTitle.setText(getItem(position).getTitle());
                    }
                }
            }
            ImageView imgBtnPlay = (ImageView) convertView.findViewById(R.id.btnPlay);
            imgBtnPlay.setOnClickListener(this);
            // The position tag is stored, but onClick picks the station from
            // currentDisplayedRadioIndex instead.
            imgBtnPlay.setTag(position);

            ProgressBar progressRadioConnecting = (ProgressBar) convertView.findViewById(R.id.progressRadioConnecting);
            TextView tvRadioConnecting = (TextView) convertView.findViewById(R.id.tvRadioConnecting);

            // Until the service binding delivers the player, rows show only their station.
            // SERVICE_CONNECTED refreshes the adapter so rows redraw with the player's state.
            if(player == null) return convertView;
            // While the player holds a station but is not yet prepared, only the page with that
            // station's URL shows the connecting indicator.
            if(player.isPrepared() == false && player.getRadioDetails() != null ){
                if(player.getRadioDetails().getUrl().equals(getItem(position).getUrl()))
                {
                    progressRadioConnecting.setVisibility(View.VISIBLE);
                    tvRadioConnecting.setVisibility(View.VISIBLE);
                }
                else
                {
                    progressRadioConnecting.setVisibility(View.INVISIBLE);
                    tvRadioConnecting.setVisibility(View.INVISIBLE);
                }
            }

            // For the playing station, this page gets the pause icon, becomes the wave target and
            // gets a fresh ticker, since getView runs again on every redraw.
            if(player.isPlaying())
            {
                if(player.getRadioDetails().getUrl().equals(getItem(position).getUrl())){
                    imgBtnPlay.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radiopausebutton));
                    progressRadioConnecting.setVisibility(View.INVISIBLE);
                    tvRadioConnecting.setVisibility(View.INVISIBLE);
                    currentPlayerView = convertView;

                    if(countDownThread!=null){
                        countDownThread.setActive(false);
                        countDownThread.interrupt();
                        countDownThread = null;
                        counter=-1;
                    }
                    countDownThread = new CountDownThread();
                    countDownThread.setActive(true);
                    countDownThread.start();

                }
                else{

                    imgBtnPlay.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radioplaybutton));
                    progressRadioConnecting.setVisibility(View.INVISIBLE);
                    tvRadioConnecting.setVisibility(View.INVISIBLE);
                    // Sets the wave images of currentPlayerView, the playing page, to the
                    // third-wave state, not the images of this page.
                    updateRadioDisplay(currentPlayerView, 3);
                }
            }
            else if (player.isPaused() == true && player.getRadioDetails().getUrl().equals(getItem(position).getUrl()))
            {
                imgBtnPlay.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.radioplaybutton));
                progressRadioConnecting.setVisibility(View.INVISIBLE);
                tvRadioConnecting.setVisibility(View.INVISIBLE);
                if(countDownThread!=null){
                    countDownThread.setActive(false);
                    countDownThread.interrupt();
                    countDownThread = null;
                    counter=-1;
                }

            }

            return convertView;
        }

        /**
         * x of 0 hides all three waves and 1 to 3 shows only that wave; any other value changes
         * nothing. An exception, such as when no page has played yet and view is null, is caught
         * and ignored.
         */
        protected void updateRadioDisplay(View view, int x){

            try{
                ImageView wave1 = (ImageView) view.findViewById(R.id.wave1);
                ImageView wave2 = (ImageView) view.findViewById(R.id.wave2);
                ImageView wave3 = (ImageView) view.findViewById(R.id.wave3);

                if(x == 0 ){ wave1.setVisibility(View.INVISIBLE);
                wave2.setVisibility(View.INVISIBLE);
                wave3.setVisibility(View.INVISIBLE);}
                else if(x == 1 ){wave1.setVisibility(View.VISIBLE);
                wave2.setVisibility(View.INVISIBLE);
                wave3.setVisibility(View.INVISIBLE);}
                else if(x == 2 ){wave1.setVisibility(View.INVISIBLE);
                wave2.setVisibility(View.VISIBLE);
                wave3.setVisibility(View.INVISIBLE);}
                else if(x == 3 ){wave1.setVisibility(View.INVISIBLE);
                wave2.setVisibility(View.INVISIBLE);
                wave3.setVisibility(View.VISIBLE);}

            }catch (Exception e) {

            }
        }

        /**
         * Decision order: a different station stops the player and starts the new one. Otherwise,
         * if the service is not yet connected, the play is queued; if the player is not prepared,
         * it is started; if it is playing it pauses, and if paused it resumes.
         */
        public void  onClick(View v) {

            if(v.getId() == R.id.btnPlay ){


                radio = radioFeedParser.getParsedData().get(currentDisplayedRadioIndex);


                // Also taken when the player has no station yet; a null player falls through to
                // the pending-play path.
                if(player != null && (player.getRadioDetails() == null ||  player.getRadioDetails().getUrl().equals(radio.getUrl()) == false)){

                    player.stop();
                    (new Thread(new PlayerInitiate())).start();

                }
                else
                {
                    if(isServiceConnected == false)
                    {
                        isPendingPlayOn = true;
                    }else
                    {//Service is connected
                        if(player.isPrepared() == false)
                        {
                            (new Thread(new PlayerInitiate())).start();
                        }
                        else
                        {
                            if(player.isPlaying())
                                player.pause();
                            else if(player.isPaused())
                                player.play();
                        }
                    }
                }
                // Redraws every page right away so the button images reflect the new state.
                notifyDataSetChanged();
            }
        }
    }

}
