/*
 * Builds a dialog whose list has one entry per level, labelled with that level's difficulty text
 * and grid size, and hands the tapped entry to the Game as a leaderboard request before closing.
 * The adapter, list and listener are all set up in the constructor, so the dialog is complete once
 * constructed.
 */
package com.qualedex.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualedex.gameWithAds.AppWithAds;
import com.qualedex.tvsudoku.Game;
import com.qualedex.tvsudoku.GameConstants;
import com.qualedex.tvsudoku.R;

/**
 * The dialog listing the six levels, each opening its leaderboard.
 *
 */
public class LeaderboardDialog extends Dialog implements AdapterView.OnItemClickListener {
	public ListView listView;
	private String [] settings;
	private Game callBack;
	ArrayAdapter<String> arrayAdapter;

	public LeaderboardDialog(Context context, AppWithAds remoteCallback) {
		super(context);

		// remoteCallback must be a Game, otherwise the cast throws ClassCastException.
		this.callBack = (Game) remoteCallback;

		setTitle(remoteCallback.getRString(R.string.showLeaderboards));

		// Entry i is level i+1, named as level select names it.
		settings = new String[GameConstants.MAX_LEVEL];
		// Index 0 is labelled 4x4, indices 1 to 3 are 9x9 and every later index is 16x16; for
		// example, index 4 becomes the level 5 difficulty text followed by " - 16x16".
		for (int index=0; index<GameConstants.MAX_LEVEL; index++) {
			String type;
			if (index==0) {
				type = "4x4";
			} else if (index<4) {
				type = "9x9";
			} else {
				type = "16x16";
			}
			settings[index] = callBack.playfield.difficultyText(index+1)+" - "+type;
		}

		listView = new ListView(context);
		arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, settings);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		// The list is the whole content, as wide as the window and only as tall as its rows.
		setContentView(listView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are 0-based and levels are 1-based, so tapping the top row (position 0) opens
		// the leaderboard of level 1.
		callBack.showLeaderboard(position+1);
		this.dismiss();
	}

	/**
	 * Back presses and outside touches that cancel the dialog end here as a plain dismiss,
	 * skipping the cancel message of the base class.
	 */
	@Override
	public void cancel() {
		this.dismiss();
	}

}
