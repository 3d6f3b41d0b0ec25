/*
 * Detail screen for references: reuses the course detail screen and changes only its heading text.
 */
package com.talredex.Straxis.Reference;

import com.talredex.Straxis.Course.Activity.CourseDetails;
import com.talredex.Straxis.R;

public class ReferenceDetails extends CourseDetails {

    public ReferenceDetails () {
    	headerResource = R.string.referencesheading;
    }
}
