/*
 * Holds the screen layout, paints, shaders and scaled bitmaps for the Sudoku screens, and animates
 * the shared text shaders over time. init builds the layout helpers and empty rectangles.
 * GenerateScaledImages then fits a 16:9 landscape or 9:16 portrait grid onto the screen, places
 * the thirteen areas plus title and playfield, decodes and scales bitmaps, builds the shader
 * arrays and lays out panels, stars and the highlight. createPaints relies on objects made in
 * init. update relies on paints from createPaints and shader arrays from GenerateScaledImages, so
 * both must run before the first frame.
 */
package com.qualedex.tvsudoku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.qualedex.game.BaseGraphicsConstants;
import com.qualedex.game.BigStar;
import com.qualedex.game.Panel;
import com.qualedex.game.Star;

/**
 * Extends the base constants with Sudoku-specific geometry; the inherited random, stars, panels,
 * padding and backgroundCanvas are used below.
 */
public class GraphicsConstants extends BaseGraphicsConstants{
	
	
	/**
	 * Set in GenerateScaledImages from screen width relative to 1920 (landscape) or 1080
	 * (portrait), never below 1; multiplies border stroke widths.
	 */
	public int strokeMultiplier = 1;
	
	/**
	 * Size of area; setRectsLandscape and setRectsPortrait fill indices 0 to 12.
	 */
	public static final int NUMBER_OF_AREAS = 13;
	public final float aspectRatio = 1.6f;
	
	/**
	 * Index into rainbowTextShader, kept by update in the range 0 to RAINBOW_SHADER_COUNT-1.
	 */
	public int currentRainbowShaderCount = 0;

	/**
	 * 160 frames over 9600 ms gives each rainbow shader 60 ms.
	 */
	final static int RAINBOW_SHADER_COUNT = 160;
	final static int RAINBOW_SHADER_DURATION = 9600;
	/**
	 * 40 frames over SHADER_DURATION (2400 ms) also gives 60 ms per text shader.
	 */
	public static final int TEXT_SHADER_COUNT = 40;
	public final static int PUSH_DURATION = 500;
	
	
	private final int SHADER_DURATION = 2400;

	
	public Title titleText;
	
	/**
	 * Sample string used to size the time font so a formatted time fits area[5].
	 */
	private static final String TIME_MEASURE_TEXT = "-99:99:99-";
	private int targetX;	
	private Drawable backgroundGradient;

	/**
	 * Largest 16:9 (or 9:16 in portrait) box that fits inside gameWidth x gameHeight; layout is
	 * computed inside it and centred.
	 */
	int adjustedWidth;
	int adjustedHeight;
	/**
	 * Layout slots in screen pixels, rebuilt on every GenerateScaledImages call.
	 */
	public Rect[] area;
	public Bitmap timeDisplayBitmap;
	public Bitmap scoreDisplayBitmap;
	public Bitmap titleBackground;
	public Bitmap playfieldBackground;	
	public Bitmap levelCartBitmap;
	public Bitmap cartBitmap;
	public Rect playfield;
	public LevelSelectLayout levelSelectLayout;
	public IntroLayout introLayout;
	public Rect title;
	public Rect leftButtonPad;
	public ButtonPad buttonPad;
	public int gameWidth;
	public int gameHeight;
	/**
	 * Pixels per grid unit; the grid is 32 x 18 units in landscape and 18 x 32 in portrait.
	 */
	float heightFactor;
	float widthFactor;
	/**
	 * Scratch values for triggerStars, rewritten for every star.
	 */
	private int startX;
	public PanelHandler panelHandler;
	public MessageBoard noticeMessageBoard;
	public YellowHighlight yellowHighlight;
	public Shader blueTextShader;
	public Shader blackTextShader;
	public Shader whiteTextShader;
	
	public Shader[] textShader;
	public Shader[] textShaderWhite;
	public Shader[] textShaderYellow;
	public Shader[] rainbowTextShader;
	/**
	 * Milliseconds into the current text and rainbow cycles, wrapped by update.
	 */
	private long startTextElapsed = 0;
	private long rainbowTextElapsed = 0;	
	/**
	 * Index into the 40-entry text shader arrays, set by update.
	 */
	public int currentShader;
	public HighscoreText highscoreText;
	public Paint basicTextPaint;
	public Paint.FontMetrics basicTextFontMetrics;
	public Paint fieldContentPaint;
	public Paint fieldBorderPaint;
	public Paint highlightBorderPaint;
	public Paint markBorderPaint;
	public Paint borderPaint;
	public Paint fieldTextPaint;
	public InfoText generateInfoText;
	public InfoText purchaseInfoText;

