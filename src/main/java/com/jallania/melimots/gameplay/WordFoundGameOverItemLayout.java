/*
 * Game-over row for a found word; the constructor inflates word_found_game_over_item into itself,
 * and with only this constructor it is built from code.
 */
package com.jallania.melimots.gameplay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.jallania.melimots.R;

public final class WordFoundGameOverItemLayout extends RelativeLayout {
		
	private LayoutInflater inflater;
	
	public WordFoundGameOverItemLayout(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.word_found_game_over_item, this, true);
	}
		
}
