/*
 * Mutable holder pairing an integer id and a name with an integer count; the setters store values
 * as given with no checks.
 */
package com.keypoint.core.corehandler;

public class Counter {
  private int id;
  private String name;
  private int count;
  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public String getName() {
    return name;
  }
}
