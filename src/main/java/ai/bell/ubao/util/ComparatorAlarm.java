/*
 * Orders alarm items by time of day alone, ignoring the date part of their alarm time strings.
 */
package ai.bell.ubao.util;

import ai.bell.ubao.model.AlarmEditMgItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * 闹钟拍好序
 */
public class ComparatorAlarm implements Comparator {
    /**
     * Each time string is parsed with the pattern below and reduced to a four-character HHmm key,
     * read through the Date getters in the default time zone; a ParseException is printed and the
     * pair is treated as equal.
     */
    public int compare(Object arg0, Object arg1) {
        AlarmEditMgItem item0 = (AlarmEditMgItem) arg0;
        AlarmEditMgItem item1 = (AlarmEditMgItem) arg1;
        String hourMinute0 = "";
        String hourMinute1 = "";
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date0;
        Date date1;
        try {
            date0 = simpleDateFormat.parse(item0.getAlarmClockTime());
            date1 = simpleDateFormat.parse(item1.getAlarmClockTime());
            // Padding to two digits keeps string order equal to time order: 07:05 gives "0705" and
            // 10:30 gives "1030", so "0705" sorts first, whereas an unpadded "75" would sort after
            // "1030".
            if (date0.getHours() < 10) {
                hourMinute0 += "0" + date0.getHours();
            } else {
                hourMinute0 += date0.getHours();
            }
            if (date0.getMinutes() < 10) {
                hourMinute0 += "0" + date0.getMinutes();
            } else {
                hourMinute0 += date0.getMinutes();
            }
            if (date1.getHours() < 10) {
                hourMinute1 += "0" + date1.getHours();
            } else {
                hourMinute1 += date1.getHours();
            }
            if (date1.getMinutes() < 10) {
                hourMinute1 += "0" + date1.getMinutes();
            } else {
                hourMinute1 += date1.getMinutes();
            }
            return hourMinute0.compareTo(hourMinute1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;

    }

}
