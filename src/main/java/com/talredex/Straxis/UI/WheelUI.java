package com.talredex.Straxis.UI;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.talredex.Straxis.ApplicationController.ApplicationController;

/**
 * Cover-flow gallery that keeps every child flat, since the rotation angle is forced to 0, and
 * instead scales each child and shifts it vertically by its distance from the center.
 */
public class WheelUI extends CoverFlowGallery {
private float density = 1.0F;
private float mScalingFactor;
private final float mZoomStart = 30.0F;
private final float mZoomEnd = 15.0F;
private final float mScaleStandard = 250F;
private final float mScaleXlarge    = 400F;
public static final int QHD_WIDTH = 540;
//*QHD_WIDTH is the minimum screen-width to be used as baseline from which we calculate xlarge screen 

public WheelUI(Context context) {
super(context);    
//scalingFactor is used to determine the amount of scaling given to our coverflow photos that are not centered.
setScalingFactor();
mMaxRotationAngle = 0;
}

public WheelUI (Context context, AttributeSet attrs) {
super(context,attrs);

//scalingFactor is used to determine the amount of scaling given to our coverflow photos that are not centered.
setScalingFactor();

mMaxRotationAngle = 0;
}

public WheelUI(Context context, AttributeSet attrs, int defStyle) {
super(context, attrs, defStyle);

//scalingFactor is used to determine the amount of scaling given to our coverflow photos that are not centered.
setScalingFactor();
mMaxRotationAngle =0;
}

private void setScalingFactor(){
// Xlarge means wider than 540 px with density at most 1.4. For example, width 800 gives
// 800*400/600 ≈ 533.3, and every other device gets 250.
if(ApplicationController.screenWidth > QHD_WIDTH && !(ApplicationController.density>1.4f)){//this will be our measure of an xlarge tablet
  mScalingFactor = (ApplicationController.screenWidth*mScaleXlarge)/600F; //scaling grows linearly with screen-width
} else {//all other devices use this default
  mScalingFactor = mScaleStandard;
}
}

@Override
public void setMaxRotationAngle(int maxRotationAngle) {
// Ignores the argument so that no caller can turn rotation back on.
mMaxRotationAngle = 0;
}

public void setDensity(float d){
density = d;
}

@Override
protected boolean getChildStaticTransformation(View child,
                             Transformation t) {

   final int childCenter = getCenterOfView(child);
   t.clear();
   t.setTransformationType(Transformation.TYPE_MATRIX);        
   
   if (childCenter == mCoveflowCenter) {                                                
     transformImageBitmap((ImageView) child, t, 0);               
   } else {
     transformImageBitmap((ImageView) child, t, Math.abs(mCoveflowCenter - childCenter));         
   }                      
   // Returning true makes the gallery apply t to every child, the centered one included.
   return true;
} 

  // Zooms and lowers children along an arc depending on their distance from the center
  private void transformImageBitmap(ImageView child, Transformation t, int centerDiff) {
    mCamera.save();
    
     final Matrix imageMatrix = t.getMatrix();                        
     final int imageHeight = child.getLayoutParams().height;
     final int imageWidth = child.getLayoutParams().width;              
     final float xAbsDiff = Math.abs(centerDiff);
     float scale = 1f;
     float yDiff = 2f;
     
     // Three bands by distance d in px. Below 15 the child is full size. From 15 to 29, scale
     // falls linearly from 1.0 (d=15) to 0.58 (d=29). From 30 on it stays at 0.55. Past 15, yDiff
     // = 2 - d²/mScalingFactor/density; for example d=100, factor 250, density 1 gives -38.
     if(xAbsDiff < mZoomEnd){
   	  scale = 1f;
   	  yDiff = 2f;
     } else if(xAbsDiff < mZoomStart && xAbsDiff >= mZoomEnd){
   	  scale = 1.45f - .3f*xAbsDiff/10f;
   	  
   	 yDiff = 2f - (xAbsDiff*xAbsDiff/mScalingFactor/density);
   	 
     } else {
   	  scale = .55f;
   	  yDiff = 2f - (xAbsDiff*xAbsDiff/mScalingFactor/density);
     }
      
    mCamera.translate(-1f, yDiff, 0);
    mCamera.getMatrix(imageMatrix);
    // The pre and post translations make the scale pivot on the image center. Size comes from
    // layout params, not from the measured size.
    imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
    imageMatrix.postScale(scale,scale);                            
    imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));

    // Pairs with save() above so camera state does not carry over to the next child.
    mCamera.restore();                
}   


} // WheelUI
