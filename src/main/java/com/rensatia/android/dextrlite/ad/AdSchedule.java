/*
 * Keeps a day's ad rules in half-hour slots keyed as hour*100+minute, so 7:30 is 730, and hands
 * out the next rule for the current slot. scheduleAd turns each AdRule into one or more slot keys
 * from its hour, minute, weight and priority. insertAd checks the rule and keeps each slot's list
 * sorted with AdRule.byRank(). nextAd maps the clock to a slot key and steps through that list one
 * rule per call, starting after the previous rule. unscheduleAd works out the same keys, lowers
 * the rule's shared count once and drops the rule from each slot. loadDefaultAds fills the table
 * with the built-in rules, and a rule for one weekday goes in only when the call happens on that
 * day.
 */
package com.rensatia.android.dextrlite.ad;

import android.content.Context;
import android.util.Log;

import com.rensatia.android.dextr.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;

/**
 * The same AdRule instance is stored in every slot it covers, so a count change made through one
 * slot is seen in all of them.
 */
public class AdSchedule {
  /**
   * Maps a slot key to the rules for that half hour; the initial capacity of 36 matches the
   * half-hour slots from 6:00 to 23:30.
   */
  private Hashtable<Integer, ArrayList<AdRule>> slots = new Hashtable<Integer, ArrayList<AdRule>>(36);
  /**
   * Slot key of the last nextAd call that returned a rule. It starts at 0, a key no rule can reach
   * because hours below 6 fail validation.
   */
  private int lastSlot;

  /**
   * Re-sorts the whole list after each add, so nextAd always walks it in byRank order. Adding the
   * same rule to the same slot twice leaves two entries. A rule that fails isValidSlot is logged
   * and placed in no slot.
   */
  private void insertAd(int slot, AdRule rule) {
    if (isValidSlot(rule)) {
      ArrayList<AdRule> ruleList = null;
      if (slots.containsKey(slot)) {
        ruleList = slots.get(slot);
        ruleList.add(rule);
      } else {
        ruleList = new ArrayList<AdRule>();
        ruleList.add(rule);
        slots.put(slot, ruleList);
      }
      Collections.sort(ruleList, AdRule.byRank());
    } else {
      Log.e("AdSchedule", "Ad not scheduled, invalid Ad Slot defined. " + rule);
    }
  }

  /**
   * A count of -1 means no limit, and such a rule leaves the slot only when purge is true. Any
   * other count leaves only once it is zero or below, so a rule with count 2 survives the first
   * unscheduleAd. Removal matches by equals and takes the first match.
   */
  private void removeAd(int slot, AdRule rule, boolean purge) {
    if (slots.containsKey(slot)) {
      ArrayList<AdRule> ruleList = slots.get(slot);
      if (ruleList.contains(rule)) {
        int count = rule.getCount();
        if (count != -1) {
          if (count <= 0) {
            ruleList.remove(rule);
          }
        } else {
          if (purge) {
            ruleList.remove(rule);
          }
        }
      }
    }
  }

  /**
   * Lowers the shared count by one unless it is -1. The instance is shared by all slots, so one
   * call per unschedule is enough for every slot to see the new count. Nothing changes when the
   * rule is not in the given slot.
   */
  private void decrementCount(int slot, AdRule rule) {
    if (slots.containsKey(slot)) {
      ArrayList<AdRule> ruleList = slots.get(slot);
      if (ruleList.contains(rule)) {
        int count = rule.getCount();
        if (count != -1) {
          rule.setCount(--count);
        }
      }
    }
  }

  /**
   * Checks the rule's fields rather than a slot key. Day must be 0 (any day) or 1 to 7 as in
   * Calendar.DAY_OF_WEEK. Hour must be 6 to 23, or -1 for every hour. Minute must be 0, 30, or -1
   * for both halves. Weight must be 0 to 18, and priority 0 or 30. Keys later derived from hour
   * plus weight are not checked here.
   */
  private boolean isValidSlot(AdRule rule) {
    boolean isValid = false;
    int day = rule.getDayOfWeek();
    int hr = rule.getHrOfDay();
    int min = rule.getMinOfDay();
    
    isValid = (day == 0) || (1 <= day && day <= 7);
    if (isValid) {
      isValid = (hr >= 6 && hr <= 23) || (hr == -1);
      if (isValid) {
        isValid = (min == 0) || (30 == min) || (min == -1); 
      }
    }
    if (isValid) {
      isValid = rule.getWeight() == 0 || (rule.getWeight() > 0 && rule.getWeight() < 19);
      if (isValid) {
        isValid = rule.getPriority() == 0 || (rule.getPriority() == 30);
      }
    }
    return isValid;
  }

