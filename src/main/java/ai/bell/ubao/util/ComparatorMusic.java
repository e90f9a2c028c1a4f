/*
 * Sorts playing-list items in ascending order of their index, returning the difference of the two
 * index values.
 */
package ai.bell.ubao.util;

import ai.bell.ubao.model.PlayerList;

import java.util.Comparator;

/**
 * 音乐拍好序
 */
public class ComparatorMusic implements Comparator {
    public int compare(Object arg0, Object arg1) {
        PlayerList.PlayingItemVO playingItemVO0 = (PlayerList.PlayingItemVO) arg0;
        PlayerList.PlayingItemVO playingItemVO1 = (PlayerList.PlayingItemVO) arg1;
        return playingItemVO0.getIndex() - playingItemVO1.getIndex();
    }

}
