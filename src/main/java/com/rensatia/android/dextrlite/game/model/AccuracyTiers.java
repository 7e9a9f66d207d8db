/*
 * Mutable holder for the four accuracy thresholds that getAccuracyTierName compares with >= from
 * platinum down. All start at 0, so an unset object ranks any non-negative accuracy as Platinum,
 * and nothing here keeps the thresholds in descending order.
 */
package com.rensatia.android.dextrlite.game.model;

public class AccuracyTiers {
    private float bronze;
    private float silver;
    private float gold;
    private float platinum;

    public float getBronze() {
        return bronze;
    }

    public void setBronze(float bronze) {
        this.bronze = bronze;
    }

    public float getSilver() {
        return silver;
    }

    public void setSilver(float silver) {
        this.silver = silver;
    }

    public float getGold() {
        return gold;
    }

    public void setGold(float gold) {
        this.gold = gold;
    }

    public float getPlatinum() {
        return platinum;
    }

    public void setPlatinum(float platinum) {
        this.platinum = platinum;
    }
}
