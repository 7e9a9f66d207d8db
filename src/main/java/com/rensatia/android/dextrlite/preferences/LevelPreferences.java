package com.rensatia.android.dextrlite.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

import com.rensatia.android.dextrlite.game.model.AccuracyTiers;
import com.rensatia.android.dextrlite.game.model.LevelConfig;
import com.rensatia.android.dextrlite.game.model.SpeedTiers;
import com.rensatia.android.dextrlite.game.model.TenacityTiers;

/**
 * The typing game's level settings: the level last shown on the medals screen, and each level's
 * medal thresholds. Each row of the tables below holds levels 1, 2 and 3, and each entry Platinum,
 * Gold, Silver and Bronze.
 */
public class LevelPreferences {

    private static final String KEY_GAME_LEVEL = "key_pref_game_level";

    /** Finishing time in seconds, kept in SpeedTiers: a time at or below a threshold wins it. */
    private static final float[][] TIME_TIERS = {{30, 40, 55, 75}, {35, 45, 60, 80}, {45, 60, 80, 105}};
    /** Speed in characters per minute, kept in TenacityTiers: a speed at or above a threshold wins it. */
    private static final int[][] SPEED_TIERS = {{220, 180, 140, 100}, {180, 150, 120, 90}, {220, 180, 140, 100}};
    /** Accuracy in percent: at or above a threshold wins it. Platinum is a game without errors. */
    private static final float[][] ACCURACY_TIERS = {{100, 95, 90, 80}, {100, 94, 88, 75}, {100, 95, 90, 80}};

    public static void saveGameLevel(int level, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_GAME_LEVEL, level).apply();
    }

    /**
     * Returns the thresholds of the given level; a level outside 1 to 3 gets those of level 1.
     */
    public static LevelConfig getLevelConfig(int level, Context context) {
        int index = (level >= 1 && level <= 3) ? level - 1 : 0;
        LevelConfig config = new LevelConfig();

        SpeedTiers timeTiers = new SpeedTiers();
        timeTiers.setPlatinum(TIME_TIERS[index][0]);
        timeTiers.setGold(TIME_TIERS[index][1]);
        timeTiers.setSilver(TIME_TIERS[index][2]);
        timeTiers.setBronze(TIME_TIERS[index][3]);
        config.setSpeedTiers(timeTiers);

        TenacityTiers speedTiers = new TenacityTiers();
        speedTiers.setPlatinum(SPEED_TIERS[index][0]);
        speedTiers.setGold(SPEED_TIERS[index][1]);
        speedTiers.setSilver(SPEED_TIERS[index][2]);
        speedTiers.setBronze(SPEED_TIERS[index][3]);
        config.setTenacityTiers(speedTiers);

        AccuracyTiers accuracyTiers = new AccuracyTiers();
        accuracyTiers.setPlatinum(ACCURACY_TIERS[index][0]);
        accuracyTiers.setGold(ACCURACY_TIERS[index][1]);
        accuracyTiers.setSilver(ACCURACY_TIERS[index][2]);
        accuracyTiers.setBronze(ACCURACY_TIERS[index][3]);
        config.setAccuracyTiers(accuracyTiers);
        return config;
    }
}
