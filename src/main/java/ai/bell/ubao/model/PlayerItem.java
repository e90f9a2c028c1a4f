/*
 * Read-only description of what one device is playing, keyed by its udid, with name, artist and
 * file id.
 */
package ai.bell.ubao.model;

/**
 * 1003 设备正在播放的节目
 */
public class PlayerItem {
    private String udid;
    private String name;
    private String artist;
    private long fileID;

    public String getUdid() {
        return udid;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }

    public long getFileID() {
        return fileID;
    }
}
