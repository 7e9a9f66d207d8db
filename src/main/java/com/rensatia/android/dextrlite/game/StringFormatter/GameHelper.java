/*
 * Static helpers for the game screens: snapshot a view into a bitmap and save it as a PNG in
 * app-private storage, parse HTML text into styled Spanned text, and map a game level and tier
 * name to leaderboard and achievement id strings held in resources. The leaderboard and tiered
 * achievement lookups share one pattern: level 1, 2 or 3 picks a group of resource strings, and
 * any other level yields an empty string rather than an id. The keyboard checks ask the platform
 * whether the app's input method is enabled and whether it is the current default. The tutorial
 * check reads one counter from default shared preferences, and no state is kept between calls.
 */
package com.rensatia.android.dextrlite.game.StringFormatter;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.keyboards.DextrIME;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class GameHelper {
    private static final String TAG = GameHelper.class.getSimpleName();

    /**
     * Allocates a fresh width-by-height bitmap and has the view draw itself onto it, so the size
     * comes from the caller, not the view: a view larger than the bitmap is clipped at the right
     * and bottom edges. RGB_565 stores 16 bits per pixel with no alpha channel, so transparent
     * areas of the view do not stay transparent in the result.
     */
    public static Bitmap captureView(View view, final int width, final int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width,
                height, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }


    /**
     * Converts the input to a plain string first, so spans already on it are dropped and only HTML
     * tags in the text produce styling; for example "<b>Hi</b>" yields "Hi" with a bold span.
     * HTMLFontTextView routes every setText through here.
     */
    public static Spanned toSpanned(final CharSequence sequence){
        String html = sequence.toString();
        Spanned spanned;
        // The flags overload only exists from Android N; FROM_HTML_MODE_LEGACY keeps the older
        // parser's behaviour, so both branches give the same result on every version.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }else{
            spanned = Html.fromHtml(html);
        }
        return spanned;
    }

    /**
     * Same HTML parsing as toSpanned, but takes a String directly and skips the toString step.
     */
    public static Spanned toSpannedString(final String string){
        Spanned spanned;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            spanned = Html.fromHtml(string, Html.FROM_HTML_MODE_LEGACY);
        }else{
            spanned = Html.fromHtml(string);
        }
        return spanned;
    }


    /**
     * Writes the bitmap as a PNG into the app's private files directory, named by the current time
     * in milliseconds, so a clock value of 1234 gives 1234.png. Returns the file on success; any
     * exception during open, compress, flush or close is printed and null is returned, so callers
     * must check for null.
     */
    public static File saveBitmap(Context context, final Bitmap bitmap){
        String fileName = System.currentTimeMillis() + ".png";
        File file = new File(context.getFilesDir(), fileName);
        try{
            OutputStream outputStream = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            return file;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps level 1, 2 or 3 to the speed leaderboard id held in string resources; any other level,
     * such as 0 or 4, matches no case and returns the empty string, which callers should treat as
     * no leaderboard.
     */
    public static String getSpeedLeaderboardId(final int level, final Context context){
        String leaderboardId = "";
        switch (level){
            case 1:
                leaderboardId = context.getString(R.string.leaderboard_easy_speed);
                break;
            case 2:
                leaderboardId = context.getString(R.string.leaderboard_random_speed);
                break;
            case 3:
                leaderboardId = context.getString(R.string.leaderboard_worldcship_speed);
                break;
        }
        return leaderboardId;
    }

    /**
     * Same level-to-resource mapping as getSpeedLeaderboardId, for the score leaderboards; levels
     * outside 1 to 3 give the empty string.
     */
    public static String getScoreLeaderboardId(final int level, final Context context){
        String leaderboardId = "";
        switch (level){
            case 1:
                leaderboardId = context.getString(R.string.leaderboard_easy_score);
                break;
            case 2:
                leaderboardId = context.getString(R.string.leaderboard_random_score);
                break;
            case 3:
                leaderboardId = context.getString(R.string.leaderboard_worldcship_score);
                break;
        }
        return leaderboardId;
    }

    /**
     * Same level-to-resource mapping as getSpeedLeaderboardId, for the time leaderboards; levels
     * outside 1 to 3 give the empty string.
     */
    public static String getTimeLeaderboardId(final int level, final Context context){
        String leaderboardId = "";
        switch (level){
            case 1:
                leaderboardId = context.getString(R.string.leaderboard_easy_time);
                break;
            case 2:
                leaderboardId = context.getString(R.string.leaderboard_random_time);
                break;
            case 3:
                leaderboardId = context.getString(R.string.leaderboard_worldcship_time);
                break;
        }
        return leaderboardId;
    }


    /**
     * Picks the accuracy achievement id first by level, then by tier name. Only the exact,
     * case-sensitive names Platinum, Gold and Silver match; every other name, including "gold" or
     * an empty string, reaches the default and returns the bronze id, so any unrecognized tier
     * maps to bronze. A level outside 1 to 3 skips the inner switch and returns the empty string
     * even for a valid tier. achievementName must not be null for levels 1 to 3, because a switch
     * on a null String throws NullPointerException.
     */
    public static String getAccuracyAchievement(final String achievementName, final int level, final Context context){
        String achievementId = "";
        switch (level) {
            case 1:
                switch (achievementName) {
                    case "Platinum":
                        achievementId = context.getString(R.string.achievement_easy_accuracy_platinum);
                        break;
                    case "Gold":
                        achievementId = context.getString(R.string.achievement_easy_accuracy_gold);
                        break;
                    case "Silver":
                        achievementId = context.getString(R.string.achievement_easy_accuracy_silver);
                        break;
                    default:
                        achievementId = context.getString(R.string.achievement_easy_accuracy_bronze);
                        break;
                }
                break;
            case 2:
                switch (achievementName){
                    case "Platinum":
                        achievementId = context.getString(R.string.achievement_random_accuracy_platinum);
                        break;
                    case "Gold":
                        achievementId = context.getString(R.string.achievement_random_accuracy_gold);
                        break;
                    case "Silver":
                        achievementId = context.getString(R.string.achievement_random_accuracy_silver);
                        break;
                    default:
                        achievementId = context.getString(R.string.achievement_random_accuracy_bronze);
                        break;
                }
                break;
            case 3:
                switch(achievementName){
                    case "Platinum":
                        achievementId = context.getString(R.string.achievement_worldcship_accuracy_platinum);
                        break;
                    case "Gold":
                        achievementId = context.getString(R.string.achievement_worldcship_accuracy_gold);
                        break;
                    case "Silver":
                        achievementId = context.getString(R.string.achievement_worldcship_accuracy_silver);
                        break;
                    default:
                        achievementId = context.getString(R.string.achievement_worldcship_accuracy_bronze);
                        break;
                }
                break;
        }
        return achievementId;
    }

    /**
     * Same two-step lookup as getAccuracyAchievement, for speed achievements: exact-case tier
     * names, bronze for any other name, empty string for levels other than 1 to 3.
     */
    public static String getSpeedAchievement(final String achievementName, final int level, final Context context){
        String achievementId = "";
        switch (level) {
            case 1:
                switch (achievementName) {
                    case "Platinum":
                        achievementId = context.getString(R.string.achievement_easy_speed_platinum);
                        break;
                    case "Gold":
                        achievementId = context.getString(R.string.achievement_easy_speed_gold);
                        break;
                    case "Silver":
                        achievementId = context.getString(R.string.achievement_easy_speed_silver);
                        break;
                    default:
                        achievementId = context.getString(R.string.achievement_easy_speed_bronze);
                        break;
                }
                break;
            case 2:
                switch (achievementName){
                    case "Platinum":
                        achievementId = context.getString(R.string.achievement_random_speed_platinum);
                        break;
                    case "Gold":
                        achievementId = context.getString(R.string.achievement_random_speed_gold);
                        break;
                    case "Silver":
                        achievementId = context.getString(R.string.achievement_random_speed_silver);
                        break;
                    default:
                        achievementId = context.getString(R.string.achievement_random_speed_bronze);
                        break;
                }
                break;
            case 3:
                switch(achievementName){
                    case "Platinum":
                        achievementId = context.getString(R.string.achievement_worldcship_speed_platinum);
                        break;
                    case "Gold":
                        achievementId = context.getString(R.string.achievement_worldcship_speed_gold);
                        break;
                    case "Silver":
                        achievementId = context.getString(R.string.achievement_worldcship_speed_silver);
                        break;
                    default:
                        achievementId = context.getString(R.string.achievement_worldcship_speed_bronze);
                        break;
                }
                break;
        }
        return achievementId;
    }

    /**
     * Same two-step lookup as getAccuracyAchievement, for tenacity achievements: exact-case tier
     * names, bronze for any other name, empty string for levels other than 1 to 3.
     */
    public static String getTenacityAchievement(final String achievementName, final int level, final Context context){
        String achievementId = "";
        switch (level) {
            case 1:
                switch (achievementName) {
                    case "Platinum":
                        achievementId = context.getString(R.string.achievement_easy_tenacity_platinum);
                        break;
                    case "Gold":
                        achievementId = context.getString(R.string.achievement_easy_tenacity_gold);
                        break;
                    case "Silver":
                        achievementId = context.getString(R.string.achievement_easy_tenacity_silver);
                        break;
                    default:
                        achievementId = context.getString(R.string.achievement_easy_tenacity_bronze);
                        break;
                }
                break;
            case 2:
                switch (achievementName){
                    case "Platinum":
                        achievementId = context.getString(R.string.achievement_random_tenacity_platinum);
                        break;
                    case "Gold":
                        achievementId = context.getString(R.string.achievement_random_tenacity_gold);
                        break;
                    case "Silver":
                        achievementId = context.getString(R.string.achievement_random_tenacity_silver);
                        break;
                    default:
                        achievementId = context.getString(R.string.achievement_random_tenacity_bronze);
                        break;
                }
                break;
            case 3:
                switch(achievementName){
                    case "Platinum":
                        achievementId = context.getString(R.string.achievement_worldcship_tenacity_platinum);
                        break;
                    case "Gold":
                        achievementId = context.getString(R.string.achievement_worldcship_tenacity_gold);
                        break;
                    case "Silver":
                        achievementId = context.getString(R.string.achievement_worldcship_tenacity_silver);
                        break;
                    default:
                        achievementId = context.getString(R.string.achievement_worldcship_tenacity_bronze);
                        break;
                }
                break;
        }
        return achievementId;
    }

    /**
     * Same two-step lookup as getAccuracyAchievement, for time achievements: exact-case tier
     * names, bronze for any other name, empty string for levels other than 1 to 3.
     */
    public static String getTimeAchievement(final String achievementName, final int level, final Context context){
        String achievementId = "";
        switch (level) {
            case 1:
                switch (achievementName) {
                    case "Platinum":
                        achievementId = context.getString(R.string.achievement_easy_time_platinum);
                        break;
                    case "Gold":
                        achievementId = context.getString(R.string.achievement_easy_time_gold);
                        break;
                    case "Silver":
                        achievementId = context.getString(R.string.achievement_easy_time_silver);
                        break;
                    default:
                        achievementId = context.getString(R.string.achievement_easy_time_bronze);
                        break;
                }
                break;
            case 2:
                switch (achievementName){
                    case "Platinum":
                        achievementId = context.getString(R.string.achievement_random_time_platinum);
                        break;
                    case "Gold":
                        achievementId = context.getString(R.string.achievement_random_time_gold);
                        break;
                    case "Silver":
                        achievementId = context.getString(R.string.achievement_random_time_silver);
                        break;
                    default:
                        achievementId = context.getString(R.string.achievement_random_time_bronze);
                        break;
                }
                break;
            case 3:
                switch(achievementName){
                    case "Platinum":
                        achievementId = context.getString(R.string.achievement_worldcship_time_platinum);
                        break;
                    case "Gold":
                        achievementId = context.getString(R.string.achievement_worldcship_time_gold);
                        break;
                    case "Silver":
                        achievementId = context.getString(R.string.achievement_worldcship_time_silver);
                        break;
                    default:
                        achievementId = context.getString(R.string.achievement_worldcship_time_bronze);
                        break;
                }
                break;
        }
        return achievementId;
    }

    /**
     * Matches the name against five fixed titles ignoring case, so "comeback kid" and "COMEBACK
     * KID" both resolve. Calling equalsIgnoreCase on the literal means a null name matches nothing
     * instead of throwing; unknown names return the empty string. Unlike the tiered lookups there
     * is no level and no fallback id.
     */
    public static String getSpecialAchievement(final String achievementName, final Context context){
        String achievementId = "";
        if("Welcoming Party".equalsIgnoreCase(achievementName)){
            achievementId = context.getString(R.string.achievement_welcoming_party);
        }else if("Comeback Kid".equalsIgnoreCase(achievementName)){
            achievementId = context.getString(R.string.achievement_comeback_kid);
        }else if("Many Happy Returns".equalsIgnoreCase(achievementName)){
            achievementId = context.getString(R.string.achievement_many_happy_return);
        }else if("Heart of Gold".equalsIgnoreCase(achievementName)){
            achievementId = context.getString(R.string.achievement_heart_of_gold);
        }else if("Star of Allegiance".equalsIgnoreCase(achievementName)){
            achievementId = context.getString(R.string.achievement_star_of_allegiance);
        }
        return achievementId;
    }

    /**
     * Compares against a fixed package/class id, ignoring case. It finds DextrIME only under the
     * com.rensatia.android.dextr package, while isDefaultInputMethod builds the name from
     * context.
     */
    public static boolean isInputMethodEnabled(final Context context){
        final InputMethodManager manager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = manager.getEnabledInputMethodList();
        boolean isEnabled = false;
        // Stops at the first matching id; an empty list leaves the result false.
        for (int i = 0; i < list.size(); i++) {
            InputMethodInfo info = list.get(i);
            if (info.getId().equalsIgnoreCase("com.rensatia.android.dextr/com.rensatia.android.dextrlite.keyboards.DextrIME")) {
                isEnabled = true;
                break;
            }
        }
        return isEnabled;
    }

    /**
     * Reads the system's current default keyboard from secure settings and compares it with the
     * component of this app's DextrIME, built from the running package.
     */
    public static boolean isDefaultInputMethod(final Context context){
        String defaultMethodId = Settings.Secure.getString(
                context.getContentResolver(),Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a flattened package/class name; it is unset on a fresh device. An unset
        // value, or one with no slash, gives null, which never equals the component below.
        ComponentName defaultComponent = defaultMethodId == null ? null : ComponentName.unflattenFromString(defaultMethodId);
        ComponentName dextrComponent = new ComponentName(context, DextrIME.class);
        // Calling equals on the non-null component lets a null parse result compare as false
        // instead of throwing.
        return dextrComponent.equals(defaultComponent);
    }

    /**
     * True only when the stored step counter is exactly 3; a missing key reads as 0, and any other
     * value, including one above 3, counts as not passed.
     */
    public static boolean hasPassedTutorial(final Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt("flag_passed_step", 0) == 3;
    }

}
