/*
 * Wraps a greenDAO database named KAR_DB, exposing history-story and tag-content reads and writes.
 * newInstance must run first: it opens the database and caches the session's DAOs in static fields
 * that every method uses. Every method catches and discards exceptions; queries then return null
 * and writes change nothing.
 */
package ai.bell.ubao.dao;

import android.content.Context;

import java.util.List;

public class KARDBHelper {

    private static final String DB_NAME = "KAR_DB";
    private static KARDBHelper instance;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;
    private static AudiobooksListDao audiobooksListDao;
    private static HistoryStoryDao historyStoryDao;
    private static TagContentDBDao tagContentDBDao;

    private KARDBHelper(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
        audiobooksListDao = daoSession.getAudiobooksListDao();
        historyStoryDao = daoSession.getHistoryStoryDao();
        tagContentDBDao = daoSession.getTagContentDBDao();
    }

    /**
     * Builds the helper on the first call only; later calls return it and ignore the context
     * passed in.
     */
    public static KARDBHelper newInstance(Context context) {
        if (instance == null) {
            instance = new KARDBHelper(context);
        }
        return instance;
    }

    /**
     * 查询历史播放故事
     */
    public List<HistoryStory> queryAllHistoryStory(String udid) {
        // Null is returned for a null or empty udid or for a failed query, so callers must check
        // for null.
        List<HistoryStory> listHistoryStory = null;

        try{
            if (udid != null && !"".equals(udid)) {
                // Rows need a non-empty N and a User equal to udid, sorted newest ModifyTime
                // first; with 25 matches, the latest 20 are returned.
                listHistoryStory = historyStoryDao.queryBuilder().where(HistoryStoryDao.Properties.N.notEq(""), HistoryStoryDao.Properties.User.eq(udid)).orderDesc(HistoryStoryDao.Properties.ModifyTime).limit(20).list();
            }
        }catch (Exception ex){
        }
        return listHistoryStory;
    }

    /**
     * 插入历史播放故事
     *
     * @param historyStory
     */
    public void insertHistoryStory(HistoryStory historyStory) {
        try{
            // Replaces any row with the same key rather than failing on the duplicate.
            historyStoryDao.insertOrReplace(historyStory);
        }catch (Exception ex){
        }
    }

    public void insertTagContent(TagContentDB tagContentDB) {
        try{
            tagContentDBDao.insertOrReplace(tagContentDB);
        }catch (Exception ex){
        }
    }

    public void deleteTagContentByType(String _type) {
        try{
            // Loads every row of the type, then deletes them in one transaction.
            List<TagContentDB> tagContentDBList = tagContentDBDao.queryBuilder().where(TagContentDBDao.Properties.Type.eq(_type)).list();
            if (tagContentDBList != null) {
                tagContentDBDao.deleteInTx(tagContentDBList);
            }
        }catch (Exception ex){
        }
    }

    public void insertTagContentList(List<TagContentDB> tagContentDBList) {
        try{
            // Writes the whole list in one transaction and replaces rows whose keys already exist.
            tagContentDBDao.insertOrReplaceInTx(tagContentDBList);
        }catch (Exception ex){
        }
    }

    public List<TagContentDB> queryTagContentByType(String _type) {
        List<TagContentDB> tagContentDBList = null;
        try {
            // A failed query yields null, while no match yields an empty list.
            tagContentDBList = tagContentDBDao.queryBuilder().where(TagContentDBDao.Properties.Type.eq(_type)).list();
        }catch (Exception ex){
        }
        return tagContentDBList;
    }

    public List<TagContentDB> queryTagContentByCondition(String _type, String _parent_name) {
        List<TagContentDB> tagContentDBList = null;

        try{
            // Both conditions must hold together.
            tagContentDBList = tagContentDBDao.queryBuilder().where(TagContentDBDao.Properties.Type.eq(_type), TagContentDBDao.Properties.ParentName.eq(_parent_name)).list();
        }catch (Exception ex){
        }
        return tagContentDBList;
    }

}
