package ai.bell.ubao.adapter;

/**
 * 推荐页的列表适配器：StoryRecommendFragment 只留了它的字段，栏目由 AlbumAdapter 展示
 */
public class StoryRecommendAdapter {
}
