/*
 * Mutable holder for the four speed thresholds that getSpeedTierName compares with <=, so a better
 * tier needs a smaller value. All start at 0, and nothing here keeps platinum <= gold <= silver <=
 * bronze.
 */
package com.rensatia.android.dextrlite.game.model;

public class SpeedTiers {
    private float bronze;
    private float silver;
    private float gold;
    private float platinum;

    public SpeedTiers() {
    }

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
