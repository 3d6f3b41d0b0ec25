/*
 * Draws the bitmap through a matrix made of a scale followed by a translation, held in scale,
 * translateX and translateY. reset picks the starting scale (minScale) and centres the bitmap;
 * setBitmap and onSizeChanged call it, and it does nothing until there is both a bitmap and a
 * non-zero size. The touch handlers change the offset or the scale, keeping a gesture mode between
 * events. apply then clamps the offset and sets the matrix on the view.
 */
package com.talredex.Straxis.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows one bitmap that can be panned with one finger, zoomed with two, and zoomed in or back out
 * by a double tap. The activity hands it the touch events (onTouchEvents, onDoubleTap).
 */
public class ZoomableImageView extends ImageView {

	/** The bitmap starts scaled to fit inside the view. */
	public static final int DEFAULT_SCALE_FIT_INSIDE = 0;
	/** The bitmap starts at its own size. */
	public static final int DEFAULT_SCALE_ORIGINAL = 1;

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	/**
	 * The gesture states kept in mode from one touch event to the next.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Bitmap bitmap;
	private int defaultScale = DEFAULT_SCALE_FIT_INSIDE;
	private final Matrix matrix = new Matrix();

	/** The scale the bitmap starts at; zooming never goes below it. */
	private float minScale = 1f;
	private float scale = 1f;
	private float translateX;
	private float translateY;

	private int mode = NONE;
	private float lastX;
	private float lastY;
	/**
	 * Recorded when the second finger goes down; every pinch step scales relative to these values.
	 */
	private float startDistance;
	private float startScale;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The MATRIX scale type is needed for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
	}

	public void setDefaultScale(int defaultScale) {
		// The new choice applies only at the next reset, that is, the next setBitmap or size
		// change.
		this.defaultScale = defaultScale;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	/**
	 * Pans while one finger moves, zooms while two fingers move apart or together.
	 */
	public void onTouchEvents(MotionEvent event) {
		if (bitmap == null) {
			return;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				startDistance = spacing(event);
				// Pinches that start with the fingers closer than 10 px are ignored, which avoids
				// dividing by a spacing near zero. The mode then stays DRAG.
				if (startDistance > 10f) {
					startScale = scale;
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					// Pans by the finger's movement since the previous event.
					translateX += event.getX() - lastX;
					translateY += event.getY() - lastY;
					lastX = event.getX();
					lastY = event.getY();
					apply();
				} else if (mode == ZOOM && event.getPointerCount() > 1) {
					// Example: startScale 1 and fingers going from 100 px apart to 150 px apart
					// give a scale of 1.5.
					float newScale = startScale * spacing(event) / startDistance;
					zoomAbout(newScale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting any finger ends the gesture. The finger left down pans again only after
				// a new ACTION_DOWN.
				mode = NONE;
				break;
		}
	}

	/**
	 * Zooms in about the tapped point, or back to the starting scale when already zoomed in.
	 */
	public void onDoubleTap(MotionEvent event) {
		if (bitmap == null) {
			return;
		}
		// Any scale above the starting one counts as zoomed in, so a double tap always toggles
		// between the two states.
		if (scale > minScale) {
			reset();
		} else {
			zoomAbout(minScale * DOUBLE_TAP_ZOOM, event.getX(), event.getY());
		}
	}

	private void reset() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (defaultScale == DEFAULT_SCALE_ORIGINAL) {
			minScale = 1f;
		} else {
			// The smaller ratio makes the whole bitmap fit. Example: a 1080x1920 view and a
			// 2160x1080 bitmap give min(0.5, 1.78) = 0.5.
			minScale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		}
		scale = minScale;
		// Centres the scaled bitmap. With the example above, x is (1080 - 1080) / 2 = 0 and y is
		// (1920 - 540) / 2 = 690.
		translateX = (getWidth() - bitmap.getWidth() * scale) / 2;
		translateY = (getHeight() - bitmap.getHeight() * scale) / 2;
		apply();
	}

	/**
	 * Sets the scale, keeping the point (px, py) of the view over the same point of the bitmap.
	 */
	private void zoomAbout(float newScale, float px, float py) {
		// Keeps the scale between minScale and 4 × minScale.
		newScale = Math.max(minScale, Math.min(newScale, minScale * MAX_ZOOM));
		// The bitmap point under px is (px - translateX) / scale; solving for the new offset keeps
		// that point under px. Example: px 100, offset 0, scale going from 1 to 2 gives an offset
		// of -100.
		translateX = px - (px - translateX) * newScale / scale;
		translateY = py - (py - translateY) * newScale / scale;
		scale = newScale;
		apply();
	}

	/**
	 * Keeps the bitmap on screen: centred along a side where it is smaller than the view, else
	 * with no gap at the edges.
	 */
	private void apply() {
		float width = bitmap.getWidth() * scale;
		float height = bitmap.getHeight() * scale;
		if (width <= getWidth()) {
			translateX = (getWidth() - width) / 2;
		} else {
			// When the bitmap is wider than the view, the offset stays between (view width -
			// bitmap width) and 0, so no gap appears at either edge.
			translateX = Math.min(0, Math.max(getWidth() - width, translateX));
		}
		if (height <= getHeight()) {
			translateY = (getHeight() - height) / 2;
		} else {
			translateY = Math.min(0, Math.max(getHeight() - height, translateY));
		}
		matrix.reset();
		// The scale is applied before the translation, so the offsets are in view pixels.
		matrix.postScale(scale, scale);
		matrix.postTranslate(translateX, translateY);
		setImageMatrix(matrix);
		invalidate();
	}

	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
