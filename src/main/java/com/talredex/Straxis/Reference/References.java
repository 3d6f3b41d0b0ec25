/*
 * Reference list screen built on the course list: it sets the feed, the heading and
 * ReferenceDetails as the detail activity.
 */
package com.talredex.Straxis.Reference;

import com.talredex.Straxis.Course.Activity.CourseList;
import com.talredex.Straxis.R;

public class References extends CourseList {
    
    public References () {
        feedResource = R.string.referenceFeed;
        headerResource = R.string.referencesheading;
        detailsActivityClass = ReferenceDetails.class;
    }
    
}
