/*
 * Abstract Android activity that places a subclass-made game view in a full-screen RelativeLayout,
 * drives its graphics and sound threads through the activity lifecycle, and owns the license,
 * update, rate, about, in-development and confirmation dialogs. onCreate builds Storage, reads
 * preferences, lays out the view, then either starts at the intro or restores the bundle saved by
 * onSaveInstanceState, and finally offers the license dialog. Game status, the rate counter and
 * the rate flag are static fields of BaseGameConstants, so they are written both to the instance
 * bundle and to SharedPreferences. Subclasses supply the game view, constants and status changes,
 * and the key and dialog handlers here call those hooks.
 */
package com.qualedex.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualedex.framework.Storage;
import com.qualedex.tvsudoku.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public abstract class App
		extends Activity
		implements DialogInterface.OnClickListener, View.OnKeyListener, View.OnClickListener
{

   /**
    * Set to true only by the license dialog's positive button, or read back from preferences or
    * the saved bundle; while it is false, showEula shows the dialog again on every onCreate.
    */
   private boolean eulaAccepted;
   public Storage storage;
   /**
    * False when the UI mode is television; it picks the license text, the form of the about
    * dialog, and is handed to Storage.
    */
   private boolean browserAvailable;

   /**
    * Dialogs are kept in fields so onClick(DialogInterface, int) can tell them apart by identity;
    * eula, about, inDevelopment and confirm are built once and reused, while update and rate are
    * rebuilt on each call.
    */
   private Dialog eula;
   private Dialog update;
   private Dialog rate;
   public Dialog confirm;
   private Dialog about;
   private Dialog inDevelopment;

   private BaseGraphicsConstants gc;
   private BaseSoundConstants sc;

   private BaseGameView gameView;

   /**
    * Created on the first onResume; posting it through layoutPost runs switchToDesiredGameStatus
    * on the layout's UI queue.
    */
   public ChangeStatus changeStatus;

   public RelativeLayout relativeLayout;
   public RelativeLayout.LayoutParams relativeParams;


   /**
    * True only when onCreate gets no saved bundle, that is on a fresh start rather than a
    * recreation.
    */
   public boolean checkUpdate;

   /**
    * Guards showUpdateDialog so the update dialog is built and shown at most once per activity
    * instance.
    */
   public boolean updateDialogShown = false;


   public BaseGameView getGameView()
   {
	  return gameView;
   }

   public BaseGraphicsConstants getGc()
   {
	  return gc;
   }

   public BaseSoundConstants getSc()
   {
	  return sc;
   }

   public void setGameView(BaseGameView aGameView)
   {
	  gameView = aGameView;
   }

   /**
	* Rejects any input that contains whitespace or control characters.
	*/
   public class QualedexInputFilter
		   implements InputFilter
   {
	  public QualedexInputFilter() {}

	  public CharSequence filter(CharSequence source,
							 int start,
							 int end,
							 Spanned dest,
							 int dstart,
							 int dend){

		 // Returning null keeps the typed text; returning "" drops all of it. Any character below
		 // '!' (space, tab, newline and the other codes under 0x21) rejects the whole chunk, so
		 // pasting "ab c" inserts nothing, while characters from '!' upward, non-ASCII included,
		 // pass.
		 boolean accepted;

		 accepted = true;
		 for (int i = 0; i < source.length(); i++) {
			if (source.charAt(i) < '!') {
			   accepted = false;
			   }
			}

		 if (accepted) return null;
		 return "";
		 }
   }


   public class ChangeStatus
		   implements Runnable
   {
	  public ChangeStatus() {}

	  /**
	   * Runs on whatever thread takes the post, which for layoutPost is the UI thread.
	   */
	  public void run() {
		 if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "ChangeStatus posted");

		 switchToDesiredGameStatus();
	  }
   }

   public void setSc(BaseSoundConstants aSc) {
	  sc=aSc;
   }

   public void setGc(BaseGraphicsConstants aGc) {
	  gc=aGc;
   }

   /**
    * In game, asks for confirmation (which pauses) and consumes the key; in any status other than
    * the intro, INITIAL included, returns to the intro; in the intro returns false so the system's
    * default back handling goes ahead.
    */
   public boolean back()
   {

	  if (BaseGameConstants.gameStatus == BaseGameConstants.IN_GAME)
	  {
		 showConfirmation();
		 return true;
	  }
	  else if (BaseGameConstants.gameStatus != BaseGameConstants.IN_INTRO)
	  {
		 toIntro();
		 return true;
	  }
	  else
		 return false;
   }

   /**
    * Only BACK is handled; every other key yields false and goes on to the superclass.
    */
   public boolean actionKeyCode(int keyCode)
   {
	  boolean result = false;

	  switch (keyCode)
	  {
		 case KeyEvent.KEYCODE_BACK:
			result = back();
	  }

	  return result;
   }

   public boolean onKeyDown(int keyCode,
						KeyEvent event)
   {
	  // Keys that actionKeyCode does not consume fall through to the default Activity handling.
	  if (event.getAction()==KeyEvent.ACTION_DOWN )
	  {
		 if (actionKeyCode(keyCode))
			return true;
		 else
			return super.onKeyDown(keyCode, event);
	  }
	  else
		 return super.onKeyDown(keyCode, event);

   }

   /**
    * Declines every key so the event continues to the view's own handling and, if unhandled there,
    * to onKeyDown.
    */
   public boolean onKey(View v, int keyCode, KeyEvent event)
   {
	  return false;
   }

   public void outerShowEula()
   {
	  showEula();
   }

   public void onCreate(Bundle icicle)
   {
	  super.onCreate(icicle);
	  Log.i(BaseGameConstants.LOG_NAME,"***************************");
	  Log.i(BaseGameConstants.LOG_NAME,"*** QUALEDEX APP - START ***");
	  Log.i(BaseGameConstants.LOG_NAME,"***************************");

	  // Remove the Title
	  requestWindowFeature(Window.FEATURE_NO_TITLE);

	  // Both the Play Services check and the TV check must run before Storage is built, because
	  // their results go to its constructor.
	  initPlayServices();
	  setBrowserAvailable();
	  storage = new Storage(this, checkPlayServices(), getBrowserAvailable());
	  if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Browser available = "+getBrowserAvailable());


	  // icicle saves state just during game, not across game sessions
	  if (icicle == null) {
		 checkUpdate = true;
	  }
	  else
	  {
		 checkUpdate = false;
	  }

	  initAds();
	  createConstants();

	  // Must follow the Storage construction, since retrievePreferences forwards to
	  // storage.retrievePreferences.
	  retrievePreferences(getPreferences(Context.MODE_PRIVATE));

	  doLayout();

	  // From API 26 the framework draws a default focus highlight on focusable views; doLayout
	  // makes the game view focusable, so it is turned off here.
	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	  {
		 getGameView().setDefaultFocusHighlightEnabled(false);
	  }
	  Log.i(BaseGameConstants.LOG_NAME, "Layout Completed");


	  setContentView(relativeLayout,
			  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,	// width
					  LinearLayout.LayoutParams.MATCH_PARENT));

	  // Marks that no drawing surface has been received yet for this newly created view.
	  getGameView().getGameThread().gotSurface = false;
	  getGameView().requestFocus();


	  //check for previous game session
	  if (icicle == null)
	  {
		 getGameView().getGameThread().resetTime();
		 toIntro();
	  }
	  else
	  {
		 getGameView().getGameThread().resetTime();
		 // onSaveInstanceState stores the state under GAME_NAME; if that entry is missing, the
		 // game starts at the intro as on a fresh launch.
		 Bundle savedState = icicle.getBundle(BaseGameConstants.GAME_NAME);
		 if (savedState != null)
		 {
			restoreState(savedState);
			Log.i(BaseGameConstants.LOG_NAME, "State Restored");
		 }
		 else
			toIntro();
	  }

	  Log.i(BaseGameConstants.LOG_NAME, "Restore Passed");

	  // Runs last, after preferences and any restored bundle have set eulaAccepted, so an already
	  // accepted license is not asked for again.
	  outerShowEula();

	  Log.i(BaseGameConstants.LOG_NAME, "onCreate() completed");
   }

   /**
    * Empty hook for subclasses, called first in onCreate before Storage is built.
    */
   public void initPlayServices()
   {

   }

   /**
    * Any status other than SUCCESS counts as unavailable; the result is passed to the Storage
    * constructor.
    */
   public boolean checkPlayServices() {
	  GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
	  int playServicesStatus = googleApiAvailability.isGooglePlayServicesAvailable(this);
	  if(playServicesStatus != ConnectionResult.SUCCESS) {
		 if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Google Play Services are NOT available");
		 return false;
	  }

	  if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Google Play Services are available");

	  return true;
   }

   /**
    * Empty hook for subclasses, called in onCreate before createConstants and doLayout.
    */
   public void initAds()
   {

   }

   public void setBrowserAvailable() {
	  UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
	  if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
		 if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "App is running on a TV set");
		 browserAvailable = false;
	  }
	  else {
		 if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "App is not running on a TV set");
		 browserAvailable = true;
	  }
   }

   public boolean getBrowserAvailable()
   {
	  return browserAvailable;
   }

   public boolean getEulaAccepted() {
	  return eulaAccepted;
   }

   public abstract BaseGameView createGameView();

   /**
    * Builds the root layout, whose params align it to the top in portrait and the bottom in
    * landscape, then adds the subclass's game view. setWillNotDraw(true) tells the framework the
    * view has no onDraw work of its own. The game view is added before addAdViewToLayout runs, so
    * anything that hook adds is drawn above it.
    */
   public void doLayout()
   {
	  relativeLayout = new RelativeLayout(this);
	  relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	  if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		 relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		 if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "AdView in Portrait Orientation");
	  }
	  else {
		 relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		 if(BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "AdView in Landscape Orientation");
	  }

	  relativeLayout.setLayoutParams(relativeParams);

	  outerCreateAd();

	  setGameView(createGameView());
	  getGameView().setVisibility(View.VISIBLE);

	  getGameView().setWillNotDraw(true);

	  getGameView().setFocusable(true); // make sure we get key events
	  getGameView().setFocusableInTouchMode(true); // make sure we get key events
	  getGameView().setOnKeyListener(this);
	  getGameView().setClickable(false);
	  getGameView().setKeepScreenOn(true);

	  Log.i(BaseGameConstants.LOG_NAME, "GameView Created");


	  relativeLayout.addView(getGameView());
	  addAdViewToLayout();
   }

   public void outerCreateAd() {

   }

   public void outerLoadInternalAd() {

   }

   /**
    * Returns false and drops the runnable when doLayout has not yet built the layout.
    */
   public boolean layoutPost(Runnable aRunnable)
   {
	  if (relativeLayout != null)
	  {
		 relativeLayout.post(aRunnable);
		 return true;
	  }
	  else
		 return false;
   }


   /**
    * Empty hook, called at the end of doLayout after the game view is in the layout.
    */
   public void addAdViewToLayout()
   {


   }

   /**
    * Stops sounds and threads before releasing graphics and sounds; releaseAll gets true here,
    * unlike the false used in onPause. System.gc is only a hint to the runtime.
    */
   protected synchronized void onDestroy()
   {
	  super.onDestroy();

	  getSc().stopSounds();

	  getGameView().stopThreads();
	  getGc().releaseAll();
	  getSc().releaseAll(true);
	  System.gc();


   }


   /**
    * stopThreads also runs from onPause and onSaveInstanceState, so it is called more than once on
    * the way out of the activity.
    */
   protected void onStop()
   {
	  super.onStop();
	  Log.i(BaseGameConstants.LOG_NAME, "onStop() called");
	  // stop the threads
	  if(getGameView() != null) {
		 getGameView().stopThreads();
	  }
	  Log.i(BaseGameConstants.LOG_NAME, "onStop() Threads stopped");

   }

   /**
	* Stops the threads, pauses the game, releases the sounds and
	* stores the preferences.
	*/
   protected void onPause()
   {

	  if (BaseGameConstants.SHOW_LOG)
		 Log.i(BaseGameConstants.LOG_NAME, "onPause() called");
	  // first stop the threads
	  gameView.stopThreads();
	  // Threads are stopped before pauseGame and before super.onPause, and sounds are released
	  // after it.
	  pauseGame();

	  if (BaseGameConstants.SHOW_LOG)
		 Log.i(BaseGameConstants.LOG_NAME, "onPause() Theads stopped");

	  super.onPause();


	  if (BaseGameConstants.SHOW_LOG)
		 Log.i(BaseGameConstants.LOG_NAME, "super.onPause() completed");

	  // Kill the sound threads
	  getSc().stopSounds();
	  getSc().releaseAll(false);
	  // store the preferences

	  SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
	  savePreferences(editor);
	  // commit writes synchronously and blocks until the preferences are on disk; its boolean
	  // result is ignored.
	  editor.commit();

   }

   /**
	* Starts the graphics and sound threads again.
	*/
   public void onResume()
   {
	  super.onResume();
	  Log.i(BaseGameConstants.LOG_NAME,"onResume()");

	  if (changeStatus == null )
		 changeStatus = new ChangeStatus();

	  // start up graphics thread
	  getGameView().startThreads(this);
	  // start up sound thread
	  if(getGameView().getSoundThread() != null) {
		 getGameView().getSoundThread().onResume();
	  }

	  Log.i(BaseGameConstants.LOG_NAME, "onResume() - Thread started");

   }

   /**
	* Calls super.onSaveInstanceState() first, then stops the threads
	* and stores the game state in the bundle.
	*/
   protected synchronized void onSaveInstanceState(Bundle outState)
   {
	  super.onSaveInstanceState(outState);

	  // Threads are stopped first so the game view's state is read while its threads are not
	  // running.
	  gameView.stopThreads();

	  // store game parameters
	  outState.putBundle(BaseGameConstants.GAME_NAME, saveState());

   }

   /**
	* Restores the app, game view and storage state from the bundle.
	*/

   public void restoreState(Bundle aBundle)
   {
	  // A null bundle leaves all state as it is; the keys read here must match those written by
	  // saveState.
	  if (aBundle != null)
	  {
		 // These overwrite the static rate values that retrievePreferences set earlier in
		 // onCreate.
		 BaseGameConstants.rateCounter = aBundle.getInt("rateCounter2", 0);
		 BaseGameConstants.rateDialogShown = aBundle.getBoolean("rateDialogShown2", false);



		 eulaAccepted = aBundle.getBoolean("eulaAccepted", false);

		 getGameView().restoreState(aBundle.getBundle("gameView"));

		 storage.restoreState(aBundle.getBundle("storage"));
	  }

   } // restoreState()

   /**
	* Saves the app, game view and storage state into a new bundle.
	*/

   public Bundle saveState()
   {

	  // Collects the app flags, the game view's bundle and the storage bundle under fixed keys
	  // read by restoreState.
	  Bundle map = new Bundle();

	  // The intro visit count is kept in the bundle and in the preferences, under "rateCounter2" in each.
	  map.putInt("rateCounter2", BaseGameConstants.rateCounter);
	  map.putBoolean("rateDialogShown2", BaseGameConstants.rateDialogShown);

	  map.putBundle("gameView", getGameView().saveState());

	  map.putBoolean("eulaAccepted", eulaAccepted);

	  map.putBundle("storage", storage.saveState());

	  return map;
   }


   /**
    * Uses the same key names as the instance bundle, so both stores hold eulaAccepted,
    * rateDialogShown2 and rateCounter2.
    */
   public void savePreferences(SharedPreferences.Editor editor) {
	  editor.putBoolean("eulaAccepted", eulaAccepted);
	  editor.putBoolean("rateDialogShown2", BaseGameConstants.rateDialogShown);
	  editor.putInt("rateCounter2", BaseGameConstants.rateCounter);

	  storage.storePreferences(editor);
   }



   public void retrievePreferences(SharedPreferences aPreferences)
   {

	  // With no preferences the fields fall back to defaults, and storage is not asked to read
	  // anything.
	  if (aPreferences != null)
	  {
		 eulaAccepted=aPreferences.getBoolean("eulaAccepted", false );
		 BaseGameConstants.rateCounter = aPreferences.getInt("rateCounter2", 0);
		 BaseGameConstants.rateDialogShown = aPreferences.getBoolean("rateDialogShown2", false);

		 storage.retrievePreferences(aPreferences);
	  }
	  else
	  {
		 eulaAccepted = false;
		 BaseGameConstants.rateCounter = 0;
		 BaseGameConstants.rateDialogShown = false;
	  }
	  Log.i(BaseGameConstants.LOG_NAME, "Retrieved Preferences");
   }

   public String getRString(int code)
   {
	  return super.getString(code);
   }

   public void showToast(String aMessage)
   {
	  // Any failure to build or show the toast is swallowed, so callers never see an exception.
	  try{
		 Toast toast = Toast.makeText(this,
				 aMessage,
				 Toast.LENGTH_SHORT);
		 toast.setGravity(Gravity.BOTTOM, 0, 0);
		 toast.show();
	  }
	  catch(Exception e)
	  {
		 // if user presses BACK before toast is displayed
		 // we really do not mind
	  }
   }

   public abstract void createConstants();

   public abstract void toIntro();

   public abstract void toTutorial();

   public abstract void pauseGame();

   /**
    * Called by ChangeStatus.run when it is posted.
    */
   public abstract void switchToDesiredGameStatus();
   /**
	* Opens the publisher page, falling back to the default publisher.
	* Shows a toast if no activity can handle it.
	*/
   public void showMoreGames()
   {
	  try
	  {
		 // Opens storage.publisher, or the default publisher when that is null; any failure, such
		 // as no activity able to handle the URI, ends in a toast.
		 Intent shopIntent = new Intent(Intent.ACTION_VIEW);
		 if (storage.publisher==null)
			shopIntent.setData(Uri.parse(storage.getDefaultPublisher()));
		 else
			shopIntent.setData(Uri.parse(storage.publisher));
		 startActivity(shopIntent);
	  }
	  catch (Exception e)
	  {
		 showToast(getRString(R.string.optionNotAvailable));
	  }
   }

   /**
    * Built once; the text variant follows browserAvailable and LinkMovementMethod makes its links
    * clickable. It is not cancelable, so only the two buttons close it, and both go to
    * onClick(DialogInterface, int); it is skipped while the activity is finishing.
    */
   public void showEula() {
    if (!eulaAccepted) {
       if (eula == null) {
          TextView eulaText = new TextView(this);

          if (browserAvailable)
            eulaText.setText(R.string.eula_text);
          else
            eulaText.setText(R.string.eula_text_noBrowser);

          eulaText.setMovementMethod(LinkMovementMethod.getInstance());
          eula = new AlertDialog.Builder(this)
                  .setIcon(R.mipmap.ic_launcher_round)
                  .setTitle(getRString(R.string.eula))
                  .setPositiveButton(getRString(R.string.accept),
                          this)
                  .setNegativeButton(getRString(R.string.no_accept),
                          this)
                  .setCancelable(false)
                  .setView(eulaText)
                  .create();
       }

       if(!isFinishing()) eula.show();
    }
 }

   /**
    * pauseGame runs on every call, even when the dialog was already shown and is therefore not
    * shown again.
    */
   public void showUpdateDialog()
   {
	  // pause game running to stop threads
	  pauseGame();
	  if(!updateDialogShown) {
		 updateDialogShown = true;
		 update = new AlertDialog.Builder(this)
				 .setIcon(R.mipmap.ic_launcher_round)
				 .setTitle(getRString(R.string.update))
				 .setPositiveButton(getRString(R.string.updateNow),
						 this)
				 .setNegativeButton(getRString(R.string.noUpdate),
						 this)
				 .setCancelable(true)
				 .setMessage(getRString(R.string.updateText))
				 .create();
		 if(!isFinishing()) update.show();
	  }
   }

   /**
    * Rebuilt and shown on each call with no guard; this method does not touch rateDialogShown.
    */
   public void showRateDialog()
   {
	  rate = new AlertDialog.Builder(this)
			  .setIcon(R.mipmap.ic_launcher_round)
			  .setTitle(getRString(R.string.rateTheGame))
			  .setPositiveButton(getRString(R.string.rateNow),
					  this)
			  .setNegativeButton(getRString(R.string.noRate),
					  this)
			  .setCancelable(true)
			  .setMessage(getRString(R.string.whyRate))
			  .create();
	  if(!isFinishing()) rate.show();
   }

   /**
    * Without a browser, a plain AlertDialog whose OK button has no listener and just closes it;
    * with a browser, a custom layout with clickable links and its own OK button routed to
    * onClick(View). The choice is fixed when the dialog is first built.
    */
   public void innerShowAbout()
   {

	  if (about == null)
	  {
		 if (!browserAvailable)
		 {
			about = new AlertDialog.Builder(this)
					.setIcon(R.mipmap.ic_launcher_round)
					.setTitle(getRString(R.string.about))
					.setPositiveButton("OK",
							null)
					.setMessage(getRString(R.string.aboutTextNoBrowser))
					.create();
		 }
		 else
		 {
			// custom dialog
			about = new Dialog(this, R.style.TitleDialog);
			about.setContentView(R.layout.about_dialog);
			about.setCanceledOnTouchOutside(true);
			about.setCancelable(true);
			about.setTitle(R.string.about);

			// set the text
			TextView text = (TextView) about.findViewById(R.id.aboutDialogContent);
			text.setMovementMethod(LinkMovementMethod.getInstance());
			about.findViewById(R.id.button_about_ok).setOnClickListener(this);
		 }
	  }
	  if(!isFinishing()) about.show();
   }

   public void showAbout()
   {
	  pauseGame();
	  innerShowAbout();
   }

   public void showinDevelopment()
   {
	  pauseGame();
	  if (inDevelopment == null)
	  {
		 inDevelopment = new AlertDialog.Builder(this)
				 .setIcon(R.mipmap.ic_launcher_round)
				 .setTitle(getRString(R.string.inDevelopment))
				 .setPositiveButton("OK",
						 null)
				 .setMessage(getRString(R.string.inDevelopmentText))
				 .create();
	  }
	  if(!isFinishing()) inDevelopment.show();
   }

   /**
    * Pauses the game first; the positive button returns to the intro through onClick, and the
    * dialog cannot be cancelled by back or an outside touch.
    */
   public void showConfirmation() {
	  pauseGame();
	  if (confirm == null) {
		 confirm = new AlertDialog.Builder(this)
				 .setIcon(R.mipmap.ic_launcher_round)
				 .setTitle(getRString(R.string.confirm))
				 .setPositiveButton(R.string.confirmYes,
						 this)
				 .setNegativeButton(R.string.confirmNo,
						 this)
				 .setCancelable(false)
				 .setMessage(getRString(R.string.confirmText))
				 .create();

	  }
	  if (!isFinishing()) confirm.show();
   }


   /**
    * Acts only while the about dialog is showing and the click comes from its OK button.
    */
   public void onClick(View v) {
	  if (about != null && about.isShowing()) {
		 switch (v.getId()) {
			case R.id.button_about_ok:
			   about.dismiss();
			   break;
		 }
	  }
   }

   public void onClick(DialogInterface dialog, int which)
   {
	  // Dialogs are matched by identity. Positive on update or rate first tries the URI in
	  // R.string.packageName, then the matching web URL, then shows a toast if neither can be
	  // opened.
	  if (which == Dialog.BUTTON_POSITIVE)
	  {
		 if(dialog == eula)
			eulaAccepted=true;
		 else if (dialog==confirm)
		 {
			if (BaseGameConstants.SHOW_LOG) Log.i(BaseGameConstants.LOG_NAME, "Confirmation Dialog - Positive Button Pressed");
			toIntro();
		 }

		 else if ((dialog == update) || (dialog == rate))
		 {
			try{
			   Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			   marketIntent.setData(Uri.parse(getRString(R.string.packageName)));
			   startActivity(marketIntent);
			}
			catch(Exception e)
			{
			   try{
				  // if not available try browser
				  Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				  if (dialog == update)
					 browserIntent.setData(Uri.parse(getRString(R.string.updateURL)));
				  else
					 browserIntent.setData(Uri.parse(getRString(R.string.rateURL)));

				  startActivity(browserIntent);
			   }
			   catch(Exception e2)
			   {
				  showToast(getRString(R.string.optionNotAvailable));
			   }
			}
		 }

	  }
	  else
	  {
		 // Declining the license finishes the activity; any other non-positive button just closes
		 // its dialog.
		 if(dialog == eula)
			finish();
		 else {
			dialog.dismiss();
		 }
	  }
   }
}
