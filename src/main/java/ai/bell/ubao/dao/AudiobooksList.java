/*
 * Stores a book entry as a database row with an id and a name; the id is a Long, so it can be null
 * until the row is stored.
 */
package ai.bell.ubao.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 有声读物（按拼音首字母分组的书目）
 */
@Entity
public class AudiobooksList {

    @Id
    private Long id;
    private String name;

    public AudiobooksList(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public AudiobooksList() {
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
}
