/*
 * Shows one Prayer taken from the intent extra "prayer". onCreate reads it and finds the views,
 * and setDetails fills the title, a plain-text body and the background image once the window gains
 * focus. The image is sized from the background view's laid-out dimensions, so loading has to wait
 * until after layout. With no image URL, the content area gets a white background instead.
 */
package com.talredex.Straxis.FaithService.Activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.FaithService.Model.Prayer;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;

public class PrayerDetails extends BaseFrameActivity {

    private Prayer prayer;
    private ImageView backgroundImage;
    private LinearLayout contentLayout;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must hold a Prayer under "prayer"; if the intent has no extras, b is null and
        // the next line throws.
        Bundle b = getIntent().getExtras();
        prayer = (Prayer) b.get("prayer");
        setContentPane(R.layout.faithservice_prayerdetails_main);
        imageLoader = new ImageLoader(this);
        setActivityTitle(R.string.prayers_heading);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        backgroundImage = (ImageView) inflatedView.findViewById(R.id.background);
    }

    public void setDetails() {
        // These are read here, after layout, because before the view is measured both sizes are 0.
        final int width = backgroundImage.getWidth();
        final int height = backgroundImage.getHeight();
        ImageLoader.ImageConfig config = new ImageLoader.ImageConfig() {
            @Override
            public boolean isFixAspect() {
                return false;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }
        };

        String url = prayer.getImageurl();
        Log.d("Details", "url is " + url);
        if (url != null && !url.equalsIgnoreCase("")) {
            // The URL tag marks a load that has already started; setDetails runs on every focus
            // gain, so without this check each return to the window would start another download.
            if (backgroundImage.getTag() == null) {
                backgroundImage.setTag(url);
                imageLoader.displayImage(url, this, backgroundImage, config);
            }
        } else {
            contentLayout.setBackgroundDrawable(getResources().getDrawable(
                    R.color.white));
        }
        TextView itemTitle = (TextView) findViewById(R.id.title);
        itemTitle.setText(prayer.getTitle());
        TextView tvDescription = (TextView) findViewById(R.id.desc);
        // Html.fromHtml parses the markup and toString drops the styling, so the view shows plain
        // text only.
        tvDescription.setText(Html.fromHtml(prayer.getPrayerText()).toString());

    }

    /**
     * Percent-escapes ?, ', # and %, and copies every other character; for example "a?b%" becomes
     * "a%3fb%25". A null content throws at content.length().
     */
    public String getContentString(String content) {
        StringBuilder buf = new StringBuilder(content.length());
        for (char c : content.toCharArray()) {
            switch (c) {
                case '?':
                    buf.append("%3f");
                    break;
                case '\'':
                    buf.append("%27");
                    break;
                case '#':
                    buf.append("%23");
                    break;
                case '%':
                    buf.append("%25");
                    break;
                default:
                    buf.append(c);
                    break;
            }

        }
        return buf.toString();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus can be gained many times; each time the title and text are set again, while the
		// tag check inside keeps the image from reloading.
		if (hasFocus)
			setDetails();
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();

	}

    @Override
    protected void onForwardButtonPressed(View v) {
        //do nothing
    }

}
