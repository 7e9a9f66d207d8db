/*
 * Plain mutable record for one medal's title, subtitle, description, point value and count. Each
 * getter returns exactly what its setter stored, and before any set call the integers read 0 and
 * the strings read null.
 */
package com.rensatia.android.dextrlite.game.model;

public class MedalDefinition {
    private int count;
    private String description;
    private int points;
    private String title;
    private String subtitle;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
