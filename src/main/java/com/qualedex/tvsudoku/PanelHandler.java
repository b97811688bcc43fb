/*
 * Treats gc.panels as one progress display. reset resets every panel and zeroes progress, and
 * setProgress flips a leading run of panels in proportion to a value. draw and update pass the
 * canvas or the elapsed time to each panel in turn.
 */
package com.qualedex.tvsudoku;

import android.graphics.Canvas;

public class PanelHandler {
	
	private int progress;
	private int count;
	private int panelIndex;
	private GraphicsConstants gc;
	
	PanelHandler(GraphicsConstants graphicsConstants)
	{
		gc = graphicsConstants;
	}
	
	public void reset()
	{
	    for(count = 0; count < GameConstants.MAX_PANELS; count++)
	    {
	    	gc.panels[count].reset();
	    }
	    
	    progress = 0;
	}
	
	public void setProgress(int progressPercentage)
	{
	    // Input is on a 0 to 10000 scale, so 5000 flips the first half of MAX_PANELS; panels
	    // already flipped are left alone and none are unflipped.
	    progress = Math.round((progressPercentage / 10000.0f) * GameConstants.MAX_PANELS);
	    
	    for(panelIndex = 0; panelIndex < progress; panelIndex++)
	    {
	        if(!gc.panels[panelIndex].isFlipped())
	        {
	        	gc.panels[panelIndex].flip();
	        }
	    }
	}
	
	public void draw(Canvas canvas)
	{
	    for(count = 0; count < GameConstants.MAX_PANELS; count++)
	    {
	    	gc.panels[count].draw(canvas);
	    }
	}
	
	public void update(long gameTime)
	{
	    for(count = 0; count < GameConstants.MAX_PANELS; count++)
	    {
	    	gc.panels[count].handleUpdates(gameTime);
	    }
	}
}
