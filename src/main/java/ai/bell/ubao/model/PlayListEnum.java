/*
 * Play list kinds, each pairing a numeric type from 1 to 7 with a display name.
 */
package ai.bell.ubao.model;

/**
 * 播放列表类型
 *
 */
public enum PlayListEnum {
    DEFAULT(1, "默认列表"),//默认列表
    CATALOG(2, "目录列表"),//目录列表
    COLLECTION(3, "收藏列表"),//收藏列表
    HISTORY(4, "历史记录列表"),//历史记录列表
    ALBUM(5, "专辑列表"), //专辑列表
    SDCARD(6, "SD卡列表"),//SD卡列表
    SEARCH(7, "播放搜索列表");//播放搜索列表

    PlayListEnum(int type, String name) {
        this.type = type;
        this.name = name;
    }

    private int type;
    private String name;

    public int getType() {
        return type;
    }

    /**
     * Enum constants are shared by the whole process, so this setter and setName change the value
     * for every user of the constant.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
