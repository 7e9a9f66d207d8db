package com.rensatia.android.dextrlite.game.model;

/**
 * The medal thresholds of one game level, as LevelPreferences gives them.
 */
public class LevelConfig extends MedalTierSet {
}
