/*
 * An animation that changes a view's layout width linearly from the width it has when the
 * animation is created to a fixed end width.
 */
package com.jallania.melimots.gameplay;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class WidthAnimation extends Animation {
	private View target;
	private int endWidth;
	private int startWidth;
	
	public WidthAnimation(View pTarget, int pEndWidth) {
		target = pTarget;
		endWidth = pEndWidth;
		// Read in the constructor, so the view should already be laid out; a width of 0 would
		// animate from 0.
		startWidth = pTarget.getWidth();
	}
	
	@Override
	protected final void applyTransformation(float pInterpolatedTime, Transformation pTransformation){
		
		// E.g. start 1000, end 800, time 0.25 gives 950.
		target.getLayoutParams().width = startWidth + (int) ((endWidth - startWidth) * pInterpolatedTime);
		
				
		target.requestLayout();
	}
	
	@Override
	public final void initialize(int pWidth, int pHeight, int pParentWidth,	int pParentHeight) {
		super.initialize(pWidth, pHeight, pParentWidth, pParentHeight);
	}
}
