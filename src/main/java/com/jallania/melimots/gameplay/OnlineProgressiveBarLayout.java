/*
 * Progress bar view for an online ranking; the constructor inflates
 * classement_online_progressive_bar into itself, and with only this constructor it is built from
 * code.
 */
package com.jallania.melimots.gameplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallania.melimots.R;

public final class OnlineProgressiveBarLayout extends RelativeLayout {
		
	private LayoutInflater inflater;

	public OnlineProgressiveBarLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.classement_online_progressive_bar, this, true);
	}
}
