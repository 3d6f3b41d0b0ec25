package com.talredex.Straxis.UI.VerticalCurve;

/**
 * Instead of having to go back to main manifest and declare custom permissions,
 * the developer can just instantiate the class name Manifest and append the
 * strings declared as public to the end of action intent.
 */
public final class Manifest {
	public static final class permission {
		//C2D Permission string name
		public static final String C2D_MESSAGE = "com.talredex.albanystate.permission.C2D_MESSAGE";
	}

}
