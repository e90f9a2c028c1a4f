/*
 * Holds a public list of StoryInfo entries, each with the fields n and v.
 */
package ai.bell.ubao.model;

import java.util.List;

public class StoryHomeInfo {

    public List<StoryInfo> set;

    static class StoryInfo {

        public String n;

        public int v;
    }
}
