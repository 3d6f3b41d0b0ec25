/*
 * A plain holder pairing a drawable icon id with a display name; both fields are public and
 * mutable.
 */
package com.talredex.Straxis.GlobalShare.Model;

/**
 * A row of the share dialog: the service's icon (a drawable resource id) and its name, which the
 * dialog also uses to tell the services apart.
 */
public class SharingService {
	public int icon;
	public String nameService;

	public SharingService(int icon, String nameService) {
		this.icon = icon;
		this.nameService = nameService;
	}
}
