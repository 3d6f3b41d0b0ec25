/*
 * Exposes one permission-name string constant, C2D_MESSAGE, through a nested class.
 */
package com.talredex.Straxis;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.talredex.albanystate.permission.C2D_MESSAGE";
	}
}
