/*
 * An immutable holder of one routine: every field is final and is set once by the constructor, in
 * declaration order.
 */
package com.simpleroutine.app.model;

import java.io.Serializable;

/**
 * One row of ROUTINE_TABLE. It travels to InputActivity as the "routineData" extra.
 */
public final class RoutineData implements Serializable {
    public final int id;
    public final String type;
    public final String title;
    public final String week;
    public final int startHour;
    public final int startMinute;
    public final int endHour;
    public final int endMinute;
    /**
     * Display text such as "2 : 07 PM" as the editor writes it, while the hour and minute fields
     * hold the same time as numbers.
     */
    public final String startTime;
    public final String endTime;
    /**
     * The start as hour times 100 plus minute, e.g. 14:07 gives 1407 and 9:30 gives 930, so
     * routines sort by it as a plain number.
     */
    public final int startTimeValue;
    /**
     * "No Date" when no date was set.
     */
    public final String date;
    public final int icon;
    public final String description;
    /**
     * "No Reminder" when no reminder was set.
     */
    public final String reminder;

    public RoutineData(int id, String type, String title, String week, int startHour, int startMinute,
                       int endHour, int endMinute, String startTime, String endTime, int startTimeValue,
                       String date, int icon, String description, String reminder) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.week = week;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startTimeValue = startTimeValue;
        this.date = date;
        this.icon = icon;
        this.description = description;
        this.reminder = reminder;
    }
}