	public final Typeface FONT_NORMAL = Typeface.create("sans-serif",Typeface.NORMAL);
	public final Typeface FONT_BOLD = Typeface.create("sans-serif",Typeface.BOLD);
	public final Typeface FONT_MONOSPACE = Typeface.create("monospace",Typeface.NORMAL);
	public final Typeface FONT_SMALLMONO = Typeface.create("monospace",Typeface.NORMAL);
	public final Typeface FONT_MONO_BOLD = Typeface.create("monospace",Typeface.BOLD);
	public int headingTextSize;
	private Paint timeFieldPaint;
	private String timeString;
	
	/**
	 * Advances both shader cycles by elapsed milliseconds and points the shared paints at the
	 * matching frame, so repeated calls make the gradients slide.
	 */
	public void update(long elapsed) {
		
		startTextElapsed+=elapsed;
		// Repeated subtraction acts as a modulo, so an elapsed value spanning several cycles still
		// lands inside 0 to 2399.
		while (startTextElapsed >= SHADER_DURATION) {
			startTextElapsed-=SHADER_DURATION;			
		}
		
		// round(x - 0.5) picks the frame whose 60 ms slot contains the time; e.g. 1230 ms gives
		// 1230/2400*40 = 20.5, minus 0.5 rounds to 20.
		currentShader = Math.round(((float)startTextElapsed)/SHADER_DURATION*TEXT_SHADER_COUNT - 0.5f);
		// Clamping keeps the index inside the array even at the cycle edges or if elapsed was
		// negative.
		if (currentShader < 0) {
			currentShader = 0;
		} else if (currentShader >= TEXT_SHADER_COUNT) {
			currentShader = TEXT_SHADER_COUNT-1;
		}
		
		// These paints all take the same Shader object, so they animate in step; the paints come
		// from createPaints and the arrays from GenerateScaledImages, so both must have run.
		highlightBorderPaint.setShader(textShaderYellow[currentShader]);
		timeFieldPaint.setShader(textShaderWhite[currentShader]);
		titleText.titleTextPaint.setShader(textShaderWhite[currentShader]);
		noticeMessageBoard.messageShaderPaint.setShader(textShaderWhite[currentShader]);
		noticeMessageBoard.messageFramePaint.setShader(textShaderWhite[currentShader]);
		
		rainbowTextElapsed+=elapsed;
		
		while (rainbowTextElapsed >= RAINBOW_SHADER_DURATION) {
			rainbowTextElapsed-=RAINBOW_SHADER_DURATION;			
		}
		
		// Same mapping for the rainbow cycle; e.g. 4830 ms gives 4830/9600*160 = 80.5, minus 0.5
		// rounds to 80.
		currentRainbowShaderCount = Math.round(((float)rainbowTextElapsed)/RAINBOW_SHADER_DURATION*RAINBOW_SHADER_COUNT - 0.5f);
		if (currentRainbowShaderCount < 0) {
			currentRainbowShaderCount = 0;
		} else if (currentRainbowShaderCount >= RAINBOW_SHADER_COUNT) {
			currentRainbowShaderCount = RAINBOW_SHADER_COUNT-1;
		}		
		
		
	}	
	
	public GraphicsConstants() {
		super();
	}	

