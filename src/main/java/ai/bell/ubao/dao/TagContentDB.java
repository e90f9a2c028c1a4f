/*
 * The unique index over type, parentName and name lets the same tag name be cached under different
 * parents or types, but only once for each combination. For example, name "A" under parent "X" and
 * under parent "Y" gives two rows, while storing "A" under "X" twice with the same type breaks the
 * constraint. parentName is the field that ties a cached child row to the tag it was listed under.
 */
package ai.bell.ubao.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * 标签内容：服务器 getTagList 返回的一项（Gson 按字段名解析），也作为本地缓存表的一行
 */
@Entity(indexes = {
        @Index(value = "type, parentName, name", unique = true)
})
public class TagContentDB {

    @Id
    private Long id;
    /**
     * 标签名（查询子标签、专辑时作为 album 参数）
     */
    private String name;
    /**
     * 显示名
     */
    private String displayName;
    private String uri;
    /**
     * 方形封面
     */
    private String squareUri;
    /**
     * 层级
     */
    private int depth;
    /**
     * 标签类别（AlbumTagEnum 的名字）
     */
    private String type;
    /**
     * 专辑 id
     */
    private long albumId;
    /**
     * 排序位置
     */
    private int position;
    /**
     * 内容数目
     */
    private int counter;
    /**
     * 上级标签名（本地缓存用）
     */
    private String parentName;

    // Takes every column in declaration order, with id first and parentName last; a null id stands
    // for a row not yet stored.
    public TagContentDB(Long id, String name, String displayName, String uri, String squareUri, int depth, String type, long albumId, int position, int counter, String parentName) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.uri = uri;
        this.squareUri = squareUri;
        this.depth = depth;
        this.type = type;
        this.albumId = albumId;
        this.position = position;
        this.counter = counter;
        this.parentName = parentName;
    }

    public TagContentDB() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // The album list shows this value when it is non-empty and the name otherwise.
    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getSquareUri() {
        return this.squareUri;
    }

    public void setSquareUri(String squareUri) {
        this.squareUri = squareUri;
    }

    public int getDepth() {
        return this.depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getAlbumId() {
        return this.albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCounter() {
        return this.counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public String getParentName() {
        return this.parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }
}
