/*
 * Game-over row for a word length; the constructor inflates word_length_game_over_item into
 * itself, and with only this constructor it is built from code.
 */
package com.jallania.melimots.gameplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallania.melimots.R;

public final class WordLengthGameOverItemLayout extends RelativeLayout {
		
	private LayoutInflater inflater;
	
	public WordLengthGameOverItemLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.word_length_game_over_item, this, true);
	}
	
}