	@Override
	public void createPaints() {
		// Base paints are created first, then the game's own.
		super.createPaints();
		
		basicTextPaint = new Paint();
		basicTextPaint.setAntiAlias(true);
		basicTextPaint.setDither(true);
		basicTextPaint.setFilterBitmap(true);

		fieldContentPaint = new Paint();
		fieldContentPaint.setAntiAlias(true);
		fieldContentPaint.setDither(true);
		fieldContentPaint.setFilterBitmap(true);
		fieldContentPaint.setStyle(Style.FILL);
		
		fieldBorderPaint = new Paint();
		fieldBorderPaint.setAntiAlias(true);
		fieldBorderPaint.setDither(true);
		fieldBorderPaint.setFilterBitmap(true);
		fieldBorderPaint.setStyle(Style.STROKE);
		
		highlightBorderPaint = new Paint();
		highlightBorderPaint.setAntiAlias(true);
		highlightBorderPaint.setDither(true);
		highlightBorderPaint.setFilterBitmap(true);
		highlightBorderPaint.setStyle(Style.STROKE);
		
		markBorderPaint = new Paint();
		markBorderPaint.setAntiAlias(true);
		markBorderPaint.setDither(true);
		markBorderPaint.setFilterBitmap(true);
		markBorderPaint.setStyle(Style.STROKE);
		// The mark border keeps a fixed yellow colour, while highlightBorderPaint gets an animated
		// shader in update; both stroke widths are set in GenerateScaledImages.
		markBorderPaint.setColor(Color.YELLOW);
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setDither(true);
		borderPaint.setFilterBitmap(true);
		borderPaint.setStyle(Style.STROKE);
		
		fieldTextPaint = new Paint();
		fieldTextPaint.setAntiAlias(true);
		fieldTextPaint.setDither(true);
		fieldTextPaint.setTypeface(FONT_NORMAL);
		fieldTextPaint.setStyle(Style.FILL);
		fieldTextPaint.setAntiAlias(true);		
		
		timeFieldPaint = new Paint();
		timeFieldPaint.setAntiAlias(true);
		timeFieldPaint.setDither(true);
		timeFieldPaint.setTypeface(FONT_MONOSPACE);
		timeFieldPaint.setStyle(Style.FILL);
		timeFieldPaint.setAntiAlias(true);
		
		// titleText, levelSelectLayout and introLayout are created in init, so createPaints must
		// follow init.
		titleText.createPaints(this);
		
		levelSelectLayout.createPaints();
		introLayout.createPaints();
	}
	
	@Override
	public void releasePaints() {
		super.releasePaints();
		
		basicTextPaint = null;
		fieldContentPaint = null;
		fieldBorderPaint = null;
		highlightBorderPaint = null;
		markBorderPaint = null;
		borderPaint = null;
		fieldTextPaint = null;
		timeFieldPaint = null;
		
		titleText.releasePaints();
		
		levelSelectLayout.releasePaints();
		
		noticeMessageBoard.releasePaints();

		// yellowHighlight exists only after GenerateScaledImages, so releasing paints before
		// images exist skips it.
		if (yellowHighlight!= null) {
			yellowHighlight.destroy();
		}
	}

	@Override
	public void init(Context context, boolean portrait) {
		// These three helpers are created before the base init and are used by createPaints and
		// GenerateScaledImages.
		titleText = new Title();
		levelSelectLayout = new LevelSelectLayout(context);
		introLayout = new IntroLayout();
		super.init(context, portrait);

		// Rectangles start empty and get their pixel bounds only when GenerateScaledImages runs.
		area = new Rect[NUMBER_OF_AREAS];
		for (int i = 0;i<NUMBER_OF_AREAS;i++) {
			area[i] = new Rect(0,0,0,0);	
		}

		playfield = new Rect();
		
		title = new Rect();
		
		leftButtonPad = new Rect();
		
		buttonPad = new ButtonPad(this);
		panelHandler = new PanelHandler(this); 
		noticeMessageBoard = new MessageBoard(10,1f,MessageBoard.MESSAGE_BOARD_COLOR_BLUE);
	}




	/**
	 * Fits a 16:9 box; on a 2400x1080 screen the ratio 2.22 exceeds 1.78, so the box is 1920x1080
	 * and each unit is 60 px, while 1280x1024 gives a 1280x720 box at 40 px per unit.
	 */
	private void calibrateScreenSizeLandscape() {
		if ((float)gameWidth/gameHeight > 16f/9f) {
			adjustedWidth = Math.round((float)gameHeight * 16/9);
			adjustedHeight = gameHeight;
		} else {
			adjustedWidth = gameWidth;
			adjustedHeight = Math.round((float)gameWidth * 9/16);
		}
		widthFactor = adjustedWidth/32f;
		heightFactor = adjustedHeight/18f;
	}

	private void calibrateScreenSizePortrait() {
		// Here a ratio above 9/16 means the screen is too wide, so height limits the box;
		// 1080x1920 is exactly 9/16, takes the else branch, and yields 60 px per unit.
		if ((float)gameWidth/gameHeight > 9f/16f) {
			adjustedWidth = Math.round((float)gameHeight * 9/16);
			adjustedHeight = gameHeight;
		} else {
			adjustedWidth = gameWidth;
			adjustedHeight = Math.round((float)gameWidth * 16/9);
		}
		widthFactor = adjustedWidth/18f;
		heightFactor = adjustedHeight/32f;
	}

