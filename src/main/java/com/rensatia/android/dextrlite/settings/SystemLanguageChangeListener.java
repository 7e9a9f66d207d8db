/*
 * Listens for system broadcasts and, when the device locale changes, logs the new default locale's
 * display name as an analytics event. Other actions are ignored.
 */
package com.rensatia.android.dextrlite.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensatia.android.dextrlite.analytics.AnalyticsEvents;
import com.rensatia.android.dextrlite.analytics.AnalyticsLogger;

import java.util.Locale;

public class SystemLanguageChangeListener extends BroadcastReceiver
{

	private void sendLocale (String systemLanguage)
	{

		Bundle data = new Bundle();
		data.putString(AnalyticsEvents.LanguageEvents.systemLanguage, systemLanguage);
		AnalyticsLogger.logEvent2(AnalyticsEvents.LanguageEvents.systemLanguage, data);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action.equals(Intent.ACTION_LOCALE_CHANGED))
		{
			// Locale.getDefault() is read at receive time, so it reflects the locale that was just
			// changed to.
			Locale current = Locale.getDefault();

			sendLocale(current.getDisplayName());
		}
		
	}

}
