package com.qualedex.tvsudoku;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Tutorial {
	public final static int TUTORIAL_STEPS = 11;
	private final static int LINES_PER_STEP = 10;

	private int step;
	public boolean tutorialWasShown;
	private boolean browserAvailable;
	private String tutorialText[][];
	private GraphicsConstants gc;
	
	public void restoreState(Bundle savedState) {
		step                = savedState.getInt("step",0);
		tutorialWasShown    = savedState.getBoolean("tutorialWasShown",false);
		browserAvailable    = savedState.getBoolean("browserAvailable", false);
	}
	
	public Bundle saveState() {
		Bundle state = new Bundle();
		
		state.putInt("step",step);
		state.putBoolean("tutorialWasShown", tutorialWasShown);
		state.putBoolean("browserAvailable", browserAvailable);
		
		return state;
	}

	// init all data for the tutorial
	Tutorial(Context myContext, GraphicsConstants graphicsConstants, boolean doesBrowserExist) {
		gc = graphicsConstants;
		browserAvailable = doesBrowserExist;
		// Holds TUTORIAL_STEPS × LINES_PER_STEP lines, so the text resource must supply 110 lines
		// in step order.
		tutorialText = new String[TUTORIAL_STEPS][LINES_PER_STEP];
		
		// Must come after browserAvailable is set, since it picks the resource, and after the
		// array is allocated.
		readTutorialTextsFromFile(myContext);
		
		tutorialWasShown = false;
		
		// Needs gc already set, because reset copies the step 0 text into the message board.
		reset();
	}

	// check if the current step expects action (i.e. the user should fill a
	// field)
	public boolean isActionStep() {
		boolean actionStep = false;

		switch (step) {
		// Only step 3 waits for the user to fill a field.
		case 3:
			actionStep = true;
			break;

		default:
			actionStep = false;
		}

		return actionStep;
	}

	// returns the current tutorial step
	public int getStep() {
		return step;
	}

	public void reset() {
		step = 0;

		setText();
	}

	// go to the next step
	// returns false if no further step - tutorial ends
	// returns true if the tutorial is successfully increased
	public boolean next(Game game) {
		// 10 is the last step index, TUTORIAL_STEPS - 1; both must change together.
		if (step >= 10) {
			tutorialWasShown = true;
			
			return false;
		}

		step++;
		setText();
		// The counter is one-based: step 4 shows "5/11".
		if (isActionStep())
			game.setText(game.getRString(R.string.fillAField));
		else
			game.setText(game.getRString(R.string.tutorial) + " "+
					String.valueOf(step+1) + "/" +
					String.valueOf(TUTORIAL_STEPS));

		return true;
	}

	// write the text of the current step into the messageBoard
	private void setText() {
		for (int s = 0; s < LINES_PER_STEP; s++) {
			// The message board must hold at least LINES_PER_STEP entries.
			gc.noticeMessageBoard.messageBoardText[s] = tutorialText[step][s];
		}
	}

	// read LINES_PER_STEP lines for each tutorial step from the raw resource
	private void readTutorialTextsFromFile(Context myContext) {
		try {
			InputStream is;
			if (browserAvailable)
				is = myContext.getResources().openRawResource(R.raw.tutorialtexts_portrait);
			else
				is = myContext.getResources().openRawResource(R.raw.tutorialtexts);
			
			 BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));

			 try {
				for (int a=0; a<TUTORIAL_STEPS; a++) {
					for (int b=0; b<LINES_PER_STEP; b++) {
						// readLine returns null past end of file, so a short file leaves null
						// lines.
						tutorialText[a][b] = reader.readLine();
					}
					
				}
			 }
			 catch (IOException ioException) {
					Log.e("TVSudoku","Error reading tutorialtexts file");
					ioException.printStackTrace();
				}
			 finally {
					try {
						reader.close();
					}
					catch (IOException ioException) {
						Log.e("TVSudoku","Error closing file tutorialtexts");
						ioException.printStackTrace();
					}
				}
			
		}
		catch (Exception e) {
			// On any failure here, entries not yet read stay null.
			Log.e("TVSudoku","Exception in reading the tutorial text file");
			e.printStackTrace();
		}

	}

}
