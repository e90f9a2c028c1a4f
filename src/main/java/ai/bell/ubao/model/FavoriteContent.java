/*
 * Read-only favorite entry; the id getter is spelled getfID.
 */
package ai.bell.ubao.model;

/**
 * 一条收藏：音频 id 和名称
 */
public class FavoriteContent {
    private long fID;
    private String name;

    public long getfID() {
        return fID;
    }

    public String getName() {
        return name;
    }
}
