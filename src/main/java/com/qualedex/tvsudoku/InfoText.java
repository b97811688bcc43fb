/*
 * Lays out a block of wrapped text to fit a box and draws it centered in a given rectangle. The
 * text size starts at a tenth of the height, rounded, and drops by 0.5 until the laid-out height
 * fits, so a height of 300 starts at size 30.
 */
package com.qualedex.tvsudoku;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class InfoText {

    private TextPaint textPaint;
    private StaticLayout staticLayout;
    private int height, width;

    InfoText(String text, GraphicsConstants gc, int width, int height) {
         float textHeight = Math.round(height / 10.0f); 	

		 textPaint =  new TextPaint();
		 textPaint.setAntiAlias(true);
		 textPaint.setTextSize(textHeight);
		 textPaint.setColor(Color.WHITE);

		 Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

		 // Spacing multiplier 1, no extra spacing and no font padding; the layout width is the
		 // width passed in, so centering works on the whole box, not each line.
		 staticLayout = new StaticLayout(text, textPaint, width, alignment, 1, 0, false);
		 this.height = staticLayout.getHeight();
		 this.width = staticLayout.getWidth();
		 
		 // Shrink the text until it fits into the available height
		 while (this.height > height) {
			 textHeight -= 0.5f;
			 textPaint.setTextSize(textHeight);
			 staticLayout = new StaticLayout(text, textPaint, width, alignment, 1, 0, false);
			 this.height = staticLayout.getHeight();
			 this.width = staticLayout.getWidth();
		 }
    }
    
    public void draw(Canvas canvas, Rect area) {
    	
    	canvas.save();
    	// Integer division centers the block; a 400-wide area holding a 300-wide layout shifts it
    	// by 50, and save and restore undo the translation.
    	canvas.translate(area.left + (area.width() - width) / 2, 
    					 area.top + (area.height() - height) / 2);
    	staticLayout.draw(canvas);
    	canvas.restore();
    }
    
}
