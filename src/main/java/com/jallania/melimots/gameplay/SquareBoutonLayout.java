/*
 * A button container that measures as a square no larger than five ninths of the screen height and
 * can shrink its width by animation. Every constructor inflates bouton_layout into itself and
 * reads the screen height once. onMeasure stores the chosen side in size until collapse starts,
 * after which size stays at the last settled side while WidthAnimation changes the layout width.
 */
package com.jallania.melimots.gameplay;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jallania.core.ContextProvider;
import com.jallania.melimots.R;

public class SquareBoutonLayout extends RelativeLayout {
		
	private LayoutInflater inflater;
	private int size;
	
	// Constructors
	public SquareBoutonLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflater = LayoutInflater.from(context);
		initView();
	}
	
	public SquareBoutonLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    inflater = LayoutInflater.from(context);
		initView();
	}
	
	public SquareBoutonLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		initView();
	}


	private void initView() {	
		
		inflater.inflate(R.layout.bouton_layout, this, true);
		
		// The height comes from the default display, not from this view's parent, so the cap in
		// onMeasure is the same in any container.
		WindowManager mWinMgr = (WindowManager) ContextProvider.getContext().getSystemService(Context.WINDOW_SERVICE);
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    mWinMgr.getDefaultDisplay().getMetrics(displayMetrics);
	    screenHeight = displayMetrics.heightPixels;
	}

	// Override to make square
	private int screenHeight;
	private boolean animating = false;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    
	    int width = View.MeasureSpec.getSize(widthMeasureSpec);
	    int height = View.MeasureSpec.getSize(heightMeasureSpec);
	    int size = width < height ? width : height;
	    // Cap example: on a 1920-pixel-high screen max is 5*1920/9 = 1066, so a 1080 by 1200 slot
	    // yields a 1066 square.
	    int max = 5*screenHeight/9;
	    size = size > max ? max: size;
	    
	    // animating is only set in collapse and never cleared here, so after a collapse getSize
	    // keeps returning the pre-collapse side.
	    if (!animating) { this.size = size; }
	    
	    // Measuring again with EXACTLY specs forces both sides to size.
	    super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
	}
	
	public final int getSize() { return size; }
	
	// Collapse
	public final void collapse() {    
	    animating = true;
	    // Shrinks the width to four fifths of the side over one second, e.g. 1000 to 800 pixels.
	    WidthAnimation animation = new WidthAnimation(this, size*4/5);
	    animation.setDuration(1000);
	    startAnimation(animation);
	}
}
