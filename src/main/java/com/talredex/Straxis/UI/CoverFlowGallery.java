/*
 * Draws gallery children turned and pushed back according to their distance from the center. The
 * angle grows with that distance in child widths and stops at mMaxRotationAngle. A camera turns
 * the child about its vertical axis and moves it back in proportion to the angle.
 */
package com.talredex.Straxis.UI;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose children turn about their vertical axis and move back as they leave the center,
 * like covers in a row. The centered child is flat; a child one width away is turned by the
 * maximum rotation angle.
 */
public class CoverFlowGallery extends Gallery {
	protected Camera mCamera = new Camera();
	/** Largest turn of a child, in degrees. */
	protected int mMaxRotationAngle = 60;
	/** Distance a fully turned child is moved back. */
	private int mMaxZoom = 120;
	/** Horizontal center of the gallery, set when its size changes. */
	protected int mCoveflowCenter;

	public CoverFlowGallery(Context context) {
		super(context);
		// Needed in every constructor, or Gallery never calls getChildStaticTransformation.
		setStaticTransformationsEnabled(true);
	}

	public CoverFlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlowGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStaticTransformationsEnabled(true);
	}

	public void setMaxRotationAngle(int maxRotationAngle) {
		mMaxRotationAngle = maxRotationAngle;
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	protected int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getCenterOfView(child);
		final int childWidth = child.getWidth();
		int rotationAngle = 0;

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// Skipped for a child with zero width, such as one not laid out yet, to avoid dividing by
		// zero.
		if (childCenter != mCoveflowCenter && childWidth > 0) {
			// With a center of 240 and children 120 wide, a child centered at 180 turns 30 degrees
			// and one at 120 turns 60. Children left of center get positive angles and children to
			// the right negative ones. One at 0 would give 120, which is clamped to 60.
			rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
			if (Math.abs(rotationAngle) > mMaxRotationAngle)
				rotationAngle = rotationAngle < 0 ? -mMaxRotationAngle : mMaxRotationAngle;
		}
		transformChild(child, t, rotationAngle);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Until the first size change the center is 0, and children are angled against the left
		// edge.
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void transformChild(View child, Transformation t, int rotationAngle) {
		// save and restore keep one child's turn from adding up on the next child's.
		mCamera.save();
		final Matrix matrix = t.getMatrix();
		final int height = child.getHeight();
		final int width = child.getWidth();
		final int rotation = Math.abs(rotationAngle);

		if (mMaxRotationAngle > 0)
			mCamera.translate(0.0f, 0.0f, mMaxZoom * rotation / (float) mMaxRotationAngle);
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(matrix);
		// Turn about the child's own center rather than its top left corner.
		matrix.preTranslate(-(width / 2), -(height / 2));
		matrix.postTranslate((width / 2), (height / 2));
		mCamera.restore();
	}
}
