/*
 * Styles the top-nav columns of the athletics screens. The background drawable depends on the
 * column's position (first, middle or last) and on whether the column is active, and the text is
 * white in both states.
 */
package com.talredex.Straxis.XAthletics.Nuo.Activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.talredex.Straxis.R;
import com.talredex.Straxis.SubModuleConfig.Activity.TopNavList;

public abstract class TopNavStyler extends TopNavList{
	@Override
	protected void styleActiveColumn(View column, int pos, int size) {
		TextView title = (TextView) column.findViewById(R.id.title);
		// The last-column test comes first, so a lone column (pos 0, size 1) gets the last-column
		// background.
		if(pos == size-1)
			title.setBackgroundDrawable(getResources().getDrawable(R.drawable.lastbgactive));
		else if(pos == 0)
			title.setBackgroundDrawable(getResources().getDrawable(R.drawable.firstbgactive));
		else
			title.setBackgroundDrawable(getResources().getDrawable(R.drawable.middlebgactive));
		
		title.setTextColor(Color.WHITE);
	}

	@Override
	protected void styleInActiveColumn(View column, int pos, int size) {
		TextView title = (TextView) column.findViewById(R.id.title);
		if(pos == size-1)
			title.setBackgroundDrawable(getResources().getDrawable(R.drawable.lastbg));
		else if(pos == 0)
			title.setBackgroundDrawable(getResources().getDrawable(R.drawable.firstbg));
		else
			title.setBackgroundDrawable(getResources().getDrawable(R.drawable.middlebg));
		
		title.setTextColor(Color.WHITE);
	}
}
