/*
 * An animation that moves a view's LinearLayout weight linearly from a start value to an end value
 * as interpolated time runs from 0 to 1. The target must sit in a LinearLayout, because its layout
 * params are cast to LinearLayout.LayoutParams on every frame.
 */
package com.jallania.melimots.gameplay;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public final class WeightAnimation extends Animation {
	
	private View target;
	private float endWeight; 
	private float startWeight;
	
	public WeightAnimation(View pTarget, float pStartWeight, float pEndWeight) {
		target = pTarget;
		endWeight = pEndWeight;
		startWeight = pStartWeight;
	}
	
	@Override
	protected final void applyTransformation(float pInterpolatedTime, Transformation pTransformation){
		// E.g. start 1, end 3, time 0.5 gives weight 2; requestLayout makes the parent share out
		// space again with the new weight.
		float newWeight = startWeight +((endWeight - startWeight) * pInterpolatedTime);
		LinearLayout.LayoutParams oldParams = (LinearLayout.LayoutParams) target.getLayoutParams();
		oldParams.weight = newWeight;
		target.requestLayout();
	}
	
	@Override
	public final void initialize(int pWidth, int pHeight, int pParentWidth,
			int pParentHeight) {
		super.initialize(pWidth, pHeight, pParentWidth, pParentHeight);
	}
	
	
}
