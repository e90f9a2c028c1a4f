/*
 * Stand-in for the maker's alarm reply bean (com.unisound.unikar.karlibrary.model.AlarmInfoBean),
 * which is not served: the reply of searchAlarmByUdid; its AlarmClockListBean is also the body of
 * addAlarm and editAlarm.
 */
package com.unisound.unikar.karlibrary.model;

import java.util.List;

public class AlarmInfoBean {
    private int errorCode = -1;
    private String message;
    private ResultBean result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<AlarmClockListBean> alarmClockList;

        public List<AlarmClockListBean> getAlarmClockList() {
            return alarmClockList;
        }

        public static class AlarmClockListBean {
            private int alarmClockId;
            private int ringAudioId;
            private String ringAudioName;
            /** 1 on, 0 off */
            private int isOpen;
            /** 1 once, 0 repeating */
            private int repeatTimes;
            /** days 0 (Sunday) to 6 */
            private List<Integer> weekList;
            /** next ring, "yyyy-MM-dd HH:mm:ss" */
            private String expireTime;
            private String label;

            public int getAlarmClockId() {
                return alarmClockId;
            }

            public void setAlarmClockId(int alarmClockId) {
                this.alarmClockId = alarmClockId;
            }

            public int getRingAudioId() {
                return ringAudioId;
            }

            public void setRingAudioId(int ringAudioId) {
                this.ringAudioId = ringAudioId;
            }

            public String getRingAudioName() {
                return ringAudioName;
            }

            public void setRingAudioName(String ringAudioName) {
                this.ringAudioName = ringAudioName;
            }

            public int getIsOpen() {
                return isOpen;
            }

            public void setIsOpen(int isOpen) {
                this.isOpen = isOpen;
            }

            public int getRepeatTimes() {
                return repeatTimes;
            }

            public void setRepeatTimes(int repeatTimes) {
                this.repeatTimes = repeatTimes;
            }

            public List<Integer> getWeekList() {
                return weekList;
            }

            public void setWeekList(List<Integer> weekList) {
                this.weekList = weekList;
            }

            public String getExpireTime() {
                return expireTime;
            }

            public void setExpireTime(String expireTime) {
                this.expireTime = expireTime;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }
        }
    }
}
