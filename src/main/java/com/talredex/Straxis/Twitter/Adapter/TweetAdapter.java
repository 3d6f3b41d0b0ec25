/*
 * Binds each Tweet to a reused row view: the screen name, text and relative time go into text
 * views, and the profile image goes through a shared ImageLoader at 48x48. The row layout passed
 * to the constructor must hold the name, text, time and tweetimage ids. A row with no profile url
 * shows the app icon instead.
 */
package com.talredex.Straxis.Twitter.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talredex.Straxis.R;
import com.talredex.Straxis.Twitter.Model.Tweet;
import com.talredex.Straxis.Utils.ImageLoader;

import java.util.List;

/**
 * Rows of tweets: the author's profile image, screen name, text and how long ago it was posted.
 * A tap does nothing (the screens' onListItemClick is empty).
 */
public class TweetAdapter extends ArrayAdapter<Tweet> {

	private int resourceID;
	private ImageLoader imgLoader;
	/**
	 * Profile images are decoded at 48x48, the size twitter serves them.
	 */
	private ImageLoader.ImageConfig profileSize = new ImageLoader.ImageConfig() {
		@Override
		public boolean isFixAspect() {
			return false;
		}

		@Override
		public int getWidth() {
			return 48;
		}

		@Override
		public int getHeight() {
			return 48;
		}
	};

	public TweetAdapter(Context context, int textViewResourceId, List<Tweet> objects) {
		super(context, textViewResourceId, objects);
		resourceID = textViewResourceId;
		// One loader per adapter, shared by every row it binds.
		imgLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field below is set on every call, or an old tweet's value
		// would stay visible.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout's own root layout params are not applied.
			convertView = inflater.inflate(resourceID, null);
		}
		Tweet tweet = getItem(position);

		TextView tvName = (TextView) convertView.findViewById(R.id.name);
		tvName.setText(tweet.getScreenName());
		TextView tvText = (TextView) convertView.findViewById(R.id.text);
		tvText.setText(tweet.getText());
		TextView tvTime = (TextView) convertView.findViewById(R.id.time);
		tvTime.setText(tweet.getDiffTime());

		ImageView imgProfile = (ImageView) convertView.findViewById(R.id.tweetimage);
		String profileURL = tweet.getProfileURL();
		if (profileURL != null && profileURL.length() > 0) {
			imgProfile.setVisibility(View.VISIBLE);
			// The loader compares the view's tag with the url before showing the image.
			imgProfile.setTag(profileURL);
			imgLoader.displayImage(profileURL, getContext(), imgProfile, profileSize);
		} else {
			// A null or empty url clears the tag, so an earlier image load for this recycled row
			// does not land on it.
			imgProfile.setTag(null);
			imgProfile.setImageResource(R.drawable.icon);
		}
		return convertView;
	}
}
