/*
 * Sets up app-wide services when the process starts and keeps the ad-trial flag that purchase
 * lookups update. onCreate stores the analytics instance in a static field, applies remote-config
 * settings and defaults, posts a delayed remote-config fetch and topic subscription, starts the ad
 * source, and starts a TimerTask that first runs at the next 01:00 and then every 24 hours. Each
 * timer run logs efficiency stats, starts the ad source again and re-posts the trial check, the
 * subscription and the greeting reset through the main-thread handler. The PurchaseChecker gets
 * this object as its InAppListener, and a finished lookup posts the trial check.
 */
package com.rensatia.android.dextrlite;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.analytics.TrackerManager;
import com.rensatia.android.dextrlite.inapp.PurchaseChecker;
import com.rensatia.android.dextrlite.settings.EfficiencyStats;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DextrApplication extends MultiDexApplication implements PurchaseChecker.InAppListener
{
    /**
     * Static so other classes can reach analytics through getAnalytics; it stays null until
     * onCreate assigns it.
     */
    private static FirebaseAnalytics analytics;
    private static GoogleApiClient googleApiClient;
    /**
     * Written by the posted trial check on the main thread and by setTrialOver; false until one of
     * them sets it.
     */
    private boolean trialOver;
    /**
     * Created in onCreate on the main thread, so every Runnable posted through it runs on the main
     * looper, including those posted from the Timer thread.
     */
    private Handler handler;

    public DextrApplication()
    {

    }

    public static FirebaseAnalytics getAnalytics()
    {
        return analytics;
    }

    public static void setGoogleApiClient(GoogleApiClient googleApiClient)
    {
        DextrApplication.googleApiClient = googleApiClient;
    }

    public static GoogleApiClient getGoogleApiClient()
    {
        return googleApiClient;
    }

    /**
     * Reads the Twitter consumer key and secret from this package's manifest meta-data,
     * initializes the Twitter SDK with them and then starts the Facebook SDK. If the package
     * lookup throws, only the error is logged and neither SDK is initialized.
     */
    private void initTwitter()
    {
        try
        {
            String consumerSecret;
            String consumerKey;

            // the twitter keys are read from the manifest meta-data
            ApplicationInfo packageInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            consumerKey = packageInfo.metaData.getString("twitter.key");
            consumerSecret = packageInfo.metaData.getString("twitter.secret");

            TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);
            TwitterConfig twitterConfig = new TwitterConfig.Builder(this).
                                            logger(new DefaultLogger(Log.DEBUG)).
                                            twitterAuthConfig(authConfig).
                                            debug(false).
                                            build();
            Twitter.initialize(twitterConfig);
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        catch(PackageManager.NameNotFoundException nnfe)
        {
            Log.e("DextrApplication", nnfe.getMessage());
        }
    }

    /**
     * Posts a check one second later: only when no in-app purchase is recorded does it ask
     * AdManager whether the ad trial has ended and store the answer in trialOver, so a purchased
     * app leaves the flag unchanged.
     */
    private void scheduleTrialCheck()
    {
        handler.postDelayed(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    // if not bought in-app, check whether the ad trial is over.
                                    if(!PurchaseChecker.isPurchased(DextrApplication.this))
                                    {
                                        trialOver = AdManager.getInstance().isTrialOver(DextrApplication.this);
                                        Log.i("DextrApplication", "bAdTrialOver: " + trialOver);
                                    }
                                }
                            }, 1000
        );
    }

    /**
     * Called from onCreate and again on each daily timer run, so the fetch and the subscription
     * repeat once a day, each time five seconds after the call.
     */
    private void scheduleMessagingSubscribe()
    {
        final Runnable notificationWaitor = new Runnable()
        {
            public void run()
            {
                fetchRemoteConfig();
                // subscribe this install to the "all" topic
                FirebaseMessaging.getInstance().subscribeToTopic("all");
            }
        };
        handler.postDelayed(notificationWaitor,5000);
    }

    /**
     * Ten seconds after the call, writes the same date stamp into all three greeting preferences.
     */
    private void scheduleGreetingReset()
    {
        final Runnable greetingReconfig = new Runnable()
        {
            public void run()
            {
                SharedPreferences appSettings = PreferenceManager.getDefaultSharedPreferences(DextrApplication.this);
                SharedPreferences.Editor settingEditor = appSettings.edit();
                Calendar calendar = Calendar.getInstance();
                int date = calendar.get(Calendar.DAY_OF_MONTH);
                int month = calendar.get(Calendar.MONTH);
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so the third month is written as 2 and the stamp
                // reads day-2-year.
                String todaysDate = date+"-"+month+"-"+year;
                settingEditor.putString("morning_greeting",todaysDate);
                settingEditor.putString("afternoon_greeting",todaysDate);
                settingEditor.putString("evening_greeting", todaysDate);
                // apply commits to disk asynchronously, so the Runnable returns without waiting
                // for the write.
                settingEditor.apply();
            }
        };
        handler.postDelayed(greetingReconfig,10000);
    }

    /**
     * Returns the milliseconds from now until the next 01:00:00 local time, used as the Timer's
     * first delay. A copy of the current time is set to 01:00:00 today and moved one day ahead if
     * that moment has passed. For example, at 23:30 the target is tomorrow's 01:00 and the delay
     * is 5,400,000 ms, while at 00:30 it is today's 01:00 and the delay is 1,800,000 ms.
     */
    private long getDelay()
    {
        //delay until the next daily run at the set time of day.
        Calendar calendar = Calendar.getInstance(); //Current Time
        Calendar setcalendar = Calendar.getInstance();
        //Assign the time to update.
        final int hourToUpdate = 1;
        int minuteToUpdate = 0;
        int secondToUpdate = 0;

        setcalendar.set(Calendar.HOUR_OF_DAY, hourToUpdate);
        setcalendar.set(Calendar.MINUTE, minuteToUpdate);
        setcalendar.set(Calendar.SECOND, secondToUpdate);

        // Negative once 01:00 has passed today; it is used only in the else branch, where it is
        // zero or positive.
        final long currentInstallTime = setcalendar.getTimeInMillis() - calendar.getTimeInMillis();
        final long setTime = setcalendar.getTimeInMillis();
        final long nowTime = calendar.getTimeInMillis();

        long updateTimer;

    // the set time has already passed today
        if(setTime < nowTime)
        {
            // Adding a day through Calendar keeps the time of day and rolls month and year over as
            // needed.
            setcalendar.add(Calendar.DAY_OF_MONTH, 1); //run the next day, time set already
            updateTimer = setcalendar.getTimeInMillis() - nowTime;
            Log.i("DextrApplication", "getDelay: " + updateTimer + " App installed after set time");
        }
        else
        {
            // the set time is still ahead today
            updateTimer = currentInstallTime;
            Log.i("DextrApplication", "getDelay: " + updateTimer + "For upcoming run, app installed before set time");

        }

        return updateTimer;
    }

    /**
     * Fetches remote config, reusing cached values younger than 79,200 seconds (22 hours) unless
     * developer mode is on, in which case every call goes to the server. Fetched values take
     * effect only when activateFetched runs in the success callback; a failure logs the exception
     * and keeps the values already active.
     */
    private void fetchRemoteConfig()
    {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        long cacheTimeframe = 79200;

        if(remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled())
        {
            cacheTimeframe = 0;
        }

        remoteConfig.fetch(cacheTimeframe)
                    .addOnCompleteListener(new OnCompleteListener<Void>()
                        {
                            @Override
                            public void onComplete(Task<Void> task)
                            {
                                if(task.isSuccessful())
                                {
                                    remoteConfig.activateFetched();
                                    Log.i("DextrApplication", "Fire Base Remote Config Fetch Successful");
                                }
                                else
                                {
                                    Log.e("DextrApplication", "Fire Base Remote Config Fetch Failure", task.getException());
                                }
                            }
                        }
                    );
    }

    /**
     * Billing callbacks from PurchaseChecker.InAppListener that this class leaves empty; only the
     * lookup result below is acted on.
     */
    @Override
    public void onBillingResponse(int responseCode)
    {

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases)
    {

    }

    public void setTrialOver(boolean isTrialOver)
    {
        this.trialOver = isTrialOver;
    }

    /**
     * Posts the trial check whether or not the lookup succeeded; lookupOk is not consulted.
     */
    @Override
    public void onPurchaseLookupFinished(boolean lookupOk)
    {
        scheduleTrialCheck();
    }

    public boolean isTrialOver()
    {
        return trialOver;
    }

    @Override
    public void onBillingSetupFinished()
    {

    }

    /**
     * Prepares global resources such as the daily timer, analytics and remote config.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Runs on the Timer's own thread, not the main thread; the work it schedules goes through
        // handler, which is assigned below before the timer is started.
        TimerTask daysTask = new TimerTask()
        {
            @Override
            public void run()
            {
                Log.i("DextrApplication", "Logging GA Efficiency Stats from Timer");
                EfficiencyStats effStats = new EfficiencyStats(getApplicationContext());
                effStats.logEfficiencyEvents();
                AdManager.getInstance().initAdSource(DextrApplication.this);
                scheduleTrialCheck();
                scheduleMessagingSubscribe();
                scheduleGreetingReset();
            }
        };
        analytics = FirebaseAnalytics.getInstance(this);
        TrackerManager.getTracker(TrackerManager.TrackerType.APP_TRACKER, this);
        // Must exist before scheduleMessagingSubscribe below and before the timer starts, because
        // both post through it.
        handler = new Handler();
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode off keeps the 22-hour cache window in fetchRemoteConfig.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                                .setDeveloperModeEnabled(false)
                                .build();
        remoteConfig.setConfigSettings(configSettings);
        // These XML defaults answer lookups until a fetched config is activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
        scheduleMessagingSubscribe();
        AdManager.getInstance().initAdSource(this);
        Timer checkDay = new Timer();
// Fixed-rate scheduling keeps the runs aligned to 01:00; a late run is followed by catch-up runs
// to keep the average period.
checkDay.scheduleAtFixedRate(daysTask, getDelay(), 86400000); // 86,400,000 is a day in milliseconds!
        // The checker receives this object both as context and as its InAppListener; the instance
        // is not kept here, and results come back through the listener callbacks.
        new PurchaseChecker(this, this);
        initTwitter();
    }
}
