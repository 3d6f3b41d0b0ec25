/*
 * Base for tabbed screens that builds a frame around the tab layout: the inflated
 * common_basetabactivity_main fills the screen above a BottomBar pinned to the bottom, and the tab
 * layout from TabActivity is moved into its container before the whole tree is installed. The
 * top-bar views are then looked up; the back arrow finishes the activity, the forward controls do
 * nothing, and the title methods work on the top-bar label.
 */
package com.talredex.Straxis.Common.Activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.UI.TabUI.TabActivity;
import com.talredex.Straxis.Utils.Utils;

/**
 * Handles the base framework and display with appropriate views and their
 * UI settings
 */
public abstract class BaseTabActivity extends TabActivity {

    protected ProgressBar progressBar;

    private ImageButton forwardButton;

    protected TextView titleTextView;
    private View forwardTextView;

    private BottomBar bottomBar;

    private RelativeLayout container;

    private View contentView;

    public static final int APPEND_TO_END = -1;

    /**
     * Listener for the back button
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            finish();
        }

    };

    /**
     * Listener for the Forward button, does nothing
     */
    private View.OnClickListener forwardClickListener = new View.OnClickListener() {

        public void onClick(View v) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout ll = new RelativeLayout(this);
        LayoutInflater factory = LayoutInflater.from(this);
        contentView = factory.inflate(R.layout.common_basetabactivity_main,
                null);

        LayoutParams Rlp1 = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        Rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // 40dip is converted to pixels with the screen density and truncated, leaving room for the
        // bottom bar; at density 1.5 it is 60px, at 0.75 it is 30px.
        Rlp1.bottomMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        ll.addView(contentView, Rlp1);

        bottomBar = new BottomBar(this);

        LayoutParams Rlp2 = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        Rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ll.addView(bottomBar, Rlp2);
        container = (RelativeLayout) contentView.findViewById(R.id.container);
        // The tab layout is detached from its current parent first, since a View that has a parent
        // cannot be added to another one.
        container.removeAllViews();
        ((ViewGroup) getTabLayout().getParent()).removeView(getTabLayout());
        container.addView(getTabLayout());
        // The lookups below go through the Activity, so they must come after the tree is
        // installed.
        setContentView(ll);

        progressBar = (ProgressBar) findViewById(R.id.Progress);

        backButton = (ImageButton) this.findViewById(R.id.leftarrow);
        backButton.setOnClickListener(backClickListener);

        forwardButton = (ImageButton) this.findViewById(R.id.rightarrow);
        forwardButton.setOnClickListener(forwardClickListener);

        titleTextView = (TextView) this.findViewById(R.id.Title);

        forwardTextView = this.findViewById(R.id.rightarrowText);

        forwardTextView.setOnClickListener(forwardClickListener);

        Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);

    }

    @Override
    public void setTitleText(final String text) {
        // Only the label changes; the Activity title is left as is.
        titleTextView.setText(text);
    }

    @Override
    public String getTitleText() {
        // Returns the label's text cast to String.
        return (String) titleTextView.getText();
    }

    private ImageButton backButton;

}
