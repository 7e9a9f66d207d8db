/*
 * Static helpers that turn a player's results into medal data. The tier-name methods place
 * accuracy, tenacity or speed within a MedalTierSet. Fixed tables give points and requirements by
 * tier and level. Other methods map tiers to icon resource ids or read per-level thresholds
 * through LevelPreferences.getLevelConfig. Tiers pass between these methods as the strings
 * "Platinum", "Gold", "Silver" and "Bronze", and the empty string means no tier. Some methods
 * match these case-insensitively with equalsIgnoreCase; the string-switch methods match exactly.
 * Nothing is stored between calls, so calls need no particular order, but any MedalTierSet passed
 * in must already have the tier object that method reads.
 */
package com.rensatia.android.dextrlite.game.medal;

import android.content.Context;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.preferences.LevelPreferences;
import com.rensatia.android.dextrlite.game.model.AccuracyTiers;
import com.rensatia.android.dextrlite.game.model.MedalTierSet;
import com.rensatia.android.dextrlite.game.model.SpeedTiers;
import com.rensatia.android.dextrlite.game.model.TenacityTiers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MedalUtils {

    /**
     * Uses the device's default locale and time zone, with a 24-hour clock. A fresh
     * SimpleDateFormat per call means no instance is shared, which matters because that class is
     * not thread-safe. In a UTC zone, 0 gives "00:00".
     */
    public static String formatTime(long timeInMillis) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(new Date(timeInMillis));
    }

    /**
     * MMM gives the short month name in the default locale, so in an English locale and a UTC zone
     * 0 gives "Jan 01, 1970".
     */
    public static String formatDate(long timeInMillis) {
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        return format.format(new Date(timeInMillis));
    }

    /**
     * Only the counts 1, 10, 50, 200 and 500 map to a localized title; any other count keeps the
     * initial empty string, so callers can test the result with isEmpty.
     */
    public static String getAchievementTitle(Context context, long ref_number) {
        String title = "";

        if (ref_number == 1) {
            title = context.getString(R.string.welcoming_party_text);
        } else if (ref_number == 10) {
            title = context.getString(R.string.comeback_kid);
        } else if (ref_number == 50) {
            title = context.getString(R.string.many_many_happy_return);
        } else if (ref_number == 200) {
            title = context.getString(R.string.heart_of_gold);
        } else if (ref_number == 500) {
            title = context.getString(R.string.star_of_allegiance);
        }

        return title;
    }

    // Requires enough dots in the text, a score above 80 percent and a trailing dot.
    public static boolean isMilestoneReached(int levelCompletedCount, int completedLevel, String medalTime, int levelScore) {
        // Counts dots by removing them and measuring how much shorter the string becomes: "1.2."
        // has length 4 and "12" has length 2, giving 2. A null medalTime throws
        // NullPointerException here.
        int dotCount = medalTime.length() - medalTime.replace(".", "").length();

        if (dotCount == 0) {
            return false;
        }

        // Only completion counts 1, 2 and 3 can succeed; every other count skips the switch and
        // returns false.
        switch (levelCompletedCount) {
            case 1:
            case 2:
                if (dotCount >= 1) {
                    // Integer division truncates: a score of 9 with completedLevel 11 gives 900 /
                    // 11 = 81, which passes, while 8 with 10 gives exactly 80 and fails the strict
                    // check. A completedLevel of 0 throws ArithmeticException.
                    int currentCompletionPercentage = (levelScore * 100) / completedLevel;
                    // The trailing-dot test is separate from the dot count, so "1.5" passes the
                    // count but returns false here.
                    if (currentCompletionPercentage > 80 && medalTime.endsWith(".")) {
                        return true;
                    }
                }
                break;
            case 3:
                // Count 3 needs two dots, so "1.2." with a high score passes, while "1." fails
                // even with a full score.
                if (dotCount >= 2) {
                    int currentCompletionPercentage = (levelScore * 100) / completedLevel;
                    if (currentCompletionPercentage > 80 && medalTime.endsWith(".")) {
                        return true;
                    }
                }
                break;
        }

        return false;
    }

    /**
     * Compares against fixed English text with equalsIgnoreCase, so a null title, or any wording
     * not listed, including a localized title that differs, yields 0. The three sharing titles are
     * each worth 5.
     */
    public static int getAchievementPoints(String achievement_title) {

        int num;

        if ("Welcoming Party".equalsIgnoreCase(achievement_title)) {
            num = 5;
        } else if ("Comeback Kid".equalsIgnoreCase(achievement_title)) {
            num = 10;
        } else if ("Many Happy Returns".equalsIgnoreCase(achievement_title)) {
            num = 15;
        } else if ("Heart of Gold".equalsIgnoreCase(achievement_title)) {
            num = 20;
        } else if ("Star of Allegiance".equalsIgnoreCase(achievement_title)) {
            num = 25;
        } else if ("Facebook Fanatic".equalsIgnoreCase(achievement_title)
                || "Twitter Tweeter".equalsIgnoreCase(achievement_title)
                || "Sharing is caring".equalsIgnoreCase(achievement_title)) {
            num = 5;
        } else {
            num = 0;
        }

        return num;
    }

    /**
     * Every level branch holds the same table, so only the tier decides the result: Platinum 20,
     * Gold 15, Silver 10, Bronze 5, anything else 0. A null tier throws NullPointerException at
     * the first equalsIgnoreCase call.
     */
    public static int getTierPointsByLevel(String tier, int level) {

        int num = 0;

        String bronze = "Bronze";
        String silver = "Silver";
        String gold = "Gold";
        String platinum = "Platinum";

        // The default label is written first but still catches only levels other than 2 and 3;
        // Java matches the case labels wherever default sits.
        switch (level) {
            default:

                if (tier.equalsIgnoreCase(platinum)) {
                    num = 20;
                } else if (tier.equalsIgnoreCase(gold)) {
                    num = 15;
                } else if (tier.equalsIgnoreCase(silver)) {
                    num = 10;
                } else if (tier.equalsIgnoreCase(bronze)) {
                    num = 5;
                }

                break;
            case 2:

                if (tier.equalsIgnoreCase(platinum)) {
                    num = 20;
                } else if (tier.equalsIgnoreCase(gold)) {
                    num = 15;
                } else if (tier.equalsIgnoreCase(silver)) {
                    num = 10;
                } else if (tier.equalsIgnoreCase(bronze)) {
                    num = 5;
                }
                break;


            case 3:

                if (tier.equalsIgnoreCase(platinum)) {
                    num = 20;
                } else if (tier.equalsIgnoreCase(gold)) {
                    num = 15;
                } else if (tier.equalsIgnoreCase(silver)) {
                    num = 10;
                } else if (tier.equalsIgnoreCase(bronze)) {
                    num = 5;
                }
                break;
        }

        return num;
    }

    /**
     * Each tier step adds 5, and the table shifts up 5 at level 2 and 10 at level 3, so Silver
     * needs 10, 15 and 20 across those levels. An unmatched tier breaks out of the switch and
     * returns 0.
     */
    public static int getTierRequirement(String tier, int level) {
        String bronze = "Bronze";
        String silver = "Silver";
        String gold = "Gold";
        String platinum = "Platinum";

        switch (level) {
            default:
                if (tier.equalsIgnoreCase(platinum)) {
                    return 20;
                } else if (tier.equalsIgnoreCase(gold)) {
                    return 15;
                } else if (tier.equalsIgnoreCase(silver)) {
                    return 10;
                } else if (tier.equalsIgnoreCase(bronze)) {
                    return 5;
                }
                break;
            case 2:
                if (tier.equalsIgnoreCase(platinum)) {
                    return 25;
                } else if (tier.equalsIgnoreCase(gold)) {
                    return 20;
                } else if (tier.equalsIgnoreCase(silver)) {
                    return 15;
                } else if (tier.equalsIgnoreCase(bronze)) {
                    return 10;
                }
                break;
            case 3:
                if (tier.equalsIgnoreCase(platinum)) {
                    return 30;
                } else if (tier.equalsIgnoreCase(gold)) {
                    return 25;
                } else if (tier.equalsIgnoreCase(silver)) {
                    return 20;
                } else if (tier.equalsIgnoreCase(bronze)) {
                    return 15;
                }
                break;
        }


        return 0;
    }

    /**
     * Here the values fall as the level rises, and within a level Bronze has the smallest number:
     * Gold is 1000 at the base level, 750 at level 2 and 500 at level 3. An unmatched tier returns
     * 0.
     */
    public static int getSpeedTierRequirement(String tier, int level) {
        String bronze = "Bronze";
        String silver = "Silver";
        String gold = "Gold";
        String platinum = "Platinum";

        switch (level) {
            default:
                if (tier.equalsIgnoreCase(platinum)) {
                    return 2000;
                } else if (tier.equalsIgnoreCase(gold)) {
                    return 1000;
                } else if (tier.equalsIgnoreCase(silver)) {
                    return 500;
                } else if (tier.equalsIgnoreCase(bronze)) {
                    return 200;
                }
                break;
            case 2:
                if (tier.equalsIgnoreCase(platinum)) {
                    return 1500;
                } else if (tier.equalsIgnoreCase(gold)) {
                    return 750;
                } else if (tier.equalsIgnoreCase(silver)) {
                    return 375;
                } else if (tier.equalsIgnoreCase(bronze)) {
                    return 150;
                }
                break;
            case 3:
                if (tier.equalsIgnoreCase(platinum)) {
                    return 1000;
                } else if (tier.equalsIgnoreCase(gold)) {
                    return 500;
                } else if (tier.equalsIgnoreCase(silver)) {
                    return 250;
                } else if (tier.equalsIgnoreCase(bronze)) {
                    return 100;
                }
                break;
        }

        return 0;
    }

    /**
     * Gives the same value as getTierRequirement for every tier and level.
     */
    public static int getTierRequirementLegacy(String tier, int level) {
        String bronze = "Bronze";
        String silver = "Silver";
        String gold = "Gold";
        String platinum = "Platinum";

        switch (level) {
            default:
                if (tier.equalsIgnoreCase(platinum)) {
                    return 20;
                } else if (tier.equalsIgnoreCase(gold)) {
                    return 15;
                } else if (tier.equalsIgnoreCase(silver)) {
                    return 10;
                } else if (tier.equalsIgnoreCase(bronze)) {
                    return 5;
                }
                break;
            case 2:
                if (tier.equalsIgnoreCase(platinum)) {
                    return 25;
                } else if (tier.equalsIgnoreCase(gold)) {
                    return 20;
                } else if (tier.equalsIgnoreCase(silver)) {
                    return 15;
                } else if (tier.equalsIgnoreCase(bronze)) {
                    return 10;
                }
                break;
            case 3:
                if (tier.equalsIgnoreCase(platinum)) {
                    return 30;
                } else if (tier.equalsIgnoreCase(gold)) {
                    return 25;
                } else if (tier.equalsIgnoreCase(silver)) {
                    return 20;
                } else if (tier.equalsIgnoreCase(bronze)) {
                    return 15;
                }
                break;
        }

        return 0;
    }

    public static int getTierPointValue(String tier_name) {
        int num = 0;

        // An exact, case-sensitive string switch: "gold" or the empty no-tier name falls to
        // default and scores 20, the Platinum value, and a null name throws NullPointerException.
        switch (tier_name) {
            case "Platinum":
            default:
                num = 20;
                break;
            case "Gold":
                num = 15;
                break;
            case "Silver":
                num = 10;
                break;
            case "Bronze":
                num = 5;
                break;
        }

        return num;
    }

    /**
     * Scans from the top tier down and returns the first threshold the value meets or exceeds.
     * With thresholds 95, 90, 80 and 70, an accuracy of 85 gives Silver. Each band can only be
     * reached when platinum >= gold >= silver >= bronze.
     */
    public static String getAccuracyTierName(float accuracy, MedalTierSet accuracyTiers) {
        // Only the accuracy tiers are read. If they were never set, the getter returns null and
        // the next line throws NullPointerException.
        AccuracyTiers tiers = accuracyTiers.getAccuracyTiers();

        if (accuracy >= tiers.getPlatinum()) {
            return "Platinum";
        } else if (accuracy >= tiers.getGold()) {
            return "Gold";
        } else if (accuracy >= tiers.getSilver()) {
            return "Silver";
        } else if (accuracy >= tiers.getBronze()) {
            return "Bronze";
        }

        return "";
    }

    /**
     * Same descending scan with int counts. With tiers 50, 30, 20 and 10, a tenacity of exactly 30
     * meets the gold threshold and gives Gold, and 5 gives the empty string.
     */
    public static String getTenacityTierName(int tenacity, MedalTierSet tenacityTiers) {
        TenacityTiers tiers = tenacityTiers.getTenacityTiers();

        if (tenacity >= tiers.getPlatinum()) {
            return "Platinum";
        } else if (tenacity >= tiers.getGold()) {
            return "Gold";
        } else if (tenacity >= tiers.getSilver()) {
            return "Silver";
        } else if (tenacity >= tiers.getBronze()) {
            return "Bronze";
        }

        return "";
    }

    // Lower speed values rank higher.
    public static String getSpeedTierName(float speed, MedalTierSet speedTiers) {
        // The scan uses <= from platinum down, so thresholds need platinum <= gold <= silver <=
        // bronze. With 20, 30, 40 and 60, a speed of 35 gives Silver and 61 gives the empty
        // string.
        SpeedTiers tiers = speedTiers.getSpeedTiers();

        if (speed <= tiers.getPlatinum()) {
            return "Platinum";
        } else if (speed <= tiers.getGold()) {
            return "Gold";
        } else if (speed <= tiers.getSilver()) {
            return "Silver";
        } else if (speed <= tiers.getBronze()) {
            return "Bronze";
        }

        return "";
    }

    /**
     * Unlike the accuracy and speed icon methods, an unmatched tier here, including the empty
     * no-tier name, returns the bronze image instead of 0.
     */
    public static int getTenacityIconResource(String medal_tier) {
        int img_resource = R.mipmap.medal_my_tenacity_bronze_empty;
        switch (medal_tier) {
            case "Platinum":
                img_resource = R.mipmap.medal_my_tenacity_platinum_empty;
                break;
            case "Gold":
                img_resource = R.mipmap.medal_my_tenacity_gold_empty;
                break;
            case "Silver":
                img_resource = R.mipmap.medal_my_tenacity_silver_empty;
                break;
            case "Bronze":
                img_resource = R.mipmap.medal_my_tenacity_bronze_empty;
                break;
        }
        return img_resource;
    }

    public static int getAccuracyIconResource(String medal_tier) {
        // An unmatched tier, such as the empty no-tier name, leaves 0, the value Android reserves
        // for no resource, so check for it before loading an image.
        int img_resource = 0;
        switch (medal_tier) {
            case "Platinum":
                img_resource = R.mipmap.medal_my_accuracy_platinum_empty;
                break;
            case "Gold":
                img_resource = R.mipmap.medal_my_accuracy_gold_empty;
                break;
            case "Silver":
                img_resource = R.mipmap.medal_my_accuracy_silver_empty;
                break;
            case "Bronze":
                img_resource = R.mipmap.medal_my_accuracy_bronze_empty;
                break;
        }
        return img_resource;
    }

    /**
     * Same mapping for speed images; unmatched names give 0 here as well.
     */
    public static int getSpeedIconResource(String medal_tier) {
        int img_resource = 0;
        switch (medal_tier) {
            case "Platinum":
                img_resource = R.mipmap.medal_my_speed_platinum_empty;
                break;
            case "Gold":
                img_resource = R.mipmap.medal_my_speed_gold_empty;
                break;
            case "Silver":
                img_resource = R.mipmap.medal_my_speed_silver_empty;
                break;
            case "Bronze":
                img_resource = R.mipmap.medal_my_speed_bronze_empty;
                break;
        }
        return img_resource;
    }

    /**
     * Reads the level's tier set from LevelPreferences on every call and uses it without a null
     * check, then picks the one threshold the tier names. An unmatched tier returns 0, which any
     * non-negative accuracy meets under the >= test.
     */
    public static float getAccuracyThreshold(Context context, int level, String medal_tier) {
        MedalTierSet prefs = LevelPreferences.getLevelConfig(level, context);
        AccuracyTiers tiers = prefs.getAccuracyTiers();

        float accuracy_threshold = 0f;
        switch (medal_tier) {
            case "Platinum":
                accuracy_threshold = tiers.getPlatinum();
                break;
            case "Gold":
                accuracy_threshold = tiers.getGold();
                break;
            case "Silver":
                accuracy_threshold = tiers.getSilver();
                break;
            case "Bronze":
                accuracy_threshold = tiers.getBronze();
                break;
        }
        return accuracy_threshold;
    }

    /**
     * Same lookup for the int tenacity thresholds; asking for all four tiers reads the level
     * config four times.
     */
    public static int getTenacityThreshold(Context context, int level, String medal_tier) {
        MedalTierSet prefs = LevelPreferences.getLevelConfig(level, context);
        TenacityTiers tiers = prefs.getTenacityTiers();

        int tenacity_threshold = 0;
        switch (medal_tier) {
            case "Platinum":
                tenacity_threshold = tiers.getPlatinum();
                break;
            case "Gold":
                tenacity_threshold = tiers.getGold();
                break;
            case "Silver":
                tenacity_threshold = tiers.getSilver();
                break;
            case "Bronze":
                tenacity_threshold = tiers.getBronze();
                break;
        }
        return tenacity_threshold;
    }

    /**
     * Same lookup for speed. An unmatched tier returns 0 here too, but under the <= test of
     * getSpeedTierName that is the hardest threshold, not the easiest.
     */
    public static float getSpeedThreshold(Context context, int level, String medal_tier) {
        MedalTierSet prefs = LevelPreferences.getLevelConfig(level, context);
        SpeedTiers tiers = prefs.getSpeedTiers();

        float speed_threshold = 0f;
        switch (medal_tier) {
            case "Platinum":
                speed_threshold = tiers.getPlatinum();
                break;
            case "Gold":
                speed_threshold = tiers.getGold();
                break;
            case "Silver":
                speed_threshold = tiers.getSilver();
                break;
            case "Bronze":
                speed_threshold = tiers.getBronze();
                break;
        }
        return speed_threshold;
    }

    // Returns 0 when either input is zero, otherwise round(characters * 60 / seconds).
    public static int charactersPerMinute(float seconds, int characters) {

        // Without this check, zero seconds would give Infinity, which rounds to Integer.MAX_VALUE.
        if (seconds == 0F || characters == 0) {
            return 0;
        }

        // characters * 60 is an int product that is then divided as a float. 10 characters in 7
        // seconds give 600 / 7, about 85.7, which rounds to 86.
        return Math.round(characters * 60 / seconds);
    }
}
