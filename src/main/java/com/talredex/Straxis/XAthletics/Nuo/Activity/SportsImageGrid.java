/*
 * Shows the photos feed of one sport as a grid of thumbnails, and a tap opens a full-size slide
 * view. onCreate reads the game name and sport ID from the intent. Each onResume calls
 * retreiveFeed, which either reuses images the parser already holds or starts a download of the
 * feed. onFeedRetrevied takes a status code and either fills the grid through setList or reports
 * an empty or failed result. The grid is built in addViewToContainer, and top-nav taps replace
 * this screen with a sibling athletics screen for the same sport.
 */
package com.talredex.Straxis.XAthletics.Nuo.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.FeedDownloader.DownloadOrRetreiveTask;
import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Activity.TopNavActivity;
import com.talredex.Straxis.SubModuleConfig.Model.SubModuleData;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;
import com.talredex.Straxis.XAthletics.AthleticsTopNavActivitiyPicker;
import com.talredex.Straxis.XMultimedia.Activity.Slide;
import com.talredex.Straxis.XMultimedia.Model.MultimediaFeed;
import com.talredex.Straxis.XMultimedia.Parser.MultimediaFeedParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SportsImageGrid extends TopNavActivity {
    private GridView gridView;
    /**
     * Created once per activity instance, so images parsed on the first resume stay here and later
     * resumes can skip the download.
     */
    private MultimediaFeedParser parser = new MultimediaFeedParser(true);
    protected String strGameName;
    protected String strSportID;
    /**
     * Holds the high-resolution URLs in the same order as the feed images, so a grid position is
     * also an index into this list for the slide view.
     */
    private ArrayList<String> highResURLs = new ArrayList<String>();
    /**
     * Value of the callFrom extra sent with every slide intent.
     */
    public static final String SPORTS_IMAGES = "SportsImages";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get intent data
        Intent i = getIntent();
        this.strGameName = i.getStringExtra("GameName");
        // The sport ID keys the feed query and the download cache, and is passed on when switching
        // tabs.
        this.strSportID = i.getStringExtra("SportID");
        
        titleTextView.setText(strGameName);
        // The adapter's getView reads this field, and it only runs after setList, which comes
        // later than this.
        imageLoader  = new ImageLoader(this);
        setTitle(strGameName);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including after returning from the slide view; with data already
        // parsed it only rebuilds the grid.
        retreiveFeed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the task set up by retreiveFeed, if one was ever created, when the activity is
        // destroyed.
        if(downloadTask != null){
            downloadTask.cancel(true); 
        }
    }

    @Override
    protected void retreiveFeed() {
        progressBar.setVisibility(View.VISIBLE);
        
        // Get user selected campus ID
        SharedPreferences settings = getSharedPreferences( "u360prefs", MODE_PRIVATE );
        // "none" is the default when no campus was stored, and it means no CampusId parameter is
        // added.
        String selectedCampusID = settings.getString( "athleticsCampusID", "none");
        // A non-empty parsed image list is reused without a network call; a null result or an
        // empty list both lead to a new download.
        if (parser.getData() != null && parser.getData().getImages().size() != 0) {
            onFeedRetrevied(HttpStatus.SC_OK);
        } else {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // Example: sport ID 12 with campus 3 stored gives the pairs s=12 and CampusId=3; with
            // no stored campus only s=12 is sent.
            nvps.add(new BasicNameValuePair("s", this.strSportID));
            if (selectedCampusID.equals("none") == false)
                nvps.add(new BasicNameValuePair("CampusId", selectedCampusID));
            
            String strFeedURL = Utils.buildFeedUrl(this, R.string.athleticsPhotosFeed, nvps);
    
            // The cache key includes the sport ID, so each sport has its own cached photos.
            downloadTask = new DownloadOrRetreiveTask(this, "Athletics_Photos_" + this.strSportID, null, strFeedURL, parser, false, this);
            downloadTask.execute();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setList() {
        // Collect the high resolution URLs for the slide view
        highResURLs.clear();
        // The list is rebuilt from scratch after the clear, so a repeated setList on resume does
        // not append duplicate URLs.
        for (int currentImage = 0; currentImage < parser.getData().getImages().size(); currentImage++) {
            MultimediaFeed.Feed.Image imageObject = parser.getData().getImages().get(currentImage);
            highResURLs.add(imageObject.getHighResURL());  
        }
        gridView.setVisibility(View.VISIBLE);
        
        // Column width in pixels is 90 by default, 80 for low resolution and 130 for high
        // resolution; the low check comes first, so it wins if both flags are set.
        int layout_item_width = 90;

        if (ApplicationController.isLowResolution)
            layout_item_width = 80;
        else if (ApplicationController.isHighResolution)
            layout_item_width = 130;

        gridView.setColumnWidth(layout_item_width);
        // The stretch mode set in addViewToContainer widens these columns to fill each row.
        gridView.setAdapter(new ImageAdapter(this, parser.getData().getImages()));
        progressBar.setVisibility(View.INVISIBLE);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // The target class comes from the application's getCustomClasses lookup under the
                // key "slide", with Slide.class passed as well.
                Intent imageintent = new Intent(SportsImageGrid.this, ((ApplicationController)SportsImageGrid.this.getApplication()).getCustomClasses("slide", Slide.class));
                imageintent.putExtra("position", position);
                imageintent.putExtra("url", highResURLs);
                imageintent.putExtra("Title", strGameName);
                imageintent.putExtra("callFrom", SPORTS_IMAGES);
                startActivityForResult(imageintent, 0);
            }
        });       
    }

    @Override
    public void onFeedRetrevied( int r_retriveFeedErrorCode) {
        // Only SC_OK counts as success; any other code hides the progress bar and shows the
        // dialog.
        if(r_retriveFeedErrorCode == HttpStatus.SC_OK){
            // A successful but empty feed never calls setList, so the grid stays as it was and a
            // toast is shown instead.
            if(parser.getData().getImages().size() > 0){
                setList();
            }else{
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, R.string.athletics_news_none, Toast.LENGTH_LONG).show();                
            }
        }else{
            progressBar.setVisibility(View.GONE);
            // DIALOG_NO_NET is the shared feed error dialog of the base activity.
            showDialog(DIALOG_NO_NET);
        }
    }

    @Override
    protected void addViewToContainer(RelativeLayout r_containerView){
        // setList and its click listener both use this field, so it must be set before a feed
        // result is handled.
        gridView = new GridView(this);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        gridView.setNumColumns(GridView.AUTO_FIT);
        // The 4 dp vertical and 2 dp horizontal gaps are converted to pixels for the current
        // screen; at density 2.0 they become 8 and 4 px.
        gridView.setVerticalSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        gridView.setHorizontalSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER);
        r_containerView.addView(gridView);
    }

    /**
     * Adapter over the feed's image list; each cell is an ImageView showing the image's
     * low-resolution URL.
     */
    private class ImageAdapter extends BaseAdapter {
        private Context context;
        private List<MultimediaFeed.Feed.Image> images;

        public ImageAdapter(Context context, List<MultimediaFeed.Feed.Image> images) {
            super();
            this.images = images;
            this.context = context;
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            // Returns the index itself, not the image object.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // New cells are 100 by 130 pixels, or 160 by 200 on high resolution; low resolution
            // keeps the default. Recycled views keep their size and only get a new picture.
            if (convertView == null) {
                imageView = new ImageView(context);
                int layout_item_width = 100;
                int layout_item_height = 130;

                if (ApplicationController.isLowResolution) {
                    layout_item_width = 100;
                    layout_item_height = 130;
                } else if (ApplicationController.isHighResolution) {
                    layout_item_width = 160;
                    layout_item_height = 200;
                }

                imageView.setLayoutParams(new AbsListView.LayoutParams(layout_item_width, layout_item_height));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(4, 2, 4, 4);

            } else {
                imageView = (ImageView) convertView;
            }
            final String imageURLS = images.get(position).getLowResURL();
            // The tag holds the URL this view is now meant to show, so a recycled view is marked
            // with its new item before loading begins.
            imageView.setTag(imageURLS);
      
            // normalSize asks for 100 by 130 images without fixed aspect, whatever cell size was
            // chosen above.
            imageLoader.displayImage(imageURLS, context, imageView, normalSize);
            
            return imageView;
        }

    }

    @Override
    protected SubModuleData.SubModule getActiveSubModule() {
        // Linear search by code identifier; returns the first submodule matching
        // "athletics_photos", or null when none does.
        for (SubModuleData.SubModule item : subModuleItems)
            if (item.getCodeIdentifier().equals(this.getCurrentCodeSegmentIdentifier()))
                return item;
        return null;   
    }

    @Override
    protected void onBackButtonPressed(View r_view) {
       finish();
    }

    @Override
    protected void onForwardButtonPressed(View r_view) {

    }

    @Override
    protected void onTopNavClicked(View view, SubModuleData.SubModule submodule) {
        // Tapping the current tab does nothing; any other tab opens the screen the picker returns
        // for the same game and sport.
        if (submodule.getCodeIdentifier().equals(this.getCurrentCodeSegmentIdentifier()) == false) {
            Intent intent = AthleticsTopNavActivitiyPicker.pickActivity(this, submodule, subModuleItems, strGameName, strSportID);
            if (intent == null) return;
            this.startActivity(intent);
            // finish() removes this screen from the back stack, so Back from the new tab does not
            // return here.
            this.finish();
        }            
    }

    @Override
    protected void styleActiveColumn(View r_column, int position, int totalLength) {
        TextView r_columnLabel = ((TextView) r_column.findViewById(R.id.title));
        // The last position is checked first, so a single tab (position 0, totalLength 1) gets the
        // last-tab drawable; with three tabs, 0 gets first, 1 middle and 2 last.
        if (position == totalLength -1) {
            r_columnLabel.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lastbgactive));
        } else if (position == 0) {
            r_columnLabel.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.firstbgactive));
        } else {
            r_columnLabel.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.middlebgactive));                             
        }
        r_columnLabel.setTextColor(Color.WHITE);
    }

    
    @Override
    protected void styleInActiveColumn(View r_column, int position, int totalLength) {
        TextView r_columnLabel = ((TextView) r_column.findViewById(R.id.title));
        // Same position rule as the active style, using the inactive drawables.
        if (position == totalLength -1) {
            r_columnLabel.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.lastbg));
        } else if (position == 0) {
            r_columnLabel.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.firstbg));
        } else {
            r_columnLabel.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.middlebg));                             
        }
        r_columnLabel.setTextColor(Color.WHITE);        
    }
    
    @Override
    protected String getCurrentCodeSegmentIdentifier() {
        // Matched against submodule code identifiers to find the active tab and to ignore taps on
        // it.
        return "athletics_photos";
    }
    
    /**
     * One config object shared by every grid cell.
     */
    private ImageLoader.ImageConfig normalSize = new ImageLoader.ImageConfig() {
        public boolean isFixAspect() {
            return false;
        }
        public int getWidth() {
            return 100;
        }
        public int getHeight() {
            return 130;
        }
    };
    
    private ImageLoader imageLoader;
}
