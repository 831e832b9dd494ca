/*
 * Shows the preferences defined in R.xml.pref and, when the screen closes, sets the log level from
 * the send-log preference.
 */
package com.mirabex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mirabex.utils.ActivityTuner;
import com.norvazo.logging.LogFactory;

public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		ActivityTuner.Tune(this);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref);
	}
	@Override
	protected void onDestroy() {
		// Read when the screen is destroyed, so the log level matches the last value chosen.
		boolean sendLogValue = Kernel.get().getBooleanPreference(getApplicationContext(), R.string.pref_send_log);
		if(sendLogValue)
		{
			LogFactory.setLogLevel(3);
		}
		else
		{
			LogFactory.setLogLevel(2);
		}
		super.onDestroy();
	}
	

}
