/*
 * Plain holder for one alarm: a label, an hour and a minute, and a repeat setting kept as text.
 * Every field is a nullable wrapper that starts as null and is read and written only through its
 * getter and setter.
 */
package com.jh.health2.bean;

public class AlarmInfo {
    private String alarmTitle; // 闹钟标签
    private Integer hour; // 小时
    private Integer minute; // 分钟
    private String repeatTime; // 重复

    public String getAlarmTitle() {
        return alarmTitle;
    }

    public Integer getHour() {
        return hour;
    }

    public Integer getMinute() {
        return minute;
    }

    public String getRepeatTime() {
        return repeatTime;
    }

    public void setAlarmTitle(String alarmTitle) {
        this.alarmTitle = alarmTitle;
    }

    public void setHour(Integer hour) {
        this.hour = hour;
    }

    public void setMinute(Integer minute) {
        this.minute = minute;
    }

    public void setRepeatTime(String repeatTime) {
        this.repeatTime = repeatTime;
    }
}
