package com.qualedex.tvsudoku;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.ump.ConsentInformation;
import com.qualedex.game.BaseGameConstants;
import com.qualedex.gameWithAds.AppWithAds;

/**
 * Settings menu whose entries depend on play services, browser, age answer and consent status.
 * onItemClick maps list positions back to actions.
 */
public class AboutDialog extends Dialog implements AdapterView.OnItemClickListener {

	public ListView listView; 
	ArrayAdapter<String> arrayAdapter;
	private Game callBack;
	private String[] settings;
	private int menuEntries=0; // to find the achievements and leaderboards menu items
	private boolean showAdChoices; 
	private boolean showAgeVerification;
	
	public AboutDialog(Context context, AppWithAds app) {
	    	super(context);
	    	
	    	callBack = (Game)app;
			setTitle(app.getRString(R.string.about));
			
			// decide whether to show adChoices option
			showAgeVerification = true;
	    	showAdChoices = true;
	    	// Both extra options need a browser and IS_LOCKED. Otherwise neither is listed.
	    	if (app.getBrowserAvailable() && BaseGameConstants.IS_LOCKED==true) {
	    		// have browser, show age verification
	    		showAgeVerification=true;
	    	} else {
	    		// do not show age verification
	    		showAgeVerification=false;
	    		// do not show adChoices verification 
	    		showAdChoices=false;
	    	}
	    	// A still-valid kid answer hides adChoices. Otherwise consent status decides.
	    	if (showAgeVerification) {
	    		// already checked age? And age ok?
	    		if (app.ageVerification.confirmationIsValid() && app.ageVerification.userIsAdult()==false) {
	    			// user confirmed as kid, do not show adChoices
	    			showAdChoices=false;
		    	} else {
		    		// check adChoices verification
		    		// enable option only for consent status OBTAINED or REQUIRED
		    		if (app.consentInformation != null) {
		    			// Only OBTAINED or REQUIRED lists adChoices. A null consentInformation hides it
		    			// too.
		    			if (app.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED || app.consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
		    				showAdChoices=true;
		    			} else {
		    				showAdChoices=false;
		    			}
		    		} else {
		    			showAdChoices=false;
		    		}
		    	}
	    	}
	    	
	    	// The entry order is fixed: four common entries, then age verification, then
	    	// adChoices, then achievements and leaderboards last. onItemClick relies on this
	    	// order.
	    	if (callBack.playServicesAvailable) {
				// options are added dynamically
				// initialisation
				if (showAgeVerification==false) {
					// show most entries, no need for age verification, cannot show adChoices
					settings = new String[] {app.getRString(R.string.about), app.getRString(R.string.tutorial), app.getRString(R.string.moreGames), app.getRString(R.string.resetHighscore), app.getRString(R.string.showAchievements), app.getRString(R.string.showLeaderboards) };
					// menuEntries equals the array length. It lets onItemClick find the last two
					// entries.
					menuEntries=6;
				} else if (showAdChoices==false) {
					// show most entries, need for age verification check but cannot show adChoices
					settings = new String[] {app.getRString(R.string.about), app.getRString(R.string.tutorial), app.getRString(R.string.moreGames), app.getRString(R.string.resetHighscore), app.getRString(R.string.menuAgeVerification), app.getRString(R.string.showAchievements), app.getRString(R.string.showLeaderboards) };
					menuEntries=7;
				} else {
					// adChoices verification required, show all entries
					settings = new String[] {app.getRString(R.string.about), app.getRString(R.string.tutorial), app.getRString(R.string.moreGames), app.getRString(R.string.resetHighscore), app.getRString(R.string.menuAgeVerification), app.getRString(R.string.menuAdChoices), app.getRString(R.string.showAchievements), app.getRString(R.string.showLeaderboards) };
					menuEntries=8;
				}
			} else {
				// no online capabilities, only few entries (no achievements, leaderboards)
				// initialisation
				if (showAgeVerification==false) {
					// do not show age verification or adChoices
					settings = new String[] {app.getRString(R.string.about), app.getRString(R.string.tutorial), app.getRString(R.string.moreGames), app.getRString(R.string.resetHighscore) };
				} else if (showAdChoices==false) {
					// show age verification but not adChoices
					settings = new String[] {app.getRString(R.string.about), app.getRString(R.string.tutorial), app.getRString(R.string.moreGames), app.getRString(R.string.resetHighscore), app.getRString(R.string.menuAgeVerification) };
				} else {
					// show age verification and adChoices
					settings = new String[] {app.getRString(R.string.about), app.getRString(R.string.tutorial), app.getRString(R.string.moreGames), app.getRString(R.string.resetHighscore), app.getRString(R.string.menuAgeVerification), app.getRString(R.string.menuAdChoices) };
				}
			}
	        listView = new ListView(context); 
	        //Creating an array adapter to store the list of menu entries
	        arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,settings);
	        //Setting the array adapter to the listview
	        listView.setAdapter(arrayAdapter);
	        listView.setOnItemClickListener(this);
	        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	        setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
		// This uses the same flag the constructor used, so positions match the list only while
		// playServicesAvailable is unchanged.
		if (callBack.playServicesAvailable) {
	        if (position == 0) {
				callBack.innerShowAbout();
				dismiss();
	        } else if (position == 1) {
				callBack.toTutorial();
				dismiss();
	        } else if (position == 2) {
				callBack.showMoreGames();
				dismiss();
	        } else if (position == 3) {
	            callBack.showClearHighscoreDialog();
	            dismiss();
	        } else if (position == (menuEntries-1)) {
	            callBack.showLeaderboardDialog();
	            dismiss();
	        } else if (position == (menuEntries-2)) {
	            callBack.showAchievements();
	            dismiss();
	        } else if (position == 4) {
				// Browser availability is checked again at click time.
				if (callBack.getBrowserAvailable()) {
					// show age verification
					callBack.ageVerification.checkAge();
				} else {
					callBack.showToast(callBack.getRString(R.string.optionNotAvailable));
				}
				dismiss();
			} else if (position == 5) {
				// show adChoices
				callBack.loadConsentForm(true);
				dismiss();
			}
		} else {
			// Without play services, menuEntries stays 0 and positions are fixed. Positions 4 and
			// 5 exist only when age verification and adChoices are listed.
			if (position == 0) {
				callBack.innerShowAbout();
				dismiss();
	        } else if (position == 1) {
				callBack.toTutorial();
				dismiss();
	        } else if (position == 2) {
				callBack.showMoreGames();
				dismiss();
	        } else if (position == 3) {
	            callBack.showClearHighscoreDialog();
	            dismiss();
	        } else if (position == 4) {
				if (callBack.getBrowserAvailable()) {
					// show age verification
					callBack.ageVerification.checkAge();
				} else {
					callBack.showToast(callBack.getRString(R.string.optionNotAvailable));
				}
				dismiss();
			} else if (position == 5) {
				// show adChoices
				callBack.loadConsentForm(true);
				dismiss();
			}
		}
	}

	/**
	 * Cancelling just dismisses the dialog.
	 */
	@Override
	public void cancel() {
		dismiss();
		
	}
 
}
