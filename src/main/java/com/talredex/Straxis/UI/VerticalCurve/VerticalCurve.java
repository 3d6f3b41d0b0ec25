package com.talredex.Straxis.UI.VerticalCurve;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.talredex.Straxis.Config.Model.Module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * View that draws the menu items along a vertical curve (wheel layout).  Acts as
 * the canvas where the wheel is drawn.
 */
public class VerticalCurve extends View implements GestureDetector.OnGestureListener {
	
	private GestureDetector gestures;					//gesture tap detection class
	ArrayList<ListItem> items = new ArrayList<ListItem>();			//the items list
	private RefreshLoop looper;								//animation loop
	private ExecutorService pool;					//animation process pool
	private OnFlingListener flingListener;					//fling listener callback
	private OnItemClickListener listener;					//click listener callback
	private int currentPos;									//current position (aka menu index)
	private float intialScale = 1;							//initial scaling
	private float xScale;									//current scale in X axis
	private float yScale;									//current scale in Y axis
	private float absScale;									//absolute bitmap scaling factor
	private int itemsLen;									//number of items in list
	private int hCenter, wCenter;							//height and width centers (display)
	private int centerIconInitialW;							//initial width of the center icon in list
	private int absPosition;								//absolute position translating from a set range to absolute values
	private int itemPadding = 20;							//vertical padding between items
	private int itemsHeight = 0;							//total height of the items
	private int vHeight, vWidth;							//width-length of screen
 	private int upperY, afterY;								//located before center and after the center item
	private int startX, startY;								//start x and y coordinates
	private int childCenter;								//icon width (half)
	private int centerRowCenter;							//center icon width (half)
	private int centerIndex;								//index of center item
	private float centerDiff;								//difference between the center iconViews
	private Float val;										//boxed float value
	private int xDiff2;										//x-axis difference
	private float xDiff;									//decimal x-axis difference (non-truncated)
	private ListItem item;									//list item
	private float yScaleFactor = 0.1f;						//step-wise scaling factor
	private float xScaleFactor = 0.1f;						//step-wise scaling factor
	private float yMinScale = 0.4f;							//minimum Y scaling factor
	private float xMinScale = 0.4f;							//minimum X scaling factor
	private float yMaxScale = 0.6f;							//maximum Y scaling factor
	private float xMaxScale = 0.6f;							//maximum X scaling factor
	private float density = 1.0f;							//computed density (dpi) of screen
	private float curveFactor = 0.6f;						//curve factor
	private float centerScale = 0.7f;						//scaling factor for center-most bitmaps
	private float smoothFactor = 0.025f;					//smooth step factor
	private int textSize = 20;								//text display size
	private int xPadding = 0;								//padding from each icon from left-side of screen
	private boolean adjustPos;								//adjust position flag
	private boolean isToStopRotating = false;				//is Set to Stop Rotating
	private int topStopCount;								//set how many stops it should perform before stopping to rotate in up direction
	private int bottomStopCount;							//set how many stops it should perform before stopping to rotate in down direction
	
	private float	scaleStep = 0f;						//discrete bitmap scaling factor
	private boolean isInScroll;
	private float SCROLL_MIN_DISTANCE_OFFSET = 2;		// minimum movement offset to be considered as scrolling
	private int SCROLL_MIN_DISTANCE_TO_OVERSHOOT = 40;
	private boolean isMoveUpwards = false;
	private boolean isMoveDownwards = false;
	
	public VerticalCurve(Context context, HashMap<Integer, Integer> resourceMapping, ArrayList<Module> modList, int[] dimens, int defaultPos) {
		super(context);
		// The starting index may be any integer, including negative or past the end;
		// updateItemsData wraps it through getAbsPosition.
		currentPos = defaultPos;
		// Items must be loaded before itemsLen is read, because the layout loops use itemsLen
		// rather than items.size().
		loadItemResources(resourceMapping, modList);
		itemsLen = items.size();
		gestures = new GestureDetector(context, this);
		// A single worker thread runs every RefreshLoop in submission order, so two animation
		// loops never change scaleStep or currentPos at the same time.
		pool = Executors.newFixedThreadPool(1);
	}
	
