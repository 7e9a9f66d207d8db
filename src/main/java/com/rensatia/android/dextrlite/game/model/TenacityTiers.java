/*
 * Integer counterpart of AccuracyTiers holding the four tenacity thresholds that
 * getTenacityTierName compares with >= from platinum down. All start at 0, so an unset object
 * ranks any non-negative tenacity as Platinum.
 */
package com.rensatia.android.dextrlite.game.model;

public class TenacityTiers {
    private int bronze;
    private int silver;
    private int gold;
    private int platinum;

    public TenacityTiers() {
    }

    public int getBronze() {
        return bronze;
    }

    public void setBronze(int bronze) {
        this.bronze = bronze;
    }

    public int getSilver() {
        return silver;
    }

    public void setSilver(int silver) {
        this.silver = silver;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getPlatinum() {
        return platinum;
    }

    public void setPlatinum(int platinum) {
        this.platinum = platinum;
    }
}
