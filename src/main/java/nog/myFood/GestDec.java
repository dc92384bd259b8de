/*
 * Turns horizontal fling gestures into page changes on a ViewFlipper, with slide animations that
 * match the direction. The owner must pass each touch event to onTouchEvent, which feeds the
 * internal GestureDetector; the detector then calls onFling.
 */
package nog.myFood;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

class GestDec extends GestureDetector.SimpleOnGestureListener {
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    public ViewFlipper flipper;
    public Context ctx;
    private GestureDetector detector;
    
    
    public GestDec(Context c, ViewFlipper flip){
    	ctx=c;
    	flipper=flip;
    	slideLeftIn = AnimationUtils.loadAnimation(ctx, R.anim.slide_left_in);
    	slideLeftOut = AnimationUtils.loadAnimation(ctx, R.anim.slide_left_out);
    	slideRightIn = AnimationUtils.loadAnimation(ctx, R.anim.slide_right_in);
    	slideRightOut = AnimationUtils.loadAnimation(ctx, R.anim.slide_right_out);
    	detector = new GestureDetector(c, this);
    }
    
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
               float velocityY) {
       try {
    	   // A fling that drifts more than 250 px vertically is ignored, so vertical scrolling
    	   // does not flip pages.
    	   if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
    	            return false;

    	   // right to left swipe
    	   if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
             && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
           // Show Left Flip
        	   flipper.setInAnimation(slideLeftIn);
        	   flipper.setOutAnimation(slideLeftOut);
        	   // Example: a fling from x=400 to x=200 at -800 px/s covers 200 px, over 120, at
        	   // speed 800, over 200, so the flipper shows the next view with the slide-left
        	   // animations.
        	   flipper.showNext();
    	   } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                   && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
           // Show Right Flip
        	   flipper.setInAnimation(slideRightIn);
        	   flipper.setOutAnimation(slideRightOut);
        	   flipper.showPrevious();
    	   }
    	   
       } catch (Exception e) {
       }
       // Returns false on every path, including after a flip.
       return false;
    }
    
    public boolean onTouchEvent(MotionEvent event){
        return detector.onTouchEvent(event);
    }
}