	private void setAreaRect(Rect areaRect, float left, float top, float width, float height) {
		// Converts grid units to pixels and adds half the unused space as an integer offset to
		// centre the box; e.g. 2400x1080 landscape offsets x by 240, so area[4] spans 750 to 1650
		// horizontally and 165 to 1065 vertically.
		areaRect.set(Math.round((gameWidth-adjustedWidth)/2+widthFactor*left),Math.round((gameHeight-adjustedHeight)/2+heightFactor*top),Math.round((gameWidth-adjustedWidth)/2+widthFactor*(left+width)),Math.round((gameHeight-adjustedHeight)/2+heightFactor*(top+height)));
	}

	
	/**
	 * Triggers the little stars 
	 */
	public void triggerStars() {
		// Even-indexed stars start up to 30% of the width left of centre and odd ones to the
		// right; each flies toward the opposite edge. random.nextInt needs a positive bound, so
		// the layout must already hold a real screen size.
		for (int i = 0;i<GameConstants.MAX_STARS;i++) {
			if (i % 2 == 0) {
				startX = Math.round((float)gameWidth/2 - random.nextInt(Math.round(gameWidth * 0.3f))); 
			} else {
				startX = Math.round((float)gameWidth/2 + random.nextInt(Math.round(gameWidth * 0.3f)));
			}
			if (startX < (gameWidth/2)) {
				targetX = gameWidth;
			} else {
				targetX = 0;
			}
			// Start y lies in the middle 40% band of the height, target y in the top 80%, and the
			// last argument falls between 1600 and 2399.
			stars[i].init(startX,
						Math.round((float)gameHeight/2-gameHeight*0.2f) + random.nextInt(Math.round(gameHeight*0.4f)),
						0,
						targetX,
						random.nextInt(Math.round(gameHeight*0.8f)),
						0,
						random.nextInt(800)+1600);
			
		}
		Log.i("TVSudoku","Stars triggered");
	}

	
	
	
	/**
	 * Landscape grid: title band rows 0 to 2.5, left column x 0.25 to 8.25, 15x15 board at x 8.5,
	 * right column x 23.75 to 31.75. Pairs of small slots fill 8 units, 3.875 + 0.25 + 3.875.
	 */
	private void setRectsLandscape() {
		setAreaRect(area[0], 0.25f, 2.75f, 3.875f, 3.25f);
		setAreaRect(area[1], 4.375f, 2.75f, 3.875f, 3.25f);
		setAreaRect(area[2], 0.25f, 14.5f, 3.875f, 3.25f);
		setAreaRect(area[3], 4.375f, 14.5f, 3.875f, 3.25f);		
		
		setAreaRect(area[4], 8.5f, 2.75f, 15f, 15f);
		
		setAreaRect(area[5], 23.75f, 2.75f, 8f, 3.25f);
		setAreaRect(area[6], 23.75f, 6.25f, 8f, 8);
		setAreaRect(area[7], 23.75f, 14.5f, 3.875f, 3.25f);
		setAreaRect(area[8], 27.875f, 14.5f, 3.875f, 3.25f);
		
		setAreaRect(area[9], 0.25f, 6.25f, 8f, 8);
		
		setAreaRect(playfield, 0f, 2.5f, 32f, 15.5f);
		
		setAreaRect(title, 0f, 0f, 32f, 2.5f);
		
		setAreaRect(area[10], 0.25f, 2.75f, 8f, 3.25f);
		setAreaRect(area[11], 0.25f, 14.5f, 8f, 3.25f);
		setAreaRect(area[12], 23.75f, 14.5f, 8f, 3.25f);
	}
	
	/**
	 * Portrait grid: board at the top, two 8.625 squares (area[9], area[6]) below it, and a bottom
	 * row of four 4.1875 slots; areas 0 to 3 share the first slot and area[12] matches area[11].
	 */
	private void setRectsPortrait() {
		setAreaRect(area[0], 0.25f, 29.0417f, 4.1875f, 2.7083f);
		setAreaRect(area[1], 0.25f, 29.0417f, 4.1875f, 2.7083f);
		setAreaRect(area[2], 0.25f, 29.0417f, 4.1875f, 2.7083f);
		setAreaRect(area[3], 0.25f, 29.0417f, 4.1875f, 2.7083f);		
		
		setAreaRect(area[4], 0.25f, 2.4167f, 17.5f, 17.5f);
		
		setAreaRect(area[5], 4.6875f, 29.0417f, 4.1875f, 2.7083f);
		setAreaRect(area[7], 9.125f, 29.0417f, 4.1875f, 2.7083f);
		setAreaRect(area[8], 13.5625f, 29.0417f, 4.1875f, 2.7083f);
		
		
		setAreaRect(area[6], 9.125f, 20.1667f, 8.625f, 8.625f);
		
		setAreaRect(area[9], 0.25f, 20.1667f, 8.625f, 8.625f);
		
		setAreaRect(playfield, 0f, 2.4167f, 18f, 29.5833f);
		
		setAreaRect(title, 0f, 0f, 18f, 2.4167f);
		
		setAreaRect(area[10], 0.25f, 29.0417f, 8.625f, 2.7083f);
		setAreaRect(area[11], 9.125f, 29.0417f, 8.625f, 2.7083f);
		setAreaRect(area[12], 9.125f, 29.0417f, 8.625f, 2.7083f);
	}
	
