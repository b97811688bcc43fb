/*
 * Background loop that wakes every 250 ms to apply a pending resize, service ads, let the sound
 * controller run its emergency stop check and, in the generation state, build a puzzle when
 * GameConstants.startGeneration is set. A finished puzzle starts the game; an interrupted one is
 * wiped and level select is requested.
 */
package com.qualedex.tvsudoku;

import com.qualedex.gameWithAds.BaseHelperThreadWithAds;

class HelperThread extends BaseHelperThreadWithAds {

	@Override
	public Game getApp() {
		return (Game) super.getApp();
	}
	
	@Override
	public void innerResize() {
		// The number pad is laid out to the same area[6] that GameView uses for its touches.
		getApp().numberPad.resize(getApp(), getApp().getGc().area[6]);
	}
	
	@Override
	public void run() {
		
		// Runs until dropDead is set; releaseAll then runs once after the loop.
		while (!dropDead) {
			
			try {
				sleep(250);
			} catch (Exception e) {
				// Ignore
			}
			
			if (resize) doResize(width, height);
			
			handleAd();
						
			getApp().getSc().soundEmergencyStop();
						
			if (GameConstants.gameStatus == GameConstants.IN_GENERATION) {

				if (GameConstants.startGeneration) {

					// Cleared before generating, so a request is served once and is not restarted
					// on the next tick.
					GameConstants.startGeneration = false;
					
					getApp().playfield.actionDifficulty();		
					// Reset before generation; if it is set by the time generation returns, the
					// field is discarded instead of played.
					getApp().playfield.emergencyBreak = false;
					getApp().playfield.generatePlayableField();

					if (!getApp().playfield.emergencyBreak) {
						
						getApp().getSc().playSound[getApp().getSc().LEVEL_COMPLETE_SOUND] = true;
						
						getApp().playfield.isValid = true;
						getApp().toGame(true);
						
					} else {
						
						getApp().playfield.wipe();
						getApp().playfield.isValid = false;
						GameConstants.desiredGameStatus = GameConstants.IN_LEVEL_SELECT;
						
					}
					
					
				}	
			}
			

		}
		
		releaseAll();
		
	}

}
