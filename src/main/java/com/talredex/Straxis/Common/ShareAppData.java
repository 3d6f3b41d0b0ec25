package com.talredex.Straxis.Common;

import android.content.Context;

import com.talredex.Straxis.GlobalShare.Model.ShareData;
import com.talredex.Straxis.GlobalShare.ShareDataProvider;
import com.talredex.Straxis.R;

/**
 * This is the Share functionality for the application
 */
public class ShareAppData implements ShareDataProvider {
	
	private Context context;
	
	/**
	 * Constructor for ShareAppData
	 * 
	 * @param context
	 */
	public ShareAppData( Context context ) {
		this.context = context;
	}

	/**
	 * @return shareData object for generic application share
	 */
	public ShareData getData() {
		// All share text comes from string resources, so it follows the device locale.
		ShareData shareData = new ShareData();
		shareData.setName( context.getString(R.string.share_title) );
		shareData.setDescription( context.getString(R.string.share_description) );
		shareData.setUrlImgThumbnail( context.getString(R.string.share_thumbnail) );
		shareData.setUrlResource( context.getString(R.string.share_url_resource) );
		shareData.setTwitterMessage( context.getString( R.string.bodyShort ) );
		shareData.setEmailBody( context.getString(R.string.body) );
		shareData.setEmailSubject( context.getString (R.string.subject) );
		return shareData;
	}

	/**
	 * @return true if this format is email enabled for share
	 */
	public boolean isEmailEnabled() {
		// Every share channel is always offered for the app share.
		return true;
	}

	/**
	 * @return true if this format is facebook enabled for share
	 */
	public boolean isFacebookEnabled() {
		return true;
	}
	
	/**
	 * @return true if this format is sms enabled for share
	 */
	public boolean isSMSEnabled() {
		return true;
	}

	
	/**
	 * @return true if this format is twitter enabled for share
	 */
	public boolean isTwitterEnabled() {
		return true;
	}

	
	/**
	 * @return title of the share dialog
	 */
	public String getDialogTitle() {
		// Needs a live context; this class holds the one it was given at construction.
		return context.getString( R.string.shareAppTitle );
	}

}
