/*
 * Records whether the user declared themselves an adult in a modal dialog, and treats that answer
 * as current for one year. checkAge builds the dialog once and shows it. onClick stores the choice
 * with the current time, dismisses the dialog and reports userIsAdult() back to the app. The flag
 * and confirmation time can be written to and read from SharedPreferences or a Bundle under the
 * same two keys. The constructor backdates lastConfirmed ten years, so a fresh instance never
 * counts as confirmed.
 */
package com.qualedex.gameWithAds;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qualedex.game.BaseGameConstants;
import com.qualedex.tvsudoku.R;

import java.util.Calendar;

public class AgeVerification implements View.OnClickListener {
	
	private boolean isAdult=false;
	private Calendar lastConfirmed;
	private Dialog verification;
	private AppWithAds app;
	
	public AgeVerification(AppWithAds app) {
		this.app=app;
		lastConfirmed = Calendar.getInstance();
		// set lastConfirmed to 10 years before actual date
		lastConfirmed.set(Calendar.YEAR,lastConfirmed.get(Calendar.YEAR)-10);
		if (BaseGameConstants.SHOW_LOG)
			Log.i(BaseGameConstants.LOG_NAME,"Age Verification - Initialize lastConfirmed date to "+lastConfirmed.toString());
	}
	
	public boolean userIsAdult() {
		// Both must hold, so an adult answer older than a year reads as not adult.
		return (isAdult && confirmationIsValid());
	}
	
	// a confirmation is valid for at most one year
	public boolean confirmationIsValid() {
		boolean value;
		Calendar today = Calendar.getInstance();
		// The limit is this moment one year ago: a confirmation 11 months old is after it and
		// valid, one 13 months old is not. after() is strict, so exactly one year is already
		// expired.
		today.set(Calendar.YEAR,today.get(Calendar.YEAR)-1); // set year to one year before actual year
		value = lastConfirmed.after(today);
		if (BaseGameConstants.SHOW_LOG) {
			Log.i(BaseGameConstants.LOG_NAME,"Age Verification - confirmationIsValid()");
			Log.i(BaseGameConstants.LOG_NAME,"Last Year = "+today.toString());
			Log.i(BaseGameConstants.LOG_NAME,"Last Confirmed = "+lastConfirmed.toString());
			Log.i(BaseGameConstants.LOG_NAME,"confirmationIsValid = "+String.valueOf(value));
		}
		return value;
	}
	
	private void setValues(boolean value) {
		isAdult = value;
		// Either answer refreshes the timestamp, so a kid answer also stays valid for a year.
		lastConfirmed = Calendar.getInstance();
	}

	public void checkAge() {
		if (verification==null) {
			// dialog not yet created, create now
			verification = new Dialog(app,R.style.TitleDialog);
		
			verification.setContentView(R.layout.age_verification_dialog);
			verification.setCanceledOnTouchOutside(false);
			verification.setCancelable(false);
			verification.setTitle(R.string.ageVerificationTitle);
		
			// Allow links to be clicked
			TextView verificationText = (TextView)verification.findViewById(R.id.ageVerificationTextView);
    		verificationText.setMovementMethod(LinkMovementMethod.getInstance());
		
			// Assign method as listener
			verification.findViewById(R.id.button_kid).setOnClickListener(this);
			verification.findViewById(R.id.button_adult).setOnClickListener(this);
			// also clicks on views below buttons should count
			verification.findViewById(R.id.layout_kid).setOnClickListener(this);
			verification.findViewById(R.id.layout_adult).setOnClickListener(this);
		
		}
		
		// Avoids a second show while the dialog is visible and showing it over an activity that is
		// finishing.
		if (verification.isShowing()==false && app.isFinishing()==false)
			verification.show();		
	}

	@Override
	public void onClick(View v) {
		// A click from any other view id leaves the stored values unchanged but still dismisses
		// the dialog and reports.
		if (v.getId()==R.id.button_kid || v.getId()==R.id.layout_kid) {
			// kid selected
			setValues(false);
		} else if (v.getId()==R.id.button_adult || v.getId()==R.id.layout_adult) {
			// adult selected
			setValues(true);
		}
		
		if (verification.isShowing())
			verification.dismiss();
		
		// continue App specific actions
		app.actionAgeVerificationStatus(userIsAdult());
	}

	public void saveToPreferences(SharedPreferences.Editor sp) {
		sp.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
		sp.putBoolean("isAdult", isAdult);
	}

	public void getFromPreferences(SharedPreferences sp) {
		// With no saved entry the time defaults to the epoch, which always fails
		// confirmationIsValid.
		lastConfirmed.setTimeInMillis(sp.getLong("lastConfirmed", 0));
		isAdult = sp.getBoolean("isAdult", false);
	}
	
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState!=null) {
			lastConfirmed.setTimeInMillis(savedInstanceState.getLong("lastConfirmed", 0));
			isAdult = savedInstanceState.getBoolean("isAdult", false);
		} else {
			// Without a bundle, state resets to epoch and not adult, so the age must be confirmed
			// again.
			lastConfirmed.setTimeInMillis(0);
			isAdult = false;
		}
	}

	public Bundle saveState() {
		 Bundle info = new Bundle();
		 info.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
		 info.putBoolean("isAdult", isAdult);
		 return info;
	}
	
}