  /**
   * Weight spreads a rule over later hours and priority 30 adds one more half hour, as traced in
   * scheduleAd. Rules with day 0 go in every day, the others only when today matches their day.
   * The context is used only for one rule's message string.
   */
  public void loadDefaultAds(Context context) {
    AdRule rule1a = new AdRule();
    rule1a.setRank(3);
    rule1a.setCount(1);
    rule1a.setDayOfWeek(0);
    rule1a.setHrOfDay(7);
    rule1a.setMinOfDay(30);
    rule1a.setType(2);
    scheduleAd(rule1a);

    AdRule rule1b = new AdRule();
    rule1b.setRank(3);
    rule1b.setCount(1);
    rule1b.setDayOfWeek(0);
    rule1b.setHrOfDay(8);
    rule1b.setMinOfDay(30);
    rule1b.setType(2);
    scheduleAd(rule1b);

    AdRule rule1b1 = new AdRule();
    rule1b1.setRank(3);
    rule1b1.setCount(1);
    rule1b1.setDayOfWeek(0);
    rule1b1.setHrOfDay(9);
    rule1b1.setMinOfDay(30);
    rule1b1.setType(2);
    scheduleAd(rule1b1);

    // Hour 10, minute 0 and weight 2 give the keys 1000, 1030, 1100 and 1130.
    AdRule rule2 = new AdRule();
    rule2.setRank(3);
    rule2.setCount(1);
    rule2.setDayOfWeek(0);
    rule2.setHrOfDay(10);
    rule2.setMinOfDay(0);
    rule2.setWeight(2);
    rule2.setType(2);
    scheduleAd(rule2);

    AdRule rule2a = new AdRule();
    rule2a.setRank(3);
    rule2a.setCount(1);
    rule2a.setDayOfWeek(0);
    rule2a.setHrOfDay(12);
    rule2a.setMinOfDay(0);
    rule2a.setType(2);
    scheduleAd(rule2a);

    AdRule rule3 = new AdRule();
    rule3.setRank(3);
    rule3.setCount(1);
    rule3.setDayOfWeek(0);
    rule3.setHrOfDay(13);
    rule3.setMinOfDay(30);
    rule3.setType(2);
    scheduleAd(rule3);
    
    AdRule rule4 = new AdRule();
    rule4.setRank(3);
    rule4.setCount(1);
    rule4.setDayOfWeek(0);
    rule4.setHrOfDay(15);
    rule4.setMinOfDay(30);
    rule4.setType(2);
    scheduleAd(rule4);
    
    AdRule rule5 = new AdRule();
    rule5.setRank(3);
    rule5.setCount(1);
    rule5.setDayOfWeek(0);
    rule5.setHrOfDay(17);
    rule5.setMinOfDay(30);
    rule5.setType(2);
    scheduleAd(rule5);

    AdRule rule5a = new AdRule();
    rule5a.setRank(3);
    rule5a.setCount(1);
    rule5a.setDayOfWeek(0);
    rule5a.setHrOfDay(18);
    rule5a.setMinOfDay(0);
    rule5a.setType(2);
    scheduleAd(rule5a);
    
    // Hour 20 with weight 3 covers 2000 through 2230, six keys.
    AdRule rule6a = new AdRule();
    rule6a.setRank(3);
    rule6a.setCount(1);
    rule6a.setDayOfWeek(0);
    rule6a.setHrOfDay(20);
    rule6a.setMinOfDay(0);
    rule6a.setWeight(3);
    rule6a.setType(2);
    scheduleAd(rule6a);
    
    // No minute is set here, so the keys depend on the minute AdRule holds by default.
    AdRule rateusad1 = new AdRule();
    rateusad1.setRank(5);
    rateusad1.setCount(1);
    rateusad1.setDayOfWeek(0);
    rateusad1.setHrOfDay(7);
    rateusad1.setWeight(1);
    rateusad1.setType(3);
    rateusad1.setClickAction(3);
    scheduleAd(rateusad1);
    
    AdRule rateusad2 = new AdRule();
    rateusad2.setRank(5);
    rateusad2.setCount(1);
    rateusad2.setDayOfWeek(0);
    rateusad2.setHrOfDay(17);
    rateusad2.setWeight(1);
    rateusad2.setType(3);
    rateusad2.setClickAction(3);
    scheduleAd(rateusad2);
    
    AdRule rateusad3 = new AdRule();
    rateusad3.setRank(5);
    rateusad3.setCount(1);
    rateusad3.setDayOfWeek(0);
    rateusad3.setHrOfDay(20);
    rateusad3.setType(3);
    rateusad3.setClickAction(3);
    scheduleAd(rateusad3);
    
    AdRule rule6b = new AdRule();
    rule6b.setRank(6);
    rule6b.setCount(2);
    rule6b.setDayOfWeek(0);
    rule6b.setHrOfDay(10);
    rule6b.setMinOfDay(0);
    rule6b.setWeight(6);
    rule6b.setType(4);
    rule6b.setClickAction(8);
    scheduleAd(rule6b);
    
    // Hour 21 with weight 2 gives 2100, 2130, 2200 and 2230, and priority 30 adds 2300.
    AdRule rule6c = new AdRule();
    rule6c.setRank(6);
    rule6c.setCount(1);
    rule6c.setDayOfWeek(0);
    rule6c.setHrOfDay(21);
    rule6c.setMinOfDay(0);
    rule6c.setWeight(2);
    rule6c.setPriority(30);
    rule6c.setType(4);
    rule6c.setClickAction(8);
    scheduleAd(rule6c);

    AdRule rule1bad = new AdRule();
    rule1bad.setRank(6);
    rule1bad.setCount(1);
    rule1bad.setDayOfWeek(0);
    rule1bad.setHrOfDay(8);
    rule1bad.setMinOfDay(0);
    rule1bad.setWeight(1);
    rule1bad.setType(5);
    rule1bad.setClickAction(3);
    scheduleAd(rule1bad);
    
    AdRule rule2ad = new AdRule();
    rule2ad.setRank(6);
    rule2ad.setCount(1);
    rule2ad.setDayOfWeek(0);
    rule2ad.setHrOfDay(18);
    rule2ad.setMinOfDay(0);
    rule2ad.setWeight(1);
    rule2ad.setType(5);
    rule2ad.setClickAction(3);
    scheduleAd(rule2ad);
    
    AdRule rule2b = new AdRule();
    rule2b.setRank(6);
    rule2b.setCount(1);
    rule2b.setDayOfWeek(0);
    rule2b.setHrOfDay(20);
    rule2b.setMinOfDay(30);
    rule2b.setType(5);
    rule2b.setClickAction(3);
    scheduleAd(rule2b);
    
    // Day 2 only: this rule enters the table only if loadDefaultAds runs on that weekday.
    AdRule udrrule = new AdRule();
    udrrule.setRank(7);
    udrrule.setCount(1);
    udrrule.setDayOfWeek(2);
    udrrule.setHrOfDay(10);
    udrrule.setMinOfDay(0);
    udrrule.setWeight(6);
    udrrule.setType(6);
    udrrule.setClickAction(6);
    udrrule.setMessage(context.getString(R.string.viral_prompt));
    scheduleAd(udrrule);

    AdRule udrrule1 = new AdRule();
    udrrule1.setRank(7);
    udrrule1.setCount(1);
    udrrule1.setDayOfWeek(3);
    udrrule1.setHrOfDay(7);
    udrrule1.setMinOfDay(0);
    udrrule1.setWeight(6);
    udrrule1.setType(10);
    udrrule1.setClickAction(9);
    scheduleAd(udrrule1);
    
    AdRule udrrule2 = new AdRule();
    udrrule2.setRank(7);
    udrrule2.setCount(1);
    udrrule2.setDayOfWeek(4);
    udrrule2.setHrOfDay(7);
    udrrule2.setMinOfDay(0);
    udrrule2.setWeight(6);
    udrrule2.setType(7);
    udrrule2.setClickAction(7);
    scheduleAd(udrrule2);
    
    AdRule udrrule4 = new AdRule();
    udrrule4.setRank(7);
    udrrule4.setCount(1);
    udrrule4.setDayOfWeek(5);
    udrrule4.setHrOfDay(14);
    udrrule4.setMinOfDay(0);
    udrrule4.setWeight(5);
    udrrule4.setType(11);
    udrrule4.setClickAction(9);
    scheduleAd(udrrule4);

    AdRule udrrule6 = new AdRule();
    udrrule6.setRank(7);
    udrrule6.setCount(1);
    udrrule6.setDayOfWeek(6);
    udrrule6.setHrOfDay(14);
    udrrule6.setMinOfDay(0);
    udrrule6.setWeight(5);
    udrrule6.setType(8);
    udrrule6.setClickAction(11);
    scheduleAd(udrrule6);

    
    AdRule udrrule7 = new AdRule();
    udrrule7.setRank(7);
    udrrule7.setCount(1);
    udrrule7.setDayOfWeek(7);
    udrrule7.setHrOfDay(19);
    udrrule7.setMinOfDay(0);
    udrrule7.setWeight(4);
    udrrule7.setPriority(30);
    udrrule7.setType(12);
    udrrule7.setClickAction(10);
    scheduleAd(udrrule7);

    AdRule udrrule8 = new AdRule();
    udrrule8.setRank(7);
    udrrule8.setCount(1);
    udrrule8.setDayOfWeek(1);
    udrrule8.setHrOfDay(19);
    udrrule8.setMinOfDay(0);
    udrrule8.setWeight(4);
    udrrule8.setPriority(30);
    udrrule8.setType(9);
    udrrule8.setClickAction(11);
    scheduleAd(udrrule8);
  }

