package com.yh.sdk.gmb.words.trie;

/**
 * A keyword match (inclusive start and end) with the payload its keyword was added with.
 */
public class PayloadEmit<T> {
    private final int start;
    private final int end;
    private final String keyword;
    private final T payload;

    public PayloadEmit(int start, int end, String keyword, T payload) {
        this.start = start;
        this.end = end;
        this.keyword = keyword;
        this.payload = payload;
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

    public T getPayload() {
        return payload;
    }
}
