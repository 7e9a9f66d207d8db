/*
 * Mutable model for one medal row, holding image and title resource ids, a type, points, a
 * description, and visibility and unlock flags. Several setters fill fields whose names differ:
 * setDate fills name, setScore fills rating, setEarned fills visible, and setCompleted fills
 * unlocked. Read each value back through the getter for that field.
 */
package com.rensatia.android.dextrlite.game.model;

public class MedalItem {
    private String name;
    private int imageResource;
    private int textResource;
    private String listviewMedal;
    private int medalType;
    private int medalPoints;
    private String description;
    private boolean visible;
    private boolean unlocked;
    private float rating;

    /**
     * visible starts true, so a new item shows until setEarned(false) runs; unlocked starts false
     * and rating starts 0.
     */
    public MedalItem() {
        this.visible = true;
    }

    public float getRating() {
        return rating;
    }

    public void setScore(float rating) {
        this.rating = rating;
    }

    public String getName() {
        return name;
    }

    public void setDate(String name) {
        this.name = name;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setIconResId(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getTextResource() {
        return textResource;
    }

    public void setTitleResId(int textResource) {
        this.textResource = textResource;
    }

    public int getMedalType() {
        return medalType;
    }

    public void setMedalType(int medal_type) {
        this.medalType = medal_type;
    }

    public String getListviewMedal() {
        return listviewMedal;
    }

    public void setListviewMedal(String listviewMedal) {
        this.listviewMedal = listviewMedal;
    }

    public void setEarned(boolean visible) {
        this.visible = visible;
    }

    public int getMedalPoints() {
        return medalPoints;
    }

    public void setPoints(int medalPoints) {
        this.medalPoints = medalPoints;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setCompleted(boolean unlocked) {
        this.unlocked = unlocked;
    }

    @Override
    public String toString() {
        // The text leaves out name, rating, visible and unlocked, so logged output never shows
        // whether an item is unlocked.
        return "MedalItem{" +
                "imageResource=" + imageResource +
                ", textResource=" + textResource +
                ", listview_medal='" + listviewMedal + '\'' +
                ", medalType=" + medalType +
                ", medalPoints=" + medalPoints +
                ", description=" + description +
                '}';
    }

    public boolean isVisible() {
        return visible;
    }
}
