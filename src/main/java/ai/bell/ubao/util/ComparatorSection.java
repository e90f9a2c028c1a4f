/*
 * Sorts section models in ascending position order; a negative result puts the first argument
 * earlier.
 */
package ai.bell.ubao.util;

import ai.bell.ubao.model.SectionModel;

import java.util.Comparator;

/**
 * 栏目拍好序
 */
public class ComparatorSection implements Comparator {
    public int compare(Object arg0, Object arg1) {
        SectionModel section0 = (SectionModel) arg0;
        SectionModel section1 = (SectionModel) arg1;
        return section0.getPosition() - section1.getPosition();
    }

}
