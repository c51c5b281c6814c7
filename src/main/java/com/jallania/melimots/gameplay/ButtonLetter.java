/*
 * A letter tile that animates when pressed and released. setupAnimations must run before press or
 * release, because both start animations loaded there. press plays the press animation and
 * switches to the pressed background at once; release plays the reverse animation and restores the
 * normal background only when that animation ends.
 */
package com.jallania.melimots.gameplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jallania.melimots.R;

public class ButtonLetter extends TextView {

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
   
	public ButtonLetter(Context context) {
		super(context);
	}
	
	public ButtonLetter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private Animation pressAnimation;
	private Animation releaseAnimation;
	public final void setupAnimations() {
		
		// The press listener does nothing; the pressed background is set directly in press().
		pressAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.clickanimation);
        pressAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public final void onAnimationEnd(Animation arg0) { }
			@Override
			public final void onAnimationRepeat(Animation arg0) { }
			@Override
			public final void onAnimationStart(Animation arg0) { }
        });
        
        releaseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.clickanimation_reverse);
        releaseAnimation.setAnimationListener(new Animation.AnimationListener() {
			// Restoring button_3 only at the end keeps the pressed look for the whole reverse
			// animation.
			@Override
			public final void onAnimationEnd(Animation arg0) { setBackgroundResource(R.drawable.button_3); }
			@Override
			public final void onAnimationRepeat(Animation arg0) { }
			@Override
			public final void onAnimationStart(Animation arg0) { }
        });
	}
	
	public final void press() {
		startAnimation(pressAnimation);
		setBackgroundResource(R.drawable.button_pressed);
	}
	
	public final void release() {
		startAnimation(releaseAnimation);
	}
}
