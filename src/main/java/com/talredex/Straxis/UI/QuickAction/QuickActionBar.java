/*
 * Builds a vertical popup of action rows for one anchor view. The constructor inflates the layout
 * and wires the outside-touch dismissal. addActionItem appends rows, and show measures the content
 * and picks the side of the anchor with more room. show then clamps the popup to the screen,
 * points the matching arrow at the anchor's center and opens the window. Rows must be added before
 * show, since the position comes from the measured size.
 */
package com.talredex.Straxis.UI.QuickAction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talredex.Straxis.R;

/**
 * A popup that lists action items in a vertical column next to an anchor view. It opens above the
 * anchor when there is more room there, otherwise below it, with an arrow pointing at the
 * anchor's center. A tap outside the popup closes it; an item's own listener decides what else a
 * tap on it does.
 */
public class QuickActionBar {
	private View anchor;
	private Context context;
	private LayoutInflater inflater;
	private PopupWindow window;
	private View root;
	private ViewGroup tracks;
	private ScrollView scroller;
	private ImageView arrowUp;
	private ImageView arrowDown;
	/**
	 * Counts rows only to decide whether a separator goes before the next one.
	 */
	private int itemCount = 0;

	public QuickActionBar(View anchor) {
		this.anchor = anchor;
		this.context = anchor.getContext();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		root = inflater.inflate(R.layout.ui_quickaction_quickactionbar_quickactionvertical_popup, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		scroller = (ScrollView) root.findViewById(R.id.scroller);
		arrowUp = (ImageView) root.findViewById(R.id.arrow_up);
		arrowDown = (ImageView) root.findViewById(R.id.arrow_down);

		window = new PopupWindow(context);
		window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE arrives only because show sets the window outside-touchable.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		window.setContentView(root);
	}

	/**
	 * Adds a row for the item at the end of the column, with a separator before every row but the
	 * first.
	 */
	public void addActionItem(ActionItem action) {
		if (itemCount > 0)
			tracks.addView(inflater.inflate(R.layout.ui_quickaction_quickactionbar_actionitem_seperator, null));

		View container = inflater.inflate(R.layout.ui_quickaction_quickactionbar_actionitem, null);
		ImageView icon = (ImageView) container.findViewById(R.id.icon);
		TextView title = (TextView) container.findViewById(R.id.title);

		if (action.getIcon() != null)
			icon.setImageDrawable(action.getIcon());
		else
			icon.setVisibility(View.GONE);

		if (action.getTitle() != null)
			title.setText(action.getTitle());
		else
			title.setVisibility(View.GONE);

		// A row with a null listener is still clickable but does nothing, and a tap on a row never
		// closes the popup by itself.
		container.setOnClickListener(action.getOnClickListener());
		container.setFocusable(true);
		container.setClickable(true);

		tracks.addView(container);
		itemCount++;
	}

	public void show() {
		// A background is needed for the window to take outside touches and the back key.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		// Unspecified specs give the content's natural size, which is used for placing the popup
		// before it is shown.
		root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;

		// Centered on the anchor, kept inside the screen.
		int xPos = anchorRect.centerX() - rootWidth / 2;
		if (xPos + rootWidth > screenWidth)
			xPos = screenWidth - rootWidth;
		if (xPos < 0)
			xPos = 0;

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// With 500 pixels above the anchor and 300 below, the popup opens above it; equal room
		// opens it below.
		boolean onTop = dyTop > dyBottom;
		int yPos;
		if (onTop) {
			if (rootHeight > dyTop) {
				// Too tall: the column scrolls within the room above the anchor.
				yPos = 0;
				// The scroller is shrunk to the room above less the down arrow, so the popup fits
				// between the screen top and the anchor.
				scroller.getLayoutParams().height = dyTop - arrowDown.getMeasuredHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
			if (rootHeight > dyBottom)
				scroller.getLayoutParams().height = dyBottom - arrowUp.getMeasuredHeight();
		}

		// The arrow's x is relative to the popup: 450 - 280 = 170 in the example above.
		showArrow(onTop ? arrowDown : arrowUp, onTop ? arrowUp : arrowDown, anchorRect.centerX() - xPos);

		window.setAnimationStyle(R.style.Animations);
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public void dismiss() {
		window.dismiss();
	}

	/**
	 * Shows one arrow with its tip at x (relative to the popup) and hides the other.
	 */
	private void showArrow(ImageView shown, ImageView hidden, int x) {
		shown.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) shown.getLayoutParams();
		// Subtracting half the arrow's width puts its tip at x; a 20-pixel arrow at 170 gets a
		// margin of 160.
		param.leftMargin = x - shown.getMeasuredWidth() / 2;
		shown.setLayoutParams(param);
		// INVISIBLE keeps the hidden arrow's space, so the content does not shift between the two
		// sides.
		hidden.setVisibility(View.INVISIBLE);
	}
}
