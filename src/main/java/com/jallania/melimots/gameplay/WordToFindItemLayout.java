/*
 * Row view for words still to find, inflated from word_to_find_item; its public wordLength and
 * count fields are neither set nor read by this class.
 */
package com.jallania.melimots.gameplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallania.melimots.R;

public final class WordToFindItemLayout extends RelativeLayout {
		
	private LayoutInflater inflater;

	public int wordLength;
	public int count;
	
	public WordToFindItemLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.word_to_find_item, this, true);
	}

}