	/**
	 * Spreads the layout once the centred box leaves spare pixels on one axis; a screen exactly
	 * 16:9 changes nothing.
	 */
	private void adjustRectsLandscape() {
		int overSize;
		int verticalPixels;
		int adjustedPixels;
		
		if (adjustedWidth != gameWidth) {
			// A quarter of the spare width moves side columns halfway to the edges; at 2400 px
			// wide the spare is 480 and the centring offset 240, so the shift is 120.
			overSize = (gameWidth-adjustedWidth)/4;
			area[0].set(area[0].left-overSize,area[0].top,area[0].right-overSize,area[0].bottom);
			area[1].set(area[1].left-overSize,area[1].top,area[1].right-overSize,area[1].bottom);
			area[2].set(area[2].left-overSize,area[2].top,area[2].right-overSize,area[2].bottom);
			area[3].set(area[3].left-overSize,area[3].top,area[3].right-overSize,area[3].bottom);
			
			area[9].set(area[9].left-overSize,area[9].top,area[9].right-overSize,area[9].bottom);
			area[10].set(area[10].left-overSize,area[10].top,area[10].right-overSize,area[10].bottom);
			area[11].set(area[11].left-overSize,area[11].top,area[11].right-overSize,area[11].bottom);
			
			area[5].set(area[5].left+overSize,area[5].top,area[5].right+overSize,area[5].bottom);
			area[6].set(area[6].left+overSize,area[6].top,area[6].right+overSize,area[6].bottom);
			area[7].set(area[7].left+overSize,area[7].top,area[7].right+overSize,area[7].bottom);
			area[8].set(area[8].left+overSize,area[8].top,area[8].right+overSize,area[8].bottom);
			area[12].set(area[12].left+overSize,area[12].top,area[12].right+overSize,area[12].bottom);
			
			title.set(0,0,gameWidth,title.bottom);
			// Title and playfield stretch to the full width, and the playfield to the bottom, so
			// their backgrounds cover the whole screen.
			playfield.set(0,playfield.top,gameWidth,gameHeight);
			
		} else if (adjustedHeight != gameHeight) {
			// Pixels below the playfield; e.g. 1280x1024 puts the playfield bottom at 872, leaving
			// 152, so every area moves down 76 while the playfield now reaches the bottom.
			adjustedPixels = gameHeight-playfield.top-playfield.height();
			verticalPixels = adjustedPixels/2;
			
			title.set(0,0,gameWidth,title.bottom);
			playfield.set(0,playfield.top,gameWidth,gameHeight);
			for (int i = 0;i<NUMBER_OF_AREAS;i++) {
				area[i].set(area[i].left,area[i].top+verticalPixels,area[i].right,area[i].bottom+verticalPixels);	
			}
			
		}
	}