  /**
   * The day is compared with today's Calendar.DAY_OF_WEEK once, when the rule is scheduled. A rule
   * for another day is skipped without a log.
   */
  public void scheduleAd(AdRule rule) {
    int slot = 0;
    int hr = rule.getHrOfDay();
    int min = rule.getMinOfDay();
    int day = rule.getDayOfWeek();
    int currentday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    if (day == 0 || day == currentday) {
      // Hour -1 places the rule in every hour from 6 to 23 and ignores weight. That gives 36 keys
      // when minute is also -1, and otherwise 18 keys at that minute.
      if (-1 == hr) {
        for (int h = 6; h <= 23; h++) {
          if (-1 == min) {
            slot = (h * 100);
            insertAd(slot, rule);
            slot = (h * 100) + 30;
            insertAd(slot, rule);
          } else {
            slot = (h * 100) + min;
            insertAd(slot, rule);
          }
        }
      } else {
        // With a fixed hour and minute -1, weight w covers both halves of w hours starting at hr,
        // so hour 7 with weight 2 gives 700, 730, 800 and 830. Weight 0 gives only hr00 and hr30.
        if (-1 == min) {
          int slot1 = (hr * 100);
          int slot2 = (hr * 100) + 30;
          int count = rule.getWeight();
          if (count > 0) {
            for (int c = 0; c < count; c++) {
              slot = slot1 + (c * 100);
              insertAd(slot, rule);
              slot = slot2 + (c * 100);
              insertAd(slot, rule);
            }
          } else {
            slot = slot1;
            insertAd(slot, rule);
            slot = slot2;
            insertAd(slot, rule);
          }
        } else {
          // With a fixed minute, each weight step adds the current key and the half hour after it:
          // +30 moves from :00 to :30 and +70 from :30 to the next :00. Base 730 with weight 2
          // gives 730, 800, 830 and 900.
          int baseSlot = (hr * 100) + min;
          int count = rule.getWeight();
          if (count > 0) {
            for (int c = 0; c < count; c++) {
              slot = baseSlot + (c * 100);
              insertAd(slot, rule);
              if (slot % 100 == 0) {
                slot = slot + 30;
              } else {
                slot = slot + 70;
              }
              insertAd(slot, rule);
            }
            // The slot still holds the last key from the loop, so base 730 with weight 2 and
            // priority 30 adds 930.
            if (30 == rule.getPriority()) { //One more half-hour slot after the last one
              if (slot % 100 == 0) {
                slot = slot + 30;
              } else {
                slot = slot + 70;
              }
              insertAd(slot, rule);
            }
          } else {
            // Weight 0 puts the rule in a single slot, and priority is then ignored.
            insertAd(baseSlot, rule);
          }
        }
      }
    }
  }

