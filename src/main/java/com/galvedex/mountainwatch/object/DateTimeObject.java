/*
 * Holds the clock pages' text parts of one moment.
 */
package com.galvedex.mountainwatch.object;

/**
 * One moment as CommonAppMgr.getCurrentDateTime formats it for the clock pages.
 */
public class DateTimeObject {
    /**
     * Each field starts empty, so a part never set reads as an empty string rather than null.
     */
    public String date = "";
    public String time = "";
    public String second = "";
    public String amPm = "";
    public String dayWeek = "";

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setAmPm(String amPm) {
        this.amPm = amPm;
    }

    public void setDayWeek(String dayWeek) {
        this.dayWeek = dayWeek;
    }
}
