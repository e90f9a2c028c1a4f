/*
 * Serializable holder for one alarm entry: clock time, weekdays, AM/PM, mark, ring music name and
 * id, repeat count, countdown text and alarm id, plus delete-view and checked flags. Every field
 * is a string, string list or primitive. Fields are only stored and returned; no method validates
 * or derives anything.
 */
package ai.bell.ubao.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AlarmEditMgItem implements Serializable {
    private String alarmClockTime;
    /**
     * Held by reference: the constructor and setter store the caller's list, and the getter
     * returns that same list, so a change made through either side shows on the other.
     */
    private ArrayList<String> weekDays;
    private String amOrPm;
    private String mark;
    private boolean isShowDeleteView, isChecked;
    private String ringMusicName;
    private int repeatTimes;//重复次数
    /**
     * Kept as text; nothing here parses or checks its format.
     */
    private String countdownTimer;
    private String alarmClockId;
    /**
     * Stored apart from ringMusicName; nothing keeps the id and the name in agreement.
     */
    private int musicId;

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getAlarmClockId() {
        return alarmClockId;
    }

    public void setAlarmClockId(String alarmClockId) {
        this.alarmClockId = alarmClockId;
    }

    public String getRingMusicName() {
        return ringMusicName;
    }

    public void setRingMusicName(String ringMusicName) {
        this.ringMusicName = ringMusicName;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    public String getCountdownTimer() {
        return countdownTimer;
    }

    public void setCountdownTimer(String countdownTimer) {
        this.countdownTimer = countdownTimer;
    }

    /**
     * Leaves the strings and the list null, the numbers 0 and the flags false until setters run.
     */
    public AlarmEditMgItem() {

    }

    /**
     * Sets every field; many neighbouring arguments share a type, so a swapped order still
     * compiles.
     */
    public AlarmEditMgItem(String alarmClockTime, ArrayList<String> weekDays, String amOrPm, String mark, boolean isShowDeleteView, boolean isChecked, String ringMusicName, int repeatTimes, String countdownTimer, String alarmClockId, int musicId) {
        this.alarmClockTime = alarmClockTime;
        this.weekDays = weekDays;
        this.amOrPm = amOrPm;
        this.mark = mark;
        this.isShowDeleteView = isShowDeleteView;
        this.isChecked = isChecked;
        this.ringMusicName = ringMusicName;
        this.repeatTimes = repeatTimes;
        this.countdownTimer = countdownTimer;
        this.alarmClockId = alarmClockId;
        this.musicId = musicId;
    }

    public String getAlarmClockTime() {
        return alarmClockTime;
    }

    public void setAlarmClockTime(String alarmClockTime) {
        this.alarmClockTime = alarmClockTime;
    }

    public ArrayList<String> getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(ArrayList<String> weekDays) {
        this.weekDays = weekDays;
    }

    public String getAmOrPm() {
        return amOrPm;
    }

    public void setAmOrPm(String amOrPm) {
        this.amOrPm = amOrPm;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean isShowDeleteView() {
        return isShowDeleteView;
    }

    /**
     * Setter names drop the is prefix while getters keep it, following bean naming for boolean
     * properties.
     */
    public void setShowDeleteView(boolean showDeleteView) {
        isShowDeleteView = showDeleteView;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