	/**
	 * Pull module items and resource IDs, bitmaps, text into the resource structure
	 * @param resourceMapping
	 * @param modList
	 */
	private void loadItemResources(HashMap<Integer, Integer> resourceMapping, ArrayList<Module> modList) {
		int len = modList.size();
		
		try {
			// A module id with no entry in resourceMapping is skipped; any other exception stops
			// loading at that point, so items may hold fewer entries than modList.
			for(int i = 0; i < len; i++){
				if (resourceMapping.get(modList.get(i).getId()) == null) continue;
				items.add(new ListItem(
						BitmapFactory.decodeResource(getResources(), resourceMapping.get(modList.get(i).getId())), 
						modList.get(i).getDisplayName(), 
						startX, 
						startY, 
						1, 
						1,
						textSize,
						i));
			}
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void onDraw(Canvas c){
		//iterate through each list item
		for(int i = 0; i < items.size(); i++){
			//paint each list item
			items.get(i).draw(c, textSize);
		}
		
	}
	
	
	@Override
	protected void onAttachedToWindow(){
		looper = new RefreshLoop();
		// Runs one layout pass on the worker with no motion flags set, so the loop body is skipped
		// and only the final update and redraw happen.
		pool.submit(looper);
	}

	
	@Override
	protected void onDetachedFromWindow(){
		
	}


	//measure surface width to height
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		vWidth = measureWidth(widthMeasureSpec);
		vHeight = measureHeight(heightMeasureSpec);
		// Items are laid out around these centers, so every resize places the center item again
		// from scratch.
		hCenter = vHeight / 2;
		wCenter = vWidth / 2;
		setMeasuredDimension(vWidth, vHeight);
		if (!items.isEmpty()) {
			updateItemsData(items, currentPos);
		}
	}
	
	/**
	 * Surface measurement methods
	 * @param measureSpec
	 * @return the measured size
	 */
	private int measureWidth(int measureSpec) {
		  int measureSpecModeId = MeasureSpec.getMode(measureSpec);
		  int actualSize = MeasureSpec.getSize(measureSpec);

		  int result = 0;

		  // Outside EXACTLY the view asks only for its padding, so a wrap_content parent gives it
		  // almost no room.
		  if (measureSpecModeId == MeasureSpec.EXACTLY) {
		    result = actualSize ;
		  } else {
		    result = getPaddingLeft() + getPaddingRight();
		    if (measureSpecModeId == MeasureSpec.AT_MOST) {
		      result = Math.min(result, actualSize);
		    }
		  }

		  return result;
		}

		private int measureHeight(int measureSpec) {
		  int measureSpecModeId = MeasureSpec.getMode(measureSpec);
		  int actualSize = MeasureSpec.getSize(measureSpec);

		  int result = 0;

		  if (measureSpecModeId == MeasureSpec.EXACTLY) {
		    result = actualSize ;
		  } else {
		    result = getPaddingTop() + getPaddingBottom();
		    if (measureSpecModeId == MeasureSpec.AT_MOST) {
		      result = Math.min(result, actualSize);
		    }
		  }

		  return result;
		}
	
	
	
	/**
	 * Get the position of the item selected
	 * @param position
	 * @return
	 */
	public int getAbsPosition(int position){
		//item list size
		int len = items.size();
		
		// Wraps negative indices from the end, for example -1 with 5 items gives (5 - 1) % 5 = 4
		// and -6 gives (5 - 1) % 5 = 4. An empty list makes the modulo throw ArithmeticException.
		if(position < 0){
			return (len - (Math.abs(position) % len)) % len;
		}else if(position > 0 && position < len){
			return position;
		}else{
			// Covers 0 and indices at or past the end, for example 7 with 5 items gives 2.
			return position % len;
		}
	}
	
	private void updateItemsData(ArrayList<ListItem> items, int position) {
		absPosition = getAbsPosition(position);
		
		int i = 0; //set particular variable to an initial number.
		int loops; //amount of needed loop during the curve fashion.
		centerIndex = absPosition;
		// Only the size of the partial step matters for the center item; it shrinks the same way
		// in both directions.
		absScale = Math.abs(scaleStep);
		item = items.get(absPosition);
		item.setScaleX(intialScale - absScale);
		// The center width is captured only when the wheel is at rest, so the curve keeps a fixed
		// reference while an item is partway through a step.
		if(Math.abs(scaleStep) == 0){
			centerIconInitialW = item.getIconW();
		}
		item.setScaleY(intialScale - absScale);
		item.x = xPadding;
		//the center item is placed at the vertical center, offset by the scale step.
		//scalestep s a multiplier for small degrees of rotate.
		item.y = hCenter - (int)(item.getIconH() * (scaleStep * 10)) - (item.getIconH() >> 1);

		upperY = (item.y) - itemPadding;
		afterY = (item.y + item.getIconH()) + itemPadding;
		
		if(!isToStopRotating){
			//forward loop iterations over half of the items
			loops = centerIndex + ((itemsLen + 1) >> 1);
		}else{
			//forward loop iterations to iterating through all the lists
			loops = itemsLen;
		}
		
		//the previous xScale & yScale at this point should be the initial ones in reduced form.
		xScale = (absScale >= smoothFactor) ? (centerScale + scaleStep) : (centerScale); 
		yScale = (absScale >= smoothFactor) ? (centerScale + scaleStep) : (centerScale); 
		//FOR DOWNWARDS BITMAPS.
		//so, perform the whole list items iteration in desired curved fashion
		for(i = centerIndex + 1; i < loops; i++){
			absPosition = getAbsPosition(i);
			item = items.get(absPosition);
			
			//assign the above values to new scale
			item.setScaleX(xScale);	
			item.setScaleY(yScale);	
			
			//half the width of a child view item
			childCenter = items.get(absPosition).getIconW() >> 1;
			//split the center icon view by 2. To obtain center
			centerRowCenter = centerIconInitialW >> 1;
			//compute their differences and multiply it with the curve factor.
			centerDiff = (Math.abs(centerRowCenter - childCenter) * curveFactor);
			//x offset from the squared difference, scaled by the item scale and density
			xDiff = 2 - ((centerDiff * centerDiff) / xScale / density);
			//box xDiff
			val = new Float(xDiff);
			//fetch the truncated xDiff
			xDiff2 = val.intValue();
			// Abs keeps every item right of the padding whatever the sign of the curve term.
			item.x = (xPadding + Math.abs(xDiff2));	
			// afterY moves down one scaled icon height plus padding per item, so the items stack
			// without overlap.
			item.y = afterY;

			//reduce the scale (not the scale step) and stored at the xScale & yScale to be used for next loop
			decreaseScaleFactor();
			
			//store the item y position to be used by next loop
			afterY += item.getIconH() + itemPadding;
		}
		
		//then, perform the above manner to another items which upwards the center icon
		if(!isToStopRotating){
			//upward loop iterations over half of the items
			loops = centerIndex - (itemsLen >> 1);
		}else{
			//upward loop iterations to iterating through all the lists
			loops = 0;
		}
		
		//here uses the computed "xScale" and "yScale" in previous loop and reduce it too in upwards.
		xScale = (absScale >= smoothFactor) ? (centerScale - scaleStep) : (centerScale); 
		yScale = (absScale >= smoothFactor) ? (centerScale - scaleStep) : (centerScale); 
		// With stops set, the loop runs down to index 0, so no wrapped items appear above the
		// first one.
		for(i = centerIndex - 1; i >= loops; i--){
			absPosition = getAbsPosition(i);
			item = items.get(absPosition);

			item.setScaleX(xScale);
			item.setScaleY(yScale);
			
			childCenter = items.get(absPosition).getIconW() >> 1;
			centerRowCenter = centerIconInitialW >> 1;
			centerDiff = (Math.abs(centerRowCenter - childCenter) * curveFactor);
			xDiff = 2 - ((centerDiff * centerDiff) / xScale / (density));
			
			val = new Float(xDiff);
			xDiff2 = val.intValue();
			item.x = (xPadding + Math.abs(xDiff2));
			// Items above the center are placed upward from its top edge, each ending a padding
			// gap above the one below.
			item.y = upperY - item.getIconH();
			
			decreaseScaleFactor();
			upperY = item.y - itemPadding;
		}	
			
	}

	//methods for giving uniformization of scaling reduction
	//in accordance with the index stepwise increase
	public void decreaseScaleFactor(){
		//reduce the scale, clamped to the minimum
		yScale = yScale - yScaleFactor;
		xScale = xScale - xScaleFactor;
		// Clamped so that far items keep at least 0.4 scale; each item away from the center loses
		// 0.1.
		if(yScale <= yMinScale) yScale = yMinScale;
		if(xScale <= xMinScale) xScale = xMinScale;
		
	}
	
	public void setDensity(float density){
		this.density = density;
	}

	
	public void setCurveFactor(float curveFactor){
		this.curveFactor = curveFactor;
	}
	
	
	public void setTextSize(int size){
		this.textSize = size;
	}
	
	//gaps between iconViews
	public void setItemPadding(int padding) {
		this.itemPadding = padding;
	}
		
	
	public boolean isScrolling(){
		return isInScroll;
	}


	//on release, lock to the nearest center before passing the event on
	@Override
	public boolean onTouchEvent(MotionEvent event){
		//check if event is released on the screen
		if(event.getAction() == MotionEvent.ACTION_UP){
			//adjust center lock
			adjustCenterLock();
			//return event's default action
			return gestures.onTouchEvent(event);
		}else{
			//return event's default action
			return gestures.onTouchEvent(event);
		}
	}
	
	/**
	 * Have the wheel adjust to the new center when no scroll is occurring
	 * or the threshold of scroll offset is reached
	 */
	private void adjustCenterLock(){
		isMoveUpwards = false;
		isMoveDownwards = false;
		
		//check scale
		if(Math.abs(scaleStep) != 0){
			adjustPos = true;
			looper = new RefreshLoop();
			pool.submit(looper);
		}
	}
	
	/**
	 * Event action for what to perform when the screen is touched
	 */
	@Override
	public boolean onDown(MotionEvent arg0) {
		return true;
	}

	/**
	 * Long press is ignored
	 * @param e
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * Fling action callback
	 * @param e1
	 * @param e2
	 * @param velocityX
	 * @param velocityY
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(flingListener != null){
			// A fling is not reported after a fast scroll has already moved the wheel a whole
			// item.
			if(!isScrolling()){
				flingListener.onFlinged(e1, e2, velocityX, velocityY);
			}
		}
		
		return true;
	}

	/**
	 * Scroll callback.  The viewpoint of the scroll is from an overhead view.
	 * Below animates the scrolling motion to the user while scrolling the menu.
	 * @param e1
	 * @param e2
	 * @param distanceX
	 * @param distanceY
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		isInScroll = false;
		
		if (distanceX > 5f) {
			// horizontal movement is ignored
		} else if (distanceY > SCROLL_MIN_DISTANCE_OFFSET) {
			// Downward movement stops once the item bottomStopCount places from the end is at the
			// center.
			if (isToStopRotating && currentPos + 1 == items.size() - bottomStopCount) {
				// bottom stop reached
			} else {
				// A fast drag jumps a whole item; a slow drag adds a partial step and moves an
				// item only once the step passes 0.1.
				if(distanceY > SCROLL_MIN_DISTANCE_TO_OVERSHOOT){
					isInScroll = true;
					currentPos++;
				}
				else{
					scaleStep += smoothFactor;
	
					// Example: with smoothFactor 0.025, five slow moves make 0.125, which is past
					// 0.1, so the item changes and the step returns to zero.
					if (Math.abs(scaleStep) > 0.1f) {
						scaleStep = 0.0f;
						currentPos++;
					}
				}
				looper = new RefreshLoop();
				pool.submit(looper);
			}
		} else if (distanceY < -SCROLL_MIN_DISTANCE_OFFSET) { // upward swipe.
			// Upward movement stops when the center index equals topStopCount.
			if (isToStopRotating && currentPos == topStopCount) {
				// top stop reached
			} else {
				if(distanceY < -SCROLL_MIN_DISTANCE_TO_OVERSHOOT){
					isInScroll = true;
					currentPos--;
				}
				else{
					scaleStep -= smoothFactor;
	
					if (Math.abs(scaleStep) > 0.1f) {
						scaleStep = 0.0f;
						currentPos--;
					}
				}
				looper = new RefreshLoop();
				pool.submit(looper);
			}
		}
		
		return true;
	}
	
	/**
	 * Rotate the wheel with the D-pad up and down keys
	 * @param keyCode
	 * @param event
	 */
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// The key is consumed even at a stop, so focus does not leave the view.
			if (!isToStopRotating || currentPos + 1 != items.size() - bottomStopCount) {
				isMoveUpwards = false;
				isMoveDownwards = true; //just trigger the looper's flag.
				looper = new RefreshLoop();
				pool.submit(looper);
			}
			processed = true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (!isToStopRotating || currentPos != topStopCount) {
				isMoveDownwards = false;
				isMoveUpwards = true; //just trigger the looper's flag.
				looper = new RefreshLoop();
				pool.submit(looper);
			}
			processed = true;
		}else{
			processed = false;
		}
		
