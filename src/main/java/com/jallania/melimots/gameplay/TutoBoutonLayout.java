/*
 * An image view that always measures as a square whose side is the smaller of the width and height
 * it is offered.
 */
package com.jallania.melimots.gameplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class TutoBoutonLayout extends ImageView {
	
	public TutoBoutonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
		
	public TutoBoutonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public TutoBoutonLayout(Context context) {
		super(context);
	}

	// Override onMeasure to have a perfect square, disregarding the spec changes
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    int width = View.MeasureSpec.getSize(widthMeasureSpec);
	    int height = View.MeasureSpec.getSize(heightMeasureSpec);	    
	    // For example, offered 300 wide and 500 high it measures 300 by 300; the second
	    // super.onMeasure call with EXACTLY specs replaces the result of the first.
	    int size = width < height ? width : height;
	    super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
	}
}
