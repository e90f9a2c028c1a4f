/*
 * Holds the parsed tag-list reply: an error code that stays -1 until parsing sets it (0 means
 * success), a message, and the tag contents.
 */
package ai.bell.ubao.model;

import ai.bell.ubao.dao.TagContentDB;

import java.util.List;

/**
 * 标签列表数据实体类（getTagList 返回）
 */
public class TagBean {
    /**
     * 错误码，0 为成功
     */
    private int errorCode = -1;

    private String message;

    /**
     * 标签内容
     */
    private List<TagContentDB> list;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public List<TagContentDB> getList() {
        return list;
    }
}
