// Stand-in for the MindFusion date/time value (the MindFusion scheduling library is not available
// here): a date and time of day, months counted from 1.
package com.mindfusion.common;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Objects;

public class DateTime
{
    private final LocalDateTime value;

    public DateTime(int year, int month, int day)
    {
        this(year, month, day, 0, 0, 0);
    }

    public DateTime(int year, int month, int day, int hour, int minute, int second)
    {
        this(LocalDateTime.of(year, month, day, hour, minute, second));
    }

    public DateTime(LocalDateTime value)
    {
        this.value = value;
    }

    /** Today at midnight. */
    public static DateTime today()
    {
        return new DateTime(LocalDate.now().atStartOfDay());
    }

    public static boolean op_Equality(DateTime a, DateTime b)
    {
        return Objects.equals(a, b);
    }

    public int getYear()
    {
        return value.getYear();
    }

    public int getMonth()
    {
        return value.getMonthValue();
    }

    public int getDay()
    {
        return value.getDayOfMonth();
    }

    public int getHour()
    {
        return value.getHour();
    }

    public int getMinute()
    {
        return value.getMinute();
    }

    public LocalDateTime toLocalDateTime()
    {
        return value;
    }

    public boolean equals(Object other)
    {
        return other instanceof DateTime && ((DateTime) other).value.equals(value);
    }

    public int hashCode()
    {
        return value.hashCode();
    }

    public String toString()
    {
        return value.toString();
    }
}