  /**
   * Uses the same keys as scheduleAd but without the day check. It lowers the count once on the
   * first key, then asks removeAd to drop the rule from each key. With count 1 the count reaches 0
   * and the rule leaves all its slots; with count 2 it stays everywhere at 1. isUserClearedAll
   * matters only for rules whose count is -1.
   */
  public void unscheduleAd(AdRule rule, boolean isUserClearedAll) {
    int slot = 0;
    int hr = rule.getHrOfDay();
    int min = rule.getMinOfDay();
    if (-1 == hr) {
      if (-1 == min) {
        // The decrement must come before the removals, because removeAd reads the count and would
        // otherwise keep a count-1 rule. Key 600 is the first key that hour -1 produces.
        decrementCount(600, rule);
      } else {
        decrementCount(600 + min, rule);
      }
      for (int h = 6; h <= 23; h++) {
        if (-1 == min) {
          slot = (h * 100);
          removeAd(slot, rule, isUserClearedAll);
          slot = (h * 100) + 30;
          removeAd(slot, rule, isUserClearedAll);
        } else {
          slot = (h * 100) + min;
          removeAd(slot, rule, isUserClearedAll);
        }
      }
    } else {
      if (-1 == min) {
        int slot1 = (hr * 100);
        int slot2 = (hr * 100) + 30;
        int count = rule.getWeight();
        decrementCount(slot1, rule);
        if (count > 0) {
          for (int c = 0; c < count; c++) {
            slot = slot1 + (c * 100);
            removeAd(slot, rule, isUserClearedAll);
            slot = slot2 + (c * 100);
            removeAd(slot, rule, isUserClearedAll);
          }
        } else {
          slot = slot1;
          removeAd(slot, rule, isUserClearedAll);
          slot = slot2;
          removeAd(slot, rule, isUserClearedAll);
        }
      } else {
        int baseSlot = (hr * 100) + min;
        int count = rule.getWeight();
        decrementCount(baseSlot, rule);
        if (count > 0) {
          for (int c = 0; c < count; c++) {
            slot = baseSlot + (c * 100);
            removeAd(slot, rule, isUserClearedAll);
            if (slot % 100 == 0) {
              slot = slot + 30;
            } else {
              slot = slot + 70;
            }
            removeAd(slot, rule, isUserClearedAll);
          }
          if (30 == rule.getPriority()) { //One more half-hour slot after the last one
            if (slot % 100 == 0) {
              slot = slot + 30;
            } else {
              slot = slot + 70;
            }
            removeAd(slot, rule, isUserClearedAll);
          }
        } else {
          removeAd(baseSlot, rule, isUserClearedAll);
        }
      }
    }
  }

