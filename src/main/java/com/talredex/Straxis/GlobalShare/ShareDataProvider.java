/*
 * Lets ShareDialog ask the current screen for the content, the title and which of four services to
 * offer.
 */
package com.talredex.Straxis.GlobalShare;

import com.talredex.Straxis.GlobalShare.Model.ShareData;

/**
 * What a screen offers to ShareDialog: the content to share, which services to list for it, and
 * the dialog's title.
 */
public interface ShareDataProvider {
	ShareData getData();

	boolean isFacebookEnabled();

	boolean isTwitterEnabled();

	boolean isEmailEnabled();

	boolean isSMSEnabled();

	String getDialogTitle();
}
