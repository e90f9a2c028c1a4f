/*
 * Orders StoryContentListInfo items by their letter field, using that field's own compareTo, so a
 * null letter on the left side throws.
 */
package ai.bell.ubao.util;

import ai.bell.ubao.model.StoryContentListInfo;

import java.util.Comparator;

public class LetterComparator implements Comparator<StoryContentListInfo> {
	
	@Override
	public int compare(StoryContentListInfo lhs, StoryContentListInfo rhs) {
		return lhs.letter.compareTo(rhs.letter);
	}

}
