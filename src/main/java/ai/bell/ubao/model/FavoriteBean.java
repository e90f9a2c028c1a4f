/*
 * Holds a favorites reply; errorCode starts at -1 so a reply without that field reads as failure,
 * and result maps each group key to its list.
 */
package ai.bell.ubao.model;

import java.util.List;
import java.util.Map;

/**
 * getCollection 的返回：收藏按组放在 result 里，组为空时不再有下一页
 */
public class FavoriteBean {
    private int errorCode = -1;
    private String message;
    private Map<String, List<FavoriteContent>> result;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, List<FavoriteContent>> getResult() {
        return result;
    }
}
