/*
 * Groups one level's tenacity, accuracy and speed thresholds, which MedalUtils reads for tier
 * names and thresholds. Each tier object is null until its setter runs, and those methods use it
 * without a check. total and target can be set but have no getter here.
 */
package com.rensatia.android.dextrlite.game.model;

public class MedalTierSet {
    private TenacityTiers tenacityTiers;
    private AccuracyTiers accuracyTiers;
    private SpeedTiers speedTiers;
    private int total;
    private int target;

    public MedalTierSet() {
    }

    public TenacityTiers getTenacityTiers() {
        return tenacityTiers;
    }

    public void setTenacityTiers(TenacityTiers tenacityTiers) {
        this.tenacityTiers = tenacityTiers;
    }

    public AccuracyTiers getAccuracyTiers() {
        return accuracyTiers;
    }

    public void setAccuracyTiers(AccuracyTiers accuracyTiers) {
        this.accuracyTiers = accuracyTiers;
    }

    public SpeedTiers getSpeedTiers() {
        return speedTiers;
    }

    public void setSpeedTiers(SpeedTiers speedTiers) {
        this.speedTiers = speedTiers;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTarget(int target) {
        this.target = target;
    }
}
