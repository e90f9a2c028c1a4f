/*
 * Sorts top tag-bar tags in ascending position order by subtracting positions, so positions 2 and
 * 5 give -3.
 */
package ai.bell.ubao.util;

import ai.bell.ubao.model.SectionModel;

import java.util.Comparator;

/**
 * 顶部标签栏拍好序
 */
public class ComparatorTag implements Comparator {
    public int compare(Object arg0, Object arg1) {
        //升序
        SectionModel.Tag tag0 = (SectionModel.Tag) arg0;
        SectionModel.Tag tag1 = (SectionModel.Tag) arg1;
        return tag0.getPosition() - tag1.getPosition();
    }

}