	private void adjustRectsPortrait() {
		
		// Always raises the playfield top by twice the 0.25-unit gap between area[6] and area[7],
		// then the title ends where the playfield starts.
		playfield.set(playfield.left, playfield.top-2*(area[7].top-area[6].bottom), playfield.right, playfield.bottom);
		title.set(0,0,gameWidth,playfield.top);
		
		
		int overSize;
		
		if (adjustedHeight != gameHeight) {
			// A quarter of the spare height lifts the board and lowers the bottom row; area[6] and
			// area[9] stay put, and the title shrinks by the same amount.
			overSize = (gameHeight-adjustedHeight)/4;
			area[4].set(area[4].left,area[4].top-overSize,area[4].right,area[4].bottom-overSize);
			area[0].set(area[0].left,area[0].top+overSize,area[0].right,area[0].bottom+overSize);
			area[1].set(area[1].left,area[1].top+overSize,area[1].right,area[1].bottom+overSize);
			area[2].set(area[2].left,area[2].top+overSize,area[2].right,area[2].bottom+overSize);
			area[3].set(area[3].left,area[3].top+overSize,area[3].right,area[3].bottom+overSize);
			
			area[5].set(area[5].left,area[5].top+overSize,area[5].right,area[5].bottom+overSize);			
			area[7].set(area[7].left,area[7].top+overSize,area[7].right,area[7].bottom+overSize);
			area[8].set(area[8].left,area[8].top+overSize,area[8].right,area[8].bottom+overSize);
			
			area[10].set(area[10].left,area[10].top+overSize,area[10].right,area[10].bottom+overSize);
			area[11].set(area[11].left,area[11].top+overSize,area[11].right,area[11].bottom+overSize);
			area[12].set(area[12].left,area[12].top+overSize,area[12].right,area[12].bottom+overSize);
			
			title.set(0, 0, gameWidth, title.bottom-overSize);
			playfield.set(0, title.bottom, gameWidth, gameHeight);
			
		} else if (adjustedWidth != gameWidth) {
			title.set(0, 0, gameWidth, title.bottom);
			playfield.set(0, playfield.top, gameWidth, gameHeight);
		}
	}
	
	
	@Override
	public void GenerateScaledImages(int width, int height, Context context) {
		// A zero or negative size does nothing, leaving earlier images and rectangles in place.
		if ((width > 0)&&(height > 0)) {
			int maxWidth;
			

			
			// Old bitmaps are recycled before rebuilding, so repeated calls do not keep earlier
			// copies.
			releaseScaledBitmaps();
			
			super.GenerateScaledImages(width,height,context);

			gameWidth = width;
			gameHeight = height;
			// Calibration sets the unit factors that setRects uses, and the adjust step reads the
			// resulting rectangles, so this order is required.
			if (portrait_mode) {
				calibrateScreenSizePortrait();			
				setRectsPortrait();	
				adjustRectsPortrait();
			} else {
				calibrateScreenSizeLandscape();			
				setRectsLandscape();	
				adjustRectsLandscape();
			}
			// Spans from area[0]'s top-left to area[3]'s bottom-right; in portrait all four share
			// one slot, so it equals that slot.
			leftButtonPad.set(area[0].left, area[0].top, area[3].right, area[3].bottom);
			
			
			// The context must be a Game, otherwise the cast throws ClassCastException.
			Game game = (Game)context;
			String infoText = game.getRString(R.string.generationMessage); 
			maxWidth = Math.round(area[9].width()*0.8f);
			int maxHeight = Math.round(area[9].height()*0.8f);
			generateInfoText = new InfoText(infoText, this, maxWidth, maxHeight);
			
			infoText = game.getRString(R.string.purchaseMessage);
			maxWidth = Math.round(area[9].width()*0.8f);
			maxHeight = Math.round(area[9].height()*0.8f);
			purchaseInfoText = new InfoText(infoText, this, maxWidth, maxHeight);
			
			maxWidth = Math.round(area[9].width()*0.8f);
			maxHeight = Math.round(area[9].height()*0.8f);
			// Ten percent of area[9] on each side centres the 80% box that the text may fill.
			int xShift = area[9].left+Math.round(area[9].width()*0.1f);
			int yShift = area[9].top+Math.round(area[9].height()*0.1f);
			highscoreText = new HighscoreText(game, this, maxWidth, maxHeight, xShift, yShift);
			
			
			backgroundGradient = context.getResources()
					.getDrawable(R.drawable.boardgradientblue);
			backgroundGradient.setBounds(0, 0, gameWidth, gameHeight);		
			backgroundGradient.draw(backgroundCanvas);
			
			Bitmap tmpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.time_display,bitmapOptions);
			// createScaledBitmap may return the source when sizes already match, so the source is
			// recycled only when a new bitmap came back.
			timeDisplayBitmap = Bitmap.createScaledBitmap(tmpBitmap,area[5].width(),area[5].height(),true);
			if (tmpBitmap != timeDisplayBitmap) {
				tmpBitmap.recycle();
			}
			plusPercent();
			
			tmpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.score_display, bitmapOptions);
			scoreDisplayBitmap = Bitmap.createScaledBitmap(tmpBitmap,area[9].width(),area[9].height(),true);
			if (tmpBitmap != scoreDisplayBitmap) {
				tmpBitmap.recycle();
			}
			plusPercent();

			
			tmpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.playfield_background, bitmapOptions);
			playfieldBackground = Bitmap.createScaledBitmap(tmpBitmap,playfield.width(),playfield.height(),true);
			if (tmpBitmap != playfieldBackground) {
				tmpBitmap.recycle();
			}
			plusPercent();

			tmpBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.title_background, bitmapOptions);
			titleBackground = Bitmap.createScaledBitmap(tmpBitmap, title.width(), title.height(), true);
			if (tmpBitmap != titleBackground) {
				tmpBitmap.recycle();
			}
			plusPercent();
				
			blueTextShader=new LinearGradient(0,0,padding*5,padding*5,Color.BLUE,Color.argb(150, 0, 0, 255),TileMode.MIRROR);
			blackTextShader=new LinearGradient(0,0,padding*5,padding*5,Color.BLACK,Color.DKGRAY,TileMode.MIRROR);
			whiteTextShader=new LinearGradient(0,0,padding*5,padding*5,Color.WHITE,Color.GRAY,TileMode.MIRROR);

			textShader = new Shader[TEXT_SHADER_COUNT];
			for (int i = 0;i<TEXT_SHADER_COUNT;i++) {
				// Each successive gradient starts 2*padding further right (4*i*padding/40*20), so
				// stepping through the array slides the mirrored highlight; with padding 10, frame
				// 1 starts at x 20.
				textShader[i] = new LinearGradient(4f*i*padding/TEXT_SHADER_COUNT*20f,0,4f*i*padding/TEXT_SHADER_COUNT*20f+padding*20,padding*20,Color.BLUE,Color.argb(150, 0, 0, 255),TileMode.MIRROR);	
			}
			textShaderWhite = new Shader[TEXT_SHADER_COUNT];
			for (int i = 0;i<TEXT_SHADER_COUNT;i++) {
				textShaderWhite[i] = new LinearGradient(4f*i*padding/TEXT_SHADER_COUNT*20f,0,4f*i*padding/TEXT_SHADER_COUNT*20f+padding*20,padding*20,Color.WHITE,Color.rgb(230, 230, 230),TileMode.MIRROR);	
			}
			textShaderYellow = new Shader[TEXT_SHADER_COUNT];
			for (int i = 0;i<TEXT_SHADER_COUNT;i++) {
				textShaderYellow[i] = new LinearGradient(4f*i*padding/TEXT_SHADER_COUNT*20f,0,4f*i*padding/TEXT_SHADER_COUNT*20f+padding*20,padding*20,Color.rgb(0, 155, 80),Color.rgb(0, 255, 120),TileMode.MIRROR);	
			}
			rainbowTextShader = new Shader[RAINBOW_SHADER_COUNT];
			for (int i = 0;i<RAINBOW_SHADER_COUNT;i++) {
				int [] colorArray = {Color.YELLOW,Color.GREEN,Color.CYAN,Color.argb(255, 100, 100, 255),Color.RED,Color.YELLOW,Color.GREEN};
				// Each rainbow frame starts 5*padding further right and spans 200*padding across;
				// with null positions the seven colours are spread evenly.
				rainbowTextShader[i] = new LinearGradient(4f*i*padding/RAINBOW_SHADER_COUNT*200f,0,4f*i*padding/RAINBOW_SHADER_COUNT*200f+padding*200,padding*20,colorArray,null,TileMode.MIRROR);	
			}
			plusPercent();
			
			buttonPad.generateScaledImages(context);
			plusPercent();
			
			fieldTextPaint.setShader(blueTextShader);
			
			if (portrait_mode) {
				// e.g. a 2160 px portrait width gives 2, while a 480 px landscape width rounds to
				// 0 and is raised to 1 below.
				strokeMultiplier = Math.round(width/1080f);
			} else {
				strokeMultiplier = Math.round(width/1920f);
			}
			if (strokeMultiplier <= 0) {
				strokeMultiplier = 1;
			}
			highlightBorderPaint.setStrokeWidth(7*strokeMultiplier);
			markBorderPaint.setStrokeWidth(7*strokeMultiplier);
			
			// Passes 80% of area[5]'s size, the time paint and the sample string that the
			// displayed time must fit.
			calculateTextSize(area[5].width()*0.8f, area[5].height()*0.8f, timeFieldPaint, TIME_MEASURE_TEXT);
			
			titleText.resize(title, this);
			plusPercent();
			
			levelSelectLayout.resize(this);
			
			plusPercent();
			
			
			
			/* Resize lock artwork */
			Bitmap lockBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock, bitmapOptions);
			// Both lock images keep the source aspect ratio: cartBitmap is 80% of area[9]'s width,
			// and levelCartBitmap is 80% of a level row's height, which needs
			// levelSelectLayout.resize above.
			cartBitmap = Bitmap.createScaledBitmap(lockBitmap,Math.round(area[9].width()*0.8f),Math.round(area[9].width()*0.8f*lockBitmap.getHeight()/lockBitmap.getWidth()),true);
			levelCartBitmap = Bitmap.createScaledBitmap(lockBitmap,Math.round(levelSelectLayout.levelRect[0].height()*0.8f*lockBitmap.getWidth()/lockBitmap.getHeight()),Math.round(levelSelectLayout.levelRect[0].height()*0.8f),true);
			if (lockBitmap != cartBitmap) {
				lockBitmap.recycle();
			}
			plusPercent();
			
			introLayout.generateScaledBitmaps(context, this);
			
			// Boxes are square and rounded, so the panel grid can differ from area[4]'s width by a
			// few pixels at its right and bottom edges.
			int boxWidth = Math.round((float)area[4].width()/GameConstants.PANELS_PER_LINE);
			
			GeneratePanels(boxWidth, context);
			
			int counter = 0;
			for (int j = 0;j<GameConstants.PANELS_PER_LINE;j++) {
				for (int i = 0;i<GameConstants.PANELS_PER_LINE;i++) {
					// Panels are filled row by row, so panel index equals j*PANELS_PER_LINE + i.
					panels[counter].init(new Rect(area[4].left+i*boxWidth,area[4].top+j*boxWidth,area[4].left+(i+1)*boxWidth,area[4].top+(j+1)*boxWidth));
					counter++;
				}
			}
			plusPercent();
			
			// Stars are sized to 80% of area[6]'s width, the same slot the big star fills.
			GenerateStars(Math.round(area[6].width()*0.8f), context);
			plusPercent();
			
			bigStar = new BigStar(this);
			bigStar.init(area[6]);
			
			yellowHighlight = new YellowHighlight(this, area[4]);
			
			noticeMessageBoard.generateScaledImages(width, height, context, this);
			
			System.gc();

			// Set only after every resource above has been built.
			imagesCreated = true;
		}		
	}

	@Override
	public void releaseScaledBitmaps() {
		super.releaseScaledBitmaps();
		// Each bitmap is recycled if present and then nulled, so a second call finds null and
		// skips it.
		if (timeDisplayBitmap != null) {
			timeDisplayBitmap.recycle();
		}
		timeDisplayBitmap = null;
		if (scoreDisplayBitmap != null) {
			scoreDisplayBitmap.recycle();
		}
		scoreDisplayBitmap = null;
		if (titleBackground != null) {
			titleBackground.recycle();
		}
		titleBackground = null;
		if (playfieldBackground != null) {
			playfieldBackground.recycle();
		}
		playfieldBackground = null;
		if (cartBitmap != null) {
			cartBitmap.recycle();
		}
		cartBitmap = null;
		if (levelCartBitmap != null) {
			levelCartBitmap.recycle();
		}
		levelCartBitmap = null;
		
		// buttonPad and introLayout come from init, so init must precede this call.
		buttonPad.releaseScaledBitmaps();
		
		introLayout.releaseScaledBitmaps();
		
		System.gc();
	}
	
	
	
	public void drawTime(Canvas canvas, long time, Game game) {
		
		// Shows the tutorial label, the formatted time, or the help label once help mode has been
		// used.
		if (GameConstants.gameStatus== GameConstants.IN_TUTORIAL) {
			timeString = game.getRString(R.string.tutorial);
		} else {
			if (!game.helpModeUsed) {
				timeString = GameConstants.longTimeToString(time);
			} else {
				timeString = game.getRString(R.string.helpTime);
			}
		}
		// Portrait after-game draws in area[6] but centres using area[5]'s size. Baseline is top +
		// (height - (ascent + descent))/2; with height 100, ascent -40 and descent 10 it sits at
		// top+65, so the glyphs span 25 to 75.
		if (portrait_mode && (GameConstants.gameStatus==GameConstants.IN_AFTER_GAME)) {
			canvas.drawText(timeString,area[6].left+(area[5].width()-timeFieldPaint.measureText(timeString))/2, area[6].top+(area[5].height()-(timeFieldPaint.getFontMetrics().ascent+timeFieldPaint.getFontMetrics().descent))/2, timeFieldPaint);	
		} else {
			canvas.drawText(timeString,area[5].left+(area[5].width()-timeFieldPaint.measureText(timeString))/2, area[5].top+(area[5].height()-(timeFieldPaint.getFontMetrics().ascent+timeFieldPaint.getFontMetrics().descent))/2, timeFieldPaint);	
		}
	}		
	
	
    
}
