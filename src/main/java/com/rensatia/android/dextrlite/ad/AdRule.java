/*
 * Holds one ad scheduling rule as plain mutable fields: a rank and count, a day-of-week, hour and
 * minute slot, a duration, type, message, keyword, click action, target, weight and priority.
 * Values are set and read through accessors. byRank supplies a comparator that orders rules by
 * ascending rank, and toString renders most fields for logging.
 */
package com.rensatia.android.dextrlite.ad;

import java.util.Comparator;

public class AdRule {

    private int rank;
    private int count;
    private int dayOfWeek;
    private int hrOfDay;
    private int minOfDay;
    private int duration;
    private int type;
    private String message;
    private String keyword;
    private int clickAction;
    private String target;
    private int weight;
    private int priority;

    /**
     * Returns a new raw-typed comparator that casts each argument to AdRule, so sorting a
     * collection that holds any other type throws ClassCastException. Order is ascending rank:
     * ranks 3 and 1 compare as 1, which puts the rule with rank 1 first.
     */
    public static Comparator<AdRule> byRank ()
    {
        return new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                return compareRank((AdRule)o1, (AdRule)o2);
            }

            public int compareRank(AdRule ad1, AdRule ad2)
            {
                int count1 = ad1.getRank();
                int count2 = ad2.getRank();

                // An explicit three-way comparison instead of subtraction, so extreme ranks such
                // as Integer.MIN_VALUE against 1 cannot overflow into the wrong sign.
                return (count1 > count2? 1 : count1 == count2 ? 0 : -1 );
            }
        };
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getWeight() {
        return weight;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getPriority ()
    {
        return this.priority;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setHrOfDay(int hrOfDay) {
        this.hrOfDay = hrOfDay;
    }

    public int getHrOfDay() {
        return hrOfDay;
    }

    public void setMinOfDay(int minOfDay) {
        this.minOfDay = minOfDay;
    }

    public int getMinOfDay() {
        return minOfDay;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setClickAction(int clickAction) {
        this.clickAction = clickAction;
    }

    public String getMessage() {
        return message;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getClickAction() {
        return clickAction;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public String toString()
    {
        // Leaves out weight, priority and duration; a null message, keyword or target prints as
        // the text null.
        return ("{Rank:" + this.rank + ",Count:" + this.count + ",DayOfWeek:" + this.dayOfWeek + ",HrOfDay:" + this.hrOfDay + ",MinOfDay:" + this.minOfDay + ",Type:" + this.type + ",Message:" + this.message + ",Keyword:" + this.keyword + ",ClickAction:" + this.clickAction + ",Target:" + this.target + "}");
    }
}
