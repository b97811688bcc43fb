/*
 * On resume in the intro with music enabled, queues the title music for handleMusic to start.
 */
package com.qualedex.tvsudoku;

import com.qualedex.game.BaseSoundThread;

public class SoundThread extends BaseSoundThread {
	
		@Override
		public void onResume()
		{
			if(GameConstants.playMusic == true && GameConstants.gameStatus == GameConstants.IN_INTRO)
			{
				sc.playMusic[((SoundConstants)sc).WELCOME_SOUND] = true;
			}
		}
}