  /**
   * Returns the rule after prevRule in the current slot's list, or the first rule when prevRule is
   * null or not in that list, so repeated calls step through the slot in rank order. After the
   * last rule it returns null instead of wrapping round, and lastSlot is then left unchanged.
   */
  public AdRule nextAd(AdRule prevRule) {
    AdRule ruleToReturn = null;
    Calendar now = Calendar.getInstance();
    // 14:45 maps to 1430 and 9:10 to 900; hours before 6 map to keys that never hold rules.
    int slot = now.get(Calendar.HOUR_OF_DAY);
    if (now.get(Calendar.MINUTE) < 30) {
      slot = slot * 100;
    } else {
      slot = (slot * 100) + 30;
    }
    // When the half hour has moved on, a previous rule of type 2 or 4 no longer marks the place,
    // so the new slot starts at its first rule. A previous rule of another type keeps its place if
    // it also appears in the new slot.
    if (lastSlot != slot && prevRule != null) {
      //Forget a previous rule of type 2 or 4 once the slot has changed
      if (prevRule.getType() == 2 || prevRule.getType() == 4) {
        prevRule = null;
      }
    }

    if (slots.containsKey(slot)) {
      ArrayList<AdRule> rules = slots.get(slot);
      if (rules.size() > 0) {
        ArrayList<AdRule> activeRules = null; 
        for (AdRule rule : rules) {
          // Counts of -1 (no limit) and counts of zero or more pass; only counts below -1 are left
          // out.
          if (rule.getCount() >= -1) {
            if (activeRules == null) {
              activeRules = new ArrayList<AdRule>();
            }
            activeRules.add(rule);
          }
        }
        if ((activeRules != null) && (activeRules.size() > 0)) {
           if (activeRules.contains(prevRule)) {
            int index = activeRules.indexOf(prevRule);
            if (index + 1 < activeRules.size()) {
              ruleToReturn = activeRules.get(++index);
            }
          } else {
            ruleToReturn = activeRules.get(0);
          }
        }
      }
    }

    if (ruleToReturn != null) {
      // Each rule handed out gets duration 1 and sets lastSlot, which the next call uses for the
      // slot-change check.
      ruleToReturn.setDuration(1);
      lastSlot = slot;
    }
     
    return ruleToReturn;
  }

  @Override
  public String toString() {
    return slots != null ? slots.toString() : "";
  }
}
