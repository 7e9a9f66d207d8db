/*
 * Holds an id, count, name and string value, all fixed at construction; only id, count and value
 * have getters.
 */
package com.keypoint.core.corehandler;

public class Record {
  private int id;
  private int count;
  private String name;
  private String value;

  /**
   * Takes the name first, unlike the field order.
   */
  public Record(String name, int id, int count, String value) {
    this.id = id ;
    this.count = count ;
    this.name = name ;
    this.value = value ;
  }

  public int getId() {
    return id;
  }

  public int getCount() {
    return count;
  }

  public String getValue() {
    return value;
  }

}
