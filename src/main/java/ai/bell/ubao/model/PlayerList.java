/*
 * Mirrors a play-list reply: a status code and message, the list type, which audio is playing and
 * whether it plays, and the items. errorCode and playingFid start at -1, so a reply missing them
 * reads as failed and as playing nothing.
 */
package ai.bell.ubao.model;

import java.util.List;

/**
 * 设备当前的播放列表（getPlayList 返回）
 */
public class PlayerList {
    /**
     * 错误码，0 为成功
     */
    private int errorCode = -1;

    private String message;

    /**
     * 播放列表类型，见 PlayListEnum
     */
    private int plType;

    /**
     * 正在播放的音频 id，-1 为没有
     */
    private long playingFid = -1;

    /**
     * 播放状态 1：正在播放 2：暂停
     */
    private int playing;

    /**
     * Null if the reply has no list.
     */
    private List<PlayingItemVO> list;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getPlType() {
        return plType;
    }

    public long getPlayingFid() {
        return playingFid;
    }

    public int getPlaying() {
        return playing;
    }

    public List<PlayingItemVO> getList() {
        return list;
    }

    /**
     * 播放列表中的一项
     */
    public static class PlayingItemVO {
        /**
         * 在列表中的序号
         */
        private int index;
        private String name;
        private String artist;
        private long fid;
        /**
         * 音频地址（本机播放用）
         */
        private String url;
        /**
         * 是否已收藏
         */
        private boolean fa;

        public int getIndex() {
            return index;
        }

        /**
         * index and fa are the only item fields with setters, so they can be changed after
         * parsing, such as renumbering an item or marking it as a favorite.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public String getArtist() {
            return artist;
        }

        public long getFid() {
            return fid;
        }

        public String getUrl() {
            return url;
        }

        public boolean isFa() {
            return fa;
        }

        public void setFa(boolean fa) {
            this.fa = fa;
        }
    }
}
