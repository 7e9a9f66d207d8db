/*
 * Decides when the keyboard shows ads and tracks an ad-free trial. A trial start time is written
 * to a hidden file under the package's folder on external storage. isTrialOver compares that time,
 * plus a remotely configured number of days, with the clock, and refreshLicense stores the result
 * on DextrApplication. Ad requests post message 0 (a given rule) or 1 (keyword or scheduled rule)
 * to a main-looper Handler; its MessageHandler picks currentAd, checks purchase, trial and remote
 * flags, and runs ConnectivityTask to show a banner or prompt through the DextrIME set by
 * setKeyboard. An ad's duration value tracks its state: 1 chosen, 3 showing, 2 deferred, 4
 * finished.
 */
package com.rensatia.android.dextrlite.ad;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.DextrApplication;
import com.rensatia.android.dextrlite.inapp.PurchaseChecker;
import com.rensatia.android.dextrlite.keyboards.DextrIME;
import com.rensatia.android.dextrlite.server.NetworkUtils;
import com.rensatia.android.dextrlite.settings.DextrPreferenceManager;
import com.rensatia.android.dextrlite.storage.LicenseFile;
import com.rensatia.android.dextrlite.statistics.TextUtil;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AdManager {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static AdManager instance;
    /**
     * Keyboard service supplied by setKeyboard; updateAdLooper, MessageHandler and
     * ConnectivityTask dereference it, so it must be set before any of them runs.
     */
    private DextrIME ime;
    /**
     * Main-looper handler; volatile so the null written by stopAdLooper is seen by other threads,
     * and every request method recreates it when null.
     */
    private volatile Handler handler;
    private AdSchedule adSource;
    /**
     * currentAd is the rule the handler is working on; deferredAd holds a rule from requestAd
     * until message 0 makes it current.
     */
    private AdRule currentAd, deferredAd;
    /**
     * Flipped on every keyword match in matchKeywords.
     */
    private boolean alternate;
    /**
     * Whole days left in the trial, written only by isTrialOver while the trial is running; zero
     * until then.
     */
    private int remainingDays;
    /**
     * Day of year the schedule was last loaded, compared in initAdSource.
     */
    private int adSourceDay;

    private AdManager() {

    }

    /**
     * synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    /**
     * Waits delay milliseconds on a new thread, then on the main thread sets the view's keywords
     * and loads an ad.
     */
    public static void loadAdWithKeywords(final Context context, final int delay, final MoPubView adView, final ArrayList<String> keywords) {
        Thread ad = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeping here keeps the main thread free; the view work is posted to the
                    // main looper afterwards.
                    Thread.sleep(delay);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("AdManager", "Keyword List: " + keywords);
                            if (keywords != null) {
                                StringBuilder joined = new StringBuilder();
                                for (String word : keywords) {
                                    if (joined.length() > 0)
                                        joined.append(",");
                                    // Each keyword becomes a lowercase "query:" term, comma
                                    // separated; for example ["Pizza", "Cab"] yields
                                    // "query:pizza,query:cab". With a null list no keywords are
                                    // set, but the ad still loads.
                                    joined.append("query:").append(word.toLowerCase(Locale.getDefault()));
                                    Log.i("AdManager", "Adding Keyword: " + word.toLowerCase(Locale.getDefault()));
                                }
                                adView.setKeywords(joined.toString());
                            }

                            Log.i("AdManager", "Loading Ad from Network...");
                            adView.loadAd();
                        }
                    });
                } catch (InterruptedException e) {
                    // If interrupted during the sleep, nothing is posted and no ad loads.
                    Log.e("AdManager", "Exception occurred while loading Ad", e);
                }
            }
        });

        ad.start();
    }

    /**
     * Returns whether the trial is over. An existing file without force is checked through
     * isTrialOver; otherwise timeInMillis is written as the new start and the trial counts as
     * running. Any exception leaves the result true.
     */
    private boolean provisionLicense(Context context, long timeInMillis, boolean force) {
        boolean expired = true;

        try {
            String pkg = context.getPackageName();
            Date initDate = new Date(timeInMillis);
            Calendar devTime = Calendar.getInstance();
            devTime.setTime(initDate);

            File devDir = Environment.getExternalStorageDirectory();
            // The license lives at the package-named folder's ".dat" file; isTrialOver builds the
            // same path, so both must change together.
            File dir = new File(devDir.getAbsolutePath() + "/" + pkg);
            File file = new File(dir, ".dat");

            if (!dir.exists())
                dir.mkdirs();

            if (file.exists() && !force) {
                Log.i("AdManager", "Ad License file already exists.");
                expired = isTrialOver(context);
            } else {
                LicenseFile.write(context, file, String.valueOf(timeInMillis));
                Log.i("AdManager", "Ad License file provisioned.");
                expired = false;
            }
        } catch (Exception e) {
            Log.e("AdManager", "Exception occurred while provisioning ad license", e);
        }

        return expired;
    }

    // this function controls the hours in which the ads are going to be shown
    private boolean isAdHours() {
        // Example: 5:54 gives false, 5:55 and 23:59 give true, and 0:30 gives false because no
        // hour below 5 qualifies.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);

        return ((hour == 5 && minute >= 55) || (hour >= 6 && hour <= 23)); // from 5:55 AM to 11:59 PM
    }

    /**
     * The rules are loaded once a day, since each load adds the day's rules again.
     */
    public void initAdSource(Context context) {
        // A changed day of year forces a reload, so a rollover from day 365 to day 1 also reloads;
        // a null schedule loads regardless of adSourceDay.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (adSource == null || adSourceDay != today) {
            adSource = new AdSchedule();
            adSource.loadDefaultAds(context);
            adSourceDay = today;
        }
    }

    /**
     * An ad that is chosen or showing is first marked deferred; the given rule is then stored, and
     * message 0 makes it current with duration 1 when the handler runs.
     */
    public void requestAd(AdRule adRule) {
        if (hasActiveAd())
            deferAd();

        deferredAd = adRule;
        if (handler == null)
            handler = new Handler(Looper.getMainLooper(), new MessageHandler());

        handler.sendEmptyMessage(0);
    }

    public void setKeyboard(DextrIME dextrIMEService) {
        this.ime = dextrIMEService;
    }

    /**
     * Marks the current ad finished (4). A rank-1 ad clears the pending deferred rule; any other
     * rank is removed from the schedule, with the click passed along. currentAd must not be null
     * here.
     */
    public void onAdFinished(boolean adClicked) {
        currentAd.setDuration(4);

        if (currentAd.getRank() == 1)
            deferredAd = null;
        else
            adSource.unscheduleAd(currentAd, adClicked);

        Log.i("AdManager", "Current Ad finished " + currentAd);
    }

    public AdRule getCurrentAd() {
        return currentAd;
    }

    /**
     * Starts the trial at the package's first install time without overwriting an existing file.
     * Returns false if the package lookup fails.
     */
    public boolean ensureLicense(Context context) {
        boolean adTrialOver = false;

        PackageManager pm = context.getPackageManager();
        String pkg = context.getPackageName();
        long timeInMillis = 0;

        try {
            PackageInfo pkgInfo = pm.getPackageInfo(pkg, 0);
            timeInMillis = pkgInfo.firstInstallTime;
            adTrialOver = provisionLicense(context, timeInMillis, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return adTrialOver;
    }

    /**
     * Chosen (1) or showing (3) counts as active; deferred (2), finished (4) or no ad do not.
     */
    public boolean hasActiveAd() {
        return (currentAd != null) && ((1 == currentAd.getDuration()) || (3 == currentAd.getDuration()));
    }

    /**
     * Overwrites the license with the current time, so a full trial starts now. It then rereads
     * the file and stores the result on the application object; provisionLicense's own return
     * value is ignored.
     */
    public boolean refreshLicense(Context context) {
        provisionLicense(context, System.currentTimeMillis(), true);
        DextrApplication dextrApp = (DextrApplication) context.getApplicationContext();
        boolean expired = isTrialOver(context);
        dextrApp.setTrialOver(expired);

        return expired;
    }

    /**
     * A share rewards the user with a new trial.
     */
    public void onViralShared(Context context) {
        refreshLicense(context);
    }

    /**
     * Requires a non-null currentAd; marking it 2 lets the keyword flow replace it with the
     * schedule's next ad.
     */
    public void deferAd() {
        currentAd.setDuration(2);
        Log.i("AdManager", "Current Ad Deferred " + currentAd);
    }

    /**
     * Returns true when storage read permission is missing, when the file is absent, empty or
     * unparsable, or when the remote trial days have elapsed since the stored time. A stored time
     * in the future counts as still in trial, without updating remainingDays.
     */
    public boolean isTrialOver(Context context) {
        boolean adTrialOver = false;

        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.e("AdManager", "Read External Storage Permission Declined, Ad Trial Period Over");
                return true;
            }

            PackageManager pm = context.getPackageManager();
            String pkg = context.getPackageName();
            PackageInfo pkgInfo = pm.getPackageInfo(pkg, 0);
            long timeInMillis = pkgInfo.firstInstallTime;
            Date initDate = new Date(timeInMillis);
            Calendar devTime = Calendar.getInstance();
            devTime.setTime(initDate);

            File devDir = Environment.getExternalStorageDirectory();
            File dir = new File(devDir.getAbsolutePath() + "/" + pkg);
            File file = new File(dir, ".dat");

            if(!file.exists()) {
                Log.e("AdManager", "Ad License file not found, Ad Trial Period Over");
                return true;
            }

            Log.i("AdManager", "Checking the Ad License file");

            String dateStr = LicenseFile.read(context, file);

            if(dateStr == null || dateStr.length() <= 0) {
                Log.e("AdManager", "Ad License file empty, Ad Trial Period Over");
                return true;
            }

            // A non-numeric file throws NumberFormatException, caught below as trial over.
            Long val = Long.parseLong(dateStr);
            Date licensedDate = new Date(val);
            Date currentDate = new Date();

            if (currentDate.before(licensedDate))
                return adTrialOver;

            long oneDaysInMs = 24 * 60 * 60 * 1000;
            // The remote value is in days; for example, 7 gives 604,800,000 ms. A value of 0 ends
            // the trial as soon as the stored time has passed.
            long trialPeriodInMs = FirebaseRemoteConfig.getInstance().getLong("ads_trial_period") * oneDaysInMs;

            if (currentDate.getTime() > val + trialPeriodInMs) {
                adTrialOver = true;
                Log.i("AdManager", "Ad Trial completed successfully");
            } else {
                adTrialOver = false;

                try {
                    // Example: a 7-day trial started 2.5 days ago leaves 4.5, which Math.round
                    // turns into 5 remaining days.
                    double remainingPeriod = (float)(val + trialPeriodInMs - currentDate.getTime()) / (1000 * 60 * 60 * 24);
                    Log.d("AdManager", "remainingPeriod : " + remainingPeriod);
                    remainingDays = (int)Math.round(remainingPeriod);
                    Log.i("AdManager", "Ad Trial in progress");
                } catch (Exception e) {
                    Log.e("AdManager", "Exception occurred while checking ad license, Ad Trial Period Over", e);
                }
            }
        } catch (Exception e) {
            adTrialOver = true;
            Log.e("AdManager", "Exception occurred while checking ad license, Ad Trial Period Over", e);
        }

        return adTrialOver;
    }

    /**
     * Posts no message. During ad hours, with the suggestion bar "On", it only ensures a handler
     * exists; outside those hours the handler is dropped so the next request builds a fresh one.
     */
    public void updateAdLooper() {
        if(!new DextrPreferenceManager(ime).getStringPref("key_pref_suggestion_bar").equals("On")) {
            Log.e("AdManager", "suggestion bar is off, so no ads will be shown!");
        } else {
            if (isAdHours()) {
                Log.i("AdManager", "Valid Timing AdLooper Starting...");
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper(), new MessageHandler());
                }

            } else {
                Log.i("AdManager", "Invalid Timing AdLooper Stopping...");
                stopAdLooper();
            }
        }
    }

    public void stopAdLooper() {
        // Drops the reference only; messages already queued on the old handler still run, and the
        // next request creates a new handler.
        handler = null;
    }

    /**
     * A current ad with rank 1 or more that is chosen or showing is deferred first; message 1 then
     * runs keyword matching and the schedule.
     */
    public void requestKeywordAd() {
        if ((currentAd != null) && (currentAd.getRank() >= 1) && hasActiveAd())
            deferAd();

        if (handler == null)
            handler = new Handler(Looper.getMainLooper(), new MessageHandler());

        handler.sendEmptyMessage(1);
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    private class MessageHandler implements Handler.Callback {
        /**
         * Only the first suggested keyword, lowercased, is tested against each comma-separated
         * entry of the keywords array. The prompt at the same index in the prompts array becomes
         * the ad message, so both arrays must stay aligned. Example: entry "cab , taxi" splits
         * into ["cab", "taxi"] and matches the suggestion "Taxi". A match replaces currentAd with
         * a new rule at duration 1.
         */
        private synchronized boolean matchKeywords(int keywordsArrayId, int promptsArrayId, int fragmentId) {
            ArrayList<String> suggestedKeywords = ime.getKeywordList();

            if ((suggestedKeywords != null) && (suggestedKeywords.size() > 0)) {
                String[] deliverableKeywords = ime.getResources().getStringArray(keywordsArrayId);
                for(int i = 0; i < deliverableKeywords.length; i++) {
                    List<String> keywords = Arrays.asList(deliverableKeywords[i].split("\\s*,\\s*"));
                    String suggestedKeyword = suggestedKeywords.get(0).toLowerCase(Locale.getDefault());

                    if (keywords.contains(suggestedKeyword)) {
                        AdRule adRule = new AdRule();
                        adRule.setDuration(1);
                        adRule.setKeyword(suggestedKeyword);
                        adRule.setCount(1);

                        if ("production".equals("development")) {// alternates between the banner ad and the prompt
                            if (alternate) {
                                adRule.setType(1);
                                adRule.setClickAction(fragmentId);
                            } else {
                                adRule.setType(2);
                            }
                        } else {
                            adRule.setType(1);
                            adRule.setClickAction(fragmentId);
                        }

                        adRule.setMessage(ime.getResources().getStringArray(promptsArrayId)[i]);
                        currentAd = adRule;

                        alternate = !alternate;

                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Ignores the message when the suggestion bar is off, the keyboard is unlicensed, or a
         * trial view is visible. Message 0 promotes deferredAd; message 1 tries keyword rules,
         * then the schedule. Either way, a current ad at duration 1 is then shown or deferred.
         */
        @Override
        public boolean handleMessage(Message message) {
            int msg = message.what;

            if (!new DextrPreferenceManager(ime).getStringPref("key_pref_suggestion_bar").equals("On")) {
                Log.e("AdManager", "suggestion bar is off, so no ads will be shown!");
            } else {
                if (ime.isLicensed() && !ime.isTrialVisible()) {
                    if (msg == 0) {
                        // Immediate Ad request
                        if (deferredAd != null) {
                            currentAd = deferredAd;
                            currentAd.setDuration(1);
                        }
                    } else if (1 == msg) {
                        // Keyword Ad request
                        boolean matched = matchKeywords(R.array.uber_on_demand_keywords, R.array.uber_on_demand_prompts, 13);

                        if ("production".equals("development")) {
                            if (!matched)
                                matched = matchKeywords(R.array.starbucks_on_demand_keywords, R.array.starbucks_on_demand_prompts, 14);

                            if (!matched)
                                matched = matchKeywords(R.array.hungry_on_demand_keywords, R.array.hungry_on_demand_prompts, 4);

                            if (!matched)
                                matched = matchKeywords(R.array.burger_on_demand_keywords, R.array.burger_on_demand_prompts, 4);

                            if (!matched)
                                matched = matchKeywords(R.array.pizza_on_demand_keywords, R.array.pizza_on_demand_prompts, 4);
                        }

                        if (!matched) {
                            // No keywords for on-demand matched, so continue with the regular ad flow
                            if ((currentAd == null) || (currentAd.getDuration() == 2) || (currentAd.getDuration() == 4)) {
                                AdRule adRule = adSource.nextAd(currentAd);
                                if (adRule != null)
                                    currentAd = adRule;
                            }
                        }
                    }

                    if ((currentAd != null) && (currentAd.getDuration() == 1)) {
                        int adType = currentAd.getType();

                        if ((2 == adType) || (13 == adType) || (1 == adType)) {
                            // After the flip below, the flag is true only when no purchase is
                            // reported, so a purchase leads to deferAd instead of an ad.
                            boolean inAppPurchased = PurchaseChecker.isPurchased(ime);

                            if (!inAppPurchased) {
                                inAppPurchased = true;
                            } else {
                                inAppPurchased = false;
                            }

                            // Trial state comes from the value refreshLicense last stored on the
                            // application, not from a fresh file read.
                            boolean trialOver = ((DextrApplication) ime.getApplicationContext()).isTrialOver();

                            if (2 == adType) {
                                boolean isBannerKeywordAdEnabled = FirebaseRemoteConfig.getInstance().getBoolean("enable_banner_ad");

                                if (inAppPurchased && trialOver && isBannerKeywordAdEnabled) {
                                    // Setting 3 before the asynchronous check makes hasActiveAd
                                    // true, and later messages skip this ad because it is no
                                    // longer at duration 1.
                                    currentAd.setDuration(3);
                                    new ConnectivityTask(ime.getBaseContext(), adType).execute();
                                } else {
                                    deferAd();
                                }
                            } else {
                                boolean isInterstitialAdEnabled = FirebaseRemoteConfig.getInstance().getBoolean("enable_interstitial_ad");

                                if (inAppPurchased && trialOver && isInterstitialAdEnabled) {
                                    currentAd.setDuration(3);
                                    new ConnectivityTask(ime.getBaseContext(), adType).execute();
                                } else {
                                    deferAd();
                                }
                            }
                        } else {
                            // Types other than 1, 2 and 13 skip the purchase, trial and network
                            // checks and go straight to the prompt.
                            currentAd.setDuration(3);
                            ime.showAdPrompt(currentAd);
                        }
                    }
                }
            }

            return true;
        }
    }

    /**
     * Checks reachability and Wi-Fi on a background thread, then acts on the main thread according
     * to the result and adType.
     */
    public class ConnectivityTask extends AsyncTask <Object, Object, Integer> {

        private final Context context;
        private final int adType;

        public ConnectivityTask(Context context, int adType) {
            this.adType = adType;
            this.context = context;
        }

        /**
         * Reachability is tested before Wi-Fi, so an unreachable Wi-Fi network still yields -1.
         */
        @Override
        protected Integer doInBackground(Object... params) {
            int code;

            // Code 1 for mobile data, 0 for Wi-Fi and -1 when the internet is not reachable.
            if (!NetworkUtils.isGoogleReachable())
                code = -1;
            else if (!NetworkUtils.isWifiConnected(context))
                code = 1;
            else
                code = 0;
            
            return code;
        }

        /**
         * On mobile data the keyword list is shown for every ad type, while keyword prompts appear
         * only on Wi-Fi; an unreachable network defers the current ad.
         */
        @Override
        protected void onPostExecute(Integer result) {

            switch (result) {
                case 1:
                    Log.i("AdManager", "Mobile Network Connected to Internet");
                    Log.i("AdManager", "Showing Banner Ad");
                    ime.showKeywordList();
                    break;

                case 0:
                    Log.i("AdManager", "Wifi Network Connected to Internet");

                    if (2 == adType) {
                        Log.i("AdManager", "Showing Banner Ad");
                        ime.showKeywordList();
                    } else if ((1 == adType) || (13 == adType)) {
                        // Show prompt
                        Log.i("AdManager", "Showing Keyword Prompt");
                        AdRule adRule = getCurrentAd();

                        if (adRule != null) {
                            String message = adRule.getMessage();
                            String[] promptsArray = ime.getBaseContext().getResources().getStringArray(R.array.keyword_prompts);
                            // A random prompt template receives the formatted keyword through
                            // String.format. The rule's keyword wins over the first suggestion,
                            // and a rule message set by matchKeywords replaces the template text
                            // entirely.
                            String prompt = promptsArray[new Random().nextInt(promptsArray.length)];
                            ArrayList<String> keywordList = ime.getKeywordList();
                            String kw = adRule.getKeyword();

                            if ((keywordList.size() > 0) || (kw != null)) {
                                String bold = String.format(prompt, TextUtil.formatKeyword((kw == null) ? keywordList.get(0) : kw));
                                String msg = (message != null) ? message : bold;
                                ime.showKeywordPrompt(msg, false);
                            } else {
                                Log.i("AdManager", "Not Showing Keyword Prompt as no keyword is selected");
                                // With neither a rule keyword nor any suggestions, the ad is
                                // deferred so the schedule can move on.
                                deferAd();
                            }
                        }
                    }
                    break;

                default:
                    deferAd();
                    Log.i("AdManager", "Not Connected to Internet, No Ad will be displayed");
                    break;
            }
        }
    }
}