		return processed;
	}
	
	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	/**
	 * Apply action upon wheel item being touched
	 * @param e
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		//scroll through the item list
		for(ListItem data : items){
			//if touch is within the bounds of the boundaries of item, execute actions
			if(e.getX() >= data.x && e.getY() >= data.y && e.getX() <= data.w && e.getY() <= data.h){
				//execute listener item click
				if(listener != null){
					// Reports the item's index in the loaded list, not its module id.
					listener.onItemClicked(data.getId());
				}				
				return true;
			}
		}
		
		return false;
	}

	/**
	 * List item class - a bitmap icon with its text in the VerticalCurve
	 *
	 */
	class ListItem {
		private Bitmap image;
		public int x;
		public int y;
		public int w;
		public int h;
		private int xIconPadding = 15; //gap between icon and text
		public int imageW;
		public int imageH;
		private int id;
		private String text;
		private float scaleX;
		private float scaleY;
		private Matrix matrix;
		private Paint p = new Paint();
				
		/**
		 * Construct a list item
		 * @param image
		 * @param x
		 * @param y
		 * @param scalex
		 * @param scaley
		 */
		public ListItem(Bitmap image, String text, int x, int y, float scalex, float scaley, int textSize, int id){
			this.image = image;
			this.text = text;
			this.x = x;
			this.y = y;
			this.scaleX = scalex;
			this.scaleY = scaley;
			// A starting estimate only; draw() sets w and h as right and bottom edges, which
			// onSingleTapUp tests against.
			this.w = image.getWidth() + (int)p.measureText(text); //image width + numPixels of text description
			this.h = image.getHeight();
			this.id = id;
			
			p.setColor(getContext().getResources().getColor(R.color.vertical_curve_text_color));
			p.setAntiAlias(true);
			p.setTextAlign(Paint.Align.LEFT);
			matrix = new Matrix();
		}
		
		public Bitmap getBitmap(){
			return image;
		}
		
		public String getText(){
			return text;
		}
		
		/**
		 * Stays 0 until setScaleX is called, and onMeasure does that for the items in the layout.
		 */
		public int getIconW(){
			return imageW;
		}
		
		public int getIconH(){
			return imageH;
		}
		
		public int getId(){
			return id;
		}
		
		public void setText(String label){
			this.text = label;
		}
		
		public void setScaleX(float scalex){
			this.scaleX = scalex;
			
			//set the width of the list item given the scale the bitmap 
			if(image != null){
				imageW = (int)(image.getWidth() * scalex);
			}
		}
		
		public void setScaleY(float scaley){
			this.scaleY = scaley;
			
			//set the height of the list item giving the scale of the bitmap
			if(image != null){
				imageH = (int)(image.getHeight() * scaley);
			}
		}
		
		/**
		 * Canvas painter for list item.  Draws from bitmap to canvas.
		 * @param c
		 */
		public void draw(Canvas c, int textSize){
			//if canvas and image and image is visible, paint image to canvas
			if(c != null && (image != null || !text.equals(""))){
				matrix.reset();
				matrix.postScale(scaleX, scaleY);
				matrix.postTranslate(x, y);
				c.drawBitmap(image, matrix, p);
				
				
				//make text scale proportionally to the icon
				p.setTextSize(scaleX * textSize);
				c.drawText(text, (x + imageW + xIconPadding), (y + (imageH >> 1)) + (p.getTextSize() / 2), p);
				
				// w and h are screen coordinates of the right and bottom edges, not a width and
				// height; the extra 15 widens the touch area past the text.
				w = (int)(x + imageW + xIconPadding + p.measureText(text) + 15);
				h = (y + imageH);
			}
		}
	}
	
	public interface OnItemClickListener{
		//click callback
		void onItemClicked(int position);
	}
	
	public interface OnFlingListener{
		//fling callback
		void onFlinged(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
	}
	
	/**
	 * Runnable loop class for updating and re-drawing the canvas visual of the wheel object
	 *
	 */
	private class RefreshLoop implements Runnable {
		
		@Override
		public void run() {
			try {
					// Each pass moves scaleStep by smoothFactor and redraws, until one step ends
					// or a snap finishes.
					while (isMoveDownwards
							|| isMoveUpwards
							|| adjustPos
							) {
						if (isMoveUpwards) {
							if (isToStopRotating && currentPos == topStopCount) {
								break;
							}
							
							scaleStep = scaleStep - smoothFactor;
			
							// A whole step is 0.1, so a key press animates in four passes of 0.025
							// and then moves currentPos by one.
							if (Math.abs(scaleStep) >= 0.1f) {
								scaleStep = 0.0f;
								isMoveUpwards = false;
								currentPos--;
							}
						} else if (isMoveDownwards) {
							if (isToStopRotating && currentPos + 1 == items.size() - bottomStopCount) {
								break;
							}
							
							scaleStep = scaleStep + smoothFactor; 
			
							if (Math.abs(scaleStep) >= 0.1f) {
								scaleStep = 0.0f;
								isMoveDownwards = false;
								currentPos++;
							}
						} else if (adjustPos) {
							// A remainder of at most one smoothFactor is unwound back to zero; a
							// larger one is instead driven on to the next item in its direction.
							if (Math.abs(scaleStep) <= smoothFactor) {
								if (scaleStep >= smoothFactor) {
									scaleStep = scaleStep - smoothFactor;
								} else if (scaleStep <= -smoothFactor) {
									scaleStep = scaleStep + smoothFactor;
								} else {
									adjustPos = false;
								}
							} else {
								adjustPos = false;
			
								if (scaleStep >= smoothFactor) {
									isMoveUpwards = false;
									isMoveDownwards = true;
								} else if (scaleStep <= -smoothFactor) {
									isMoveUpwards = true;
									isMoveDownwards = false;
								}
							}
						}
			
						// reposition the items and redraw
						updateItemsData(items, currentPos);
						postInvalidate();
					}
			
				// Also redraws after a break at a stop, so the wheel shows its last state.
				if (!isMoveDownwards && !isMoveUpwards) {
					updateItemsData(items, currentPos);
					postInvalidate();
				}
			}catch(Exception e){
			}
			
			
			
		}
	}
	
	public void setFlingListener(OnFlingListener listener){
		this.flingListener = listener;
	}
	
	public OnFlingListener getFlingListener(){
		return flingListener;
	}
	
	/**
	 * Listens and detects when a menu item is clicked
	 * @param listener
	 */
	public void setListener(OnItemClickListener listener){
		this.listener = listener;
	}
	
	public OnItemClickListener getListener(){
		return listener;
	}
	
	/**
	 * Turns off ring wrapping and turns on the stop limits set by the stop counts.
	 */
	public void isSetToStopRotating(boolean b){
		isToStopRotating = b;
	}
	
	public void setTopStopCount(int val){
		this.topStopCount = val;
	}
	
	public void setBottomStopCount(int val){
		this.bottomStopCount = val;
	}

}
