package com.yh.sdk.gmb.words.trie;

/**
 * A keyword match: start and end are the inclusive text positions of its first and last
 * character.
 */
public class Emit {
    private final int start;
    private final int end;
    private final String keyword;

    public Emit(int start, int end, String keyword) {
        this.start = start;
        this.end = end;
        this.keyword = keyword;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getKeyword() {
        return keyword;
    }
}
