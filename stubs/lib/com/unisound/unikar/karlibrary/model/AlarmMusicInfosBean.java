/*
 * Stand-in for the maker's alarm ring list bean (com.unisound.unikar.karlibrary.model.
 * AlarmMusicInfosBean), which is not served: the reply of searchAlarmMusicList.
 */
package com.unisound.unikar.karlibrary.model;

import java.util.List;

public class AlarmMusicInfosBean {
    private int errorCode = -1;
    private ResultBean result;

    public int getErrorCode() {
        return errorCode;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private List<RingListBean> ringList;

        public List<RingListBean> getRingList() {
            return ringList;
        }

        public static class RingListBean {
            private int id;
            private String name;
            private String audioUrl;
            /** play length as shown, e.g. "00:30" */
            private String length;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getAudioUrl() {
                return audioUrl;
            }

            public String getLength() {
                return length;
            }
        }
    }
}
