package com.yh.sdk.gmb.words.trie;

/**
 * A keyword and the data its matches carry.
 */
public class Payload<T> {
    private final String keyword;
    private final T data;

    public Payload(String keyword, T data) {
        this.keyword = keyword;
        this.data = data;
    }

    public String getKeyword() {
        return keyword;
    }

    public T getData() {
        return data;
    }
}
