/*
 * Describes one section of a recommendation page and the tags listed in it. Every field is
 * get-only and stays at its default unless filled from outside; a section without tags has a null
 * list.
 */
package ai.bell.ubao.model;

import java.util.List;

/**
 * 推荐页的一个栏目（querySections 的 result 一项）：栏目名、类型、排序、列数、栏头文字和它的标签
 */
public class SectionModel {
    private String name;
    private String type;
    private int position;
    private int columns;
    private String headerText;
    /**
     * Null when the reply has no tags for this section.
     */
    private List<Tag> list;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public int getColumns() {
        return columns;
    }

    public String getHeaderText() {
        return headerText;
    }

    public List<Tag> getList() {
        return list;
    }

    /**
     * 栏目里的一个标签：depth 2 还有下级分类，1 是专辑，其它可直接点播
     */
    public static class Tag {
        /**
         * name and displayName both come from the reply; nothing here falls back from one to the
         * other.
         */
        private String name;
        private String displayName;
        private int depth;
        private long albumId;
        private int position;
        private String uri;
        private String squareUri;

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getDepth() {
            return depth;
        }

        public long getAlbumId() {
            return albumId;
        }

        public int getPosition() {
            return position;
        }

        public String getUri() {
            return uri;
        }

        public String getSquareUri() {
            return squareUri;
        }
    }
}
