/*
 * Shows an in-game menu dialog with four actions, Solve, Help, Restart and Undo, and runs the
 * chosen one on the Game. The callback passed in is cast to Game, and every handled item closes
 * the dialog after acting.
 */
package com.qualedex.tvsudoku;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qualedex.gameWithAds.AppWithAds;

/**
 * The dialog class used to create the in-game menu.
 *
 */
public class MenuDialog extends Dialog implements AdapterView.OnItemClickListener {
	public ListView listView;
	private String [] settings;
	private Game callBack;
	ArrayAdapter<String> arrayAdapter;
	
	//Constructor
	public MenuDialog(Context context, AppWithAds remoteCallback) {
        super(context);
        
        // A callback that is not a Game fails here with a ClassCastException.
        this.callBack = (Game) remoteCallback;
        
        // Set title
        setTitle(remoteCallback.getRString(R.string.inGameMenu));
        
        // Create list entries
        settings = new String[4];
        settings[0] = remoteCallback.getRString(R.string.solve);
        settings[1] = remoteCallback.getRString(R.string.help);
        settings[2] = remoteCallback.getRString(R.string.restart);
        settings[3] = remoteCallback.getRString(R.string.undo);
        
        // Create ListView and add list entries
        listView = new ListView(context);
        arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, settings);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(this);
        // Items act on click and keep no selection.
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        // Set Content view
        setContentView(listView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Solve reveals the solution, flags the game as solved by the menu, clears the name-entry
		// state and resets the highscore position to -1 before switching to the after-game state.
		if (position==0) {
			callBack.playfield.showSolution();
			callBack.solvePushed = true;
			callBack.nameEntered = false;
			callBack.lastHighscorePosition = -1;
	   		callBack.toAfterGame();
	        this.dismiss();
		} else if (position==1) {
			callBack.showHelpDialog();
	        this.dismiss();
		} else if (position==2) {
			callBack.playfield.resetPlayfield();
	        this.dismiss();
		} else if (position==3) {
			// undo reports whether a step was taken back, which picks between the two toasts.
			if (callBack.playfield.undo()) {
	    		callBack.showToast(callBack.getRString(R.string.undoDone));
	    	} else {
	    		callBack.showToast(callBack.getRString(R.string.noUndo));
	    	}
	        this.dismiss();
		}
        
	}
	
	/**
	 * Only dismisses, without calling the superclass.
	 */
	@Override
	public void cancel() {
		this.dismiss();
	}

}
