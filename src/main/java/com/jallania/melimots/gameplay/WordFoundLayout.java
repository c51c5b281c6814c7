/*
 * A ScrollView that measures exactly as ScrollView does; its constructor taking an AttributeSet
 * lets it be declared in XML layouts.
 */
package com.jallania.melimots.gameplay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class WordFoundLayout extends ScrollView {
		

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
   
	public WordFoundLayout(Context context) {
		super(context);
	}
	
	public WordFoundLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
