package com.talredex.Straxis.Common.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.talredex.Straxis.R;
import com.talredex.Straxis.UI.BottomBar;
import com.talredex.Straxis.Utils.Utils;

/**
 * This class implements the base framework for the application. elements which
 * need to appear on all pages are taken care of here.
 */
public abstract class BaseFrameActivity extends BaseActivity {

    /**
     * Top bars
     */
    protected ProgressBar progressBar;
    protected TextView titleTextView;
    protected ImageButton forwardButton;
    protected TextView forwardTextView;
    private LayoutParams Rlp1;

    /**
     * Main content pane
     */
    protected RelativeLayout contentPane;

    /**
     * Views
     */
    protected View inflatedView;
    private View contentPaneView;

    /**
     * Bottom bar
     */
    protected BottomBar bb;

    /**
     * Holds this activity for listeners and helpers that need a Context.
     */
    protected BaseFrameActivity context;

    /**
     * OnClick Listeners
     */
    private OnClickListener backListener = new OnClickListener() {

        public void onClick(View v) {
            onBackButtonPressed(v);
        }
    };

    private OnClickListener forwardClickListener = new OnClickListener() {
        public void onClick(View v) {
            onForwardButtonPressed(v);
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the current context
        context = this;

        // Inflate the layout for this screen
        RelativeLayout ll = new RelativeLayout(this);
        LayoutInflater factory = LayoutInflater.from(this);
        inflatedView = factory.inflate(R.layout.common_base_frame_layout, null);

        // The page fills the parent but leaves a 40dip bottom margin for the bottom bar.
        Rlp1 = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        Rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // The main content pane is set 40dip up
        int bottomMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        Rlp1.bottomMargin = bottomMargin;
        ll.addView(inflatedView, Rlp1);

        // Add the bottom bar
        bb = new BottomBar(context);

        LayoutParams Rlp2 = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        Rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ll.addView(bb, Rlp2);

        // Goes through BaseActivity.setContentView(View), which may remove the bottom bar when
        // accessibility is on.
        setContentView(ll);

        // Acquire references to the standard top-bar items.
        ImageView leftarrow = (ImageView) inflatedView
                .findViewById(R.id.leftarrow);
        // Top-bar lookups require the common frame layout to hold these ids; a missing one throws
        // NullPointerException.
        leftarrow.setOnClickListener(backListener);
        leftarrow.requestFocus();

        // Searched in the whole window, which works only after setContentView above.
        forwardButton = (ImageButton) this.findViewById(R.id.rightarrow);
        forwardButton.setOnClickListener(forwardClickListener);

        forwardTextView = (TextView) this.findViewById(R.id.rightarrowText);
        forwardTextView.setOnClickListener(forwardClickListener);

        // Set content pane
        this.contentPane = (RelativeLayout) inflatedView
                .findViewById(R.id.contentPane);

        // Hide the progress bar
        progressBar = (ProgressBar) inflatedView.findViewById(R.id.Progress);
        progressBar.setVisibility(View.GONE);

        titleTextView = (TextView) inflatedView.findViewById(R.id.Title);

        Utils.setTopBarStyle(this, R.id.topHalftone, R.id.topShine);
    }

    protected TextView getTitleTextView() {
        return titleTextView;
    }

    /**
     * Add content to the framework.
     * 
     * @param LayoutId Resource for the view that is to be placed Within the
     *            Main body of the page
     */
    protected void setContentPane(int LayoutId) {

        // Inflate the contents of the page based on the layout id that has been
        // passed
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentPaneView = inflater.inflate(LayoutId, null);

        setContentPane(contentPaneView);
    }

    /**
     * Replaces, never stacks: the pane holds one child at a time.
     */
    protected void setContentPane(View contentView) {
        // Remove anything currently in the content pane

        contentPane.removeAllViews();
        contentPane.addView(contentView);
    }

    protected View getContentPane() {
        return contentPane;
    }

    public View getInflatedView() {
        return inflatedView;
    }

    protected View getContentPaneView() {
        return contentPaneView;
    }

    public void setInflatedView(View inflatedView) {
        this.inflatedView = inflatedView;
    }

    protected TextView getForwardTextView() {
        return forwardTextView;
    }

    /**
     * @param bottomMargin margin in dip
     */
    protected void setBottomMargin(int bottomMargin) {
        // Takes dip and converts it; the new margin applies on the next layout pass.
        Rlp1.bottomMargin = Utils.dipConverter(context, bottomMargin);
    }

    protected OnClickListener getForwardListener() {
        return forwardClickListener;
    }

    protected void setActivityTitle(String title) {
        titleTextView.setText(title);
        setTitle(title);
    }

    protected void setActivityTitle(final int title) {
        titleTextView.setText(title);
        setTitle(title);
    }

    /**
     * 
     * PROTECTED FUNCTIONS
     */

    protected abstract void onBackButtonPressed(View v);

    protected abstract void onForwardButtonPressed(View v);

}
