/*
 * Holds a month, a year and a float total as a plain value object; the values are filled in by the
 * three-argument constructor or by the setters and read back through the getters.
 */
package com.welrira.hsl;

public class MonthTotal
{
  private int month;
  private int year;
  private float total;

  MonthTotal()
  {
  }

  MonthTotal(int month,int year,float total)
  {
    this.month = month;
    this.year = year;
    this.total = total;
  }

  public void setMonth(int month)
  {
    this.month = month;
  }

  public void setYear(int year)
  {
    this.year = year;
  }

  public void setTotal(float total)
  {
    this.total = total;
  }

  public int getMonth()
  {
    return month;
  }

  public int getYear()
  {
    return year;
  }

  public float getTotal()
  {
    return total;
  }
}
