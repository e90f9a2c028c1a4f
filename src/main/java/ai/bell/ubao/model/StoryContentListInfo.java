/*
 * Groups AudiobooksList items under a spell title and a letter; the list starts empty, not null,
 * until reassigned.
 */
package ai.bell.ubao.model;

import ai.bell.ubao.dao.AudiobooksList;

import java.util.ArrayList;
import java.util.List;

public class StoryContentListInfo {
    // pinyin title
    public String spell;

    // letter code
    public String letter;

    //list
    public List<AudiobooksList> contentInfos = new ArrayList<>();
}
