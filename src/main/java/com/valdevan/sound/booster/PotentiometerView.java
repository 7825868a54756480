/*
 * A rotating knob image. Drags turn it in fixed 3° steps within about −135° to 135°, onDraw
 * rotates the image by that angle, and each accepted step reports a progress from 0 to 999 to the
 * listener. setProgress maps a progress back to an angle without notifying, so code can set the
 * knob without causing a feedback loop.
 */
package com.valdevan.sound.booster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PotentiometerView extends ImageView {

	public interface PotentiometerListener {
		void onPotentiometerChanged(int progress);
	}
	
	private PotentiometerListener listener = null;
	private float angle = 0.0f;
	/**
	 * The touch angle from the previous event, used only for the direction of the next move.
	 */
	private float theta_old = 0.0f;
	   
	public PotentiometerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public PotentiometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public PotentiometerView(Context context) {
		super(context);
		initialize();
	}
	
	public void setPotentiometerListener(PotentiometerListener l) {
		this.listener = l;
	}

	/**
	 * Returns the touch's angle around the view centre in degrees from 0 to 360; because y grows
	 * downward, moving clockwise increases the value.
	 */
	private float getTheta(float eventX, float eventY) { 
	    float x = eventX - (this.getWidth() / 2.0f); 
	    float y = eventY - (this.getHeight() / 2.0f); 

	    float length = (float)Math.sqrt(x * x + y * y); 

	    float normalizedX = x / length; 
	    float normalizedY = y / length; 
	    
	    
	    float r = (float)Math.atan2(normalizedY, normalizedX);
	    float degrees = r * 180 / (float)Math.PI;
	    
	    if(degrees < 0){
	    degrees = 360 + degrees;
        }
	    
	    return degrees; 
	} 

	private class DialTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			float theta = getTheta(event.getX(0), event.getY(0));
			int action = event.getAction() & MotionEvent.ACTION_MASK;

			switch (action) {
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				default:
					return true;
				case MotionEvent.ACTION_MOVE:
					// Only the direction counts: each move turns the knob by exactly 3°, and a
					// zero delta counts as −3.
					final float delta = theta - theta_old;
					theta_old = theta;
				
					float angleTmp = angle + ((delta > 0 ? 1 : -1) * 3);
					
					// Steps that would go past ±136° are dropped, so from 135° a further +3° is
					// refused.
					if (!(-136.0f > angleTmp)) {
					
					if (!(136.0f < angleTmp)) {
					angle = angleTmp;
					invalidate();

					notifyListener(angle);
					 
					break;
					}
					}
					break;
			}
		  
			theta_old = theta;
			return true;
		}
	}
	 
	 @SuppressLint("ClickableViewAccessibility")
	 public void initialize() {
		setImageResource(R.drawable.pointer);	 
		this.setOnTouchListener(new DialTouchListener());
	 }
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	private void notifyListener(float a) {
		if (null != this.listener) {
			// Maps −135° to 0 and 135° to 270 × 3.7 = 999.
			int progress = (int) ((135.0f + a) * 3.7f);
			this.listener.onPotentiometerChanged(progress);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final float cx = this.getWidth() / 2;
		final float cy = this.getHeight() / 2;

		canvas.rotate(angle, cx, cy);
		
		super.onDraw(canvas);
	}
	
	public void setProgress(int progress) {
		// The inverse of notifyListener: 1000 gives about 135.3° and 0 gives −135°.
		this.angle = (float)progress / 3.7f - 135.0f;
		this.invalidate();
	}
}
